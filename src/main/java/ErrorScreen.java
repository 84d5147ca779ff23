/*
 * Shows a single error message on a black screen. showError and showErrorCode store the wrapped
 * text in the static errorText and then switch to this state. paint redraws only when needsPaint
 * is set, and command 6 returns to the previous state.
 */
import javax.microedition.lcdui.Graphics;

// displays text only.
public final class ErrorScreen extends BaseScreen {
	
	/**
	 * Holds -2 until onInit replaces it with StateManager.stateCount at creation time.
	 */
	public static int sceneId = -2;
	
	public static ErrorScreen instance;
	
	public static String errorText;
	
	private static int drawText(Graphics g, String text, int x, int y) {
		return Assets.drawText(g, text, x, y);
	}
	
	private static String wrapText(String text, int maxw) {
		return Assets.wrapText(text, maxw);
	}
	
	private static void setRegion(int font, int style) {
		Assets.setRegion(font, style);
	}
	
	private static void resetCanvas(int p) {
		Assets.resetCanvas(p);
	}
	
	public final void onInit() {
		sceneId = StateManager.stateCount;
		instance = this;
		leftSoftKeyLabel = -1;
		rightSoftKeyLabel = 9;
		active = true;
		errorText = null;
	}
	
	public final void paint(Graphics g) {
		// A layout request does no layout work; it only forces a repaint.
		if (needsLayout) {
			needsLayout = false;
			this.requestPaint();
		}
		if (needsPaint) {
			needsPaint = false;
			
			g.setClip(left, top, width, height);
			g.setColor(0x000000);
			g.fillRect(left, top, width, height);
			if (errorText != null) {
				setRegion(0, 3);
				// The text is anchored at the horizontal centre, one third of the way down.
				drawText(g, errorText, left+screenWidth/2, top+screenHeight/3);
			}
			StateManager.paintSoftBarIfPending(g);
		}
	}
	
	public static void showErrorCode(int code) {
		resetCanvas(0);
		// The code indexes Assets.errorMessages directly, so it must be a valid index.
		errorText = Assets.errorMessages[code];
		// instance must already be constructed; wrapping leaves 20 pixels less than the screen
		// width.
		errorText = wrapText(errorText, instance.width - 20);
		StateManager.changeState(sceneId);
	}
	
	public static void showError(String text) {
		resetCanvas(0);
		errorText = text;
		errorText = wrapText(errorText, instance.width - 20);
		StateManager.changeState(sceneId);
	}
	
	public final void handleCommand(int cmd) {
		switch (cmd) {
			
			case 6:
			StateManager.goBack();
			break;
			
			default:
			break;
		}
	}
	
	public final int getId() {
		return sceneId;
	}
	
	public final String toString() {
		return ""+this.getClass().getName()+" (id = "+ErrorScreen.sceneId+")";
	}
	
}
