/*
 * Opens the records screen (state 22) and reads the private infoLines, one page per mode. Page 0
 * starts with text 37 and CHIP's default records, best first (2300 first), and page 4 ends with a
 * score of 300. It then pages with DOWN, a tap on the right, a tap on the left and UP, reading
 * infoPage after each move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the records of each mode, best first, paged with keys and with taps. */
public class RecordsTest {
	
	private static Object field(String name) throws Exception {
		java.lang.reflect.Field field = MonkeyGame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
	
	
	@Test
	public void recordsListEachModeBestFirstAndPage() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.keys(22, new int[] { GameDriver.DOWN, GameDriver.FIRE });
		String[] pages = (String[]) field("infoLines");
		assertTrue(pages[0].startsWith(GameDriver.text(37) + ":\n1-CHIP"));
		assertTrue(pages[0].indexOf(" 2300\n2-CHIP") > 0);
		assertTrue(pages[4].endsWith(" 300\n"));
		
		GameDriver.key(GameDriver.DOWN);
		assertEquals(new Integer(1), field("infoPage"));
		GameDriver.tap(200, 100);
		assertEquals(new Integer(2), field("infoPage"));
		// The tap at x 40 and the two UP presses end on page 0.
		GameDriver.tap(40, 100);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.UP);
		assertEquals(new Integer(0), field("infoPage"));
		GameDriver.keys(4, new int[] { GameDriver.SOFT_RIGHT });
	}
}
