/*
 * Plays a round after its intro. It waits up to 60 frames for a bounce, then presses '5' and
 * expects a faster climb or slow motion. Holding '6' must make x drop, which shows a wrap past the
 * edge, and holding '4' must give a negative slide offset. The round stays in state 10 throughout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: a round: the intro panels, then the player bounces, climbs, runs and wraps (keypad 4/5/6). */
public class RoundTest {
	
	private static Animation player() throws Exception {
		java.lang.reflect.Field player = World.class.getDeclaredField("player");
		player.setAccessible(true);
		return (Animation) player.get(null);
	}
	
	
	@Test
	public void playerBouncesClimbsAndRunsAroundTheScreen() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.toPlay();
		
		boolean bounced = false;
		for (int i = 0; i < 60 && !bounced; i++) {
			GameDriver.frames(1);
			// A bounce is a speed of exactly minus the jump speed, upward speeds being negative.
			bounced = player().velocityY == -GameConfig.jumpSpeed;
		}
		assertTrue(bounced);
		GameDriver.key('5');
		java.lang.reflect.Field slowMotion = World.class.getDeclaredField("slowMotion");
		slowMotion.setAccessible(true);
		// Either outcome of '5' passes: a climb faster than a jump or slow motion.
		assertTrue(player().velocityY < -GameConfig.jumpSpeed || slowMotion.getBoolean(null));
		GameDriver.frames(20);
		assertTrue(World.distance > 0);
		
		// Held without release, so the player keeps moving right every frame until x drops.
		AeroJumpingMonkey.canvas.keyPressed('6');
		boolean wrapped = false;
		for (int i = 0; i < 60 && !wrapped; i++) {
			int x = player().posX;
			GameDriver.frames(1);
			wrapped = player().posX < x;
		}
		AeroJumpingMonkey.canvas.keyReleased('6');
		assertTrue(wrapped);
		AeroJumpingMonkey.canvas.keyPressed('4');
		GameDriver.frames(10);
		java.lang.reflect.Field slideOffset = World.class.getDeclaredField("slideOffset");
		slideOffset.setAccessible(true);
		assertTrue(slideOffset.getInt(null) < 0);
		AeroJumpingMonkey.canvas.keyReleased('4');
		assertEquals(10, BaseCanvas.state);
	}
}
