import java.util.Random;

/**
 * Values drawn at random by weight. Each value also has a limit: the number of times it can still
 * be drawn (0 leaves it out).
 */
public class SpawnTable {
	
	private final int[] values, weights, limits;
	private int count = 0;
	private final Random random = new Random();
	
	
	public SpawnTable(int size) {
		values = new int[size];
		weights = new int[size];
		limits = new int[size];
	}
	
	
	public void setSeed(long seed) {
		random.setSeed(seed);
	}
	
	
	public void add(int value, int weight, int limit) {
		values[count] = value;
		weights[count] = weight;
		limits[count] = limit;
		count++;
	}
	
	
	public void setWeight(int value, int weight, int limit) {
		for (int i = 0; i < count; i++) {
			if (values[i] == value) {
				weights[i] = weight;
				limits[i] = limit;
			}
		}
	}
	
	
	/** Draws a value among those whose limit is above 0 (-1 when there is none). */
	public int next() {
		int total = 0;
		for (int i = 0; i < count; i++) {
			if (limits[i] > 0 && weights[i] > 0) total += weights[i];
		}
		if (total == 0) return -1;
		int pick = random.nextInt(total);
		for (int i = 0; i < count; i++) {
			if (limits[i] > 0 && weights[i] > 0) {
				pick -= weights[i];
				if (pick < 0) {
					limits[i]--;
					return values[i];
				}
			}
		}
		return -1;
	}
}
