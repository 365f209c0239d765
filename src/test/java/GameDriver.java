import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator without a window and drives it with the device's key codes
 * and pointer events, as a player would.
 */
public class GameDriver {
	
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	
	/** Starts the game (the first time only: one game a JVM) and waits for a state. */
	public static MonkeyGame start(int state) throws Exception {
		if (AeroJumpingMonkey.canvas == null) {
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "AeroJumpingMonkey.jad", "AeroJumpingMonkey" });
		}
		waitFor(state);
		return AeroJumpingMonkey.canvas;
	}
	
	
	/** Waits until the game is in a state (fails after 20 s). */
	public static void waitFor(int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (BaseCanvas.state != state || !initialized()) {
			if (System.currentTimeMillis() > end) fail("state " + BaseCanvas.state + " instead of " + state);
			Thread.sleep(20);
		}
	}
	
	
	private static boolean initialized() throws Exception {
		java.lang.reflect.Field step = MonkeyGame.class.getDeclaredField("stateStep");
		step.setAccessible(true);
		return step.getInt(null) == 513;
	}
	
	
	/** Waits for the game to run a number of frames. */
	public static void frames(int count) throws Exception {
		int end = BaseCanvas.frameCount + count;
		long timeout = System.currentTimeMillis() + 20000;
		while (BaseCanvas.frameCount < end) {
			if (System.currentTimeMillis() > timeout) fail("the frame loop stopped");
			Thread.sleep(10);
		}
	}
	
	
	/** Presses and releases a key, a frame apart. */
	public static void key(int code) throws Exception {
		AeroJumpingMonkey.canvas.keyPressed(code);
		frames(1);
		AeroJumpingMonkey.canvas.keyReleased(code);
		frames(2);
	}
	
	
	/** Presses a key, then the next, and waits for a state. */
	public static void keys(int state, int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) key(codes[i]);
		waitFor(state);
	}
	
	
	/** Touches the screen and lets go, a frame apart. */
	public static void tap(int x, int y) throws Exception {
		AeroJumpingMonkey.canvas.pointerPressed(x, y);
		frames(1);
		AeroJumpingMonkey.canvas.pointerReleased(x, y);
		frames(2);
	}
	
	
	/** Goes from the start to a state of the menus with English and no sound. */
	public static void toMainMenu() throws Exception {
		start(1);
		keys(2, new int[] { FIRE });
		keys(3, new int[] { FIRE });
		keys(4, new int[] { FIRE });
	}
	
	
	/** Starts a round of the first mode from the main menu and closes its intro panels. */
	public static void toPlay() throws Exception {
		keys(21, new int[] { FIRE });
		keys(10, new int[] { FIRE });
		assertTrue(World.isWaiting());
		keys(10, new int[] { FIRE, '5', SOFT_LEFT });
		assertFalse(World.isWaiting());
	}
	
	
	public static String text(int id) {
		return Resources.getText(id);
	}
	
	
	public static void assertState(int state) {
		assertEquals(state, BaseCanvas.state);
	}
}
