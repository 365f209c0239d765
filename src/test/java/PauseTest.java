/*
 * Pauses a round with SOFT_LEFT (state 8) and checks that a snapshot exists and the camera stands
 * still. It then takes the pause menu's entries in turn: help, drawn over the snapshot; an entry
 * whose state 20 is left with FIRE before play goes on; restart, which zeroes the distance and
 * shows the intro again; and the main menu, which drops the snapshot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: the pause menu over the paused game: help, restart, main menu and continue. */
public class PauseTest {
	
	@Test
	public void pauseMenuShowsTheGameAndLeadsToEachEntry() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.toPlay();
		GameDriver.frames(10);
		GameDriver.keys(8, new int[] { GameDriver.SOFT_LEFT });
		assertNotNull(World.snapshot);
		int cameraY = World.cameraY;
		GameDriver.frames(10);
		assertEquals(cameraY, World.cameraY);
		
		GameDriver.keys(7, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		// The help screen draws the very snapshot object as its background, not a copy.
		assertSame(World.snapshot, MonkeyGame.backgroundImage);
		GameDriver.keys(8, new int[] { GameDriver.SOFT_RIGHT });
		GameDriver.keys(20, new int[] { GameDriver.UP, GameDriver.FIRE });
		// FIRE in state 20 goes back to the pause menu, and FIRE there resumes play (state 10).
		GameDriver.keys(8, new int[] { GameDriver.FIRE });
		GameDriver.keys(10, new int[] { GameDriver.FIRE });
		
		GameDriver.keys(8, new int[] { GameDriver.SOFT_LEFT });
		GameDriver.keys(20, new int[] { GameDriver.UP, GameDriver.FIRE });
		// DOWN and FIRE in state 20 restart the round: the distance is back at 0 and the intro
		// waits again.
		GameDriver.keys(15, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		assertEquals(0, World.distance);
		GameDriver.waitFor(10);
		assertTrue(World.isWaiting());
		GameDriver.keys(10, new int[] { GameDriver.FIRE, GameDriver.FIRE, GameDriver.FIRE });
		
		GameDriver.keys(8, new int[] { GameDriver.SOFT_LEFT });
		GameDriver.keys(18, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(4, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		// Leaving for the main menu clears the snapshot.
		assertEquals(null, World.snapshot);
		GameDriver.keys(6, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(7, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(6, new int[] { GameDriver.SOFT_RIGHT });
	}
}
