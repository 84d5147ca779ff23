/*
 * Keeps a registry of screens and a stack of visited ones, and routes painting, keys and pointer
 * events to the current screen. loadStates fills states in a fixed order. changeState either
 * pushes a new screen onto stateStack, with index 0 as the top, or pops back down to a screen
 * already on it; goBack pops one. switchTo performs the actual swap on both paths and raises
 * updatePending. drawCurrentState turns that flag into softBarPending, and paintSoftBarIfPending
 * then redraws the soft key bar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StateManager {
   public static byte[] lineHeights = new byte[]{8};
   public static BaseScreen[] states;
   public static int stateCount;
   public static BaseScreen currentState;
   public static int currentIndex = -1;
   public static BaseScreen previousState = null;
   /**
    * Default height, used until image 22 is read. loadStates and every relayout switch replace it
    * with that image's height.
    */
   public static int softBarHeight = 20;
   private static boolean softBarPending;
   private static boolean updatePending;
   /**
    * Visited screens, with index 0 as the current one. A push shifts entries towards 31 and drops
    * the last; a pop shifts them towards 0.
    */
   public static BaseScreen[] stateStack;
   /**
    * While true, changeState skips the stack search and always pushes. It is set when the target
    * is paused and cleared on every push.
    */
   public static boolean goingBack;
   public static int viewWidth;
   public static int viewHeight;
   private static boolean transitioning;
   /**
    * Set by a push so that switchTo calls the new screen's onEnter. Pops leave it false, so
    * returning to a screen never calls onEnter.
    */
   private static boolean enterPending = false;

   private static int drawGlyph(Graphics graphics, int id, int x, int y) {
      return Assets.drawGlyph(graphics, id, x, y);
   }

   private static int widthOf(int id) {
      return Assets.widthOf(id);
   }

   private static void setPalette(int font, int style) {
      Assets.setPalette(font, style);
   }

   public static void loadStates() {
      try {
         if (Assets.images == null) {
            Assets.images = new Image[Assets.imageNames.length];
         }

         // If either image fails to load, the exception is swallowed and softBarHeight keeps its
         // default of 20.
         Assets.images[6] = Image.createImage("/6.png");
         Assets.images[22] = Image.createImage("/22.png");
         Assets.images[6].getHeight();
         softBarHeight = Assets.images[22].getHeight();
      } catch (Exception e) {
         new StringBuffer().append("Exception in loadStates: ").append(e).toString();
      }

      new StringBuffer().append("softBarHeight = ").append(softBarHeight).toString();
      states = new BaseScreen[20];
      stateStack = new BaseScreen[32];

      for(int i = 0; i < 32; ++i) {
         stateStack[i] = null;
      }

      // On the first call stateCount starts at 0, so registration order gives the indices
      // LoadingScreen 0, ErrorScreen 1, TweenScreen 2, BounceScene 3 and Sprites 4.
      addState(new LoadingScreen());
      addState(new ErrorScreen());
      addState(new TweenScreen());
      addState(new BounceScene());
      addState(new Sprites());
   }

   private static void addState(BaseScreen state) {
      new StringBuffer().append("adding state ").append(state).toString();
      // states holds 20 entries, so a 21st addState throws ArrayIndexOutOfBoundsException.
      states[stateCount] = state;
      ++stateCount;
   }

   public static synchronized void drawCurrentState(Graphics graphics) {
      // Skips painting while changeState rearranges the stack. changeState can also be reached
      // from LoadingScreen's loading thread, so painting, changeState and goBack hold one lock.
      if (!transitioning) {
         try {
            if (updatePending) {
               updatePending = false;
               markSoftBarPending();
            }

            // While the current screen's frame is non-zero, the previous screen is painted first,
            // underneath it.
            if (previousState != null && currentState != null && currentState.frame != 0) {
               previousState.paint(graphics);
            }

            if (currentState != null) {
               currentState.paint(graphics);
               return;
            }
         } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            ErrorScreen.showErrorCode(12);
            GameCanvas.sleep(200L);
            return;
         } catch (Exception e) {
            GameCanvas.dumpScores();
            e.printStackTrace();
            ErrorScreen.showError("" + e);
         }

      }
   }

   public static void drawSoftBar(Graphics graphics, int y) {
      // Tiles image 22 across the view from x = 0. The clip keeps the last tile inside the bar,
      // and it stays set after return.
      int tileWidth = Assets.images[22].getWidth();
      graphics.setClip(0, y, viewWidth, softBarHeight);

      for(int x = 0; x < viewWidth; x += tileWidth) {
         graphics.drawImage(Assets.images[22], x, y, 0);
      }

      setPalette(0, 3);
      // Centres the lineHeights[0]-tall glyph row in the bar. A 20-pixel bar gives an offset of 6.
      int offset = (softBarHeight - lineHeights[0]) / 2;
      drawGlyph(graphics, currentState.leftSoftKeyLabel, 6, y + offset);
      int rightWidth = widthOf(currentState.rightSoftKeyLabel);
      // The right label is right-aligned 6 pixels from the edge. With viewWidth 240 and a 30-pixel
      // label, it starts at x = 204.
      drawGlyph(graphics, currentState.rightSoftKeyLabel, viewWidth - 6 - rightWidth, y + offset);
   }

   public static void paintSoftBarIfPending(Graphics graphics) {
      if (softBarPending) {
         softBarPending = false;
         drawSoftBar(graphics, viewHeight - softBarHeight);
      }
   }

   public static void idle() {
   }

   public static void forwardKey(int key) {
      if (currentState != null) {
         currentState.handleCommand(key);
      }

   }

   public static void forwardPointerPressed() {
      if (currentState != null) {
         currentState.onPointerPressed();
      }

   }

   public static void forwardPointerReleased() {
      if (currentState != null) {
         currentState.onPointerReleased();
      }

   }

   public static synchronized void changeState(int id) {
      if (currentIndex != id) {
         transitioning = true;
         new StringBuffer().append("changeState(").append(id).append(")").toString();
         // A paused target takes the push path below, even if it is already on the stack.
         if (states[id].paused) {
            goingBack = true;
         }

         if (!goingBack) {
            for(int i = 0; i < 32; ++i) {
               if (stateStack[i] != null && stateStack[i] == states[id]) {
                  // An active target is not popped to directly. The code first changes to the
                  // entry after it in stateStack, then calls changeState for the target again.
                  if (states[id].active) {
                     changeState(stateStack[i + 1].getId());
                     changeState(id);
                     return;
                  }

                  // The state is already on the stack: pop back down to it.
                  int depth = i;

                  for(int j = 0; j < i; ++j) {
                     if (stateStack[j].paused || stateStack[j].active) {
                        --depth;
                     }
                  }

                  transitioning = true;

                  for(int j = 0; j < depth - 1; ++j) {
                     popState(false);
                  }

                  popState(true);
                  transitioning = false;
                  return;
               }
            }
         }

         goingBack = false;
         enterPending = true;
         int oldIndex = currentIndex;
         new StringBuffer().append("Changing state to ").append(id).append(" (old state - ").append(oldIndex).append(")").toString();
         switchTo(id, true);

         // Push: every entry moves down one place, entry 31 is dropped, and the new current screen
         // goes on top.
         for(int i = 31; i != 0; --i) {
            stateStack[i] = stateStack[i - 1];
         }

         stateStack[0] = currentState;
         new StringBuffer().append("currentState = ").append(currentState).toString();
         transitioning = false;
      }
   }

   public static synchronized void goBack() {
      popState(true);
   }

   private static void popState(boolean relayout) {
      // Needs a non-null screen at index 1, which becomes the top after the shift.
      new StringBuffer().append("Going back to ").append(stateStack[1]).append(" (old state - ").append(stateStack[0]).append(")").toString();

      for(int i = 0; i < 31; ++i) {
         stateStack[i] = stateStack[i + 1];
      }

      switchTo(stateStack[0].getId(), relayout);
      // Paused or active screens are skipped by popping again with the same relayout flag.
      if (currentState.paused || currentState.active) {
         popState(relayout);
      }

   }

   private static void switchTo(int index, boolean relayout) {
      if (index < 0) {
         return;
      } else {
         if (currentState != null) {
            currentState.onIdle();
         }

         if (enterPending) {
            states[index].onEnter();
         }

         enterPending = false;
         GameCanvas.clearKeys();
         Assets.loadProgress = 0;
         // The screen being left becomes previousState, which drawCurrentState may paint beneath
         // the new one. Before the first switch there is none.
         previousState = currentIndex < 0 ? null : states[currentIndex];
         currentIndex = index;
         currentState = states[currentIndex];
         // Only a relayout re-reads the soft bar height and runs the new state's onArrive.
         if (relayout) {
            try {
               Assets.images[6].getHeight();
               softBarHeight = Assets.images[22].getHeight();
            } catch (Exception e) {
               new StringBuffer().append("Something goes wrong: ").append(e).toString();
            }

            // For LoadingScreen this starts its loading thread. For TweenScreen it starts the
            // slide-in tweens.
            currentState.onArrive();
         }

         requestUpdate();
      }
   }

   public static void requestUpdate() {
      // The next drawCurrentState consumes this flag and then marks the soft bar for one redraw.
      updatePending = true;
      if (currentState != null) {
         currentState.requestLayout();
      }

   }

   private static void markSoftBarPending() {
      softBarPending = true;
   }

   public static void syncViewSize() {
      viewWidth = GameCanvas.width;
      viewHeight = GameCanvas.height;

      // Only registered screens are resized. Each one gets the canvas size as both its screen size
      // and its layout size.
      for(int i = 0; i < stateCount; ++i) {
         states[i].screenWidth = viewWidth;
         states[i].screenHeight = viewHeight;
         states[i].width = viewWidth;
         states[i].height = viewHeight;
      }

   }
}
