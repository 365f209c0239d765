import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: splash, loading, then the language menu on the first run. */
public class StartTest {
	
	@Test
	public void firstRunGoesFromSplashThroughLoadingToLanguageMenu() throws Exception {
		GameDriver.start(0);
		GameDriver.waitFor(9);
		GameDriver.waitFor(1);
		assertEquals(3, Menu.getItems().length);
		assertEquals("English", Resources.getText(Menu.getItems()[0]));
	}
}
