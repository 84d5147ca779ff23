/*
 * Presses FIRE on the menu, waits for the answer screen, and checks that the right soft key there
 * ends the MIDlet.
 */
import org.junit.Test;

public class ExitFromAnswerTest {
   @Test
   public void rightSoftOnTheAnswerEndsTheMidlet() {
      Phone.start();
      Phone.key(Phone.FIRE);
      Phone.waitFor("the answer", () -> Phone.current(Sprites.id));
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitFor("the MIDlet to end", () -> MainMIDlet.instance == null);
   }
}
