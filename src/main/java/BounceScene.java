import javax.microedition.lcdui.Graphics;

/**
 * Intro animation. Two side borders slide in, then a bar sweeps down and up five times. Each sweep
 * releases one shuffled image from the screen centre. Finally the bar settles in the middle.
 */
public final class BounceScene extends BaseScreen {
	
	private int margin; // width of the side borders
	
	/**
	 * Sprite slots: 0 and 1 are the borders, 2 is the bar, 3 is the image drawn across the bar,
	 * and 4 + n is the n-th shuffled image.
	 */
	private static final int CLOUD_LEFT = 0;
	private static final int BAR = CLOUD_LEFT + 2;
	private static final int CENTERED = CLOUD_LEFT + 3;
	
	/*
	* Sprite position and movement data
	*/
	
	public int[] posX;
	public int[] posY;
	public int[] targetX;
	public int[] targetY;
	public int[] deltaX;
	public int[] deltaY;
	public int[] delay;
	public int[] duration;
	public boolean[] arrived;
	
	// positions in thousandths of a pixel
	private int[] scaledX;
	private int[] scaledY;
	
	public int tick;
	
	public static BounceScene instance;
	public static int sceneId = -2;
	
	// number of passes of the bar so far
	private int movedCount;
	// number of images drawn
	private int activeCount;
	// shuffled image indices
	private int[] order;
	
	/* methods */
	
	// initializes the bounce scene.
	public final void onInit() {
		instance = this;
		// Stays -2 until this scene is built.
		sceneId = StateManager.stateCount;
		active = true;
		
		leftSoftKeyLabel = -1;
		rightSoftKeyLabel = -1;
	}
	
	// switches to this scene
	public static void show() {
		StateManager.changeState(sceneId);
	}
	
	// before its made visible. called before.
	public final void onEnter() {
		initArrays();
		// 12 pixels on a 240-wide screen, scaled to other widths. For example, a width of 360
		// gives 18.
		margin = (12 * screenWidth) / 240;
		
		int width1 = Assets.images[23].getWidth();
		// Each border starts just outside its edge and slides in to the margin over 8 frames.
		setSprite(CLOUD_LEFT, -width1, 0, margin, 0, 0, 8);
		setSprite(CLOUD_LEFT + 1, screenWidth, 0, screenWidth - margin - width1, 0, 0, 8);
		int height1 = Assets.images[BAR].getHeight();
		// starts above the screen and moves down.
		setSprite(BAR, 0, -height1*2, 0, screenHeight+height1, 4, 45);
		// moves across from left to right after a random delay.
		setSprite(CENTERED, -380, 0, screenWidth + 380, 0, GameCanvas.randomInt(0, 20), 70);
		
		movedCount = 0;
		
		order = new int[10];
		for (int i = 0; i < 10; i++) {
			// order holds the image indices 7..16. Slots 4..13 are parked at -1000 with position
			// equal to target, so they count as arrived and stay off screen.
			order[i] = 7+i;
			posX[4+i] = -1000;
			posY[4+i] = -1000;
			targetX[4+i] = -1000;
			targetY[4+i] = -1000;
		}
		// Swaps each entry with a random entry from 0..9.
		for (int i = 0; i < 10; i++) {
			int t = order[i];
			int r = GameCanvas.randomInt(0, 9);
			order[i] = order[r];
			order[r] = t;
		}
		// Only the first five shuffled images are drawn, one per sweep.
		activeCount = 5;
	}
	
	public final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(left, top, screenWidth, screenHeight);
		
		// centered background image
		int wh, hh;
		wh = Assets.images[1].getWidth();
		hh = Assets.images[1].getHeight();
		g.drawImage(Assets.images[1], (screenWidth-wh)/2, (screenHeight-hh)/2, 0);
		
		// The restart uses delay 4, an absolute tick that has long passed, so the image moves
		// again at once.
		if (arrived[CENTERED]) {
			setSprite(CENTERED, -380, 0, screenWidth + 380, 0, 4, 70);
		}
		
		int bodyH = Assets.images[BAR].getHeight();
		int bodyY = posY[BAR];
		
		if (movedCount < 5) {
			// Makes the bar move up and down the screen,
			// turning around once it is off the screen.
			
			if (arrived[BAR] && bodyY > screenHeight) {
				setSprite(BAR, 0, screenHeight+bodyH, 0, -bodyH*2, 0, 45);
				movedCount++;
			}
			if (arrived[BAR] && bodyY < 0) {
				setSprite(BAR, 0, -bodyH*2, 0, screenHeight+bodyH, 0, 45);
				movedCount++;
			}
			
			// once the bar has passed the middle, the current image
			// flies out from the center to a random point off the screen.
			if (targetY[BAR] > screenHeight) {
				if (bodyY > (screenHeight*6)/10) {
					if (targetY[4+movedCount] == screenHeight/2) {
						int x = GameCanvas.randomInt(-300, screenWidth + 200);
						int y = GameCanvas.randomInt(-500, -200);
						setSprite(4+movedCount, screenWidth/2, screenHeight/2, x, y, 0, 240);
					}
				} else { // keeps the image in the center until then
					setSprite(4+movedCount, screenWidth/2, screenHeight/2, screenWidth/2, screenHeight/2, 0, 1);
				}
			}
			
			// vice versa..
			if (targetY[BAR] < 0) {
				if (bodyY < (screenHeight*4)/10) {
					if (targetY[4+movedCount] == screenHeight/2) {
						int x = GameCanvas.randomInt(-300, screenWidth + 200);
						int y = GameCanvas.randomInt(screenHeight + 200, screenHeight + 500);
						setSprite(4+movedCount, screenWidth/2, screenHeight/2, x, y, 0, 240);
					}
				} else { // keeps the image in the center until then
					setSprite(4+movedCount, screenWidth/2, screenHeight/2, screenWidth/2, screenHeight/2, 0, 1);
				}
			}
		} else {
			// Moves the bar to the center, then slightly to the right.
			if (targetX[BAR] == 0) {
				int d;
				d = (screenHeight-StateManager.softBarHeight) / 2;
				d -= posY[BAR];
				if (d < 0) {
					d = -d;
				}
				// The bar takes 45 frames to travel screenHeight + 2 * bodyH, scaled to the
				// remaining distance. For example, with height 320, bodyH 20 and d 150: 150 * 45 /
				// 360 = 18 frames. The minimum of 1 avoids dividing by zero in updateSprites.
				int v = (d * 45) / (screenHeight+bodyH*2);
				if (v == 0) { v = 1; }
				setSprite(BAR, 0, posY[BAR], 10, (screenHeight-StateManager.softBarHeight)/2, 0, v);
			}
			// Second step: a short 3-frame move from x 10 to x 30.
			if (arrived[BAR] && targetX[BAR] == 10) {
				setSprite(BAR, 0, posY[BAR], 30, posY[BAR], 0, 3);
			}
			if (arrived[BAR] && posX[BAR] == 30) {
				Sprites.show();
			}
		}
		
		// Images are drawn first so the borders and bar cover them.
		drawSprites(g);
		
		g.setClip(0, 0, screenWidth, screenHeight);
		
		// The side borders are drawn top-to-bottom across the screen
		int wx, wy;
		wx = Assets.images[23].getWidth();
		wy = Assets.images[23].getHeight();
		for (int h = 0; h < screenHeight; h += wy) {
			g.drawImage(Assets.images[23], posX[CLOUD_LEFT], h, 0);
			g.drawImage(Assets.images[23], posX[CLOUD_LEFT + 1], h, 0);
		}
		
		ImageFrames.drawHorizontalBar(g, margin+wx,
			bodyY, screenWidth-margin*2-wx*2, 2);
		
		// draws the moving image over the bar, clipped between the borders
		int centered_h;
		centered_h = Assets.images[0].getHeight();
		g.setClip(margin+wx, 0, screenWidth-margin*2-wx*2, screenHeight);
		// This image's y follows the bar, centred on it; posY[CENTERED] is never used.
		g.drawImage(Assets.images[0], posX[CENTERED], bodyY-(centered_h-bodyH)/2, 0);
		
		// draws the bar ends inside the margins, centered on the bar
		int thw, thh;
		thw = Assets.images[21].getWidth();
		thh = Assets.images[21].getHeight();
		// the left side.
		g.setClip(0, 0, margin, screenHeight);
		for (int a = 0; a < margin; a += thw) {
			g.drawImage(Assets.images[21], a, posY[BAR]-(thh-bodyH)/2, 0);
		}
		// the right side.
		g.setClip(screenWidth-margin, 0, margin, screenHeight);
		for (int a = screenWidth-margin; a < screenWidth; a += thw) {
			g.drawImage(Assets.images[21], a, posY[BAR]-(thh-bodyH)/2, 0);
		}
				
		// updates sprites last
		updateSprites();
		StateManager.requestUpdate();
	}
	
	// draws the shuffled images; the current one is clipped by the bar.
	public final void drawSprites(Graphics g) {
		int bodyH = Assets.images[BAR].getHeight();
		int bodyY = posY[BAR];
		
		for (int n = 0; n < activeCount; n++) {
			int w, h;
			w = Assets.images[order[n]].getWidth();
			h = Assets.images[order[n]].getHeight();
			int x, y;
			x = posX[4+n];
			y = posY[4+n];
			if (n == movedCount) {
				if (n%2 == 1) {
					g.setClip(0, bodyY+bodyH, screenWidth, screenHeight);
				} else {
					g.setClip(0, 0, screenWidth, bodyY);
				}
			} else {
				g.setClip(0, 0, screenWidth, screenHeight);
			}
			g.drawImage(Assets.images[order[n]], x-w/2, y-h/2, 0);
		}
	}
	
	// on arrival
	public final void onArrive() {
	}
	
	// runs the garbage collector.
	public final void onIdle() {
		runGc();
	}
	
	private static void runGc() {
		System.gc();
	}
	
	public final void handleCommand(int cmd) {
		// 5 and 7 are ignored here; 6 goes back to the previous state.
		switch (cmd) {
			case 5:
			case 7:
			return;
			
			case 6:
			StateManager.goBack();
			break;
			
			default:
			break;
		}

	}
	
	// Sets the starting and ending positions for a given sprite
	private void setSprite(int i, int fromX, int fromY, int toX, int toY, int _delay, int travelTime) {
		posX[i] = fromX;
		posY[i] = fromY;
		targetX[i] = toX;
		targetY[i] = toY;
		delay[i] = _delay;
		duration[i] = travelTime;
		arrived[i] = (posX[i] == targetX[i]) && (posY[i] == targetY[i]);
		deltaX[i] = targetX[i] - fromX;
		deltaY[i] = targetY[i] - fromY;
		scaledX[i] = posX[i] * 1000;
		scaledY[i] = posY[i] * 1000;
	}
	
	// Updates sprite movement
	public final void updateSprites() {
		// Unused slots are all zero and count as arrived, so their duration of 0 is never divided
		// by.
		for (int i = 0; i < 32; i++) {
			if ( (posX[i] == targetX[i]) && (posY[i] == targetY[i]) ) {
				arrived[i] = true;
			} else if (delay[i] <= tick) {
				int dx, dy;
				
				// per-frame step in thousandths of a pixel
				dx = (1000 * deltaX[i]) / duration[i];
				dy = (1000 * deltaY[i]) / duration[i];
				
				// rounds values
				if (dx > 0) { dx = ((dx + 500) / 1000) * 1000; }
				if (dx < 0) { dx = ((dx - 500) / 1000) * 1000; }
				if (dy > 0) { dy = ((dy + 500) / 1000) * 1000; }
				if (dy < 0) { dy = ((dy - 500) / 1000) * 1000; }
				
				// makes sure the sprites will travel no matter how slow
				if ( (dx == 0) && (deltaX[i] > 0) ) { dx = 1000; }
				if ( (dx == 0) && (deltaX[i] < 0) ) { dx = -1000; }
				if ( (dy == 0) && (deltaY[i] > 0) ) { dy = 1000; }
				if ( (dy == 0) && (deltaY[i] < 0) ) { dy = -1000; }
				
				// stops movement on an axis that has already arrived
				if (posX[i] == targetX[i]) { dx = 0; }
				if (posY[i] == targetY[i]) { dy = 0; }
				
				// moves sprites
				int oldX = posX[i];
				int oldY = posY[i];
				scaledX[i] += dx;
				scaledY[i] += dy;
				// Steps are whole thousands, so the scaled value divides back to an exact pixel.
				posX[i] = scaledX[i] / 1000;
				posY[i] = scaledY[i] / 1000;
				
				// snaps to the target when it was overshot
				if ( ( ( (oldX > targetX[i]) && (posX[i] < targetX[i]) ) ||
					( (oldX < targetX[i]) && (posX[i] > targetX[i]) ) ) ||
					( ( (oldY > targetY[i]) && (posY[i] < targetY[i]) ) ||
					( (oldY < targetY[i]) && (posY[i] > targetY[i]) ) ) ) {
					
					posX[i] = targetX[i];
					posY[i] = targetY[i];
					arrived[i] = true;
				}
				
			}
		}
		
		// tick counts frames since initArrays reset it in onEnter.
		tick++;
	}
	
	/**
	 * 32 slots; every sprite index passed to setSprite must be below 32.
	 */
	private void initArrays() {
		posX = new int[32];
		posY = new int[32];
		targetX = new int[32];
		targetY = new int[32];
		deltaX = new int[32];
		deltaY = new int[32];
		delay = new int[32];
		duration = new int[32];
		arrived = new boolean[32];
		
		scaledX = new int[32];
		scaledY = new int[32];
		
		tick = 0;
	}
	
	public final int getId() {
		return sceneId;
	}
	
	public final String toString() {
		return ""+this.getClass().getName()+" (id = "+BounceScene.sceneId+")";
	}
	
}
