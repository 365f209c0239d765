/**
 * Physics and the spawn tables of the five modes. Per-mode obstacle tables have one entry for each
 * kind of platform: normal, spring, super spring, breakable, moving sideways, moving up and down,
 * plain, deadly and fake. A bounce rises jumpSpeed * (jumpSpeed + gravity) / (2 * gravity) px
 * (78 px), more than the widest gap between rows (2 * jumpSpeed plus a platform's height).
 */
public class GameConfig {
	
	/** Upward speed of a bounce, in pixels per tick. */
	public static int jumpSpeed = 12;
	
	/** Speed gained downward each tick. */
	public static int gravity = 1;
	
	/** Running speed gained (or lost) each tick. */
	public static int runAcceleration = 2;
	
	public static int maxRunSpeed = 8;
	
	/** Speeds of the moving platforms. */
	public static int platformSpeedX = 2, platformSpeedY = 2;
	
	/** Pixels climbed for each step of difficulty. */
	public static int stepDistance = 200;
	
	/** Weight of each kind of platform. */
	public static final int[][] obstacleWeights = {
		{ 50, 8, 2,  8,  6, 4, 10,  3,  4 },
		{ 45, 8, 2, 10,  8, 5, 10,  5,  6 },
		{ 40, 7, 2, 12,  8, 6, 10,  7,  8 },
		{ 35, 6, 2, 14, 10, 7, 10,  9, 10 },
		{ 30, 6, 1, 16, 10, 8, 10, 12, 12 } };
	
	/** Step from which each kind of platform appears. */
	public static final int[][] obstacleStartSteps = {
		{ 0, 2, 6, 4, 3, 8, 0, 10, 12 },
		{ 0, 2, 5, 3, 3, 6, 0,  8,  9 },
		{ 0, 1, 4, 2, 2, 5, 0,  6,  7 },
		{ 0, 1, 3, 1, 1, 4, 0,  4,  5 },
		{ 0, 0, 2, 0, 0, 2, 0,  2,  3 } };
	
	/** Steps for each point of weight lost (0 = the weight stays). */
	public static final int[][] obstacleDecayIntervals = {
		{ 10, 0, 0, 0, 0, 0, 0, 0, 0 },
		{  8, 0, 0, 0, 0, 0, 0, 0, 0 },
		{  6, 0, 0, 0, 0, 0, 0, 0, 0 },
		{  5, 0, 0, 0, 0, 0, 0, 0, 0 },
		{  4, 0, 0, 0, 0, 0, 0, 0, 0 } };
	
	public static final int[][] obstacleMinWeights = {
		{ 30, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 25, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 20, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 15, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 10, 0, 0, 0, 0, 0, 0, 0, 0 } };
	
	public static final int[] enemyWeights = { 60, 70, 80, 90, 100 };
	
	public static final int[] enemyDecayIntervals = { 10, 9, 8, 7, 6 };
	
	public static final int[] enemyMinWeights = { 20, 25, 30, 35, 40 };
	
	/** Steps between two widenings of the spacing of platforms. */
	public static final int[] spacingIntervals = { 6, 5, 4, 3, 2 };
	
	
	/**
	 * Sets what depends on the height of a step of the score: a step of difficulty is 25 of them.
	 */
	public static void configure(int stepHeight) {
		stepDistance = 25 * stepHeight;
	}
}
