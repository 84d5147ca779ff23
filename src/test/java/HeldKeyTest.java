/*
 * Holds DOWN for a second and records, polling every 5 ms, when the selected option changes. The
 * first change must come within 150 ms and the second at least 300 ms in. Later changes must be at
 * least 110 ms apart, and the option must stay put after the release.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HeldKeyTest {
   @Test
   public void aHeldKeyRepeatsAfter300MsThenEvery120Ms() {
      Phone.start();
      List<Long> toggles = new ArrayList<>();
      int option = TweenScreen.selectedIndex;
      long start = System.currentTimeMillis();
      GameCanvas.instance.keyPressed(Phone.DOWN);
      while (System.currentTimeMillis() - start < 1000) {
         if (TweenScreen.selectedIndex != option) {
            option = TweenScreen.selectedIndex;
            toggles.add(System.currentTimeMillis() - start);
         }
         GameCanvas.sleep(5);
      }
      GameCanvas.instance.keyReleased(Phone.DOWN);
      assertTrue(toggles.toString(), toggles.size() >= 4 && toggles.get(0) < 150 && toggles.get(1) >= 300);
      for (int i = 2; i < toggles.size(); i++) {
         assertTrue(toggles.toString(), toggles.get(i) - toggles.get(i - 1) >= 110);
      }
      // The 100 ms wait lets a repeat already under way land before the option is sampled.
      GameCanvas.sleep(100);
      option = TweenScreen.selectedIndex;
      GameCanvas.sleep(400);
      assertEquals("a released key stops", option, TweenScreen.selectedIndex);
   }
}
