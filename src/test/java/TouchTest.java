import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: taps on menu items and on the soft-key buttons, and the screen's thirds in play. */
public class TouchTest {
	
	/** Y of the middle of a menu item of the whole screen. */
	private static int itemY(int item, int items) {
		int h = Resources.getFontHeight() + 8;
		return (320 - items * h) / 2 + item * h + h / 2;
	}
	
	
	@Test
	public void tapsChooseItemsActAsSoftKeysAndRunInPlay() throws Exception {
		GameDriver.start(1);
		GameDriver.tap(120, itemY(2, 3));
		GameDriver.waitFor(2);
		assertEquals("OUI", GameDriver.text(16));
		GameDriver.tap(10, 315);
		GameDriver.waitFor(3);
		assertFalse(MonkeyGame.soundEnabled);
		GameDriver.tap(120, 160);
		GameDriver.waitFor(4);
		GameDriver.tap(120, itemY(0, 4));
		GameDriver.waitFor(21);
		GameDriver.tap(120, 160);
		GameDriver.waitFor(10);
		GameDriver.tap(120, 160);
		GameDriver.tap(120, 160);
		GameDriver.tap(120, 160);
		assertFalse(World.isWaiting());
		
		java.lang.reflect.Field field = World.class.getDeclaredField("player");
		field.setAccessible(true);
		Animation player = (Animation) field.get(null);
		int x = player.posX;
		AeroJumpingMonkey.canvas.pointerPressed(20, 100);
		GameDriver.frames(5);
		assertTrue(player.posX < x);
		AeroJumpingMonkey.canvas.pointerReleased(20, 100);
		GameDriver.frames(2);
		GameDriver.tap(10, 315);
		GameDriver.waitFor(8);
	}
}
