/*
 * Checks GameCanvas helpers and ImageFrames drawing: randomInt over an inclusive range,
 * toLowerCase on ASCII and Cyrillic capitals, and bars and frames filling exactly the rectangle
 * they are given.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpersTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void randomIntKeepsBothBoundsAndToLowerCaseLowersAsciiAndCyrillicCapitals() {
      // seen is indexed by value + 2, so -2 lands at 0 and 3 at 5. With 2000 draws over six
      // values, missing one by chance is very unlikely.
      boolean[] seen = new boolean[6];
      for (int i = 0; i < 2000; i++) {
         int value = GameCanvas.randomInt(-2, 3);
         assertTrue("" + value, value >= -2 && value <= 3);
         seen[value + 2] = true;
      }
      for (int i = 0; i < seen.length; i++) {
         assertTrue("" + (i - 2), seen[i]);
      }
      // '[' and '@' sit just outside the ASCII capitals and must not change. Lower case stays as
      // it is, and Ё is expected back unchanged.
      assertEquals("az[@aя", "" + (char) GameCanvas.toLowerCase('A') + (char) GameCanvas.toLowerCase('Z')
         + (char) GameCanvas.toLowerCase('[') + (char) GameCanvas.toLowerCase('@')
         + (char) GameCanvas.toLowerCase('a') + (char) GameCanvas.toLowerCase('Я'));
      assertEquals('а', GameCanvas.toLowerCase('А'));
      assertEquals('Ё', GameCanvas.toLowerCase('Ё'));
   }

   /**
    * Paints on an 80 by 60 black image and reads it back, so at finds pixel x, y at y * 80 + x
    * with the alpha byte masked off.
    */
   private static int[] paint(int index, boolean frame) {
      Image canvas = Image.createImage(80, 60);
      Graphics g = canvas.getGraphics();
      g.setColor(0x000000);
      g.fillRect(0, 0, 80, 60);
      if (frame) {
         ImageFrames.drawFrame(g, 5, 5, 45, 40, index, 0x112233);
      } else {
         ImageFrames.drawHorizontalBar(g, 5, 5, 45, index);
      }
      int[] rgb = new int[80 * 60];
      canvas.getRGB(rgb, 0, 80, 0, 0, 80, 60);
      return rgb;
   }

   private static int at(int[] rgb, int x, int y) {
      return rgb[y * 80 + x] & 0xFFFFFF;
   }

   @Test
   public void barsAndFramesCoverExactlyTheirSize() {
      // The bar, 45 wide from x 5, must show its colour across its first and last rows, nothing
      // outside them, and nothing just below its image's height.
      int[] bar = paint(2, false);
      int barHeight = Assets.images[2].getHeight();
      for (int x = 0; x < 80; x++) {
         boolean inside = x >= 5 && x < 50;
         assertEquals("bar at " + x, inside ? 0xE0A030 : 0, at(bar, x, 5));
         assertEquals("bar at " + x, inside ? 0xE0A030 : 0, at(bar, x, 5 + barHeight - 1));
      }
      assertEquals(0, at(bar, 20, 5 + barHeight));

      // The frame, 45 by 40 from 5, 5, must draw its border on rows 5 and 44 and columns 5 and 49.
      // The fill colour must show a third of the frame image's width inside each corner.
      int[] frame = paint(5, true);
      int edge = Assets.images[5].getWidth() / 3;
      for (int x = 0; x < 80; x++) {
         boolean inside = x >= 5 && x < 50;
         assertEquals("top at " + x, inside ? 0x5A2E9A : 0, at(frame, x, 5));
         assertEquals("bottom at " + x, inside ? 0x5A2E9A : 0, at(frame, x, 44));
      }
      for (int y = 0; y < 60; y++) {
         boolean inside = y >= 5 && y < 45;
         assertEquals("left at " + y, inside ? 0x5A2E9A : 0, at(frame, 5, y));
         assertEquals("right at " + y, inside ? 0x5A2E9A : 0, at(frame, 49, y));
      }
      assertEquals(0x112233, at(frame, 5 + edge, 5 + edge));
      assertEquals(0x112233, at(frame, 49 - edge, 44 - edge));
   }
}
