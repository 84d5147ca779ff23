/*
 * Checks that pauseApp and hideNotify stop the game loop and drop keys, and that startApp and
 * showNotify bring both back.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   /**
    * After a 200 ms settle, a DOWN press must leave both frameCount and the selected option
    * unchanged.
    */
   private static void assertSuspended() {
      GameCanvas.sleep(200);
      int frames = GameCanvas.frameCount;
      int option = TweenScreen.selectedIndex;
      Phone.key(Phone.DOWN);
      assertEquals("the loop is stopped", frames, GameCanvas.frameCount);
      assertEquals("keys are dropped", option, TweenScreen.selectedIndex);
   }

   private static void assertResumed() {
      boolean[] shown = new boolean[1];
      // A callSerially task runs after the display events already queued, so once it has run the
      // show events have been handled. Two more frames then show the loop is running before DOWN
      // must toggle the option.
      Display.getDisplay(MainMIDlet.instance).callSerially(() -> shown[0] = true);
      Phone.waitFor("the host's show events", () -> shown[0]);
      int frames = GameCanvas.frameCount;
      Phone.waitFor("the loop to run again", () -> GameCanvas.frameCount > frames + 1);
      int option = TweenScreen.selectedIndex;
      Phone.key(Phone.DOWN);
      assertEquals(1 - option, TweenScreen.selectedIndex);
   }

   @Test
   public void pauseAppAndHideNotifySuspendTheLoopUntilStartAppOrShowNotify() {
      MainMIDlet.instance.pauseApp();
      assertSuspended();
      MainMIDlet.instance.startApp();
      assertResumed();

      GameCanvas.instance.hideNotify();
      assertSuspended();
      GameCanvas.instance.showNotify();
      assertResumed();
   }
}
