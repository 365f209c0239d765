/*
 * Walks the main menu's entries with key presses and comes back from each to state 4 with
 * SOFT_RIGHT. It then picks exit twice: first the confirmation is left with FIRE, back to the
 * menu; then DOWN and FIRE confirm it, the state becomes -1 and the frame counter stops.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 4 and 11: the main menu's entries, and its exit with the confirmation ending the MIDlet. */
public class ExitTest {
	
	@Test
	public void mainMenuLeadsToItsEntriesAndExitEndsTheMidlet() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.keys(22, new int[] { GameDriver.DOWN, GameDriver.SOFT_LEFT });
		GameDriver.keys(4, new int[] { GameDriver.SOFT_RIGHT });
		GameDriver.keys(6, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(4, new int[] { GameDriver.SOFT_RIGHT });
		GameDriver.keys(21, new int[] { GameDriver.FIRE });
		GameDriver.keys(4, new int[] { GameDriver.SOFT_RIGHT });
		
		GameDriver.keys(14, new int[] { GameDriver.UP, GameDriver.FIRE });
		GameDriver.keys(4, new int[] { GameDriver.FIRE });
		GameDriver.keys(14, new int[] { GameDriver.UP, GameDriver.FIRE });
		// Uses raw presses instead of key(), because key() waits for frames that never come once
		// the MIDlet ends and would fail.
		AeroJumpingMonkey.canvas.keyPressed(GameDriver.DOWN);
		AeroJumpingMonkey.canvas.keyPressed(GameDriver.FIRE);
		Thread.sleep(500);
		assertEquals(-1, BaseCanvas.state);
		// A frame count unchanged over 300 ms shows the frame loop has ended.
		int frames = BaseCanvas.frameCount;
		Thread.sleep(300);
		assertEquals(frames, BaseCanvas.frameCount);
	}
}
