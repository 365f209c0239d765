/*
 * Picks the second language on the first-run menu, checking a text and byte 1 of saveData. It then
 * goes on to the menus, opens the options and the language menu again, and picks the other entry.
 * The check is that this returns to the options (state 6) with the texts and the saved byte
 * changed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the language menu changes every text, saves the choice and returns to the options. */
public class LanguageTest {
	
	@Test
	public void chosenLanguageChangesTextsIsSavedAndReturnsToOptions() throws Exception {
		GameDriver.start(1);
		GameDriver.keys(2, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		assertEquals("JUGAR", GameDriver.text(11));
		// Byte 1 of saveData holds the chosen language, here 2.
		assertEquals(2, MonkeyGame.saveData[1]);
		
		GameDriver.keys(3, new int[] { GameDriver.FIRE });
		GameDriver.keys(4, new int[] { GameDriver.FIRE });
		GameDriver.keys(6, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		// From the language menu (state 1), DOWN and FIRE choose again and lead back to the
		// options.
		GameDriver.keys(1, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(6, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		assertEquals("SON", GameDriver.text(8));
		assertEquals(1, MonkeyGame.saveData[1]);
	}
}
