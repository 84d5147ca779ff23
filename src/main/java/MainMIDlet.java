import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Backs the canvas-based game. Each command below first shows the canvas again, then calls
 * GameCanvas.requestResume(). Some commands also pass an action on to StateManager.
 */
public class MainMIDlet extends MIDlet implements CommandListener {
	
	private Display display;
	private GameCanvas menuCanvas;
	
	public static MainMIDlet instance;
	
	public TextBox textBox;
	public String inputText;
	
	
	public static Command cancelCommand = new Command ("Cancel", Command.CANCEL, 1); 
	public static Command okCommand = new Command ("OK", Command.OK, 1);
	public static Command backCommand = new Command ("Back", Command.BACK, 1);
	public static Command takeShotCommand = new Command ("Take shot", Command.OK, 1);
	public static Command galleryCommand = new Command ("Gallery", Command.SCREEN, 1);
	
	
	public MainMIDlet () {
		// Other classes reach this MIDlet through this static field.
		instance = this;
	}
	
	public void commandAction(Command c, Displayable d) {
		try {
			
			if (c == cancelCommand) {
				// closes the textbox and returns to the canvas.
				display = Display.getDisplay(this);
				display.setCurrent(menuCanvas);
				GameCanvas.requestResume(); 
				return;
			}
			
			if (c == okCommand) {
				// accepts the textbox and keeps its text in inputText.
				inputText = textBox.getString();
				
				// detaches the listener and drops the textbox.
				textBox.setCommandListener(null);
				// After this, a second OK throws a NullPointerException at textBox.getString().
				// The catch below turns that into simply showing the canvas.
				textBox = null;
				
				// opens the canvas back.
				display = Display.getDisplay(this);
				display.setCurrent(menuCanvas);
				GameCanvas.requestResume();
				return;
			}
			
			if (c == backCommand) {
				// returns to the canvas and to the previous state.
				display = Display.getDisplay(this);
				display.setCurrent(menuCanvas);
				GameCanvas.requestResume(); 
				StateManager.goBack();
				return;
			}
			
			if (c == takeShotCommand) {
				display = Display.getDisplay(this);
				display.setCurrent(menuCanvas);
				GameCanvas.requestResume(); 
				// Codes 5 and 7 are the ones BounceScene.handleCommand ignores.
				StateManager.forwardKey(5);
				return;
			}
			
			if (c == galleryCommand) {
				// opens the canvas back.
				display = Display.getDisplay(this);
				display.setCurrent(menuCanvas);
				GameCanvas.requestResume(); 
				StateManager.forwardKey(7);
				return;
			}
			
		} catch (Exception e) { 
			// On any exception, only the canvas is shown again; requestResume() and the StateManager
			// calls are skipped.
			display = Display.getDisplay(this);
			display.setCurrent(menuCanvas);
			return;
		}
	}
	
	public void startApp () {
		// A null display marks the first start. Later calls reuse the existing canvas instead of
		// building a second one.
		if (display == null) {
			display = Display.getDisplay(this);
			menuCanvas = new GameCanvas(this, display);
			
			display.setCurrent(menuCanvas);
			menuCanvas.start();
		} else {
			if (menuCanvas != null) {
				display = Display.getDisplay(this);
				display.setCurrent(menuCanvas);
				GameCanvas.requestResume();
			}
		}
	}
	
	public void pauseApp() {
		if (menuCanvas != null) {
			// Before the first startApp there is no canvas to pause.
			GameCanvas.requestPause();
		}
	}
	
	public void destroyApp(boolean preNotifyFinished) {
	}
	
}
