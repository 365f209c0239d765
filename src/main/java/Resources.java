import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Texts, fonts, images and text layout. The texts of each language are entry 0 (English),
 * 1 (French) or 2 (Spanish) of pack "/0": UTF-8, one text per line (line n holds text id n), with
 * "\n" written for a line break inside a text.
 */
public class Resources {
	
	/** Texts of the loaded language, by id. */
	public static String[] textTable = new String[0];
	
	/** True while the blinking prompt is shown. */
	public static boolean blinkOn = true;
	
	private static boolean textLoaded = false;
	private static final Font[] fonts = new Font[1];
	private static Font font = Font.getDefaultFont();
	private static final Hashtable images = new Hashtable();
	private static int lineCount = 0;
	
	private static String[] scrollLines = null;
	private static int scrollOffset = 0;
	
	private static int promptPeriod = 10, promptTicks = 0;
	
	private static String boxText = null;
	private static int boxX, boxY, boxW, boxH;
	
	
	public static void loadTexts(int language) {
		try {
			BaseCanvas.openArchive("/0");
			String text = new String(BaseCanvas.readEntry(language), "UTF-8");
			BaseCanvas.closeArchive();
			textTable = split(text, '\n');
			for (int i = 0; i < textTable.length; i++) textTable[i] = replace(textTable[i], "\\n", "\n");
			textLoaded = true;
		} catch (Exception e) {
		}
	}
	
	
	public static boolean isTextLoaded() {
		return textLoaded;
	}
	
	
	public static String getText(int id) {
		return textTable[id];
	}
	
	
	public static void loadFont(int index) {
		fonts[index] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
	
	
	public static boolean isFontLoaded(int index) {
		return fonts[index] != null;
	}
	
	
	public static void setFont(int index) {
		if (fonts[index] != null) font = fonts[index];
	}
	
	
	public static Font getTextFont() {
		return fonts[0] != null ? fonts[0] : font;
	}
	
	
	public static int getFontHeight() {
		return font.getHeight();
	}
	
	
	/** Height of a font, in pixels. */
	public static int getFontSize(int index) {
		return fonts[index] != null ? fonts[index].getHeight() : font.getHeight();
	}
	
	
	/** Distance between two lines of text of a font. */
	public static int getLineHeight(int index) {
		return getFontSize(index);
	}
	
	
	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}
	
	
	/**
	 * Draws a line of text in the current font.
	 * @param width Room for the text (texts are laid out to fit it beforehand).
	 * @param anchor Graphics anchor; VCENTER centers the text on y.
	 */
	public static void drawString(String s, Graphics g, int width, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
		if ((anchor & Graphics.VCENTER) != 0) y -= font.getHeight() / 2;
		g.drawString(s, x, y, (horizontal == 0 ? Graphics.LEFT : horizontal) | (vertical == 0 ? Graphics.TOP : vertical));
	}
	
	
	/** Gets an image of a pack (null when it can't be read). */
	public static Image loadImage(String pack, int index) {
		String key = pack + "/" + index;
		Image image = (Image) images.get(key);
		if (image == null) {
			try {
				BaseCanvas.openArchive(pack);
				byte[] data = BaseCanvas.readEntry(index);
				BaseCanvas.closeArchive();
				image = Image.createImage(data, 0, data.length);
				images.put(key, image);
			} catch (Exception e) {
			}
		}
		return image;
	}
	
	
	/** Forgets the images kept. */
	public static void cleanup() {
		images.clear();
		System.gc();
	}
	
	
	/** Limits the drawing to an area, where what was drawn before stays until drawn over. */
	public static void drawBackground(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
	
	
	public static boolean hasFocus(Canvas canvas) {
		return canvas.isShown();
	}
	
	
	//////////////////////////////// TEXT LAYOUT ////////////////////////////////
	
	private static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0, end;
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
	
	
	private static String wrap(String s, int width, Font f) {
		StringBuffer out = new StringBuffer();
		String[] paragraphs = split(s, '\n');
		lineCount = 0;
		for (int p = 0; p < paragraphs.length; p++) {
			String[] words = split(paragraphs[p], ' ');
			String line = "";
			for (int i = 0; i < words.length; i++) {
				String next = line.length() == 0 ? words[i] : line + " " + words[i];
				if (line.length() > 0 && f.stringWidth(next) > width) {
					out.append(line).append('\n');
					lineCount++;
					next = words[i];
				}
				line = next;
			}
			out.append(line);
			lineCount++;
			if (p + 1 < paragraphs.length) out.append('\n');
		}
		return out.toString();
	}
	
	
	/** Breaks a text into lines of a width, joined by '\n'. */
	public static String wrapText(String s, int width) {
		return wrap(s, width, font);
	}
	
	
	/** Lines of the last text wrapped. */
	public static int getLineCount() {
		return lineCount;
	}
	
	
	public static int measureTextHeight(String s, int width, Font f) {
		wrap(s, width, f);
		return lineCount * f.getHeight();
	}
	
	
	/** Draws count lines of a wrapped text from line first; VCENTER centers them on y. */
	public static void drawLines(String s, Graphics g, int width, int x, int y, int first, int count, int anchor) {
		String[] lines = split(s, '\n');
		int shown = Math.max(0, Math.min(count, lines.length - first));
		int lineHeight = getLineHeight(0);
		if ((anchor & Graphics.VCENTER) != 0) y -= shown * lineHeight / 2;
		for (int i = 0; i < shown; i++) {
			drawString(lines[first + i], g, width, x, y + i * lineHeight, (anchor & ~Graphics.VCENTER) | Graphics.TOP);
		}
	}
	
	
	/** Size that a panel of frame tiles (sheet 9) really takes for a wanted size. */
	public static int fitSize(boolean horizontal, int size) {
		Sprite tiles = World.sheets == null ? null : World.sheets[9];
		if (tiles == null) return size;
		if (horizontal) return Util.fit(size, tiles.getWidth(0), tiles.getWidth(4));
		return Util.fit(size, tiles.getHeight(0), tiles.getHeight(6));
	}
	
	
	public static String replace(String s, String from, String to) {
		StringBuffer out = new StringBuffer();
		int start = 0, end;
		while ((end = s.indexOf(from, start)) >= 0) {
			out.append(s.substring(start, end)).append(to);
			start = end + from.length();
		}
		return out.append(s.substring(start)).toString();
	}
	
	
	//////////////////////////////// SCROLLING TEXT ////////////////////////////////
	
	/** Sets a text that scrolls up between the title and the buttons. */
	public static void setScrollText(String s, int width) {
		scrollLines = split(wrapText(s, width), '\n');
		scrollOffset = 0;
	}
	
	
	/** Moves the scrolling text up by a pixel, back to the start once it is gone. */
	public static boolean updateScroll() {
		if (scrollLines == null) return false;
		scrollOffset++;
		if (scrollOffset > scrollBottom() - scrollTop() + scrollLines.length * getLineHeight(0)) scrollOffset = 0;
		return true;
	}
	
	
	private static int scrollTop() {
		return 5 + 2 * getFontHeight();
	}
	
	
	private static int scrollBottom() {
		return MonkeyGame.dialogY;
	}
	
	
	/** Draws the scrolling text over the background image. */
	public static void drawScrollText(Graphics g, Image background, int unused) {
		int top = scrollTop(), bottom = scrollBottom();
		g.setClip(0, top, 240, bottom - top);
		if (background != null) {
			g.drawImage(background, 0, 0, 0);
		} else {
			g.setColor(0);
			g.fillRect(0, top, 240, bottom - top);
		}
		for (int i = 0; i < scrollLines.length; i++) {
			drawString(scrollLines[i], g, 240, 120, bottom - scrollOffset + i * getLineHeight(0), Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, 240, 320);
	}
	
	
	public static void clearScrollText() {
		scrollLines = null;
	}
	
	
	//////////////////////////////// PROMPT AND TEXT BOXES ////////////////////////////////
	
	/** Starts a blinking prompt that changes every period frames. */
	public static void initPrompt(int period, int a, int b) {
		promptPeriod = period;
		promptTicks = 0;
		blinkOn = true;
	}
	
	
	public static void drawPrompt(Graphics g, String s, int width, int x, int y, int anchor) {
		if (++promptTicks % promptPeriod == 0) blinkOn = !blinkOn;
		if (blinkOn) drawString(s, g, width, x, y, anchor);
	}
	
	
	/** Draws a text in a framed box, its lines centered and spaced apart. */
	public static void drawTextBox(Graphics g, String s, String unused, int x, int y, int w, int h, int spacing) {
		Sprite tiles = World.sheets[9];
		Util.drawFrame(g, tiles, x, y, x + w, y + h, 8, 0, 1, 3, 2, 4, 5, 6, 7);
		int margin = tiles.getWidth(0) + 1;
		String[] lines = split(wrapText(s, w - 2 * margin), '\n');
		for (int i = 0; i < lines.length; i++) {
			drawString(lines[i], g, w, x + w / 2, y + margin + i * (getFontHeight() + spacing), Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	
	/** Sets the text of the box that World's intro panels show. */
	public static void setupTextBox(String s, int w, int h, int x, int y) {
		boxText = wrapText(s, w);
		boxX = x;
		boxY = y;
		boxW = w;
		boxH = h;
	}
	
	
	public static boolean hasTextBox() {
		return boxText != null;
	}
	
	
	public static void drawTextBox(String s, Graphics g, Image unused, int anchor) {
		drawLines(boxText, g, boxW, boxX + boxW / 2, boxY, 0, boxH / getLineHeight(0), Graphics.TOP | Graphics.HCENTER);
	}
}
