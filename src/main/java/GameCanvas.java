/*
 * Runs the game as a full-screen MIDP canvas with its own loop thread, which, roughly every 30 ms,
 * advances a clamped frame clock, drains queued key events, dispatches pointer events, updates the
 * game through Assets and asks for a repaint. Input callbacks on the UI thread only record state:
 * a key ring buffer guarded by synchronizing on keyQueue, plus pointer fields and pressed/released
 * flags that the loop thread consumes. hideNotify and showNotify raise pause and resume requests,
 * which the loop acts on at the start of a pass. paint draws Assets.render, or a splash until the
 * game object exists, then overlays a timed message box; the updating and painting flags keep it
 * from drawing during an update or re-entering itself.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Counts paints modulo 15; fpsTime takes the system time on every fifteenth paint.
    */
   private int paintCount = 0;
   private long fpsTime = 0L;
   /**
    * Sum of all clamped frame deltas in ms; frameDelta holds the latest one, in the range 0 to
    * 200.
    */
   public static long elapsed;
   public static int frameDelta;
   public static long lastTime;
   public static long currentTime;
   public static boolean flag = false;
   public static int spacing = 3;
   public static int lastPointer = -99999;
   /**
    * Holds text already wrapped by showMessage; messageStart is the frame clock when it was
    * posted, and messageShown records whether the last paint drew the box.
    */
   public static String message = "";
   public static long messageStart;
   public static boolean messageShown;
   /**
    * dumpScores pairs names[i] with values[order[i]], so order maps each of the 16 slots to an
    * index into values.
    */
   public static int[] order = new int[16];
   public static String[] names = new String[16];
   public static int[] values = new int[512];
   /**
    * Latest pointer position, updated by both press and drag.
    */
   public static int pointerX;
   public static int pointerY;
   /**
    * Where the current press began; it stays fixed during a drag.
    */
   public static int pressX;
   public static int pressY;
   /**
    * Position at the last reported drag, so each drag event carries only the movement since the
    * previous one.
    */
   public static int dragX;
   public static int dragY;
   /**
    * Time of the last press or drag; handlePointer uses it for the one-second hold timeout.
    */
   public static long pointerTime;
   public static boolean pointerDown;
   public static int width;
   public static int height;
   /**
    * Set by the UI-thread callbacks and cleared by firePress and fireRelease on the loop thread.
    */
   private static boolean pressed;
   private static boolean released;
   public static GameCanvas instance;
   public static Assets game;
   public static boolean ready;
   /**
    * Indexed by the action codes from keyToAction (0 to 21), so its 24 entries cover every code.
    */
   public static boolean[] keyHeld;
   public static boolean keyRepeat;
   public static long keyDownTime;
   public static long lastRepeat;
   /**
    * True between enterPause and exitPause; while set, key events are ignored and the loop only
    * sleeps.
    */
   private static boolean suspended;
   private static boolean pauseRequested;
   private static boolean resumeRequested;
   private static boolean stopped;
   /**
    * When set, update stops asking for repaints.
    */
   public static boolean skipRepaint = false;
   public static boolean clearNeeded = false;
   public static int frameCount = 0;
   public static boolean idle = false;
   /**
    * painting marks a paint in progress and updating marks an Assets.update in progress; paint
    * returns early if either is set.
    */
   public static boolean painting = false;
   public static boolean updating = false;
   /**
    * A 16-slot ring buffer: queueHead is the oldest event and queueSize the count. Events arriving
    * when it is full are dropped.
    */
   public static int[] keyQueue = new int[16];
   public static int queueHead;
   public static int queueSize;
   /**
    * The game object is only created while this is 0.
    */
   public static int startState = 0;

   /**
    * Sleeps and swallows an interruption, so the loop carries on.
    */
   public static void sleep(long time) {
      try {
         Thread.sleep(time);
      } catch (InterruptedException ignored) {
      }
   }

   /**
    * Clamping keeps a stall, such as a pause or the first frame, from counting as more than 200 ms
    * in frameDelta and elapsed, and a clock moving back from counting as less than 0.
    */
   private static void updateTime() {
      currentTime = System.currentTimeMillis();
      long delta = currentTime - lastTime;
      lastTime = currentTime;
      if (delta > 200) {
         delta = 200;
      }

      if (delta < 0) {
         delta = 0;
      }

      frameDelta = (int)delta;
      elapsed += frameDelta;
   }

   /**
    * The box stays up for 1700 ms of frame-clock time after showMessage, and messageStart 0 means
    * no message has been posted yet. Its size comes from the text: for 2 lines with font height h
    * and gap g, the height is h + 8 + (h + g) - 1, and the width is the widest line plus 8. The
    * text is inset 4 px at (14, 14).
    */
   private static void drawMessage(Graphics g) {
      if (currentTime - messageStart < 1700L && messageStart != 0L) {
         Assets.setFontStyle(0, 3);
         int lines = Assets.lineCount(message);
         int maxWidth = Assets.textWidth(message);
         int messageWidth = maxWidth + 8;
         int messageHeight = Assets.fontHeights[0] + 8 + (lines - 1) * (Assets.fontHeights[0] + Assets.lineGaps[0]) - 1;
         g.setClip(10, 10, messageWidth, messageHeight);
         g.setColor(0xFFFFFF);
         g.fillRect(10, 10, messageWidth, messageHeight);
         g.setColor(0x3079C6);
         g.drawRect(10, 10, messageWidth - 1, messageHeight - 1);
         Assets.drawText(g, message, 14, 14);
         g.setClip(0, 0, width, height);
         messageShown = true;
      } else {
         // On the first paint after the box expires, the screen is invalidated once so the area
         // under the box is redrawn.
         if (messageShown) {
            Assets.invalidate();
         }

         messageShown = false;
      }
   }

   /**
    * Wraps to width - 24, which leaves room for the 10 px offset and the padding. The start time
    * comes from the loop's frame clock, which is also what drawMessage measures against.
    */
   public static void showMessage(String text) {
      Assets.setFont(0);
      message = Assets.wrapText(text, width - 24);
      messageStart = currentTime;
      Assets.invalidate();
   }

   /**
    * Builds one line for each of the 16 slots, in slot order.
    */
   public static void dumpScores() {
      for (int i = 0; i < 16; i++) {
         new StringBuffer().append("     ").append(i).append(": ").append(names[i]).append(" (").append(values[order[i]])
            .append(")").toString();
      }
   }

   /**
    * Does nothing for null, and any exception from close is swallowed.
    */
   public static final void closeStream(InputStream is) {
      try {
         if (is != null) {
            is.close();
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Maps ASCII capitals (65 to 90) and Cyrillic capitals U+0410 to U+042F (1040 to 1071) to
    * lowercase by adding 32; for example, 65 ('A') becomes 97 ('a'). Every other code is returned
    * unchanged.
    */
   public static int toLowerCase(int ch) {
      if (ch >= 65 && ch <= 90) {
         return ch + 32;
      } else {
         return ch >= 1040 && ch <= 1071 ? ch + 32 : ch;
      }
   }

   /**
    * Returns a value in the inclusive range [min, max]: for min 21 and max 96, value % 76 lies in
    * 0 to 75, giving 21 to 96.
    */
   public static int randomInt(int min, int max) {
      int value = Assets.random.nextInt();
      if (value < 0) {
         value = -value;
      }

      return min + value % (max - min + 1);
   }

   /**
    * Resets the drag origin to the press point, so the first drag delta is measured from where the
    * finger went down.
    */
   public final void pointerPressed(int x, int y) {
      pointerX = x;
      pointerY = y;
      pressX = x;
      pressY = y;
      dragX = pointerX;
      dragY = pointerY;
      pointerDown = true;
      pointerTime = System.currentTimeMillis();
      pressed = true;
   }

   /**
    * Ignores its coordinates, so the release is reported at the last pressed or dragged position.
    */
   public final void pointerReleased(int x, int y) {
      pointerDown = false;
      released = true;
   }

   /**
    * Refreshing pointerTime here keeps the one-second hold timeout from firing while the pointer
    * moves.
    */
   public final void pointerDragged(int x, int y) {
      pointerTime = System.currentTimeMillis();
      pointerX = x;
      pointerY = y;
   }

   /**
    * Clears the flag before the callback, then copies the canvas pointer state into the game's
    * fields so the game reads it from itself.
    */
   private static void firePress() {
      pressed = false;
      if (game != null) {
         game.pointerX = pointerX;
         game.pointerY = pointerY;
         game.pressX = pressX;
         game.pressY = pressY;
         game.onPointerPressed();
      }
   }

   private static void fireRelease() {
      released = false;
      if (game != null) {
         game.pointerX = pointerX;
         game.pointerY = pointerY;
         game.pressX = pressX;
         game.pressY = pressY;
         game.onPointerReleased();
      }
   }

   private static void fireDrag(int dx, int dy) {
      if (game != null) {
         game.pointerX = pointerX;
         game.pointerY = pointerY;
         game.pressX = pressX;
         game.pressY = pressY;
         game.onPointerDragged(dx, dy);
      }
   }

   /**
    * Delivers press, then release, then drag within a single frame. A tap that starts and ends
    * between two frames therefore reaches the game as a press and a release in the same frame.
    */
   private void handlePointer() {
      // A press held without movement for over a second is treated as released off-screen.
      if (pointerDown && pointerTime != 0L && System.currentTimeMillis() - pointerTime > 1000L) {
         // Moving the position far off-screen makes the forced release land outside anything
         // drawn.
         pointerX = -10000;
         pointerY = -10000;
         pointerReleased(0, 0);
      }

      if (pressed) {
         firePress();
      }

      if (released) {
         fireRelease();
      }

      // Drags are only reported while the pointer is down. For example, with dragX 50 and pointerX
      // 57, dx is 7; dragX then becomes 57, so the next delta is relative to it.
      if (pointerDown && (pointerX != dragX || pointerY != dragY)) {
         int dx = pointerX - dragX;
         int dy = pointerY - dragY;
         fireDrag(dx, dy);
         dragX = pointerX;
         dragY = pointerY;
      }
   }

   /**
    * instance must be set first because getScreenWidth and getScreenHeight read it.
    */
   public GameCanvas(MainMIDlet midlet, Display display) {
      instance = this;
      this.setFullScreenMode(true);
      width = getScreenWidth();
      height = getScreenHeight();
      keyHeld = new boolean[24];
   }

   /**
    * Starts the loop thread, which runs run() until stopped is set.
    */
   public final void start() {
      this.repaint();
      new Thread(this).start();
   }

   /**
    * Clearing idle removes the extra 30 ms sleep that run takes on each pass while idle.
    */
   public static void requestResume() {
      resumeRequested = true;
      idle = false;
   }

   public static void requestPause() {
      pauseRequested = true;
      idle = true;
   }

   public final void hideNotify() {
      requestPause();
   }

   public final void showNotify() {
      this.setFullScreenMode(true);
      requestResume();
   }

   /**
    * Clears queued and held keys so no key stays held across the pause.
    */
   private static void enterPause() throws IOException {
      clearKeys();
      pauseRequested = false;
      if (!suspended) {
         suspended = true;
      }
   }

   /**
    * Clears keys again, and calls onIdle on the current state only when the canvas was actually
    * suspended.
    */
   private static void exitPause() throws IOException {
      clearKeys();
      resumeRequested = false;
      if (suspended) {
         suspended = false;
         if (StateManager.currentState != null) {
            StateManager.currentState.onIdle();
         }
      }
   }

   /**
    * Loops until stopped is set. While suspended with no pending request, it only sleeps.
    */
   public final void run() {
      while (!stopped) {
         if (idle) {
            sleep(30L);
         }

         if (!suspended || resumeRequested || pauseRequested) {
            // A canvas that is no longer shown raises a pause request, and enterPause acts on it
            // in this same pass.
            if (!suspended && !this.isShown()) {
               requestPause();
            }

            try {
               if (pauseRequested) {
                  enterPause();
                  // Skips the frame and its trailing sleep, so the next pass begins at once.
                  continue;
               }

               if (resumeRequested) {
                  exitPause();
               }

               updateTime();
               processKeys();
               this.handlePointer();
               this.update();
               frameCount++;
            } catch (Exception e) {
               e.printStackTrace();
               dumpScores();
            }

            sleep(30L);
            Thread.yield();
         } else {
            sleep(30L);
         }
      }
   }

   public final void paint(Graphics g) {
      // Picks up a size change even if sizeChanged was not called, and relayouts only once a state
      // exists.
      if (width != this.getWidth()) {
         width = this.getWidth();
         height = this.getHeight();
         if (StateManager.currentState != null) {
            Assets.relayout();
         }
      }

      // The one-off clear with a solid colour runs even when the guards below skip drawing.
      if (clearNeeded) {
         g.setClip(0, 0, width, height);
         g.setColor(0xC88096);
         g.fillRect(0, 0, width, height);
         clearNeeded = false;
      }

      // Returning here keeps paint from drawing the game while Assets.update is changing it on the
      // loop thread.
      if (updating) {
         return;
      }

      if (painting) {
         return;
      }

      painting = true;

      try {
         drawFrame(g);
      } catch (Exception e) {
         e.printStackTrace();
         dumpScores();
         new StringBuffer().append("(!) EXCEPTION IN PAINT! ").append(e).toString();
      }

      // Drawn after the frame so the box overlays it, and drawn even when drawFrame threw.
      drawMessage(g);
      this.paintCount++;
      this.paintCount %= 15;
      if (this.paintCount == 0) {
         this.fpsTime = System.currentTimeMillis();
      }

      painting = false;
   }

   public final void sizeChanged(int w, int h) {
      width = w;
      height = h;
      if (StateManager.currentState != null) {
         Assets.relayout();
      }

      this.repaint();
   }

   private static int getScreenWidth() {
      return instance.getWidth();
   }

   private static int getScreenHeight() {
      return instance.getHeight();
   }

   /**
    * Keys are ignored while suspended; codes that keyToAction does not list become action 0.
    */
   public final void keyPressed(int keyCode) {
      if (!suspended) {
         int action = keyToAction(keyCode);
         enqueueKey(action);
      }
   }

   public final void keyReleased(int keyCode) {
      if (!suspended) {
         int action = keyToAction(keyCode);
         // The high bit marks a key release.
         enqueueKey(action | 0x80000000);
      }
   }

   /**
    * For example, with head 14 and size 3, the new event goes to (14 + 3) % 16 = 1.
    */
   private static void enqueueKey(int code) {
      synchronized (keyQueue) {
         if (queueSize < 16) {
            int index = (queueHead + queueSize) % 16;
            keyQueue[index] = code;
            queueSize++;
         }
      }
   }

   /**
    * Resets the ring by zeroing head and size; the held flags are then cleared outside the lock.
    */
   public static void clearKeys() {
      synchronized (keyQueue) {
         queueHead = 0;
         queueSize = 0;
      }

      for (int i = 0; i < keyHeld.length; i++) {
         keyHeld[i] = false;
      }
   }

   /**
    * Drains every queued event in this frame and then gives each held key a chance to repeat. The
    * lock is held only while dequeueing, so the UI thread can enqueue while a handler runs.
    */
   private static void processKeys() throws IOException {
      while (true) {
         int code = 0;
         synchronized (keyQueue) {
            if (queueSize > 0) {
               code = keyQueue[queueHead];
               queueSize--;
               queueHead++;
               if (queueHead == 16) {
                  queueHead = 0;
               }
            }
         }

         // A code of 0 means the queue was empty.
         if (code == 0) {
            for (int i = 0; i < keyHeld.length; i++) {
               if (keyHeld[i]) {
                  repeatKey(i);
               }
            }

            return;
         }

         if ((code & 0x80000000) == 0) {
            handleKey(code);
         } else {
            releaseKey(code & 2147483647);
         }
      }
   }

   /**
    * Actions 6 and 7 are one-shot: they neither reset the repeat timing nor stay held, so they
    * never repeat.
    */
   private static void handleKey(int keyCode) throws IOException {
      int code = keyCode & 2147483647;
      keyHeld[code] = true;
      if (code != 6 && code != 7) {
         keyRepeat = false;
         keyDownTime = System.currentTimeMillis();
         lastRepeat = keyDownTime;
      }

      if (game != null) {
         game.onKeyPressed(code);
      }

      if (code == 6 || code == 7) {
         keyHeld[code] = false;
      }
   }

   private static void releaseKey(int keyCode) throws IOException {
      int code = keyCode & 2147483647;
      keyHeld[code] = false;
   }

   private static void repeatKey(int keyCode) throws IOException {
      if (game != null) {
         Assets.handleHeldKey(keyCode);
      }

      // handleHeldKey sets keyRepeat and each new press resets it. When it is set, a held key
      // repeats after 300 ms, then every 120 ms.
      if (keyRepeat) {
         long now = System.currentTimeMillis();
         // With a press at t = 0, the first repeat comes at the first pass after 300 ms (for
         // example 301), and the next one after 421 ms.
         if (now - keyDownTime > 300L && now - lastRepeat > 120L) {
            if (game != null) {
               game.onKeyPressed(keyCode);
            }

            lastRepeat = now;
         }
      }
   }

   // Maps device key codes to the game's action codes.
   private static int keyToAction(int keyCode) {
      // Among the listed codes, 48 to 57 are the MIDP digit keys and map to actions 10 to 19; 42
      // (star) maps to 20 and 35 (pound) maps to 21.
      switch (keyCode) {
         case -999243:
         case -4:
            return 4;
         case -999242:
         case -3:
            return 3;
         case -999241:
         case -1:
            return 1;
         case -999240:
         case -2:
            return 2;
         case -203:
         case -22:
         case -7:
         case 22:
            return 6;
         case -202:
         case -21:
         case -6:
         case 21:
            return 7;
         case -20:
         case -5:
         case 20:
            return 5;
         case -11:
            return 9;
         case -8:
            return 8;
         case 35:
            return 21;
         case 42:
            return 20;
         case 48:
            return 10;
         case 49:
            return 11;
         case 50:
            return 12;
         case 51:
            return 13;
         case 52:
            return 14;
         case 53:
            return 15;
         case 54:
            return 16;
         case 55:
            return 17;
         case 56:
            return 18;
         case 57:
            return 19;
         default:
            return 0;
      }
   }

   /**
    * Shuts the MIDlet down through destroyApp, then notifyDestroyed, then drops the static
    * reference.
    */
   public static void exitApp() {
      MainMIDlet.instance.destroyApp(true);
      MainMIDlet.instance.notifyDestroyed();
      MainMIDlet.instance = null;
   }

   /**
    * Creates the game on a pass where it is still null and startState is 0; the game's first
    * update comes on the next pass.
    */
   private void update() throws IOException {
      if (game != null) {
         updating = true;
         Assets.update();
         updating = false;
      } else if (startState == 0) {
         game = new Assets(this);
      }

      if (!painting && !skipRepaint) {
         this.repaint();
      }
   }

   /**
    * Clears the screen to black and allocates the Assets.images array, sized to imageNames, if
    * needed. Images 1 and 17 are drawn centred only once both are loaded; for example, a 200 px
    * image on a 240 px screen lands at x 20. Errors while drawing are ignored.
    */
   private static void drawSplash(Graphics g) {
      g.setClip(0, 0, width, height);
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      if (Assets.images == null) {
         Assets.images = new Image[Assets.imageNames.length];
      }

      if (Assets.images[17] != null) {
         if (Assets.images[1] != null) {
            try {
               int bgW = Assets.images[1].getWidth();
               int bgH = Assets.images[1].getHeight();
               int bgX = (width - bgW) / 2;
               int bgY = (height - bgH) / 2;
               g.drawImage(Assets.images[1], bgX, bgY, 0);
               int logoW = Assets.images[17].getWidth();
               int logoH = Assets.images[17].getHeight();
               int logoX = (width - logoW) / 2;
               int logoY = (height - logoH) / 2;
               g.drawImage(Assets.images[17], logoX, logoY, 0);
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Shows the splash until the update loop has created the game.
    */
   private static void drawFrame(Graphics g) {
      if (game != null) {
         Assets.render(g);
      } else {
         drawSplash(g);
      }
   }
}
