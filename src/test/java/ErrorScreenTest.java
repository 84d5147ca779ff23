/*
 * Checks the error screen three ways: raised by an exception while the menu paints, shown directly
 * with a message, and shown from the error code table. Each test presses the right soft key and
 * waits for the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ErrorScreenTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void anExceptionWhileTheMenuPaintsShowsItsTextAndRightSoftGoesBack() {
      // Removing image 20 makes the menu's paint throw a NullPointerException. The image goes back
      // as soon as the error screen is current, so the menu can paint again afterwards.
      Image mark = Assets.images[20];
      Assets.images[20] = null;
      Phone.waitFor("the error screen", () -> Phone.current(ErrorScreen.sceneId));
      Assets.images[20] = mark;
      assertTrue(ErrorScreen.errorText, ErrorScreen.errorText.startsWith("java.lang.NullPointerException"));
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitForMenu();
   }

   @Test
   public void theTextIsWrappedToTheWidthLess20AndCentredOnBlackWithBackOnTheRightSoftKey() {
      int width = GameCanvas.width;
      ErrorScreen.showError("Something went wrong while the screen was painted");
      String[] lines = ErrorScreen.errorText.split("\n");
      assertTrue(lines.length > 1);
      for (String line : lines) {
         assertTrue(line, Assets.textWidth(line) <= width - 20);
      }
      GameCanvas.sleep(300);
      int[] screen = Phone.screenPixels();
      assertEquals(0x000000, Phone.pixel(screen, 1, 1));
      // The first line is expected a third of the way down, and each line takes 12 pixels: the
      // 8-pixel font plus its 4-pixel gap. A line counts as centred when its leftmost and
      // rightmost white pixels add up to the width, give or take 3.
      int top = GameCanvas.height / 3;
      for (int i = 0; i < lines.length; i++) {
         int left = width, right = 0;
         for (int y = top + i * 12; y < top + i * 12 + 12; y++) {
            for (int x = 0; x < width; x++) {
               if (Phone.pixel(screen, x, y) == 0xFFFFFF) {
                  left = Math.min(left, x);
                  right = Math.max(right, x);
               }
            }
         }
         assertTrue(lines[i] + " is centred", Math.abs(left + right - width) <= 3);
      }
      // The label for text 9 is found as black pixels along the middle of the soft bar, between
      // its expected left edge and 6 pixels from the right.
      int softKeyX = width - 6 - Assets.widthOf(9);
      int softKeyY = GameCanvas.height - StateManager.softBarHeight / 2;
      boolean drawn = false;
      for (int x = softKeyX; x < width - 6; x++) {
         drawn |= Phone.pixel(screen, x, softKeyY) == 0x000000;
      }
      assertTrue("the right soft key reads text 9", drawn);
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitForMenu();
   }

   @Test
   public void errorCode12ShowsItsTableEntry() {
      ErrorScreen.showErrorCode(12);
      assertTrue(Phone.current(ErrorScreen.sceneId));
      assertEquals(Assets.wrapText(Assets.errorMessages[12], GameCanvas.width - 20), ErrorScreen.errorText);
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitForMenu();
   }
}
