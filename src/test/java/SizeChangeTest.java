/*
 * Calls sizeChanged with the current width and a height of 200. Every registered screen's width,
 * screenWidth, height and screenHeight must then take the new values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeChangeTest {
   @Test
   public void sizeChangedGivesEveryScreenTheNewSize() {
      Phone.start();
      int width = GameCanvas.width;
      GameCanvas.instance.sizeChanged(width, 200);
      for (int i = 0; i < StateManager.stateCount; i++) {
         BaseScreen screen = StateManager.states[i];
         assertEquals(screen.toString(), width, screen.screenWidth);
         assertEquals(screen.toString(), width, screen.width);
         assertEquals(screen.toString(), 200, screen.screenHeight);
         assertEquals(screen.toString(), 200, screen.height);
      }
   }
}
