import javax.microedition.lcdui.Graphics;

/**
 * List menu of texts. Up/down move the selection; fire, {@link #confirmed} or a tap on an item
 * chooses it, and the choice goes to the handler of the state that shows the menu.
 */
public class Menu {
	
	/** Index of the selected item. */
	public static int selected = 0;
	
	/** Set to choose the selected item at the next update. */
	public static boolean confirmed = false;
	
	/** Set when the items must be drawn again. */
	public static boolean dirty = false;
	
	private static int[] items = null;
	private static int areaX, areaY, areaW, areaH;
	private static boolean overlay;
	
	
	/**
	 * Opens a menu centered in an area.
	 * @param textIds Text ids of the items.
	 * @param drawOver If true, the menu is drawn over what is on screen (else, over the background image).
	 * @param unused Not used.
	 */
	public static void open(int x, int y, int w, int h, int[] textIds, boolean drawOver, boolean unused) {
		areaX = x;
		areaY = y;
		areaW = w;
		areaH = h;
		items = textIds;
		overlay = drawOver;
		selected = 0;
		confirmed = false;
		dirty = true;
		if (!overlay && MonkeyGame.backgroundImage == null) MonkeyGame.backgroundImage = Resources.loadImage("/3", 7);
	}
	
	
	public static void close() {
		items = null;
		confirmed = false;
	}
	
	
	public static int[] getItems() {
		return items;
	}
	
	
	private static int itemHeight() {
		return Resources.getFontHeight() + 8;
	}
	
	
	private static int itemY(int i) {
		return areaY + (areaH - items.length * itemHeight()) / 2 + i * itemHeight();
	}
	
	
	public static void update() {
		if (items == null) return;
		int n = items.length;
		if (BaseCanvas.isUp()) {
			selected = (selected + n - 1) % n;
		} else if (BaseCanvas.isDown()) {
			selected = (selected + 1) % n;
		}
		for (int i = 0; i < n; i++) {
			if (BaseCanvas.releasedIn(areaX, itemY(i), areaW, itemHeight())) {
				selected = i;
				confirmed = true;
				BaseCanvas.resetPointer();
			}
		}
		if (confirmed || BaseCanvas.isFire()) {
			confirmed = false;
			switch (BaseCanvas.state) {
				case 1: MonkeyGame.onLanguageMenu(); break;
				case 2: MonkeyGame.onSoundMenu(); break;
				case 4: MonkeyGame.onMainMenu(); break;
				case 6: MonkeyGame.onOptionsMenu(); break;
				case 8: MonkeyGame.onPauseMenu(); break;
				case 14: MonkeyGame.onExitConfirm(); break;
				case 18: MonkeyGame.onMainMenuConfirm(); break;
				case 20: MonkeyGame.onEndGameConfirm(); break;
			}
		}
	}
	
	
	public static void draw(Graphics g) {
		if (items == null) return;
		if (!overlay && MonkeyGame.backgroundImage != null) g.drawImage(MonkeyGame.backgroundImage, 0, 0, 0);
		Resources.setFont(0);
		int h = itemHeight();
		for (int i = 0; i < items.length; i++) {
			int y = itemY(i);
			if (i == selected) {
				g.setColor(0xA03020);
				g.fillRect(areaX + areaW / 6, y, areaW * 2 / 3, h);
			}
			Resources.drawString(Resources.getText(items[i]), g, areaW, areaX + areaW / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		dirty = false;
	}
}
