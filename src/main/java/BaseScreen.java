/*
 * Base screen that a state manager drives: it holds the screen rectangle, soft key labels, the
 * active and paused flags and paint and layout flags, and it provides empty hooks that subclasses
 * override. The constructor calls onInit, so each subclass sets itself up as soon as it is
 * created.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen {
	
	/// --- state manager variables --- ///
	
	public int left;
	public int top;
	public int width;
	public int height;
	
	public int leftSoftKeyLabel = -1;
	public int rightSoftKeyLabel = -1;
	
	public boolean active;
	public boolean paused;
	
	public int frame;
	
	public boolean needsPaint;
	public boolean needsLayout;
	
	public int screenWidth;
	public int screenHeight;
	
	public BaseScreen() {
		// onInit runs inside the superclass constructor, before the subclass constructor body.
		onInit();
	}
	
	public void onInit() {
		
	}

	public void paint(Graphics g) {
		
	}
	
	public void onEnter() {
		
	}
	
	public void onArrive() {
		
	}
	
	public void onIdle() {
		
	}
	
	/**
	 * These methods only set flags; a subclass paint checks and clears them, as ErrorScreen does.
	 */
	public final void requestPaint() {
		needsPaint = true;
	}
	
	public final void requestLayout() {
		needsLayout = true;
	}
	
	// handles the forwarded commands.
	public void handleCommand(int cmd) {
		
	}
	
	public void onPointerPressed() {
		
	}
	
	public void onPointerReleased() {
		
	}
	
	/**
	 * Subclasses return the sceneId they took from StateManager.stateCount.
	 */
	public int getId() {
		return -1;
	}
	
	public String toString() {
		return "base state class";
	}
	
}
