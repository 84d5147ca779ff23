/*
 * Checks that the right soft key on the menu ends the MIDlet, seen as MainMIDlet.instance turning
 * null.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
   @Test
   public void rightSoftInTheMenuEndsTheMidlet() {
      Phone.start();
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitFor("the MIDlet to end", () -> MainMIDlet.instance == null);
      assertNull(MainMIDlet.instance);
   }
}
