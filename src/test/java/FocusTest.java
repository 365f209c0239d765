/*
 * Shows a Form in place of the game canvas twice, once in the menus (state 4) and once in play.
 * While the form is up, the state must hold, sound channel 0 must be empty and a FIRE press must
 * change nothing. Once the canvas is back, play stays paused in state 8 with the camera unmoved,
 * and music returns when play or the menu resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 14: while another screen is shown the game stands still and is silent; then it goes on. */
public class FocusTest {
	
	/**
	 * Reads slot 0 of Util's private channels array, which these tests take as the music, with
	 * null for silence.
	 */
	private static Object music() throws Exception {
		java.lang.reflect.Field channels = Util.class.getDeclaredField("channels");
		channels.setAccessible(true);
		return ((Object[]) channels.get(null))[0];
	}
	
	
	private static void hideAndShow(int stateWhileHidden) throws Exception {
		Display display = Display.getDisplay(AeroJumpingMonkey.midlet);
		display.setCurrent(new Form("call"));
		GameDriver.frames(3);
		assertEquals(stateWhileHidden, BaseCanvas.state);
		assertNull(music());
		GameDriver.key(GameDriver.FIRE);
		assertEquals(stateWhileHidden, BaseCanvas.state);
		display.setCurrent(AeroJumpingMonkey.canvas);
		// Six frames after the canvas returns the state is still unchanged: the game does not go
		// on by itself.
		GameDriver.frames(6);
		assertEquals(stateWhileHidden, BaseCanvas.state);
	}
	
	
	@Test
	public void hiddenGameStandsStillAndGoesOnWhenShown() throws Exception {
		GameDriver.start(1);
		GameDriver.keys(2, new int[] { GameDriver.FIRE });
		GameDriver.keys(3, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(4, new int[] { GameDriver.FIRE });
		hideAndShow(4);
		assertNotNull(music());
		
		GameDriver.toPlay();
		int cameraY = World.cameraY;
		hideAndShow(8);
		assertEquals(cameraY, World.cameraY);
		// FIRE in state 8 goes back to play (state 10), and the music comes back with it.
		GameDriver.keys(10, new int[] { GameDriver.FIRE });
		assertNotNull(music());
	}
}
