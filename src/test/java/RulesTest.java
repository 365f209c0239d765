import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rules that the game's jobs rest on: records, name input, spawns and landing. */
public class RulesTest {
	
	/** Records: 24 bytes a slot after the 2 header bytes, name padded with zeros, score big endian. */
	@Test
	public void recordKeepsNameAndScoreAtItsOwnBytes() {
		int mode = 3, slot = 2, start = 2 + (slot + mode * 4) * 24;
		MonkeyGame.saveRecord(mode, slot, "LONGNAME", 5);
		byte[] before = Arrays.copyOf(MonkeyGame.saveData, MonkeyGame.saveData.length);
		
		// 0x0001F4FC: two of its bytes are negative as signed bytes.
		MonkeyGame.saveRecord(mode, slot, "ZOE", 0x0001F4FC);
		
		assertEquals("ZOE", MonkeyGame.readRecordName(mode, slot).trim());
		assertEquals(0x0001F4FC, MonkeyGame.readRecordScore(mode, slot));
		byte[] data = MonkeyGame.saveData;
		assertEquals('Z', data[start]);
		assertEquals('E', data[start + 2]);
		for (int i = start + 3; i < start + 20; i++) assertEquals("padding at " + i, 0, data[i]);
		assertArrayEquals(new byte[] { 0x00, 0x01, (byte) 0xF4, (byte) 0xFC }, Arrays.copyOfRange(data, start + 20, start + 24));
		
		// Nothing outside the slot's 24 bytes changed.
		for (int i = 0; i < data.length; i++) {
			if (i < start || i >= start + 24) assertEquals("byte " + i, before[i], data[i]);
		}
	}
	
	
	/** bestSlot finds a mode's highest and lowest records (lowest index on a tie); sortScores ranks. */
	@Test
	public void bestSlotAndSortRankTheRecords() {
		// The modes around mode 1 hold records that would change the answers if they were read.
		int[] around = { 5000, 5000, 5000, 1 };
		int[] scores = { 300, 900, 300, 900 };
		for (int i = 0; i < 4; i++) {
			MonkeyGame.saveRecord(0, i, "M0", around[i]);
			MonkeyGame.saveRecord(2, i, "M2", around[i]);
			MonkeyGame.saveRecord(1, i, "P" + i, scores[i]);
		}
		assertEquals(1, MonkeyGame.bestSlot(1, true));
		assertEquals(0, MonkeyGame.bestSlot(1, false));
		
		int[] ranking = { 300, 900, 100, 700 };
		String[] names = { "ANN", "BOB", "CY", "DEE" };
		MonkeyGame.sortScores(ranking, names);
		assertArrayEquals(new int[] { 900, 700, 300, 100 }, ranking);
		assertArrayEquals(new String[] { "BOB", "DEE", "ANN", "CY" }, names);
	}
	
	
	/**
	 * Multi-tap name input: a quick second press of a key gives its next letter, a press after the
	 * cooldown a new letter, another key a new letter, and a sixth letter replaces the fifth.
	 */
	@Test
	public void keypadTypesNameByMultiTap() throws Exception {
		GameDriver.start(1);
		MonkeyGame.playerNameText = "";
		MonkeyGame.inputCooldown = 0;
		MonkeyGame.inputLastKey = -1;
		MonkeyGame.inputIndex = 0;
		
		type(50);
		assertEquals("a", MonkeyGame.playerNameText);
		type(50);
		assertEquals("b", MonkeyGame.playerNameText);
		
		// In the name input state readKeypad runs once a frame: 25 frames with no key down.
		for (int i = 0; i < 25; i++) MonkeyGame.readKeypad();
		assertEquals("b", MonkeyGame.playerNameText);
		type(50);
		assertEquals("ba", MonkeyGame.playerNameText);
		
		type(51);
		assertEquals("bad", MonkeyGame.playerNameText);
		type(52);
		type(53);
		assertEquals("badgj", MonkeyGame.playerNameText);
		type(54);
		assertEquals("badgm", MonkeyGame.playerNameText);
	}
	
	
	/**
	 * Holds a key down while the name input reads the keypad, then lets it go. The frame loop
	 * clears only the key's press flag, not its down flag, so the read sees it whatever the loop does.
	 */
	private static void type(int code) {
		AeroJumpingMonkey.canvas.keyPressed(code);
		MonkeyGame.readKeypad();
		AeroJumpingMonkey.canvas.keyReleased(code);
	}
	
	
	/** Spawn table: limits, weights, setWeight bringing an entry in, exhaustion and seeds. */
	@Test
	public void spawnTableDrawsByWeightWithinLimits() {
		SpawnTable table = new SpawnTable(3);
		table.setSeed(5);
		table.add(0, 50, 0);
		table.add(1, 50, 2);
		table.add(2, 50, 3);
		int[] counts = draw(table, 5);
		assertEquals("limit 0", 0, counts[1]);
		assertEquals("limit 2", 2, counts[2]);
		assertEquals("limit 3", 3, counts[3]);
		assertEquals("nothing left", -1, table.next());
		
		table.setWeight(0, 50, Integer.MAX_VALUE);
		assertEquals("brought in", 10, draw(table, 10)[1]);
		
		SpawnTable weighted = new SpawnTable(2);
		weighted.setSeed(11);
		weighted.add(0, 1, Integer.MAX_VALUE);
		weighted.add(1, 99, Integer.MAX_VALUE);
		counts = draw(weighted, 1000);
		assertTrue("heavy " + counts[2], counts[2] > 950);
		assertTrue("light " + counts[1], counts[1] > 0);
		
		assertArrayEquals(sequence(42), sequence(42));
		assertFalse(Arrays.equals(sequence(42), sequence(43)));
	}
	
	
	/** Counts draws by value + 1, so that index 0 counts the -1s. */
	private static int[] draw(SpawnTable table, int n) {
		int[] counts = new int[10];
		for (int i = 0; i < n; i++) counts[table.next() + 1]++;
		return counts;
	}
	
	
	private static int[] sequence(long seed) {
		SpawnTable table = new SpawnTable(4);
		table.setSeed(seed);
		for (int v = 0; v < 4; v++) table.add(v, 10 + v * 5, Integer.MAX_VALUE);
		int[] values = new int[40];
		for (int i = 0; i < values.length; i++) values[i] = table.next();
		return values;
	}
	
	
	/** Landing: a falling box meets a platform's top within its step, or misses it. */
	@Test
	public void fallingBoxLandsOnPlatformOnlyWithinReach() {
		int[] platform = { 0, 80, 100, 90 };
		int[] out = new int[2];
		assertTrue(World.intersectSegment(new int[] { 10, 50, 30, 70 }, platform, 0, 15, out));
		assertArrayEquals(new int[] { 10, 60 }, out);
		
		// 10 px above the platform, falling 5: short of it.
		assertFalse(World.intersectSegment(new int[] { 10, 50, 30, 70 }, platform, 0, 5, out));
		assertArrayEquals(new int[] { -1, -1 }, out);
		
		// Beside the platform.
		out[0] = 7;
		assertFalse(World.intersectSegment(new int[] { 110, 50, 130, 70 }, platform, 0, 15, out));
		assertArrayEquals(new int[] { -1, -1 }, out);
	}
}
