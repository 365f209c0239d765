/*
 * Opens the mode select (state 21) and reads the private selectedMode. LEFT from mode 0 wraps to
 * 4, RIGHT goes back to 0, and a tap right of centre moves to 1. Key '5' then starts mode 1, as
 * World.level shows.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the mode select slides between the five modes and starts the chosen one. */
public class ModeSelectTest {
	
	private static int selected() throws Exception {
		java.lang.reflect.Field selectedMode = MonkeyGame.class.getDeclaredField("selectedMode");
		selectedMode.setAccessible(true);
		return selectedMode.getInt(null);
	}
	
	
	@Test
	public void arrowsAndTapsSlideBetweenModesAndFireStartsTheOne() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.keys(21, new int[] { GameDriver.FIRE });
		GameDriver.key(GameDriver.LEFT);
		// Fifteen frames let the slide finish before the choice is read.
		GameDriver.frames(15);
		assertEquals(4, selected());
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.frames(15);
		assertEquals(0, selected());
		// A raw press and release two frames apart, at x 230, right of the centre of the screen.
		AeroJumpingMonkey.canvas.pointerPressed(230, 160);
		GameDriver.frames(2);
		AeroJumpingMonkey.canvas.pointerReleased(230, 160);
		GameDriver.frames(15);
		assertEquals(1, selected());
		
		GameDriver.keys(9, new int[] { '5' });
		assertEquals(1, World.level);
		GameDriver.waitFor(15);
	}
}
