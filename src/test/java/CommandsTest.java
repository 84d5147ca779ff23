/*
 * Checks the MIDlet's command handling on one running MIDlet. Each step puts a text box on the
 * display, fires a command at commandAction, and waits until the game canvas is current again.
 * Both tests end on the canvas or the menu, so the next one can begin from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandsTest {
   private static MainMIDlet midlet;
   private static Display display;
   private static TextBox box;

   @BeforeClass
   public static void start() {
      Phone.start();
      midlet = MainMIDlet.instance;
      display = Display.getDisplay(midlet);
      box = new TextBox("Name", "text", 10, TextField.ANY);
   }

   /**
    * The box must be current before commandAction runs. The wait for the canvas afterwards keeps
    * the next step from starting before the display has switched back.
    */
   private static void command(javax.microedition.lcdui.Command command) {
      display.setCurrent(box);
      Phone.waitFor("the text box", () -> display.getCurrent() == box);
      midlet.commandAction(command, box);
      Phone.waitFor("the canvas", () -> display.getCurrent() == GameCanvas.instance);
   }

   @Test
   public void cancelAndOkShowTheCanvasAgainAndOkKeepsTheTextAndDropsTheTextBox() {
      command(MainMIDlet.cancelCommand);
      // Setting textBox makes OK copy the box's text into inputText and clear the field, which the
      // two asserts check.
      midlet.textBox = box;
      command(MainMIDlet.okCommand);
      assertEquals("text", midlet.inputText);
      assertNull(midlet.textBox);
      command(MainMIDlet.okCommand);
   }

   @Test
   public void takeShotAndGalleryHandOnTheirActionsAndBackGoesBack() {
      command(MainMIDlet.takeShotCommand);
      Phone.waitFor("the bounce scene", () -> Phone.current(BounceScene.sceneId));
      command(MainMIDlet.backCommand);
      Phone.waitForMenu();
      command(MainMIDlet.galleryCommand);
      Phone.waitFor("the bounce scene", () -> Phone.current(BounceScene.sceneId));
      command(MainMIDlet.backCommand);
      Phone.waitForMenu();
   }
}
