import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Job 8: the end of a round: name input for a new record, else the result screen. */
public class EndTest {
	
	private static void setRecords(int score) {
		for (int slot = 0; slot < 4; slot++) MonkeyGame.saveRecord(0, slot, "CHIP", score);
		MonkeyGame.loadOrSaveRecords(true);
	}
	
	
	/** Takes the platforms away, so that the player falls off the screen. */
	private static void fall() throws Exception {
		java.lang.reflect.Field platforms = World.class.getDeclaredField("trackSprites");
		platforms.setAccessible(true);
		for (int i = 0; i < 300 && BaseCanvas.state == 10; i++) {
			((Vector) platforms.get(null)).removeAllElements();
			GameDriver.frames(1);
		}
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
		assertEquals("", MonkeyGame.playerNameText);
		assertEquals("CHIP", MonkeyGame.readRecordName(0, 0).trim());
		GameDriver.keys(4, new int[] { '2', '2', '3', GameDriver.SOFT_LEFT });
		assertEquals("bd", MonkeyGame.readRecordName(0, 0).trim());
		assertEquals(score, MonkeyGame.readRecordScore(0, 0));
		
		setRecords(100000);
		GameDriver.toPlay();
		fall();
		GameDriver.waitFor(17);
		GameDriver.keys(9, new int[] { GameDriver.SOFT_RIGHT });
		GameDriver.waitFor(10);
	}
}
