/*
 * Opens the help (state 7) from the options (state 6), pages down to page 3 and back up to page 0,
 * reading the private helpPage by reflection. It then goes to the about screen (state 11). There
 * it checks that the text lines hold the version and that the scroll offset grows over five
 * frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the help pages, paged, and the about screen's scrolling text with the version. */
public class HelpAboutTest {
	
	/**
	 * Reads a private static field of any class; the null argument to get only works for static
	 * fields.
	 */
	private static Object field(Class owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
	
	
	@Test
	public void helpPagesPageAndAboutScrollsItsText() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.keys(6, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		GameDriver.keys(7, new int[] { GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE });
		// Presses DOWN at most 12 times, stopping as soon as page 3 is reached, so the loop cannot
		// run on forever.
		for (int i = 0; i < 12 && !new Integer(3).equals(field(MonkeyGame.class, "helpPage")); i++) GameDriver.key(GameDriver.DOWN);
		assertEquals(new Integer(3), field(MonkeyGame.class, "helpPage"));
		for (int i = 0; i < 12 && !new Integer(0).equals(field(MonkeyGame.class, "helpPage")); i++) GameDriver.key(GameDriver.UP);
		assertEquals(new Integer(0), field(MonkeyGame.class, "helpPage"));
		
		GameDriver.keys(6, new int[] { GameDriver.SOFT_RIGHT });
		GameDriver.keys(11, new int[] { GameDriver.UP, GameDriver.FIRE });
		String[] lines = (String[]) field(Resources.class, "scrollLines");
		String text = "";
		// Joins the lines with spaces so the version is found whichever line holds it.
		for (int i = 0; i < lines.length; i++) text += lines[i] + " ";
		assertTrue(text.indexOf("1.0.0") > 0);
		int offset = ((Integer) field(Resources.class, "scrollOffset")).intValue();
		GameDriver.frames(5);
		// A larger offset after five frames shows the text scrolls on its own, with no key
		// pressed.
		assertTrue(((Integer) field(Resources.class, "scrollOffset")).intValue() > offset);
		GameDriver.keys(6, new int[] { GameDriver.SOFT_RIGHT });
	}
}
