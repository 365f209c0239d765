import javax.microedition.lcdui.Graphics;

/**
 * A sprite on screen. Its type id picks the sheet and the first frame of its animations
 * (animation n shows frame first + n).
 */
public class Animation {
	
	/** Type ids, and the sheet, first frame and number of animations of each. */
	private static final short[] TYPES = { 7, 51, 101, 102, 104, 142, 128, 126, 127, 129, 140, 141, 143, 144, 147, 148, 145, 146 };
	private static final byte[] SHEETS = { 0,  7,  18,  10,   4,   4,   5,   3,   3,   3,   3,   3,   3,   3,   3,   3,  15,  16 };
	private static final byte[] FIRST  = { 0,  6,   0,   0,   0,   1,   0,   0,   1,   2,   3,   4,   5,   6,   7,   8,   0,   0 };
	private static final byte[] COUNT  = { 1,  1,   1,  10,   1,   1,   1,   1,   1,   1,   1,   1,   1,   1,   1,   1,   1,   1 };
	
	/** Ticks that one play of an animation lasts. */
	private static final int ANIMATION_TICKS = 4;
	
	public Sprite sprite;
	public int type;
	public int posX, posY;
	public int velocityX, velocityY, accelerationY;
	
	/** Where a moving sprite travels to at moveSpeed (0 = it moves by its velocity). */
	public int targetX, targetY;
	public int moveSpeed;
	public int rangeX, rangeY;
	public boolean active = false;
	public boolean dead = false;
	
	/** Gap between the digits of a number. */
	public int spacing;
	
	private int first, animations, frame;
	private int ticksLeft = -1;
	private int[] digitFrames;
	private int number;
	
	
	public Animation() {
	}
	
	
	public Animation(short[] spec) {
		init(spec);
	}
	
	
	/** Starts the sprite anew from {type, x, y}. */
	public void init(short[] spec) {
		type = spec[0];
		velocityX = velocityY = accelerationY = 0;
		moveSpeed = rangeX = rangeY = spacing = 0;
		active = true;
		dead = false;
		digitFrames = null;
		applyType();
		setPosition(spec[1], spec[2]);
	}
	
	
	/** Takes the sheet and animations of the current type. */
	public void applyType() {
		int t = 0;
		while (TYPES[t] != type) t++;
		if (type == 7) {
			// The loading animation has a sheet of its own, which the loading screen releases.
			sprite = new Sprite();
			BaseCanvas.openArchive("/1");
			sprite.load(BaseCanvas.readEntry(0), 0);
			BaseCanvas.closeArchive();
		} else {
			World.loadSprites(SHEETS[t]);
			sprite = World.sheets[SHEETS[t]];
		}
		first = FIRST[t];
		animations = COUNT[t];
		setAnimation(0);
	}
	
	
	public void setSprite(Sprite sheet) {
		sprite = sheet;
	}
	
	
	/** Shows an animation with no end. */
	public void setAnimation(int id) {
		playAnimation(id, -1);
	}
	
	
	/** Shows an animation a number of times (-1 = with no end). */
	public void playAnimation(int id, int loops) {
		frame = first + id % animations;
		ticksLeft = loops < 0 ? -1 : loops * ANIMATION_TICKS;
	}
	
	
	public boolean isAnimationOver() {
		return ticksLeft == 0;
	}
	
	
	public void setFrame(int f, int ticks) {
		frame = f;
		ticksLeft = ticks;
	}
	
	
	/** Shows a number with these frames for its digits 0..9 (-1 ends the list). */
	public void setFrames(int[] ids) {
		digitFrames = ids;
	}
	
	
	public void setNumber(int n) {
		number = n;
	}
	
	
	public void setPosition(int x, int y) {
		posX = targetX = x;
		posY = targetY = y;
	}
	
	
	/** Moves by one tick: toward the target at moveSpeed, or by the velocity. */
	public void update() {
		if (ticksLeft > 0) ticksLeft--;
		if (moveSpeed > 0) {
			posX += Math.max(-moveSpeed, Math.min(moveSpeed, targetX - posX));
			posY += Math.max(-moveSpeed, Math.min(moveSpeed, targetY - posY));
		} else {
			velocityY += accelerationY;
			posX += velocityX;
			posY += velocityY;
			targetX = posX;
			targetY = posY;
		}
	}
	
	
	/** True when a moving sprite has reached its target. */
	public boolean isFinished() {
		return posX == targetX && posY == targetY;
	}
	
	
	/** A killed player keeps falling; anything else leaves at once. */
	public void kill() {
		dead = true;
		if (type != 102) active = false;
	}
	
	
	public void onLanded() {
		playAnimation(0, 1);
	}
	
	
	/** Writes the box {left, top, right, bottom} of the current frame into out. */
	public void getBounds(int[] out) {
		out[0] = posX;
		out[1] = posY;
		out[2] = posX + sprite.getWidth(frame);
		out[3] = posY + sprite.getHeight(frame);
	}
	
	
	public void draw(Graphics g, int cameraX, int cameraY) {
		if (!active) return;
		int x = posX - cameraX, y = posY - cameraY;
		if (digitFrames == null) {
			sprite.draw(g, frame, x, y, 0);
			return;
		}
		String digits = String.valueOf(number);
		for (int i = 0; i < digits.length(); i++) {
			int f = digitFrames[digits.charAt(i) - '0'];
			sprite.draw(g, f, x, y, 0);
			x += sprite.getWidth(f) + spacing;
		}
	}
}
