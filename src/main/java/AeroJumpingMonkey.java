/*
 * Builds, shows and starts the game canvas on the first startApp only; pausing passes to the
 * canvas, and destroying sets state -1 to end its loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas and runs its frame loop.
 */
public class AeroJumpingMonkey extends MIDlet {
	
	public static AeroJumpingMonkey midlet;
	
	public static MonkeyGame canvas;
	
	
	protected void startApp() {
		// A later startApp, as after a pause, finds the canvas and builds nothing new.
		if (canvas == null) {
			midlet = this;
			canvas = new MonkeyGame(this, Display.getDisplay(this));
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}
	
	
	protected void pauseApp() {
		canvas.hideNotify();
	}
	
	
	protected void destroyApp(boolean unconditional) {
		BaseCanvas.state = -1;
	}
}
