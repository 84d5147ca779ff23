import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   private static void assertSuspended() {
      GameCanvas.sleep(200);
      int frames = GameCanvas.frameCount;
      int option = TweenScreen.selectedIndex;
      Phone.key(Phone.DOWN);
      assertEquals("the loop is stopped", frames, GameCanvas.frameCount);
      assertEquals("keys are dropped", option, TweenScreen.selectedIndex);
   }

   private static void assertResumed() {
      int frames = GameCanvas.frameCount;
      Phone.waitFor("the loop to run again", () -> GameCanvas.frameCount > frames);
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
