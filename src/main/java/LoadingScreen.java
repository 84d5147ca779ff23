/*
 * Shows a black screen with a centred background and logo while a worker thread loads images,
 * parts and text, then slides the logo off to the right and hands control to TweenScreen's state.
 * onArrive starts run on a new thread. run bumps progress and requests a repaint after each step,
 * while paint draws the two images as soon as slots 1 and 17 are loaded. The tween arrays are
 * created only at the end of run, under the instance lock. From then on each paint advances the
 * tweens one frame, and run polls arrived[2] until the logo has gone.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen implements Runnable {
   /**
    * Frames stepped so far. startFrame is compared against it, so a tween's delay is an absolute
    * frame number, not a count from setTween.
    */
   public int frameCounter;
   /**
    * Position times 1000. Steps accumulate here, and posX and posY are this value divided by 1000.
    */
   private int[] fixedX;
   private int[] fixedY;
   public int[] posX;
   public int[] posY;
   public int[] targetX;
   public int[] targetY;
   public int[] deltaX;
   public int[] deltaY;
   public int[] startFrame;
   public int[] duration;
   public boolean[] arrived;
   /**
    * Stays -2 until onInit copies StateManager.stateCount into it. getId and goToStoredState-style
    * lookups use it as the index into StateManager.states.
    */
   public static int stateId = -2;
   /**
    * Target for progress: the padding loop in run raises progress to totalFrames - 1, that is 39.
    */
   private int totalFrames = 40;
   private int progress;

   private void initArrays() {
      this.posX = new int[32];
      this.posY = new int[32];
      this.targetX = new int[32];
      this.targetY = new int[32];
      this.deltaX = new int[32];
      this.deltaY = new int[32];
      this.startFrame = new int[32];
      this.duration = new int[32];
      this.arrived = new boolean[32];
      this.fixedX = new int[32];
      this.fixedY = new int[32];
      this.frameCounter = 0;
   }

   /**
    * Seeding fixedX and fixedY from the start position keeps the first step exact. Example:
    * setTween(2, 40, 0, 240, 0, 0, 8) gives deltaX 200 and a step of 25 pixels, so x reaches 240
    * after 8 stepped frames. frames must be non-zero for any tween that still has distance to
    * cover, since stepTweens divides by it.
    */
   private void setTween(int index, int fromX, int fromY, int toX, int toY, int delay, int frames) {
      this.posX[index] = fromX;
      this.posY[index] = fromY;
      this.targetX[index] = toX;
      this.targetY[index] = toY;
      this.startFrame[index] = delay;
      this.duration[index] = frames;
      this.arrived[index] = this.posX[index] == this.targetX[index] && this.posY[index] == this.targetY[index];
      this.deltaX[index] = toX - fromX;
      this.deltaY[index] = toY - fromY;
      this.fixedX[index] = this.posX[index] * 1000;
      this.fixedY[index] = this.posY[index] * 1000;
   }

   // Advances every tween by one frame using fixed-point (x1000) steps rounded to whole pixels.
   private void stepTweens() {
      for(int i = 0; i < 32; ++i) {
         // Slots that were never set hold 0 for both position and target. They land here, are
         // marked arrived and never reach the division by duration.
         if (this.posX[i] == this.targetX[i] && this.posY[i] == this.targetY[i]) {
            this.arrived[i] = true;
         } else if (this.startFrame[i] <= this.frameCounter) {
            // The per-frame step is rounded to whole pixels, half away from zero, then forced to
            // at least one pixel while that axis still has distance. Example: deltaX 3 over 8
            // frames gives 375, which rounds to 0 and becomes 1000, so the tween moves one pixel a
            // frame and lands after 3 frames.
            int stepX = 1000 * this.deltaX[i] / this.duration[i];
            int stepY = 1000 * this.deltaY[i] / this.duration[i];
            if (stepX > 0) {
               stepX = (stepX + 500) / 1000 * 1000;
            }

            if (stepX < 0) {
               stepX = (stepX - 500) / 1000 * 1000;
            }

            if (stepY > 0) {
               stepY = (stepY + 500) / 1000 * 1000;
            }

            if (stepY < 0) {
               stepY = (stepY - 500) / 1000 * 1000;
            }

            if (stepX == 0 && this.deltaX[i] > 0) {
               stepX = 1000;
            }

            if (stepX == 0 && this.deltaX[i] < 0) {
               stepX = -1000;
            }

            if (stepY == 0 && this.deltaY[i] > 0) {
               stepY = 1000;
            }

            if (stepY == 0 && this.deltaY[i] < 0) {
               stepY = -1000;
            }

            // An axis that is already on its target stays put while the other axis finishes.
            if (this.posX[i] == this.targetX[i]) {
               stepX = 0;
            }

            if (this.posY[i] == this.targetY[i]) {
               stepY = 0;
            }

            int oldX = this.posX[i];
            int oldY = this.posY[i];
            this.fixedX[i] += stepX;
            this.fixedY[i] += stepY;
            this.posX[i] = this.fixedX[i] / 1000;
            this.posY[i] = this.fixedY[i] / 1000;
            // Snap to the target once the step overshoots it.
            if (oldX > this.targetX[i] && this.posX[i] < this.targetX[i] || oldX < this.targetX[i] && this.posX[i] > this.targetX[i] || oldY > this.targetY[i] && this.posY[i] < this.targetY[i] || oldY < this.targetY[i] && this.posY[i] > this.targetY[i]) {
               // An exact landing does not pass this test. In that case arrived is set by the
               // first branch on the next call, one paint later.
               this.posX[i] = this.targetX[i];
               this.posY[i] = this.targetY[i];
               this.arrived[i] = true;
            }
         }
      }

      ++this.frameCounter;
   }

   public final void onInit() {
      stateId = StateManager.stateCount;
      this.leftSoftKeyLabel = -1;
      this.rightSoftKeyLabel = -1;
   }

   public final void run() {
      if (Assets.images == null) {
         Assets.images = new Image[Assets.imageNames.length];
      }

      ++this.progress;
      // Images 17 and 1 load first because paint shows only the black fill until both exist.
      Assets.loadImage(17);
      ++this.progress;
      Assets.loadImage(1);
      ++this.progress;
      GameCanvas.instance.repaint();

      for(int i = 0; i < 3; ++i) {
         Assets.loadPart(i);
         ++this.progress;
         GameCanvas.instance.repaint();
      }

      Assets.loadText("/t_ru");
      ++this.progress;
      GameCanvas.instance.repaint();
      Assets.instance.preloadText("/t_ru");
      ++this.progress;
      GameCanvas.instance.repaint();

      // Loads every listed image, 17 and 1 included, with a 30 ms sleep between them so repaints
      // get a chance to run.
      for(int i = 0; i < Assets.imageNames.length; ++i) {
         Assets.loadImage(i);
         ++this.progress;
         GameCanvas.sleep(30L);
         GameCanvas.instance.repaint();
      }

      ++this.progress;

      while(this.progress < this.totalFrames - 1) {
         ++this.progress;
         GameCanvas.instance.repaint();
         GameCanvas.sleep(30L);
      }

      runGc();
      // The arrays are created only now. paint steps tweens only once posX exists, so the logo
      // stays centred during loading. paint holds the same lock, so it never sees the arrays half
      // set.
      synchronized (this) {
         this.initArrays();
         // The tween starts at the same centred x that paint used while posX was null, so the logo
         // does not jump. It ends at screenWidth, fully past the right edge.
         int logoWidth = Assets.images[17].getWidth();
         this.setTween(2, (super.screenWidth - logoWidth) / 2, 0, super.screenWidth, 0, 0, 8);
      }

      // Wait until paint has slid the logo off screen.
      while(!this.arrived[2]) {
         GameCanvas.sleep(30L);
      }

      // Runs on the loading thread. StateManager.changeState is synchronized with
      // drawCurrentState, so the switch waits for any paint in progress.
      TweenScreen.goToStoredState();
   }

   public final void onArrive() {
      (new Thread(this)).start();
   }

   public final synchronized void paint(Graphics graphics) {
      graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(super.left, super.top, super.screenWidth, super.screenHeight);
      // MIDP treats anchor 0 as TOP|LEFT, so each x and y below is the image's top-left corner.
      if (Assets.images != null) {
         if (Assets.images[17] != null && Assets.images[1] != null) {
            int width = Assets.images[1].getWidth();
            int height = Assets.images[1].getHeight();
            graphics.drawImage(Assets.images[1], (super.screenWidth - width) / 2, (super.screenHeight - height) / 2, 0);
            int logoWidth = Assets.images[17].getWidth();
            int logoHeight = Assets.images[17].getHeight();
            int logoX = (super.screenWidth - logoWidth) / 2;
            if (this.posX != null) {
               logoX = this.posX[2];
            }

            graphics.drawImage(Assets.images[17], logoX, (super.screenHeight - logoHeight) / 2, 0);
            if (this.posX != null) {
               // The tween advances once per painted frame, after drawing. The slide speed
               // therefore follows the repaint rate, and the first paint after setTween shows the
               // start position.
               this.stepTweens();
            }

         }
      }
   }

   private static void runGc() {
      System.gc();
   }

   public final int getId() {
      return stateId;
   }

   public final String toString() {
      return "" + this.getClass().getName() + " (id = " + stateId + ")";
   }
}
