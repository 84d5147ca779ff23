/*
 * Shows a randomly chosen text inside a bar that opens from the middle of the screen, then closes
 * and leaves, using 32 tween slots that move integer positions toward targets over a number of
 * ticks. onArrive resets the slots, starts the opening motion and picks a text not among the last
 * 16 it showed. paint both draws the frame and advances one tween tick, then asks StateManager for
 * another update, so the animation runs as fast as frames are painted. A command of 5 or 7 starts
 * the closing sequence, and its phases are chained through slot 2's target x (10, 20, 30) until
 * TweenScreen.goToStoredState leaves the screen.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprites extends BaseScreen {
   /**
    * Line height and gap for each font, indexed by Assets.fontIndex in textHeight.
    */
   public static byte[] LINE_HEIGHTS = new byte[]{8};
   public static byte[] LINE_GAPS = new byte[]{4};
   /**
    * Advanced once per updateSprites call; a slot starts moving once this reaches its delay.
    */
   public int tick;
   /**
    * Positions in thousandths of a pixel, so steps can accumulate before being truncated into curX
    * and curY.
    */
   private int[] scaledX;
   private int[] scaledY;
   public int[] curX;
   public int[] curY;
   public int[] targetX;
   public int[] targetY;
   public int[] deltaX;
   public int[] deltaY;
   public int[] delay;
   public int[] duration;
   public boolean[] arrived;
   /**
    * Stays -2 until onInit records the state id.
    */
   public static int id = -2;
   /**
    * Next slot to overwrite in recentIds, a 16-entry ring of recently shown text indices.
    */
   private int recentIndex = 0;
   private int margin;
   private int rowHeight;
   private int[] recentIds;
   private String text;
   private int textX;

   private static int drawText(Graphics g, String text, int x, int y, int width, int height, int clipX, int clipY) {
      return Assets.drawClippedText(g, text, x, y, width, height, clipX, clipY);
   }

   private static int lineCount(String text) {
      return Assets.lineCount(text);
   }

   private static String wrapText(String text, int maxWidth) {
      return Assets.wrapText(text, maxWidth);
   }

   private static int textWidth(String text) {
      return Assets.textWidth(text);
   }

   /**
    * For 3 lines with height 8 and gap 4, this gives 8 × 3 + 4 × 2 = 32.
    */
   private static int textHeight(String text) {
      int lines = lineCount(text);
      return LINE_HEIGHTS[Assets.fontIndex] * lines + LINE_GAPS[Assets.fontIndex] * (lines - 1);
   }

   private static void setFontStyle(int font, int style) {
      Assets.setFontStyle(font, style);
   }

   private static void setFont(int index) {
      Assets.setFont(index);
   }

   /**
    * Resetting tick makes every delay relative to this arrival.
    */
   private void initArrays() {
      this.curX = new int[32];
      this.curY = new int[32];
      this.targetX = new int[32];
      this.targetY = new int[32];
      this.deltaX = new int[32];
      this.deltaY = new int[32];
      this.delay = new int[32];
      this.duration = new int[32];
      this.arrived = new boolean[32];
      this.scaledX = new int[32];
      this.scaledY = new int[32];
      this.tick = 0;
   }

   /**
    * A slot whose start equals its end is marked arrived at once, which keeps slots 0 and 1 still
    * until they get new targets. A moving slot needs a non-zero duration, because updateSprites
    * divides by it.
    */
   private void setSprite(int index, int startX, int startY, int endX, int endY, int startTick, int dur) {
      this.curX[index] = startX;
      this.curY[index] = startY;
      this.targetX[index] = endX;
      this.targetY[index] = endY;
      this.delay[index] = startTick;
      this.duration[index] = dur;
      this.arrived[index] = this.curX[index] == this.targetX[index]
         && this.curY[index] == this.targetY[index];
      this.deltaX[index] = endX - startX;
      this.deltaY[index] = endY - startY;
      this.scaledX[index] = this.curX[index] * 1000;
      this.scaledY[index] = this.curY[index] * 1000;
   }

   // Positions are kept in thousandths of a pixel; each step is rounded to whole pixels.
   private void updateSprites() {
      for (int i = 0; i < 32; i++) {
         if (this.curX[i] == this.targetX[i] && this.curY[i] == this.targetY[i]) {
            this.arrived[i] = true;
         } else if (this.delay[i] <= this.tick) {
            // Example: delta 7 over 30 ticks gives 233, which rounds to 0 and is then forced to
            // 1000, so the slot moves 1 px per tick and arrives after 7 ticks, not 30. Delta -50
            // over 8 ticks gives -6250, which becomes -6750 / 1000 = -6, that is -6000.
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

            // An axis already at its target stays put while the other axis keeps moving.
            if (this.curX[i] == this.targetX[i]) {
               stepX = 0;
            }

            if (this.curY[i] == this.targetY[i]) {
               stepY = 0;
            }

            int prevX = this.curX[i];
            int prevY = this.curY[i];
            this.scaledX[i] += stepX;
            this.scaledY[i] += stepY;
            this.curX[i] = this.scaledX[i] / 1000;
            this.curY[i] = this.scaledY[i] / 1000;
            // Snap to the target once the step overshoots it.
            if (prevX > this.targetX[i] && this.curX[i] < this.targetX[i]
               || prevX < this.targetX[i] && this.curX[i] > this.targetX[i]
               || prevY > this.targetY[i] && this.curY[i] < this.targetY[i]
               || prevY < this.targetY[i] && this.curY[i] > this.targetY[i]) {
               this.curX[i] = this.targetX[i];
               this.curY[i] = this.targetY[i];
               this.arrived[i] = true;
            }
         }
      }

      this.tick++;
   }

   public final void onInit() {
      // Takes the state count at init time, which getId and show use.
      id = StateManager.stateCount;
      this.leftSoftKeyLabel = 14;
      this.rightSoftKeyLabel = 8;
   }

   public final void onEnter() {
   }

   /**
    * Switches to the id recorded by onInit.
    */
   public static void show() {
      StateManager.changeState(id);
   }

   /**
    * margin scales 12 px per 240 px of width; for example, a 320 px wide screen gives 16. Slots 0
    * and 1 hold the side bars in place. Slots 2 and 3 are the bar's top and bottom edges, which
    * move from the middle of the area above the soft bar to half a row up and down over 30 ticks.
    * Slot 4 raises the soft bar from the bottom over 8 ticks.
    */
   public final void onArrive() {
      this.initArrays();
      this.margin = this.screenWidth * 12 / 240;
      this.rowHeight = Assets.images[18].getHeight();
      int barCapWidth = Assets.images[23].getWidth();
      this.setSprite(0, this.margin, 0, this.margin, 0, 0, 1);
      this.setSprite(1, this.screenWidth - this.margin - barCapWidth, 0, this.screenWidth - this.margin - barCapWidth, 0, 0, 1);
      this.setSprite(2, 0, (this.screenHeight - StateManager.softBarHeight) / 2, 0, (this.screenHeight - StateManager.softBarHeight) / 2 - this.rowHeight / 2, 0, 30);
      this.setSprite(3, 0, (this.screenHeight - StateManager.softBarHeight) / 2, 0, (this.screenHeight - StateManager.softBarHeight) / 2 + this.rowHeight / 2, 0, 30);
      this.setSprite(4, 0, this.screenHeight, 0, this.screenHeight - StateManager.softBarHeight, 0, 8);
      if (this.recentIds == null) {
         this.recentIds = new int[16];
      }

      setFont(0);
      // The heading text for the selected index is joined to the random text by a section sign.
      this.text = Assets.texts[19 + TweenScreen.selectedIndex] + "\u00a7";

      int idx;
      // Picks from 21 to 96 when the selected index is 0, otherwise from 37 to 116, and retries
      // while the pick is among the last 16. recentIds starts as zeros, which never match because
      // both ranges start above 0.
      do {
         if (TweenScreen.selectedIndex == 0) {
            idx = GameCanvas.randomInt(21, 96);
         } else {
            idx = GameCanvas.randomInt(37, 116);
         }
      } while (this.isRecent(idx));

      this.text = this.text + Assets.texts[idx];
      this.recentIds[this.recentIndex] = idx;
      this.recentIndex = (this.recentIndex + 1) % 16;
      // Wraps to the bar's inner width, and textX centres the widest line.
      this.text = wrapText(this.text, this.screenWidth - this.margin * 2 - 12);
      this.textX = (this.screenWidth - textWidth(this.text)) / 2;
   }

   /**
    * Scans all 16 entries of the ring.
    */
   private boolean isRecent(int id) {
      for (int i = 0; i < 16; i++) {
         if (this.recentIds[i] == id) {
            return true;
         }
      }

      return false;
   }

   public final void onIdle() {
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.fillRect(this.left, this.top, this.screenWidth, this.screenHeight);
      int bgW = Assets.images[1].getWidth();
      int bgH = Assets.images[1].getHeight();
      g.drawImage(Assets.images[1], (this.screenWidth - bgW) / 2, (this.screenHeight - bgH) / 2, 0);
      BounceScene.instance.drawSprites(g);
      int barCapWidth = Assets.images[23].getWidth();
      int barCapHeight = Assets.images[23].getHeight();

      // Tiles image 23 down the full height at the current x of slots 0 and 1.
      for (int y = 0; y < this.screenHeight; y += barCapHeight) {
         g.drawImage(Assets.images[23], this.curX[0], y, 0);
         g.drawImage(Assets.images[23], this.curX[1], y, 0);
      }

      int barY = (this.screenHeight - StateManager.softBarHeight) / 2 - this.rowHeight / 2;
      int barWidth = this.screenWidth - this.margin * 2 - barCapWidth * 2;
      // Clips to the band between the two edges, so the bar is revealed as they move apart.
      g.setClip(this.margin + barCapWidth, this.curY[2], barWidth, this.curY[3] - this.curY[2]);
      int midW = Assets.images[19].getWidth();

      int x;
      // Fills the bar with image 18 every 32 px and ends it with image 19, drawn flush with the
      // right end.
      for (x = this.margin + barCapWidth; x < this.margin + barCapWidth + barWidth - midW; x += 32) {
         g.drawImage(Assets.images[18], x, barY, 0);
      }

      g.drawImage(Assets.images[19], this.margin + barCapWidth + barWidth - midW, barY, 0);
      setFontStyle(0, 3);
      int textY = barY + this.rowHeight / 3 - textHeight(this.text) / 2;
      drawText(
         g, this.text, this.textX, textY, this.margin + barCapWidth, this.curY[2], this.screenWidth - this.margin * 2 - barCapWidth * 2, this.curY[3] - this.curY[2]
      );
      ImageFrames.drawHorizontalBar(g, this.margin + barCapWidth, this.curY[2], this.screenWidth - this.margin * 2 - barCapWidth * 2, 2);
      ImageFrames.drawHorizontalBar(g, this.margin + barCapWidth, this.curY[3], this.screenWidth - this.margin * 2 - barCapWidth * 2, 2);
      int capH = Assets.images[2].getHeight();
      int frameW = Assets.images[21].getWidth();
      int frameH = Assets.images[21].getHeight();

      // For each edge (top, then bottom), tiles image 21 into the left and right margins, centred
      // on the edge relative to the height of image 2.
      for (int i = 0; i < 2; i++) {
         g.setClip(0, 0, this.margin, this.screenHeight);

         for (x = 0; x < this.margin; x += frameW) {
            g.drawImage(Assets.images[21], x, this.curY[2 + i] - (frameH - capH) / 2, 0);
         }

         g.setClip(this.screenWidth - this.margin, 0, this.margin, this.screenHeight);

         for (x = this.screenWidth - this.margin; x < this.screenWidth; x += frameW) {
            g.drawImage(Assets.images[21], x, this.curY[2 + i] - (frameH - capH) / 2, 0);
         }
      }

      // Slot 2's x does not affect drawing, so its target x serves as the phase marker. At 10, the
      // bar has closed to the middle and both edges now head off the top over 15 ticks. At 20, the
      // side bars slide out and the soft bar drops over 4 ticks. Arrival at 30 leaves the screen.
      if (this.arrived[2] && this.targetX[2] == 10) {
         this.setSprite(2, 10, this.curY[2], 20, -10, 0, 15);
         this.setSprite(3, 10, this.curY[3], 20, -10, 0, 15);
      }

      if (this.arrived[2] && this.targetX[2] == 20) {
         this.setSprite(2, 20, -10, 30, -10, 0, 5);
         barCapWidth = Assets.images[23].getWidth();
         this.setSprite(0, this.curX[0], 0, -barCapWidth, 0, 0, 4);
         this.setSprite(1, this.curX[1], 0, this.screenWidth, 0, 0, 4);
         this.setSprite(4, 0, this.curY[4], 0, this.screenHeight, 0, 4);
      }

      // BounceScene's sprites advance only once the closing sequence has begun.
      if (this.targetX[2] > 0) {
         BounceScene.instance.updateSprites();
      }

      if (this.arrived[2] && this.targetX[2] == 30) {
         TweenScreen.goToStoredState();
      }

      StateManager.drawSoftBar(g, this.curY[4]);
      this.updateSprites();
      StateManager.requestUpdate();
   }

   /**
    * Commands 5 and 7 start closing the bar: both edges move to the middle over 15 ticks, with
    * target x 10 marking the first phase. Command 6 exits the application.
    */
   public final void handleCommand(int id) {
      switch (id) {
         case 5:
         case 7:
            this.setSprite(2, 0, this.curY[2], 10, (this.screenHeight - StateManager.softBarHeight) / 2, 0, 15);
            this.setSprite(3, 0, this.curY[3], 10, (this.screenHeight - StateManager.softBarHeight) / 2, 0, 15);
            break;
         case 6:
            GameCanvas.exitApp();
      }
   }

   public final int getId() {
      return id;
   }

   public final String toString() {
      return "" + this.getClass().getName() + " (id = " + id + ")";
   }
}
