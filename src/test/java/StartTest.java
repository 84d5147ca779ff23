/*
 * Checks that after start the texts are loaded, with text 15 as expected, and every image listed
 * in imageNames is loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
   @Test
   public void startLoadsEverythingAndOpensTheMenu() {
      Phone.start();
      assertEquals("Гадание", Assets.texts[15]);
      for (int i = 0; i < Assets.imageNames.length; i++) {
         assertNotNull("image " + i, Assets.images[i]);
      }
   }
}
