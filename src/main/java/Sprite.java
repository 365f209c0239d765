import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: frames, each a region of one of the sheet's images. A sheet entry holds a byte
 * with the image count, a byte with the frame count, for each frame a byte with its image and four
 * shorts (x, y, width, height), then for each image an int length and that many bytes of PNG (a
 * length of 0 leaves the image to {@link #setImage(int, byte[])}).
 */
public class Sprite {
	
	private Image[] images = new Image[0];
	
	/** Frames as {image, x, y, width, height}. */
	private short[][] frames = new short[0][];
	
	
	public void load(byte[] data, int offset) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
			images = new Image[in.readUnsignedByte()];
			frames = new short[in.readUnsignedByte()][5];
			for (int f = 0; f < frames.length; f++) {
				frames[f][0] = (short) in.readUnsignedByte();
				for (int i = 1; i < 5; i++) frames[f][i] = in.readShort();
			}
			for (int i = 0; i < images.length; i++) {
				byte[] png = new byte[in.readInt()];
				in.readFully(png);
				if (png.length > 0) setImage(i, png);
			}
		} catch (Exception e) {
		}
	}
	
	
	public void setImage(int index, byte[] png) {
		images[index] = Image.createImage(png, 0, png.length);
	}
	
	
	public void release() {
		images = new Image[images.length];
	}
	
	
	public int getWidth(int frame) {
		return frames[frame][3];
	}
	
	
	public int getHeight(int frame) {
		return frames[frame][4];
	}
	
	
	public int getFrameWidth(int frame) {
		return getWidth(frame);
	}
	
	
	public int getFrameHeight(int frame) {
		return getHeight(frame);
	}
	
	
	/** Writes the frame's box {0, 0, width, height} into out. */
	public void getBounds(int[] out, int frame, int a, int b, int c, int d) {
		out[0] = 0;
		out[1] = 0;
		out[2] = getWidth(frame);
		out[3] = getHeight(frame);
	}
	
	
	public void getBounds(int[] out, int frame, int a, int b, int c) {
		getBounds(out, frame, a, b, c, 0);
	}
	
	
	public void getFrameBounds(int[] out, int frame, int a, int b, int c, int d) {
		getBounds(out, frame, a, b, c, d);
	}
	
	
	public void draw(Graphics g, int frame, int x, int y, int anchor) {
		short[] f = frames[frame];
		Image image = images[f[0]];
		if (image == null) return;
		if ((anchor & Graphics.HCENTER) != 0) x -= f[3] / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x -= f[3];
		if ((anchor & Graphics.VCENTER) != 0) y -= f[4] / 2;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= f[4];
		g.drawRegion(image, f[1], f[2], f[3], f[4], 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	
	public void draw(Graphics g, int frame, int transform, int x, int y, int anchor) {
		draw(g, frame, x, y, anchor);
	}
	
	
	public void drawFrameAt(Graphics g, int frame, int transform, int x, int y, int anchor) {
		draw(g, frame, x, y, anchor);
	}
	
	
	public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
		draw(g, frame, x, y, anchor);
	}
}
