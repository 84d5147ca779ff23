/*
 * Shows the error screen so that a still black screen lies under the box, then shows a long
 * message. The message must wrap to the width less 24 and sit in a blue-edged white box at 10, 10.
 * Its text must start 13 to 15 pixels in, and the box must still be up at 1.4 s and gone by 2 s.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageBoxTest {
   @Test
   public void aMessageShowsWrappedFromTheLeftOfItsBoxFor1700MsThenTheScreenUnderIsRedrawn() {
      Phone.start();
      ErrorScreen.showError("Only painted when asked to");
      GameCanvas.sleep(300);
      GameCanvas.showMessage("Сообщение из нескольких слов, которое не помещается в одну строку");
      long shown = System.currentTimeMillis();
      String[] lines = GameCanvas.message.split("\n");
      assertTrue(lines.length > 1);
      for (String line : lines) {
         assertTrue(line, Assets.textWidth(line) <= GameCanvas.width - 24);
      }
      GameCanvas.sleep(300);
      int[] screen = Phone.screenPixels();
      assertEquals(0x3079C6, Phone.pixel(screen, 10, 10));
      assertEquals(0xFFFFFF, Phone.pixel(screen, 11, 11));
      int left = GameCanvas.width;
      for (int y = 14; y < 26; y++) {
         for (int x = 11; x < GameCanvas.width / 2; x++) {
            if (Phone.pixel(screen, x, y) != 0xFFFFFF) {
               left = Math.min(left, x);
            }
         }
      }
      assertTrue("text starts at the box's left edge, not " + left, left >= 13 && left <= 15);
      // Both waits count from when showMessage returned, so 1.4 s and 2 s fall on either side of
      // the 1.7 s the box stays up.
      GameCanvas.sleep(1400 - (System.currentTimeMillis() - shown));
      assertEquals("still up before 1.7 s", 0xFFFFFF, Phone.pixel(Phone.screenPixels(), 11, 11));
      GameCanvas.sleep(600);
      assertEquals("the error screen is drawn again", 0x000000, Phone.pixel(Phone.screenPixels(), 11, 11));
   }
}
