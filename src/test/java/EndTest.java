/*
 * Plays two rounds to their end. Before the first, every record slot of mode 0 holds -1, so the
 * round's score ranks and name input is asked. Before the second, the records are too high to
 * beat, so the result screen follows instead. Records are seeded with saveRecord and written out
 * with loadOrSaveRecords(true) before each round starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the end of a round: name input for a new record, else the result screen. */
public class EndTest {
	
	private static void setRecords(int score) {
		// Fills all four slots of mode 0 with one score, so any score above it ranks first.
		for (int slot = 0; slot < 4; slot++) MonkeyGame.saveRecord(0, slot, "CHIP", score);
		MonkeyGame.loadOrSaveRecords(true);
	}
	
	
	/** The player dies, as on an enemy, and falls off the screen. */
	private static void fall() throws Exception {
		java.lang.reflect.Field player = World.class.getDeclaredField("player");
		player.setAccessible(true);
		Animation monkey = (Animation) player.get(null);
		// After the kill, the speed is set to the jump speed downward (upward speeds are
		// negative), so the dead player leaves the screen quickly.
		monkey.kill();
		monkey.velocityY = GameConfig.jumpSpeed;
		GameDriver.waitFor(16);
	}
	
	
	@Test
	public void newRecordAsksForANameElseShowsTheResult() throws Exception {
		GameDriver.toMainMenu();
		setRecords(-1);
		GameDriver.toPlay();
		fall();
		GameDriver.waitFor(19);
		int score = World.distance;
		
		GameDriver.keys(19, new int[] { GameDriver.SOFT_RIGHT, GameDriver.SOFT_RIGHT, GameDriver.SOFT_RIGHT,
				GameDriver.SOFT_RIGHT, GameDriver.SOFT_RIGHT, GameDriver.SOFT_RIGHT, GameDriver.SOFT_LEFT });
		// The soft-key presses leave the name empty and slot 0 unchanged, so nothing is saved
		// before a name is confirmed.
		assertEquals("", MonkeyGame.playerNameText);
		assertEquals("CHIP", MonkeyGame.readRecordName(0, 0).trim());
		// Key 2 pressed twice quickly gives b and key 3 gives d, by multi-tap. SOFT_LEFT then
		// stores "bd" with the round's score in slot 0.
		GameDriver.keys(4, new int[] { '2', '2', '3', GameDriver.SOFT_LEFT });
		assertEquals("bd", MonkeyGame.readRecordName(0, 0).trim());
		assertEquals(score, MonkeyGame.readRecordScore(0, 0));
		
		setRecords(100000);
		// One slot above the others lets the result text be checked: it must end with the best
		// score, 200000.
		MonkeyGame.saveRecord(0, 2, "BEST", 200000);
		MonkeyGame.loadOrSaveRecords(true);
		GameDriver.toPlay();
		fall();
		GameDriver.waitFor(17);
		java.lang.reflect.Field result = MonkeyGame.class.getDeclaredField("resultText");
		result.setAccessible(true);
		assertTrue(((String) result.get(null)).endsWith(" - 200000"));
		GameDriver.keys(9, new int[] { GameDriver.SOFT_RIGHT });
		GameDriver.waitFor(10);
	}
}
