import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the MIDlet once in this JVM on MicroEmulator's headless phone, which paints the canvas into
 * its own screen image, and drives it through the canvas's key and pointer callbacks.
 */
final class Phone {
   static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   private Phone() {
   }

   /** Starts the MIDlet and waits until the menu has slid in. */
   static void start() {
      Headless.main(new String[]{"--appclassloader", "system", "MainMIDlet"});
      waitForMenu();
   }

   static BaseScreen screen(int id) {
      return StateManager.states[id];
   }

   static boolean current(int id) {
      return StateManager.currentState != null && StateManager.currentState.getId() == id;
   }

   static void waitForMenu() {
      waitFor("the menu", () -> current(TweenScreen.stateId) && ((TweenScreen) screen(TweenScreen.stateId)).arrived[0]);
   }

   static void waitFor(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 40000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         GameCanvas.sleep(20);
      }
   }

   /**
    * The phone's screen as the host painted it, read until two reads 50 ms apart agree, since the
    * host paints into the same image: only for a screen that stands still.
    */
   static int[] screenPixels() {
      Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
      int[] last = null;
      for (int tries = 0; tries < 100; tries++) {
         int[] rgb = new int[screen.getWidth() * screen.getHeight()];
         screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
         if (Arrays.equals(rgb, last)) {
            return rgb;
         }
         last = rgb;
         GameCanvas.sleep(50);
      }
      throw new AssertionError("the screen does not stand still");
   }

   static int pixel(int[] screen, int x, int y) {
      return screen[y * GameCanvas.width + x] & 0xFFFFFF;
   }

   /** The top of the first screen row that holds the colour, or -1. */
   static int rowOf(int colour) {
      int[] screen = screenPixels();
      for (int i = 0; i < screen.length; i++) {
         if ((screen[i] & 0xFFFFFF) == colour) {
            return i / GameCanvas.width;
         }
      }
      return -1;
   }

   /** A private field of one of the game's objects. */
   static Object field(Object owner, String name) throws Exception {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }

   /** A key press and release, as the phone sends them. */
   static void key(int code) {
      GameCanvas.instance.keyPressed(code);
      GameCanvas.sleep(100);
      GameCanvas.instance.keyReleased(code);
      GameCanvas.sleep(100);
   }
}
