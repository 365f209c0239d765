import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 6's rules: what each kind of platform, pickup and enemy does to the player. */
public class PlatformsTest {
	
	private static final int J = GameConfig.jumpSpeed;
	
	private static Object world(String name) throws Exception {
		java.lang.reflect.Field field = World.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
	
	
	/**
	 * With the game paused, clears the screen (its sprites back to the pool), puts the falling player, alive, at (100, y) and a sprite
	 * of a type just under it (platforms) or on it (pickups, enemies), then plays on.
	 */
	private static Animation place(int type, int dy) throws Exception {
		GameDriver.keys(8, new int[] { GameDriver.SOFT_LEFT });
		Animation player = (Animation) world("player");
		int y = World.cameraY + 100;
		player.setPosition(100, y);
		player.velocityY = 2;
		player.dead = false;
		player.accelerationY = GameConfig.gravity;
		Animation sprite = new Animation(new short[] { (short) type, 100, (short) (y + dy) });
		Vector list = (Vector) world(type == 104 || type == 142 ? "bonusSprites" : type == 128 ? "enemySprites" : "trackSprites");
		String[] lists = { "trackSprites", "bonusSprites", "enemySprites" };
		for (int i = 0; i < lists.length; i++) {
			Vector sprites = (Vector) world(lists[i]);
			for (int j = 0; j < sprites.size(); j++) ((SpritePool) world("spritePool")).free((Animation) sprites.elementAt(j));
			sprites.removeAllElements();
		}
		list.addElement(sprite);
		return sprite;
	}
	
	
	/** True when a platform of a type is on the screen (a removed one goes back to the pool). */
	private static boolean onScreen(int type) throws Exception {
		Vector platforms = (Vector) world("trackSprites");
		for (int i = 0; i < platforms.size(); i++) {
			if (((Animation) platforms.elementAt(i)).type == type) return true;
		}
		return false;
	}
	
	
	/** Plays on for some frames and gives the player's lowest (most upward) speed. */
	private static int play(int frames) throws Exception {
		GameDriver.keys(10, new int[] { GameDriver.FIRE });
		int lowest = Integer.MAX_VALUE;
		for (int i = 0; i < frames; i++) {
			lowest = Math.min(lowest, ((Animation) world("player")).velocityY);
			GameDriver.frames(1);
		}
		return lowest;
	}
	
	
	@Test
	public void platformsPickupsAndEnemiesActOnThePlayer() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.toPlay();
		platformsBounceBreakFoolOrKill();
		verticalPlatformTravelsUpThenTurnsDown();
		pickupsShieldAndSlowDownAndEnemiesKill();
	}
	
	
	private void platformsBounceBreakFoolOrKill() throws Exception {
		place(126, 34);
		assertEquals(-J + GameConfig.gravity, play(8));
		place(127, 34);
		assertTrue(play(8) < -J);
		place(144, 34);
		assertTrue(play(8) < -2 * J);
		place(129, 34);
		assertEquals(-J + GameConfig.gravity, play(8));
		assertFalse(onScreen(129));
		place(148, 34);
		assertTrue(play(8) > 0);
		assertFalse(onScreen(148));
		place(147, 34);
		play(8);
		assertTrue(((Animation) world("player")).dead);
	}
	
	
	private void verticalPlatformTravelsUpThenTurnsDown() throws Exception {
		Animation lift = place(141, 200);
		int x = lift.posX, y = lift.posY;
		lift.targetY = y - 94;
		lift.moveSpeed = GameConfig.platformSpeedY;
		play(94 / GameConfig.platformSpeedY + 10);
		assertEquals(x, lift.posX);
		assertTrue(lift.posY > y - 94 && lift.targetY == y);
	}
	
	
	private void pickupsShieldAndSlowDownAndEnemiesKill() throws Exception {
		place(104, 0);
		play(3);
		Animation enemy = place(128, 0);
		play(3);
		assertTrue(enemy.dead);
		assertFalse(((Animation) world("player")).dead);
		place(142, 0);
		play(3);
		assertEquals(-J, play(20));
		
		java.lang.reflect.Field shield = World.class.getDeclaredField("invincibleTime");
		shield.setAccessible(true);
		place(128, 0);
		shield.setInt(null, 0);
		play(3);
		assertTrue(((Animation) world("player")).dead);
	}
}
