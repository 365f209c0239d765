/*
 * Picks a language, then answers the sound question with DOWN and FIRE in state 2, which sets
 * soundEnabled and fills channel 0. Key '0' then passes the "press a key" screen to the menu. In
 * the options, FIRE on the sound entry turns it off and clears the channel, and FIRE again turns
 * it back on, staying in state 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3 and 10: the sound question, the "press a key" screen, and sound on/off in the options. */
public class SoundTest {
	
	/**
	 * Slot 0 of Util's private channels, which these tests take as the music; null means silence.
	 */
	private static Object menuMusic() throws Exception {
		java.lang.reflect.Field channels = Util.class.getDeclaredField("channels");
		channels.setAccessible(true);
		return ((Object[]) channels.get(null))[0];
	}
	
	
	@Test
	public void yesStartsMusicAnyKeyOpensMenuAndOptionsToggleIt() throws Exception {
		GameDriver.start(1);
		GameDriver.keys(2, new int[] { GameDriver.FIRE });
		GameDriver.keys(3, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		assertTrue(MonkeyGame.soundEnabled);
		assertNotNull(menuMusic());
		
		GameDriver.keys(4, new int[] { '0' });
		GameDriver.keys(6, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		// The sound entry is selected after DOWN, DOWN and FIRE open the options, so each FIRE
		// toggles it.
		GameDriver.key(GameDriver.FIRE);
		assertFalse(MonkeyGame.soundEnabled);
		assertNull(menuMusic());
		GameDriver.key(GameDriver.FIRE);
		assertNotNull(menuMusic());
		assertEquals(6, BaseCanvas.state);
	}
}
