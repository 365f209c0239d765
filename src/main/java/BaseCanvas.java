import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas with a frame loop drawn into an offscreen screen, key bindings, touch and packs.
 * A pack is a folder of the resources named by the pack, with one file per entry named by its
 * index (pack "/3", entry 7 is the resource "/3/7").
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	
	/** Current state of the game (0 = first state, -1 = ends the loop and the MIDlet). */
	public static int state = 0;
	
	/** The canvas that runs the loop. */
	public static BaseCanvas instance;
	
	/** Frames run so far. */
	public static int frameCount = 0;
	
	/** Graphics of the offscreen screen that paint shows. */
	public static Graphics screen;
	
	/** Last pointer position (-1 when none). */
	public static int pointerX = -1, pointerY = -1;
	
	/** True once the pointer has been released, until {@link #resetPointer()}. */
	public static boolean pointerReleased = false;
	
	private static boolean pointerDown = false;
	
	private static int screenWidth = 240, screenHeight = 320;
	private static int frameTime = 1000 / 15;
	private static int sleepLimit = 1000;
	private static boolean busy = false;
	
	/** Key events and frames take turns on this lock. */
	private static final Object LOCK = new Object();
	
	/** Bound key codes, the action of each and whether its repeats count as presses. */
	private static int[] boundCodes = new int[0];
	private static int[] boundActions = new int[0];
	private static boolean[] boundRepeats = new boolean[0];
	
	/** One bit per action: down now, pressed this frame, released this frame, release to ignore. */
	private static int keysDown = 0, keysHit = 0, keysDone = 0, keysIgnored = 0;
	private static boolean anyKeyHit = false;
	
	private static String archive = null;
	private static final Hashtable packs = new Hashtable();
	private static final Random random = new Random();
	
	private final MIDlet owner;
	private final Image buffer;
	
	
	public BaseCanvas(Object midlet, Object display) {
		owner = (MIDlet) midlet;
		setFullScreenMode(true);
		buffer = Image.createImage(screenWidth, screenHeight);
		screen = buffer.getGraphics();
		instance = this;
	}
	
	
	public static void setScreenWidth(int width) {
		screenWidth = width;
	}
	
	
	public static void setScreenHeight(int height) {
		screenHeight = height;
	}
	
	
	public static void setFps(int fps) {
		frameTime = 1000 / fps;
	}
	
	
	/** Longest wait between two frames, in milliseconds. */
	public static void setSleepLimit(int milliseconds) {
		sleepLimit = milliseconds;
	}
	
	
	/** Marks the current frame as a long one: the next frame starts without waiting. */
	public static void setBusy(boolean value) {
		busy = value;
	}
	
	
	/** Called once before the first frame. */
	public void initScreens() {
	}
	
	
	/** Called once a frame. */
	public abstract void update();
	
	
	public void onPause() {
	}
	
	
	public void onResume() {
	}
	
	
	/** Starts the frame loop. */
	public void start() {
		new Thread(this).start();
	}
	
	
	public void run() {
		initScreens();
		while (state != -1) {
			long frameStart = System.currentTimeMillis();
			synchronized (LOCK) {
				screen.setClip(0, 0, screenWidth, screenHeight);
				try {
					update();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				frameCount++;
				keysHit = 0;
				keysDone = 0;
				anyKeyHit = false;
			}
			repaint();
			serviceRepaints();
			
			long wait = frameTime - (System.currentTimeMillis() - frameStart);
			if (busy) wait = 0;
			busy = false;
			try {
				Thread.sleep(Math.max(1, Math.min(wait, sleepLimit)));
			} catch (InterruptedException e) {}
		}
		Util.stopAll();
		owner.notifyDestroyed();
	}
	
	
	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	
	protected void hideNotify() {
		synchronized (LOCK) {
			onPause();
		}
	}
	
	
	protected void showNotify() {
		synchronized (LOCK) {
			onResume();
		}
	}
	
	
	//////////////////////////////// KEYS ////////////////////////////////
	
	public static void clearKeyMap() {
		boundCodes = new int[0];
		boundActions = new int[0];
		boundRepeats = new boolean[0];
	}
	
	
	/**
	 * Binds a key code to an action (1..31).
	 * @param repeats If true, the key's repeat events count as presses.
	 */
	public static void bindKey(boolean repeats, int keyCode, int action) {
		int n = boundCodes.length;
		int[] codes = new int[n + 1];
		int[] actions = new int[n + 1];
		boolean[] repeating = new boolean[n + 1];
		System.arraycopy(boundCodes, 0, codes, 0, n);
		System.arraycopy(boundActions, 0, actions, 0, n);
		System.arraycopy(boundRepeats, 0, repeating, 0, n);
		codes[n] = keyCode;
		actions[n] = action;
		repeating[n] = repeats;
		boundCodes = codes;
		boundActions = actions;
		boundRepeats = repeating;
	}
	
	
	private static int findBinding(int keyCode) {
		for (int i = 0; i < boundCodes.length; i++) {
			if (boundCodes[i] == keyCode) return i;
		}
		return -1;
	}
	
	
	public void keyPressed(int keyCode) {
		synchronized (LOCK) {
			anyKeyHit = true;
			int i = findBinding(keyCode);
			if (i < 0) return;
			int bit = 1 << boundActions[i];
			keysDown |= bit;
			keysHit |= bit;
			keysIgnored &= ~bit;
		}
	}
	
	
	public void keyRepeated(int keyCode) {
		synchronized (LOCK) {
			int i = findBinding(keyCode);
			if (i >= 0 && boundRepeats[i]) keysHit |= 1 << boundActions[i];
		}
	}
	
	
	/**
	 * A release completes a press, unless the key was down when the keys were reset. A release
	 * with no press before it (as sent by the touch buttons) counts too.
	 */
	public void keyReleased(int keyCode) {
		synchronized (LOCK) {
			int i = findBinding(keyCode);
			if (i < 0) return;
			int bit = 1 << boundActions[i];
			if ((keysIgnored & bit) != 0) {
				keysIgnored &= ~bit;
			} else {
				keysDone |= bit;
			}
			keysDown &= ~bit;
		}
	}
	
	
	/** True when a press of the action has completed (its key was released) this frame. */
	public static boolean isPressed(int action) {
		return (keysDone & (1 << action)) != 0;
	}
	
	
	/** True while the action's key is down, or when it was pressed since the last frame. */
	public static boolean isHeld(int action) {
		return ((keysDown | keysHit) & (1 << action)) != 0;
	}
	
	
	protected static boolean isHit(int action) {
		return (keysHit & (1 << action)) != 0;
	}
	
	
	public static boolean isUp() {
		return isHit(1);
	}
	
	
	public static boolean isDown() {
		return isHit(2);
	}
	
	
	public static boolean isLeft() {
		return isHit(3);
	}
	
	
	public static boolean isRight() {
		return isHit(4);
	}
	
	
	public static boolean isFire() {
		return isHit(5);
	}
	
	
	public static boolean isAnyKeyPressed() {
		return anyKeyHit;
	}
	
	
	/** Forgets every key event. Keys down now are ignored until they are released. */
	public static void resetKeys() {
		keysIgnored |= keysDown;
		keysDown = 0;
		keysHit = 0;
		keysDone = 0;
		anyKeyHit = false;
	}
	
	
	//////////////////////////////// POINTER ////////////////////////////////
	
	protected void pointerPressed(int x, int y) {
		synchronized (LOCK) {
			pointerX = x;
			pointerY = y;
			pointerDown = true;
			pointerReleased = false;
		}
	}
	
	
	protected void pointerDragged(int x, int y) {
		synchronized (LOCK) {
			if (!pointerDown) return;
			pointerX = x;
			pointerY = y;
		}
	}
	
	
	/** A release counts when its press came after the last {@link #resetPointer()}. */
	protected void pointerReleased(int x, int y) {
		synchronized (LOCK) {
			if (!pointerDown) return;
			pointerX = x;
			pointerY = y;
			pointerDown = false;
			pointerReleased = true;
		}
	}
	
	
	private static boolean pointerIn(int x, int y, int w, int h) {
		return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}
	
	
	/** True while the pointer is down inside the area. */
	public static boolean pressedIn(int x, int y, int w, int h) {
		return pointerDown && pointerIn(x, y, w, h);
	}
	
	
	/** True when the pointer has been released inside the area. */
	public static boolean releasedIn(int x, int y, int w, int h) {
		return pointerReleased && pointerIn(x, y, w, h);
	}
	
	
	public static boolean isTouched() {
		return pointerDown || pointerReleased;
	}
	
	
	public static void resetPointer() {
		pointerX = -1;
		pointerY = -1;
		pointerDown = false;
		pointerReleased = false;
	}
	
	
	//////////////////////////////// PACKS ////////////////////////////////
	
	public static void openArchive(String name) {
		archive = name;
	}
	
	
	public static void closeArchive() {
		archive = null;
	}
	
	
	/** Gets the bytes of an entry of the open pack (null when it has none). */
	public static byte[] readEntry(int index) {
		Vector entries = (Vector) packs.get(archive);
		if (entries != null) return (byte[]) entries.elementAt(index);
		return readResource(archive + "/" + index);
	}
	
	
	/** Keeps every entry of a pack in memory, so that later reads of it come from there. */
	public static void loadPack(String name) {
		Vector entries = new Vector();
		byte[] data;
		while ((data = readResource(name + "/" + entries.size())) != null) {
			entries.addElement(data);
		}
		packs.put(name, entries);
	}
	
	
	private static byte[] readResource(String path) {
		try {
			InputStream in = BaseCanvas.class.getResourceAsStream(path);
			if (in == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) > 0) out.write(chunk, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
	
	
	//////////////////////////////// HELPERS ////////////////////////////////
	
	/** Random number from min to max, both included. */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
	
	
	/** True when two boxes {left, top, right, bottom} overlap. */
	public static boolean intersects(int[] a, int[] b) {
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
	
	
	public static int readByte(byte[] data, int index) {
		return data[index];
	}
	
	
	public static void writeByte(byte[] data, int index, byte value) {
		data[index] = value;
	}
}
