import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds (MIDI entries of a pack, played through the phone's media players) and panel frames.
 */
public class Util {
	
	private static byte[][] sounds = new byte[0][];
	
	/** The player of each channel (null when the channel is silent). */
	private static Player[] channels = new Player[0];
	
	
	public static void init(int count) {
		stopAll();
		sounds = new byte[count][];
		channels = new Player[count];
	}
	
	
	public static void load(String pack, int index) {
		BaseCanvas.openArchive(pack);
		sounds[index] = BaseCanvas.readEntry(index);
		BaseCanvas.closeArchive();
	}
	
	
	/**
	 * Plays a sound on a channel, in place of what the channel was playing.
	 * @param unused Not used.
	 * @param volume Volume level, 0..100.
	 * @param loop 1 = repeat the sound until it is stopped, else play it once.
	 */
	public static void play(int channel, int sound, int unused, int volume, int loop) {
		if (channel >= channels.length || sounds[sound] == null) return;
		stop(channel);
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(sounds[sound]), "audio/midi");
			channels[channel] = player;
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) control.setLevel(volume);
			player.setLoopCount(loop == 1 ? -1 : 1);
			player.start();
		} catch (Exception e) {
			// A phone with no sound device stays silent.
			stop(channel);
		}
	}
	
	
	private static void stop(int channel) {
		Player player = channels[channel];
		channels[channel] = null;
		if (player != null) player.close();
	}
	
	
	public static void stopAll() {
		for (int i = 0; i < channels.length; i++) stop(i);
	}
	
	
	/** Closes the players that have come to their end. */
	public static void update() {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null && channels[i].getState() != Player.STARTED) stop(i);
		}
	}
	
	
	/** Size that a side of a panel takes: two corners and the edge tiles that cover the rest. */
	public static int fit(int size, int corner, int edge) {
		int tiles = Math.max(0, (size - 2 * corner + edge - 1) / edge);
		return 2 * corner + tiles * edge;
	}
	
	
	/**
	 * Draws a panel from (x1, y1) of whole tiles of a sheet: corners, edges and the fill.
	 */
	public static void drawFrame(Graphics g, Sprite sheet, int x1, int y1, int x2, int y2, int fill, int topLeft,
			int topRight, int bottomLeft, int bottomRight, int top, int bottom, int left, int right) {
		int cornerW = sheet.getWidth(topLeft), cornerH = sheet.getHeight(topLeft);
		x2 = x1 + fit(x2 - x1, cornerW, sheet.getWidth(top));
		y2 = y1 + fit(y2 - y1, cornerH, sheet.getHeight(left));
		tile(g, sheet, fill, x1 + cornerW, y1 + cornerH, x2 - cornerW, y2 - cornerH);
		tile(g, sheet, top, x1 + cornerW, y1, x2 - cornerW, y1 + cornerH);
		tile(g, sheet, bottom, x1 + cornerW, y2 - cornerH, x2 - cornerW, y2);
		tile(g, sheet, left, x1, y1 + cornerH, x1 + cornerW, y2 - cornerH);
		tile(g, sheet, right, x2 - cornerW, y1 + cornerH, x2, y2 - cornerH);
		sheet.draw(g, topLeft, x1, y1, 0);
		sheet.draw(g, topRight, x2, y1, Graphics.TOP | Graphics.RIGHT);
		sheet.draw(g, bottomLeft, x1, y2, Graphics.BOTTOM | Graphics.LEFT);
		sheet.draw(g, bottomRight, x2, y2, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	
	private static void tile(Graphics g, Sprite sheet, int frame, int x1, int y1, int x2, int y2) {
		for (int y = y1; y < y2; y += sheet.getHeight(frame)) {
			for (int x = x1; x < x2; x += sheet.getWidth(frame)) sheet.draw(g, frame, x, y, 0);
		}
	}
}
