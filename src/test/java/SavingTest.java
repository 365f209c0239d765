/*
 * Picks the third language, then reads the record store back: 482 bytes, which is 2 header bytes
 * plus 20 slots of 24, with byte 1 set to 1. It then zeroes saveData and restarts at state 0, so
 * the language, a default score and a text can only return from the store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 1 and 12: the first save fills the default records; the next start reads them back. */
public class SavingTest {
	
	@Test
	public void firstSaveFillsDefaultsAndNextStartReadsThem() throws Exception {
		GameDriver.start(1);
		GameDriver.keys(2, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		RecordStore store = RecordStore.openRecordStore("/jumping_monkey.sav", false);
		byte[] saved = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(482, saved.length);
		assertEquals(1, saved[1]);
		// Slot 3 of mode 0 ends at byte 2 + 3 * 24 + 23; its last score byte is 0xFC, the low byte
		// of 2300 (0x08FC).
		assertEquals((byte) 0xFC, saved[2 + 3 * 24 + 23]);
		
		java.util.Arrays.fill(MonkeyGame.saveData, (byte) 0);
		// Going back to state 0 makes the game load the store again, as the checks below show.
		MonkeyGame.setState(0);
		GameDriver.waitFor(2);
		assertEquals(1, MonkeyGame.selectedLanguage);
		assertEquals(2300, MonkeyGame.readRecordScore(0, 3));
		assertEquals("OUI", GameDriver.text(16));
	}
}
