/**
 * A fixed store of sprites to reuse.
 */
public class SpritePool {
	
	private final Animation[] free;
	private int count = 0;
	
	
	public SpritePool(int size) {
		free = new Animation[size];
	}
	
	
	public void free(Animation sprite) {
		if (count < free.length) free[count++] = sprite;
	}
	
	
	/** Gets a sprite of the pool (null when none is left). */
	public Animation obtain() {
		if (count == 0) return null;
		Animation sprite = free[--count];
		free[count] = null;
		return sprite;
	}
}
