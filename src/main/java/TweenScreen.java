/*
 * Shows a centred panel with a title, two selectable rows and a subtitle. The panel slides in from
 * the right while the soft key bar slides up from the bottom. onEnter creates the tween arrays and
 * sizes the panel from its text, onArrive starts the two slide-in tweens, and each paint draws the
 * layout at the tweened positions and then advances the tweens. Keys move the selection or start
 * the slide-out; once the panel has reached the right edge and both tweens have arrived, paint
 * calls BounceScene.show. The pointer handlers rebuild the same row layout that paint uses, to
 * tell which row was hit.
 */
import javax.microedition.lcdui.Graphics;

public final class TweenScreen extends BaseScreen {
   public static byte[] lineHeights = new byte[]{8};
   public static byte[] lineGaps = new byte[]{4};
   /**
    * Frames stepped since onEnter. Tween delays are compared against it.
    */
   public int frameCount;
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
   public static int stateId = -2;
   private int panelWidth;
   /**
    * Set in onEnter. paint and both pointer handlers use it to centre the panel in the space above
    * the soft bar.
    */
   private int panelHeight;
   private String titleText;
   private String subtitleText;
   /**
    * Static, so the selection survives leaving and re-entering the screen; onEnter does not reset
    * it.
    */
   public static int selectedIndex;

   private static int drawGlyph(Graphics graphics, int id, int x, int y) {
      return Assets.drawGlyph(graphics, id, x, y);
   }

   private static int drawText(Graphics graphics, String text, int x, int y) {
      return Assets.drawText(graphics, text, x, y);
   }

   private static int lineCount(String text) {
      return Assets.lineCount(text);
   }

   private static String getLabel(int id, int maxWidth) {
      return Assets.label(id, maxWidth);
   }

   /**
    * Each text row is lineHeights pixels tall with lineGaps between rows. Both arrays hold one
    * entry, so Assets.fontIndex must be 0. Three rows give 8*3 + 4*2 = 32.
    */
   private static int measureText(String text) {
      int count = lineCount(text);
      return lineHeights[Assets.fontIndex] * count + lineGaps[Assets.fontIndex] * (count - 1);
   }

   private static void setPalette(int font, int style) {
      Assets.setPalette(font, style);
   }

   private static void playSound(int id) {
      Assets.playSound(id);
   }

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
      this.frameCount = 0;
   }

   /**
    * frames must be non-zero for any tween that has to move. delay is compared with frameCount,
    * which keeps counting from onEnter.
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
         // Only slots 0 and 1 are ever set here. The rest stay at zero position and target, so
         // they are flagged arrived and never divide by duration.
         if (this.posX[i] == this.targetX[i] && this.posY[i] == this.targetY[i]) {
            this.arrived[i] = true;
         } else if (this.startFrame[i] <= this.frameCount) {
            // The step is rounded to whole pixels, half away from zero, with at least one pixel
            // while distance remains. Example: a panel slide of -216 over 8 frames gives -27000,
            // exactly 27 pixels a frame.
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
               // An exact landing does not pass the test above. It is flagged arrived by the first
               // branch on the next call.
               this.posX[i] = this.targetX[i];
               this.posY[i] = this.targetY[i];
               this.arrived[i] = true;
            }
         }
      }

      ++this.frameCount;
   }

   public final void onInit() {
      stateId = StateManager.stateCount;
      this.leftSoftKeyLabel = 7;
      this.rightSoftKeyLabel = 8;
   }

   /**
    * LoadingScreen.run calls this once loading has finished.
    */
   public static void goToStoredState() {
      StateManager.changeState(stateId);
   }

   public final void onEnter() {
      this.initArrays();
      this.panelWidth = super.screenWidth * 4 / 5;
      this.titleText = getLabel(15, this.panelWidth - 24);
      this.subtitleText = getLabel(18, this.panelWidth - 24);
      playSound(0);
      int gap = super.screenHeight * 4 / 100;
      // Must match paint's vertical layout: 12 pixels, title, gap, row, gap, row, gap, subtitle,
      // 12 pixels. Example: screenHeight 320 gives gap 12. A one-line title (8) and a two-line
      // subtitle (8*2 + 4 = 20) then give 8 + 36 + 16 + 20 + 24 = 104.
      this.panelHeight = this.measureText(this.titleText) + gap * 3 + lineHeights[0] * 2 + this.measureText(this.subtitleText) + 24;
   }

   public final void onArrive() {
      // The panel's x slides from screenWidth, off the right edge, to centred: with width 240 and
      // a 192-pixel panel, that is 240 to 24 in eight 27-pixel steps. Only posY of tween 1 is
      // read, and it moves the bar from below the screen up to its resting place.
      this.setTween(0, super.screenWidth, 0, (super.screenWidth - this.panelWidth) / 2, 0, 0, 8);
      this.setTween(1, 0, super.screenHeight, 0, super.screenHeight - StateManager.softBarHeight, 0, 8);
   }

   public final void onPointerPressed() {
      int gap = super.screenHeight * 4 / 100;
      // Uses the resting top and a fixed middle band rather than the tweened x, so hits are tested
      // against the settled layout.
      int top = (super.screenHeight - StateManager.softBarHeight - this.panelHeight) / 2;
      int titleY = top + 12;
      int titleBottom = titleY + this.measureText(this.titleText);
      // Hit rows start half a gap above the drawn text, so each row's text sits in the middle of a
      // band lineHeights[0] + gap tall. Only the middle half of the screen width reacts.
      int firstRow = titleBottom + gap / 2;
      int rowHeight = lineHeights[0] + gap;
      if (Assets.instance.pointerX >= super.screenWidth * 1 / 4 && Assets.instance.pointerX < super.screenWidth * 3 / 4) {
         if (Assets.instance.pointerY >= firstRow && Assets.instance.pointerY < firstRow + rowHeight) {
            selectedIndex = 0;
         }

         if (Assets.instance.pointerY >= firstRow + rowHeight && Assets.instance.pointerY < firstRow + rowHeight * 2) {
            selectedIndex = 1;
         }

      }
   }

   public final void onPointerReleased() {
      int gap = super.screenHeight * 4 / 100;
      int top = (super.screenHeight - StateManager.softBarHeight - this.panelHeight) / 2;
      int titleY = top + 12;
      int titleBottom = titleY + this.measureText(this.titleText);
      // Same bands as onPointerPressed. These must stay in step with it and with paint.
      int firstRow = titleBottom + gap / 2;
      int rowHeight = lineHeights[0] + gap;
      if (Assets.instance.pointerX >= super.screenWidth * 1 / 4 && Assets.instance.pointerX < super.screenWidth * 3 / 4) {
         if (Assets.instance.pointerY >= firstRow && Assets.instance.pointerY < firstRow + rowHeight) {
            // A press selects the row under the pointer. A release over the row that is already
            // selected forwards key 5, which confirms. Pressing and releasing on one row therefore
            // confirms in one tap, while releasing over the other row only moves the selection
            // there.
            if (selectedIndex == 0) {
               StateManager.forwardKey(5);
            }

            selectedIndex = 0;
         }

         if (Assets.instance.pointerY >= firstRow + rowHeight && Assets.instance.pointerY < firstRow + rowHeight * 2) {
            if (selectedIndex == 1) {
               StateManager.forwardKey(5);
            }

            selectedIndex = 1;
         }

      }
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(super.left, super.top, super.screenWidth, super.screenHeight);
      // onEnter must have run first, because paint reads posX and posY directly.
      int width = Assets.images[1].getWidth();
      int height = Assets.images[1].getHeight();
      graphics.drawImage(Assets.images[1], (super.screenWidth - width) / 2, (super.screenHeight - height) / 2, 0);
      // The bar is drawn at tween 1's animated y. drawSoftBar leaves the clip on the bar, and the
      // mark branches below widen it again.
      StateManager.drawSoftBar(graphics, this.posY[1]);
      setPalette(0, 4);
      int gap = super.screenHeight * 4 / 100;
      int top = (super.screenHeight - StateManager.softBarHeight - this.panelHeight) / 2;
      ImageFrames.drawFrame(graphics, this.posX[0], top, this.panelWidth, this.panelHeight, 5, 0xAC78FF);
      int markWidth = Assets.images[20].getWidth();
      int markHeight = Assets.images[20].getHeight();
      int centerX = this.posX[0] + this.panelWidth / 2;
      int titleY = top + 12;
      drawText(graphics, this.titleText, centerX, titleY);
      int titleBottom = titleY + this.measureText(this.titleText);
      int firstY = titleBottom + gap;
      // The mark sits 4 pixels left of the panel centre, and each row label starts 4 pixels right
      // of the mark, so the labels begin at the centre.
      int markX = this.posX[0] + this.panelWidth / 2 - markWidth - 4;
      if (selectedIndex == 0) {
         graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
         // Centres the mark vertically on the lineHeights[0]-tall text row.
         graphics.drawImage(Assets.images[20], markX, firstY - (markHeight - lineHeights[0]) / 2, 0);
      }

      drawGlyph(graphics, 16, markX + markWidth + 4, firstY);
      int secondY = firstY + (lineHeights[0] + gap);
      if (selectedIndex == 1) {
         graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
         graphics.drawImage(Assets.images[20], markX, secondY - (markHeight - lineHeights[0]) / 2, 0);
      }

      drawGlyph(graphics, 17, markX + markWidth + 4, secondY);
      int subtitleX = this.posX[0] + this.panelWidth / 2;
      int subtitleY = secondY + (lineHeights[0] + gap);
      drawText(graphics, this.subtitleText, subtitleX, subtitleY);
      // Tweens advance after drawing, one step per paint. requestUpdate keeps the soft bar redrawn
      // on every frame while this screen shows.
      this.stepTweens();
      StateManager.requestUpdate();
      // The panel reaches screenWidth only through the slide-out started in handleCommand. For any
      // positive width the slide-in ends at (screenWidth - panelWidth) / 2, so this does not fire
      // at the end of entering.
      if (this.arrived[0] && this.arrived[1] && this.posX[0] == super.screenWidth) {
         BounceScene.show();
      }

   }

   public final void handleCommand(int command) {
      switch(command) {
      case 1:
      case 2:
         // Commands 1 and 2 both toggle between the two rows, because adding one modulo 2 is its
         // own inverse.
         selectedIndex = (selectedIndex + 1) % 2;
         break;
      case 5:
      case 7:
         // The slide-out starts from the current positions, so it also works in the middle of the
         // slide-in. Delay 0 has always been reached, since frameCount only grows.
         this.setTween(0, this.posX[0], 0, super.screenWidth, 0, 0, 8);
         this.setTween(1, 0, this.posY[1], 0, super.screenHeight, 0, 8);
         return;
      case 6:
         GameCanvas.exitApp();
      case 3:
      case 4:
      default:
      }
   }

   public final void onIdle() {
      // StateManager.switchTo calls this on the outgoing screen when it switches away from this
      // one.
      runGc();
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
