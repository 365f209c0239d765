import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Game's state machine.
 */
public class MonkeyGame extends BaseCanvas {
	
	static {
		BaseCanvas.setScreenWidth(240);
		BaseCanvas.setScreenHeight(320);
	}
	
	/** True when the alternative texts must be used for the "continue" prompts. */
	private static boolean altMode = false;
	
	/** Number of frames that key events are cleared after a pause (avoids double key press events). */
	public static int delayFrames = 0;
	
	/** Last key code received by {@link #keyPressed(int)}. */
	public static int lastKeyCode = -99;
	
	/** Unused. */
	public static boolean active = true;
	
	/** Unused. */
	public static boolean paused = false;
	
	
	
	/** Unused. */
	public static int pendingState = -1;
	
	/** If true, {@link #update()} must call showNotify() to be able to read the input. */
	private static boolean notifyPending = false;
	
	
	
	/** Bit flags for the state. Refer to each FLAG_* value for details. */
	public static int flags = 0;
	
	/** FLAG: Splash screen state active. */
	public static int FLAG_SPLASH = (1 << 0);
	
	/** FLAG: About screen state active. */
	public static int FLAG_ABOUT = (1 << 1);
	
	/** FLAG: Game play state active. */
	public static int FLAG_GAME = (1 << 2);
	
	/** FLAG: Loading state active. */
	public static int FLAG_LOADING = (1 << 3);
	
	/** FLAG: "Press a key" screen state active. */
	public static int FLAG_PRESS_KEY = (1 << 4);
	
	/** FLAG: Help pages state active. */
	public static int FLAG_HELP = (1 << 5);
	
	/** FLAG: Unused. */
	public static int FLAG_SCORE = (1 << 6);
	
	/** FLAG: Unused. */
	public static int FLAG_DRAWN = (1 << 7);
	
	/** FLAG: Unused. */
	public static int FLAG_RESULT = (1 << 8);
	
	/** FLAG: High score table state active. */
	public static int FLAG_RECORDS = (1 << 9);
	
	
	
	/** Flags set to indicate that an element must be drawn again. */
	public static int dirtyFlags = 0;
	
	/** Temporal image set by each state to draw any relevant image. */
	public static Image backgroundImage = null;
	
	/** Previous state. */
	private static int prevState = 0;
	
	/** Reset on each state change. */
	private static int stateTimer = 0;
	
	/** Initialization step of the current state (0 = new state, 512 = re-entered, 513 = initialized). */
	private static int stateStep = 0;
	
	
	
	/** Image to show during the splash screen. */
	private static Image splashImage = null;
	
	/** Start time (milliseconds) for the splash screen. */
	private static long splashStartTime = 0L;
	
	
	
	/** Sprites to show during loading screen. */
	private static Animation[] loadingSprites = new Animation[1];
	
	/** Default kind of load. */
	private static int loadingDefault = 0;
	
	/** Kind of load being done (1 = menu resources, 4 = game resources). */
	private static int loadingNext = loadingDefault;
	
	/** Loading progress counter (done at 100). */
	private static int loadingCounter = 0;
	
	/** State to set when done with the loading screen. */
	private static int loadingTarget = 0;
	
	/** Loading text for each language. */
	private static String[] loadingTexts = new String[] { "LOADING", "CHARGEMENT", "CARGANDO" };
	
	
	
	/** Image to show in the "press a key" screen. */
	private static Image pressKeyImage = null;
	
	
	
	/** Unused. */
	public static int swapFlag = 0;
	
	
	
	/** Language menu entries (text ids). */
	private static final int[] languageMenuItems = { 3, 4, 5 };
	
	/** Sound question menu entries (text ids). */
	private static final int[] soundMenuItems = { 17, 16 };
	
	/** Main menu entries (text ids). */
	public static final int[] mainMenuItems = { 11, 36, 14, 0 };
	
	/** Options menu entries (text ids). */
	public static int[] optionsMenuItems = { 8, 2, 1, 19 };
	
	/** Unused menu entries (text ids). */
	public static final int[] yesNoMenuItems = { 16, 17 };
	
	/** Pause menu entries (text ids). */
	public static final int[] pauseMenuItems = { 18, 27, 1, 6 };
	
	/** Confirmation menu entries (text ids). */
	private static final int[] confirmMenuItems = { 17, 16 };
	
	/** Determines whether sound is enabled or not. */
	public static boolean soundEnabled = false;
	
	/** Selected language index (-1 when none has been saved yet). */
	public static int selectedLanguage = 0;
	
	
	
	/** Width of the soft key buttons placed in the bottom corners. */
	public static int dialogW = 0;
	
	/** Height of the soft key buttons placed in the bottom corners. */
	public static int dialogH = 0;
	
	/** Left "X" position of the button placed at the right bottom corner. */
	private static int dialogX = 240 - dialogW;
	
	/** Top "Y" position of the buttons placed at the bottom corners. */
	public static int dialogY = 320 - dialogH;
	
	/** Flag that indicates that the buttons must be redrawn. */
	public static boolean needsRedraw = true;
	
	/** Indicates whether the buttons are present or not. */
	private static boolean dialogShown = false;
	
	/** Option to show in the left corner (-1 = no option). */
	private static int leftOption = -1;
	
	/** Option to show in the right corner (-1 = no option). */
	private static int rightOption = -1;
	
	/** True while the left button is being touched. */
	private static boolean leftHover = false;
	
	/** True while the right button is being touched. */
	private static boolean rightHover = false;
	
	/** Sprite set used by the buttons. */
	private static Sprite dialogSprites = null;
	
	
	
	/** Unused flag. */
	private static boolean unusedFlagP = false;
	
	/** Unused flag. */
	private static boolean unusedFlagQ = false;
	
	
	
	/** Unused. */
	private static String playerName = null;
	
	
	
	/** Help pages title. */
	private static String helpTitle = null;
	
	/** Text ids of the help pages. */
	private static final int[] helpTextIds = { 42, 46, 44, 45 };
	
	/** Text ids of the help pages (alternative texts). */
	private static final int[] helpTextIdsAlt = { 43, 47, 44, 45 };
	
	/** Sprites to show above the text on each help page. */
	private static final int[][] helpPageFrames = new int[][] { new int[0], new int[0], { 0 }, { 1 } };
	
	/** Current help page text ids. */
	private static int[] helpPageTexts;
	
	/** Index of the current help page. */
	private static int helpPage;
	
	/** Height of the help text box. */
	private static int helpBoxHeight = 160;
	
	/** Help text box position. */
	private static int helpBoxX = 24, helpBoxY = 0;
	
	/** Help title vertical position. */
	private static int helpTitleY = 0;
	
	
	
	/** Number of pages of the current text. */
	private static int pageCount;
	
	/** Width of the text box. */
	private static int textWidth = 160;
	
	/** Height of the text box. */
	private static int textHeight = 213;
	
	/** Margin of the text box. */
	private static int textMargin = 1;
	
	/** Lines shown at a time. */
	private static int linesPerPage;
	
	/** Text page shown. */
	private static int currentPage;
	
	/** Height of the touch areas used to change page. */
	private static int boxHeight = 213;
	
	/** Left of the touch area used to go to the previous page. */
	private static int pageTouchX = 0;
	
	/** Horizontal offset of the sprites drawn above the text. */
	private static int textPadX;
	
	/** Vertical offset of the sprites drawn above the text. */
	private static int textPadY;
	
	/** Height available for the text lines. */
	private static int textAreaH;
	
	/** Point where the text will be drawn, taking into account margin and alignment. */
	private static int textDrawX, textDrawY;
	
	/** Current text alignment. */
	private static int textAlign;
	
	/** Text box content. */
	private static String textBlock;
	
	/** Width and height of the sprites drawn above the text. */
	private static int[] textBlockSize;
	
	/** Temporal buffer with the bounds of a sprite frame. */
	private static int[] tmpMetrics;
	
	/** Sprite frames to show above the text box. */
	private static int[] textRowActions;
	
	/** Sprite set used to draw the frames above the text box. */
	private static Sprite textRowSprites;
	
	
	
	/** Center position between the arrows. */
	private static int arrowsCenterX;
	
	/** Left arrow position. */
	private static int leftArrowX;
	
	/** Right arrow position. */
	private static int rightArrowX;
	
	/** Maximum arrow offset, to "bounce" arrows. */
	private static int arrowBounce;
	
	/** Current horizontal offset of arrows. */
	private static int arrowOffset = 0;
	
	/** Direction in which arrows are moving. */
	private static boolean arrowDirRight;
	
	
	
	/** Width and height of the visible rectangle in the wipe before the game. */
	private static int wipeW, wipeH;
	
	/** Frames waited before the wipe starts growing. */
	private static int wipeTimer;
	
	/** Width of the stripes of the wipe after the game, in pixels. */
	private static int wipeStep;
	
	
	
	/** Sprites to show during title screen. */
	public static Animation[] titleSprites;
	
	
	
	/** Unused flag. */
	public static boolean unusedFlagI = false;
	
	/** Unused flag. */
	public static boolean unusedFlagJ = false;
	
	
	
	/** Unused. */
	public static int unusedCounter = 0;
	
	/** Unused. */
	public static int titleIndex = -1;
	
	/** Unused. */
	public static int titleCounter = 0;
	
	
	
	/** Width of the text box of the result screen. */
	public static int textBoxW = 0;
	
	/** Height of the text box of the result screen. */
	public static int textBoxH = 0;
	
	/** Time at which the game state was entered. */
	static long lastTickTime = 0L;
	
	
	
	/** Unused. */
	private static int menuSel = 0;
	
	/** Unused. */
	private static int menuLimit = 35;
	
	
	/** Unused flag. */
	private static boolean unusedFlagS = false;
	
	/** Contents of the record store: sound, language and 4 records (name, score) for each of 5 modes. */
	static byte[] saveData = new byte[2 + (20 + 4) * 4 * 5];
	
	
	
	/** Default score table. */
	private static final int[][] scoreTable = new int[][] {
		{ 1600, 1800, 2000, 2300 }, { 1200, 1500, 1700, 2000 },
		{ 1000, 1300, 1500, 1600 }, {  500,  600,  800,  900 },
		{  300,  400,  500,  600 } };
	
	
	
	/** Name typed in the name input state. */
	public static String playerNameText = "Player";
	
	/** Frames during which pressing the same key cycles its letters. */
	static int inputCooldown = 0;
	
	/** Index of the next letter of the current key. */
	static int inputIndex = 0;
	
	/** Last keypad key used (-1 = none). */
	static int inputLastKey = -1;
	
	/** Letters associated to each number key, in keypad order. */
	static final String[][] keypadLetters = new String[][] {
		{ ".", "!", "?", "@", "1" }, { "a", "b", "c", "2" },
		{ "d", "e", "f", "3" }, { "g", "h", "i", "4" }, { "j", "k", "l", "5" }, { "m", "n", "o", "6" },
		{ "p", "q", "r", "s", "7" }, { "t", "u", "v", "8" }, { "w", "x", "y", "z", "9" }
	};
	
	
	
	/** Unused. */
	private static GameCanvas settingsRenderer = null;
	
	
	
	/** Background image of the name input state. */
	private static Image nameInputImage = null;
	
	
	
	/** Sprite set with the navigation arrows of the mode selection. */
	private static Sprite arrowSprite = null;
	
	/** Images of the modes available for selection. */
	private static Image[] modeImages = null;
	
	/** Best score of each mode. */
	private static int[] modeScores = null;
	
	/** Image used as background in mode selection state. */
	private static Image modeBackground = null;
	
	/** Selected mode index. */
	private static int selectedMode = 0;
	
	/** Mode index being moved to. */
	private static int targetMode = 0;
	
	/** Motion direction (0 = still). */
	private static int slideDirection = 0;
	
	/** Width of a mode image. */
	private static int modeWidth = 0;
	
	/** Height of a mode image. */
	private static int modeHeight = 0;
	
	/** Resting X position of the mode image. */
	private static int modeRestX = 0;
	
	/** Y position of the mode image. */
	private static int modeY = 0;
	
	/** Drawing X position of the mode image. */
	private static int modeDrawX = 0;
	
	/** X position of the left button. */
	private static int navLeftX = 0;
	
	/** X position of the right button. */
	private static int navRightX = 0;
	
	/** Y position of the navigation buttons. */
	private static int navY = 0;
	
	/** Dimensions of a navigation button. */
	private static int navW = 0, navH = 0;
	
	/** Number of pixels that the image moves for each tick in mode selection state. */
	private static int slideSpeed = 24;
	
	
	
	/** Text ids of the mode names. */
	private static final int[] modeNameIds = { 37, 38, 39, 40, 41 };
	
	/** Best score label of the selected mode. */
	private static String modeLabel = null;
	
	
	
	/** Title of the high score table. */
	private static String infoText = null;
	
	/** High score table text of each mode. */
	private static String[] infoLines = null;
	
	/** Height of the high score text box. */
	private static int infoH = 160;
	
	/** Horizontal position of the high score text box. */
	private static int infoX = 24;
	
	/** Mode shown in the high score table. */
	private static int infoPage;
	
	
	
	/** Vertical position of the high score text box. */
	private static int infoY = 0;
	
	/** Vertical position of the high score title. */
	private static int infoTextY = 0;
	
	
	/**
	 * Binds keys to actions.
	 */
	public void initScreens() {
		super.initScreens();
		
		clearKeyMap();
		
		// Actions 7..15 for keys 1..9 are read by readKeypad as keypad indexes 0..8. Actions 18
		// and 19 are the left (-6) and right (-7) soft keys used by handleDialogInput.
		bindKey(false, Canvas.KEY_NUM1, 7);
		bindKey(false, Canvas.KEY_NUM2, 8);
		bindKey(false, Canvas.KEY_NUM3, 9);
		bindKey(false, Canvas.KEY_NUM4, 10);
		bindKey(false, Canvas.KEY_NUM5, 11);
		bindKey(false, Canvas.KEY_NUM6, 12);
		bindKey(false, Canvas.KEY_NUM7, 13);
		bindKey(false, Canvas.KEY_NUM8, 14);
		bindKey(false, Canvas.KEY_NUM9, 15);
		bindKey(false, Canvas.KEY_POUND, 17);
		bindKey(false, Canvas.KEY_STAR, 16);
		bindKey(false, Canvas.UP, 1);
		bindKey(false, Canvas.DOWN, 2);
		bindKey(false, Canvas.LEFT, 3);
		bindKey(false, Canvas.RIGHT, 4);
		bindKey(false, Canvas.FIRE, 5);
		bindKey(false, -6, 18);
		bindKey(false, -7, 19);
		
		// Frame-based timers (inputCooldown 20, delayFrames 5, wipe timers) assume this rate. For
		// example, 20 frames is about 1.3 s.
		BaseCanvas.setFps(15);
		BaseCanvas.setSleepLimit(1000);
	}
	
	
    /**
     * Converts a key code to its game action, unless it is a soft key or a number key.
     * @param keyCode
     * @return
     */
    private final int mapKey(int keyCode, int softKey1, int softKey2) {
		// Soft key codes are returned first and unchanged. Some devices report a game action for
		// them, and that would otherwise replace them.
		if (keyCode == softKey1) return keyCode;
		if (keyCode == softKey2) return keyCode;
		try {
			switch (keyCode) {
					case Canvas.KEY_POUND:
					case Canvas.KEY_STAR:
					// Number, star and pound keys keep their own codes so they reach the KEY_NUM*
					// bindings rather than a game action.
					case Canvas.KEY_NUM0:
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						return keyCode;
				}
				int gameAction = getGameAction(keyCode);
				switch (gameAction) {
					case Canvas.UP:
					case Canvas.DOWN:
					case Canvas.LEFT:
					case Canvas.RIGHT:
					case Canvas.FIRE:
						return gameAction;
				}
				return keyCode;
			} catch (Exception e) {}
		return keyCode;
	}
	
	
	public MonkeyGame(Object a, Object b) {
		super(a, b);
		
		if (hasPointerEvents()) {}
		altMode = false;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		BaseCanvas.resetKeys();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// An initialized state is drawn black and marked re-entered, so the next tick reopens its
		// menu/dialog without running its start code again.
		if (stateStep >= 512) {
			Resources.drawBackground(screen, 0, 0, 240, 320);
			screen.setColor(0);
			screen.fillRect(0, 0, 240, 320);
			stateStep = 512;
		}
		
		BaseCanvas.resetKeys();
		// Pausing during play always goes to the pause menu. Because state is no longer 10
		// afterwards, the switch below sees 8.
		if (state == 10) setState(8);
		
		switch (state) {
			// State 3 also marks its image for redraw and then continues into the sound restart
			// shared with 4, 6, 7 and 11.
			case 3: dirtyFlags |= 0x10;
			case 4:
			case 6:
			case 7:
			case 11:
				playSound(1, 0); break;
			
			case 10: setState(8); World.drawSnapshot(); break;
		}
			
		// Keys are cleared for the next 5 ticks, so a key press that resumed the game does not
		// also act on the screen.
		delayFrames = 5;
	}
	
	
	@Override
	public void keyPressed(int keyCode) {
		// The raw code is kept before mapping, so lastKeyCode can hold a device code rather than
		// the game action.
		lastKeyCode = keyCode;
		super.keyPressed(mapKey(keyCode, -6, -7));
	}
	
	
	@Override
	public void keyRepeated(int keyCode) {
		super.keyRepeated(mapKey(keyCode, -6, -7));
	}
	
	
	@Override
	public void keyReleased(int keyCode) {
		super.keyReleased(mapKey(keyCode, -6, -7));
	}
	
	
	@Override
	public void update() {
		
		// While the canvas has no focus, each update only draws the "continue" prompt and stops
		// the sounds. It returns before any state logic until a tap or key arrives.
		if (state != -1 && !Resources.hasFocus(instance)) {
			notifyPending = true;
			
			screen.setClip(0, 0, getWidth(), getHeight());
			
			screen.setColor(0);
			screen.fillRect(0, 0, getWidth(), getHeight());
			
			if (!Resources.isTextLoaded()) Resources.loadTexts(0);
			if (!Resources.isFontLoaded(0)) Resources.loadFont(0);
			Resources.setFont(0);
			
			int key = 23;
			if (altMode) key = 24;
			Resources.drawString(Resources.getText(key), screen, getWidth(), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			
			if (releasedIn(0, 0, getWidth(), getHeight()) || isAnyKeyPressed()) {
				// The prompt is left: the current state goes on below.
				
			} else {
				Util.stopAll();
				return;
			}
		}
		
		// After the focus prompt, key events are enabled again and the music of the current state
		// restarts.
		if (notifyPending) {
			notifyPending = false;
			showNotify();	//Back to listening key events
			switch (state) {
				case 1:
				case 3:
				case 4:
				case 6:
				case 7:
				case 11:
				playSound(1, 0); break;
				
				case 10: playSound(World.getMusicTrack(), 0); break;
			}
		}
		
		tickState();
		// Nothing is drawn until the state has run its first tick (stateStep 512 or 513).
		if (stateStep >= 512) drawState(screen);
	}
	
	
	static final void drawState(Graphics to) {
		switch (state) {
			case 0: drawSplash(to); break;
			
			case 1:
			Menu.draw(to);
			Resources.setFont(0);
			Resources.drawBackground(to, 0, 0, 240, Resources.getFontHeight() * 2);
			Resources.drawString(Resources.getText(21), to, 240, 120, 5, Graphics.TOP | Graphics.HCENTER);
			
			if (prevState == 6) drawDialog(to, 0, 1); else drawDialog(to, 0, -1); break;
			
			case 2: {
				Menu.draw(to);
				Resources.setFont(0);
				Resources.drawBackground(to, 0, 0, 240, Resources.getFontHeight() * 2);
				Resources.drawString(Resources.getText(22), to, 240, 120, Resources.getFontHeight(), Graphics.HCENTER | Graphics.VCENTER);
				
				drawDialog(to, 0, -1); break;
			}
			
			case 3: drawPressKey(to); break;
			case 4: Menu.draw(to); drawDialog(to, 0, -1); break;
			case 6: Menu.draw(to); drawDialog(to, 0, 1); break;
			case 7: drawHelp(to); break;
			case 8: {
				to.drawImage(World.snapshot, 0, 0, 0);
				Menu.draw(to);
				drawDialog(to, 0, -1); break;
			}
			
			case 9:
			drawLoading(to); drawDialog(to, -1, -1);
			break;
			
			case 10:
				drawGame(to);
				if (!World.isDemo()) {
					if (!World.isWaiting()) {
						drawDialog(to, 2, -1);
						break;
					}
					drawDialog(to, -1, 0);
				}
				break;
			case 11: drawAbout(to); break;
			case 13: drawTitle(to); drawDialog(to, -1, 3); break;
			case 14:
				Menu.draw(to);
				Resources.setFont(0);
				Resources.drawBackground(to, 0, 0, 240, 320);
				Resources.drawString(Resources.getText(25), to, 240, 120, Resources.getFontHeight(), Graphics.TOP | Graphics.HCENTER);
				drawDialog(to, 0, 1);
			break;
			case 15: drawWipe(to); break;
			case 16: drawStripes(to); break;
			case 17: drawEnd(to); drawDialog(to, 0, 4); break;
			case 18: case 20:
				if (backgroundImage != null) {
					to.drawImage(backgroundImage, 0, 0, 0);
				} else {
					to.setColor(0);
					to.fillRect(0, 0, 240, 320);
				}
				Menu.draw(to);
				Resources.setFont(0);
				Resources.drawBackground(to, 0, 0, 240, 320);
				Resources.drawString(Resources.getText(28), to, 240, 120, Resources.getFontHeight(), Graphics.TOP | Graphics.HCENTER);
				drawDialog(to, 0, 1);
			break;
			
			case 19: drawNameInput(to); break;
			case 21: drawModeSelect(to); break;
			case 22: drawInfo(to); break;
		}
	}
	
	
	static final void tickState() {
		if (delayFrames > 0) {
			BaseCanvas.resetKeys();
			delayFrames--;
		}
		
		switch (state) {
			// stateStep 0 means a fresh entry and 512 means re-entry after holdState or a pause.
			// Most states reinitialize on both, but some run their start code only on 0 so the
			// page being shown is kept.
			case 0: if (stateStep == 0) {
				stateStep = 513;
				startSplash();
			} tickSplash(); break;
			
			case 1: {
				if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					stopSplash();
 					Menu.open(0, 0, 240, 320, languageMenuItems, false, true);
					showDialog();
				}
				Menu.update(); handleDialogInput(); break;
			}
			case 2: {
				if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					Menu.open(0, 0, 240, 320, soundMenuItems, false, true);
					showDialog();
				}
				Menu.update(); handleDialogInput(); break;
			}
			case 3: if (stateStep == 0 || stateStep == 512) {
					startPressKey(); stateStep = 513;
				} tickPressKey(); break;
			
			case 4: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					Menu.open(0, 0, 240, 320, mainMenuItems, false, true);
					showDialog();
				}
				Menu.update(); handleDialogInput();
				break;
			
			case 5: state = -1; break;
			
			case 6: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					Menu.open(0, 0, 240, 320, optionsMenuItems, false, false);
					showDialog();
				}
				Menu.update(); handleDialogInput();
			break;
			
			case 7: if (stateStep == 0 || stateStep == 512) {
					dirtyFlags |= 0x20;
					// Re-entering keeps the current help page. Only the redraw flag is set.
					if (stateStep == 0) startHelp();
					stateStep = 513;
				} tickHelp();
			break;
			
			case 8: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					Menu.open(0, 0, 240, 320, pauseMenuItems, true, false);
				}
				handleDialogInput(); Menu.update();
			break;
			
			case 9: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
				} tickLoading(); break;
			
			case 10:
				if (stateStep == 0) {
					stateStep = 513;
					markGameStarted();
					showDialog();
					lastTickTime = System.currentTimeMillis();
				} else if (stateStep == 512) {
					stateStep = 513;
					flags |= FLAG_GAME;
					markGameResumed();
					showDialog();
					lastTickTime = System.currentTimeMillis();
				}
				handleDialogInput();
				tickGame();
				if (World.isGameOver()) setState(16);
			break;
			
			case 11: if (stateStep == 0 || stateStep == 512) {
					dirtyFlags |= 2;
					if (stateStep == 0) startAbout();
					stateStep = 513;
				}
				tickAbout();
			break;
			
			case 13: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					startTitle();
				} 
				tickTitle();
				handleDialogInput();
				break;
			
			case 14: case 18: case 20: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					Menu.open(0, 0, 240, 320, confirmMenuItems, false, false);
					showDialog();
				}
				Menu.update(); handleDialogInput();
			break;
			
			case 15: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					startWipeOut();
				}
				tickWipeOut();
			break;
			case 16: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					startWipeIn();
				} 
				//Exit the game state if the animation has come to an end
				tickWipeIn();
			break;
			
			// Only a fresh entry builds the result text; a re-entry keeps the previous one.
			case 17: if (stateStep == 0) {
					startEnd();
					stateStep = 513;
				} 
				handleDialogInput();
			break;
			
			case 19: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					startNameInput();
				} 
				tickNameInput();
				handleDialogInput();
				break;
			
			case 21: if (stateStep == 0 || stateStep == 512) {
					stateStep = 513;
					startModeSelect();
				}
				tickModeSelect();
				handleDialogInput();
			break;
			
			case 22: if (stateStep == 0 || stateStep == 512) {
					dirtyFlags |= 0x200;
					if (stateStep == 0) startInfo();
					stateStep = 513;
				} tickInfo();
			break;
		}
		
		Util.update();
	}
	
	
	public final static void setState(int newState) {
		BaseCanvas.resetKeys();
		BaseCanvas.resetPointer();
		
		// leaveState runs while state still holds the old value, and gets the new one as next.
		// Cleanup therefore depends on both ends of the transition.
		leaveState(newState);
		
		stateStep = 0;
		prevState = state;
		state = newState;
		stateTimer = 0;
		
		switch (state) {
			case 4:
			playSound(1, 0);
			break;
			
			case 8:
			Util.stopAll();
			break;
			case 9:
			Util.stopAll();
			break;
			case 10:
			playSound(World.getMusicTrack(), 0);
			World.resume();
			break;
		}
	}
	
	
	/**
	 * Goes back to the previous state (or to the one under it), keeping its initialization.
	 */
	private final static void holdState() {
		// The options menu always returns to the main menu. Help pages and the pause menu return
		// to the pause menu or the game when a game is running (FLAG_GAME set).
		if (state == 6) prevState = 4;
		if (state == 7 && (flags & FLAG_GAME) != 0) prevState = 8;
		if (state == 8 && (flags & FLAG_GAME) != 0) prevState = 10;
		
		setState(prevState);
		// setState resets stateStep to 0, so 512 has to be set after it. The state's start code is
		// then skipped and only its menu/dialog is reopened.
		stateStep = 512;
	}
	
	
	private final static void leaveState(int next) {
		switch (state) {
			// After the splash, the saved records decide the loading target: language menu (1) if
			// no language was saved, otherwise the sound question (2). tickSplash's setState(9)
			// runs through here, so the loading screen is set up before it is shown.
			case 0: {
				stopSplash();
				int target = 2;
				loadOrSaveRecords(false);
				if (selectedLanguage == -1) target = 1;
				startLoading(target, 1);
				break;
			}
			
			case 2: {
				Menu.close();
				break;
			}
			
			case 3:
			stopPressKey();
			break;
			
			case 4: {
				if (next == 21) Menu.close();
				break;
			}
			
			case 7:
			stopHelp();
			// Sheet 9 is also the round's (its intro panels), so it is loaded again for a round.
			if ((flags & FLAG_GAME) != 0) World.loadSprites(9);
			break;
			
			case 8: case 13: case 18: case 20: {
				pressKeyImage = null;
				backgroundImage = null;
				if (next == 4) {
					World.unload();
					markGameFinished();
					stopDialog();
				}
				break;
			}
			
			case 10: {
				// Going to the pause menu or to the end wipe keeps the world loaded. Any other
				// exit unloads it.
				if (next != 8 && next != 16) {
					World.unload();
					markGameFinished();
					stopDialog();
				}
				break;
			}
			
			case 11:
			stopAbout();
			break;
			
			case 15: gcNow();
			break;
			
			case 16: stopWipeIn();
				// Only the main menu, result or name input leave the world. Going to 15 starts the
				// next round with the world kept.
				if (next == 4 || next == 17 || next == 19) {
					World.unload();
					markGameFinished();
					stopDialog();
				}
				break;
			
			case 17: {
				World.freeSprites(9);
				World.freeSprites(8);
				resultImage = null;
				resultText = null;
				break;
			}
			
			case 19: {
				nameInputImage = null; break;
			}
			
			case 21: {
				stopModeSelect();
				break;
			}
			case 22: {
				stopInfo();
				break;
			}
		}
		
		// The dialog sprites are freed before loading screens. The menu is closed before play or
		// the entry wipe.
		switch (next) {
			case 9: {
				stopDialog();
				break;
			}
			
			case 10: case 15: Menu.close(); break;
		}
	}
	
	
	private final static void startSplash() {
		splashStartTime = System.currentTimeMillis();
		splashImage = Resources.loadImage("/3", 0);
		
		flags |= FLAG_SPLASH;
	}
	
	
	private final static void stopSplash() {
		flags &= ~FLAG_SPLASH;
		splashImage = null;
		Resources.cleanup();
	}
	
	
	private final static void drawSplash(Graphics g) {
		if ((flags & FLAG_SPLASH) == 0) return;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(splashImage, (240 - splashImage.getWidth()) / 2, (320 - splashImage.getHeight()) / 2, 0);
	}
	
	
	private final static void tickSplash() {
		if ((flags & FLAG_SPLASH) == 0) return;
		
		// The splash lasts 3 s of wall-clock time, independent of frame rate.
		if (System.currentTimeMillis() >= splashStartTime + 3000L) {
			setState(9);
		}
	}
	
	
	/**
	 * Requests a loading screen.
	 * @param target State to set when done.
	 * @param kind Kind of load (1 = menu resources, 4 = game resources).
	 */
	private final static void startLoading(int target, int kind) {
		loadingTarget = target;
		prepareLoading();
		loadingNext = kind;
		loadingCounter = 0;
		
		flags |= FLAG_LOADING;
		dirtyFlags |= 8;
	}
	
	
	/**
	 * Stops what is started in {@link #startLoading(int, int)}.
	 */
	private final static void stopLoading() {
		flags &= ~FLAG_LOADING;
		loadingNext = loadingDefault;
		for (int i = 0; i < loadingSprites.length; i++) {
			loadingSprites[i].sprite.release();
			loadingSprites[i] = null;
		}
		backgroundImage = null;
		Resources.cleanup();
	}
	
	
	private final static void prepareLoading() {
		if (loadingSprites[0] == null) {
			short[] model = { 7, 0, 0 };
			loadingSprites[0] = new Animation(model);
		}
		
		loadingSprites[0].setAnimation(0);
		loadingSprites[0].setFrame(0, -1);
		loadingSprites[0].setPosition(120 - loadingSprites[0].sprite.getWidth(0) / 2, (320 - loadingSprites[0].sprite.getHeight(0)) / 2);
		
		if (backgroundImage == null) backgroundImage = Resources.loadImage("/3", 7);
	}
	
	
	private final static void drawLoading(Graphics g) {
		if ((flags & FLAG_LOADING) == 0) return;
		if (backgroundImage != null) g.drawImage(backgroundImage, 0, 0, 0);
		
		for (int i = 0; i < loadingSprites.length; i++) {
			if (loadingSprites[i] != null) {
				loadingSprites[i].draw(g, 0, 0);
			}
		}
		
		if ((dirtyFlags & 8) != 0) {
			String loadText = "Loading";
			Resources.setFont(0);
			if (selectedLanguage != -1) {
				Resources.setFont(0);
				loadText = loadingTexts[selectedLanguage];
			}
			Resources.drawString(loadText, g, 240, 120, 53, Graphics.TOP | Graphics.HCENTER);
			dirtyFlags &= ~8;
		}
	}
	
	
	private final static void tickLoading() {
		if ((flags & FLAG_LOADING) == 0) return;
		int ticks = 10;
		
		switch (loadingNext) {
			case 1: {
				// The menu load takes four ticks: 0→20 font, 20→30 texts, 30→50 pack and six
				// sounds, then 50→70 and, in the same tick, 70→100.
				if (0 <= loadingCounter && loadingCounter < 20) {
					if (!Resources.isFontLoaded(0)) Resources.loadFont(0);
					loadingCounter += 20;
				}
				
				else if (20 <= loadingCounter && loadingCounter < 30) {
					if (selectedLanguage != -1) {
						Resources.loadTexts(selectedLanguage);
					} else {
						Resources.loadTexts(0);
					}
					loadingCounter += 10;
				}
				
				else if (30 <= loadingCounter && loadingCounter < 40) {
					try {
						BaseCanvas.setBusy(true);
						loadPack("/0");
						Util.init(6);
						Util.load("/5", 0);
						Util.load("/5", 1);
						Util.load("/5", 2);
						Util.load("/5", 3);
						Util.load("/5", 4);
						Util.load("/5", 5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingCounter += 20;
				}
				
				else if (40 <= loadingCounter && loadingCounter < 60) {
					loadingCounter += 20;
				}
				
				if (60 <= loadingCounter && loadingCounter < 100) {
					loadingCounter = 100;
				}
				break;
			}
			case 4: {
				// The game load advances 10 per tick over ten ticks. Parts 0 to 6 and 8 load here;
				// parts 7 and 9 are loaded after the switch when the target is 15.
				if (loadingCounter == 0) {
					World.loadPart(0);
				} else if (ticks <= loadingCounter && loadingCounter < 20) {
					World.loadPart(1);
				} else if (20 <= loadingCounter && loadingCounter < 30) {
					World.loadPart(2);
				} else if (30 <= loadingCounter && loadingCounter < 40) {
					World.loadPart(3);
				} else if (40 <= loadingCounter && loadingCounter < 50) {
					World.loadPart(4);
				} else if (50 <= loadingCounter && loadingCounter < 60) {
					World.loadPart(5);
				} else if (60 <= loadingCounter && loadingCounter < 70) {
					World.loadPart(6);
				} else if (70 <= loadingCounter && loadingCounter < 80) {
				} else if (80 <= loadingCounter && loadingCounter < 90) {
					World.loadPart(8);
				} else if (90 <= loadingCounter && loadingCounter < 100) {
				}
				loadingCounter += ticks;
				break;
			}
		}
		
		if (loadingCounter >= 100 && loadingSprites[0] != null) {
			// setState comes first, then stopLoading. That releases the sprite and nulls slot 0,
			// so the next startLoading builds a new Animation.
			setState(loadingTarget);
			stopLoading();
			if (loadingTarget == 15) {
				World.loadPart(7);
				World.loadPart(9);
			}
			return;
		}
		
		for (int i = 0; i < loadingSprites.length; i++) {
			if (loadingSprites[i] != null) {
				loadingSprites[i].update();
			}
		}
		// The loading text is marked for redraw each tick because drawLoading only draws it while
		// bit 8 is set.
		dirtyFlags |= 8;
	}
	
	
	private final static void startPressKey() {
		pressKeyImage = Resources.loadImage("/3", 1);
		
		Resources.initPrompt(10, 0, 0);
		flags |= FLAG_PRESS_KEY;
		dirtyFlags |= 0x10;
	}
	
	
	private final static void stopPressKey() {
		flags &= ~FLAG_PRESS_KEY;
		pressKeyImage = null;
		Resources.cleanup();
	}
	
	
	private final static void drawPressKey(Graphics g) {
		if ((flags & FLAG_PRESS_KEY) == 0) return;
		
		Resources.drawBackground(g, 0, 0, 240, 320);
		
		if ((dirtyFlags & 0x10) != 0) g.drawImage(pressKeyImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		dirtyFlags &= ~0x10;
		
		String text = Resources.textTable[12];
		if (altMode) text = Resources.textTable[13];
		
		boolean previousState = Resources.blinkOn;
		Resources.drawPrompt(g, text, 240, 120, 320 - Resources.getFontSize(0) / 8, Graphics.BOTTOM | Graphics.HCENTER);
		
		// A blink change marks the image for redraw so the next frame repaints over the prompt
		// area.
		if (previousState != Resources.blinkOn) dirtyFlags |= 0x10;
	}
	
	
	private final static void tickPressKey() {
		if ((flags & FLAG_PRESS_KEY) == 0) return;
		
		if (isAnyKeyPressed() || isTouched()) {
			setState(4);
			resetKeys();
			resetPointer();
		}
	}
	
	
	/**
	 * Called when an option of the main menu is selected.
	 */
	public final static void onMainMenu() {
		switch (Menu.selected) {
			case 0: setState(21); Util.stopAll(); break;
			case 1: setState(22); break;
			case 2: setState(6); break;
			case 3: setState(14); break;
		}
	}
	
	
	/**
	 * Plays a sound if sound is enabled.
	 */
	public final static void playSound(int index, int volume) {
		if (!soundEnabled) return;
		Util.play(0, index, volume, 100, 1);
	}
	
	
	/**
	 * Called when an option of the sound question is selected.
	 */
	public final static void onSoundMenu() {
		switch (Menu.selected) {
			case 0:
				soundEnabled = false;
				setState(3);
				break;
			case 1: soundEnabled = true; setState(3); playSound(1, 0); break;
		}
	}
	
	
	/**
	 * Called when an option of the options menu is selected.
	 */
	public final static void onOptionsMenu() {
		switch (Menu.selected) {
			case 0: {
				soundEnabled = !soundEnabled;
				if (soundEnabled) playSound(1, 0); else {
					Util.stopAll();
				} Menu.dirty = true; break;
			}
			case 1: setState(1); break; 
			case 2: setState(7); break;
			case 3: setState(11); break;
		}
	}
	
	
	/**
	 * Called when a language is selected.
	 */
	public final static void onLanguageMenu() {
		// The menu lists text ids 3, 4, 5, which map to languages 0, 2, 1. That is the index order
		// of loadingTexts and loadTexts, not the menu order.
		switch (Menu.getItems()[Menu.selected]) {
			case 3: selectedLanguage = 0; break;
			case 4: selectedLanguage = 2; break;
			case 5: selectedLanguage = 1; break;
		}
		
		// The language is saved before the texts are reloaded. Coming from options returns there;
		// otherwise the flow continues to the sound question.
		loadOrSaveRecords(true);
		Resources.loadTexts(selectedLanguage);
		if (prevState == 6) {
			setState(6);
		} else {
			setState(2);
		}
	}
	
	
	/**
	 * Called when an option of the pause menu is selected.
	 */
	public final static void onPauseMenu() {
		switch (Menu.selected) {
			// Entering with stateStep 512 takes the "resumed" branch of state 10. That branch sets
			// FLAG_GAME again without starting a new game.
			case 0: flags &= ~FLAG_GAME; setState(10); stateStep = 512; break;
			// backgroundImage is assigned after setState because leaving state 8 clears it in
			// leaveState.
			case 1: setState(18); backgroundImage = World.snapshot; break;
			case 2: setState(7); backgroundImage = World.snapshot; break;
			case 3: setState(20); backgroundImage = World.snapshot; break;
		}
	}
	
	
	public final static void startGame(int selection, int info) {
		World.setup(selection, info);
		loadOrSaveRecords(false);
		startLoading(15, 4);
		setState(9);
	}
	
	
	/**
	 * Called when an option of the exit confirmation is selected.
	 */
	public final static void onExitConfirm() {
		switch (Menu.selected) {
			case 0: holdState(); break;
			
			case 1: setState(5); break;
		}
	}
	
	
	/**
	 * Called when an option of the "back to main menu" confirmation is selected.
	 */
	public final static void onMainMenuConfirm() {
		switch (Menu.selected) {
			case 0: holdState(); break;
			case 1: setState(4); break;
		}
	}
	
	
	/**
	 * Called when an option of the "end game" confirmation is selected.
	 */
	public final static void onEndGameConfirm() {
		switch (Menu.selected) {
			case 0: holdState(); break;
			case 1: setState(16); break;
		}
	}
	
	
	public final static void noop() {
		
	}
	
	
	private final static void showDialog() {
		if (dialogSprites == null) {
			dialogSprites = new Sprite();
			openArchive("/1");
			World.loadSprites(2);
			dialogSprites = World.sheets[2];
			closeArchive();
		}
		
		// Button size comes from frame 6 of sprite set 2. setupText also reads its arrow frames
		// from sprite set 2, so this must run before setupText.
		dialogW = dialogSprites.getWidth(6);
		dialogH = dialogSprites.getHeight(6);
		dialogX = 240 - dialogW;
		dialogY = 320 - dialogH;
		needsRedraw = true;
		dialogShown = true;
	}
	
	
	private final static void stopDialog() {
		dialogShown = false;
		dialogSprites = null;
		World.freeSprites(2);
		Resources.cleanup();
	}
	
	
	/**
	 * Gets the sprite frame for the option of a corner button.
	 */
	private final static int dialogOption(boolean left, boolean touched) {
		if (left) {
			switch (leftOption) {
				case 0: {
					if (touched) return 3; else return 2;
				}
				case 1: {
					if (touched) return 7; else return 7;
				}
				case 2: {
					if (touched) return 1; else return 0;
				}
				case 3: {
					if (touched) return 7; else return 6;
				}
				case 4: {
					if (touched) return 5; else return 4;
				}
				
			}
			
		} else {
			switch (rightOption) {
				case 0: {
					if (touched) return 3; else return 2;
				}
				case 1: {
					if (touched) return 7; else return 6;
				}
				case 2: {
					if (touched) return 1; else return 0;
				}
				case 3: {
					if (touched) return 9; else return 8;
				}
				case 4: {
					if (touched) return 5; else return 4;
				}
				
			}
		}
		return 0;
	}
	
	
	private final static void drawDialog(Graphics g, int leftOptionTo, int rightOptionTo) {
		// Decides which corner each option goes to. (1,-1) is drawn as (-1,1), which puts option 1
		// on the right. (-1,0) becomes (0,-1). Pairs such as (0,1), (0,-1), (2,-1), (-1,3) and
		// (0,4) keep their order.
		if ((leftOptionTo != 1 && leftOptionTo != -1 && leftOptionTo != 2 || rightOptionTo != 0 && rightOptionTo != -1 && rightOptionTo != 2)
				&& (leftOptionTo != 0 && leftOptionTo != -1 && leftOptionTo != 2 || rightOptionTo != 1 && rightOptionTo != -1 && rightOptionTo != 2)) {
			leftOption = leftOptionTo;
			rightOption = rightOptionTo;
		} else if (leftOptionTo != 1 && rightOptionTo != 2 && rightOptionTo != 0) {
			leftOption = leftOptionTo;
			rightOption = rightOptionTo;
		} else {
			//Swap the order in which soft keys are drawn
			leftOption = rightOptionTo;
			rightOption = leftOptionTo;
		}
		
		if (needsRedraw && dialogShown) {
			needsRedraw = false;
			Resources.setFont(0);
			if (leftOption != -1) {
				Resources.drawBackground(g, 0, dialogY, dialogW, dialogH);
				int imageIndex = dialogOption(true, leftHover);
				int frameWidth = dialogSprites.getWidth(imageIndex);
				dialogSprites.draw(g, imageIndex, 0 + (dialogW - frameWidth) / 2, dialogY, 0);
			}
			if (rightOption != -1) {
				Resources.drawBackground(g, dialogX, dialogY, dialogW, dialogH);
				int imageIndex = dialogOption(false, rightHover);
				int frameWidth = dialogSprites.getWidth(imageIndex);
				dialogSprites.draw(g, imageIndex, dialogX + (dialogW - frameWidth) / 2, dialogY, 0);
			}
		}
	}
	
	
	private final static void handleDialogInput() {
		if (!dialogShown) return;
		
		updateDialogHover();
		// Action 19 is the right soft key and action 18 the left one, as bound in initScreens.
		if (isPressed(19)) {
			switch (state) {
				case 1: if (prevState == 6) holdState(); break;
				case 6: holdState(); break;
				case 7: case 18: case 20: case 22: holdState(); break;
				case 11: holdState(); break;
				case 13: setState(4); break;
				case 14: setState(4); break;
				case 17: {
					startGame(World.level, 0);
					break;
				}
				case 19: try {
					// On an empty name, substring throws and the name is left empty.
					playerNameText = playerNameText.substring(0, playerNameText.length() - 1);
				} catch (Exception e) {} break;
				case 21: setState(4); break;
			}
			
			resetKeys();
			
		} else if (isPressed(18)) {
			switch (state) {
				case 1: case 2: case 4: case 6: case 8: case 14: case 18: case 20:
					Menu.confirmed = true;
					break;
				
				case 10: {
					if (!World.isDemo()) {
						if (!World.isWaiting()) {
							setState(8);
							break;
						}
						World.start();
					}
					break;
				}
				
				case 13: {
					if (World.isGameOver()) {
						setState(4);
						break;
					}
					if (World.isDemo() && World.level >= 0) {
						World.setup(0, 0);
						loadOrSaveRecords(true);
						startLoading(10, 4);
						setState(9);
					}
					break;
				}
				
				case 17: {
					endAction();
					break;
				}
				
				case 19: {
					if (playerNameText.trim().length() > 0) {
						// The new name replaces the lowest score of the mode, not the highest.
						saveRecord(World.level, bestSlot(World.level, false), playerNameText, World.distance);
					
						loadOrSaveRecords(true);
						setState(4);
					}
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {}
					break;
				}
				
				case 21: {
					startGame(selectedMode, 0);
					break;
				}
			}
			resetKeys();
		}
	}
	
	/**
	 * While the left button is pressed, the right one is not checked. Releasing on a button sends
	 * the matching soft key code, so a touch acts like the key.
	 */
	private final static void updateDialogHover() {
		if (leftOption != -1) {
			if (pressedIn(0, dialogY, dialogW, dialogH)) {
				leftHover = true;
				rightHover = false;
				needsRedraw = true;
				return;
			}
			leftHover = false;
			rightHover = false;
			needsRedraw = true;
			
			if (releasedIn(0, dialogY, dialogW, dialogH)) {
				leftHover = false;
				rightHover = false;
				needsRedraw = true;
				instance.keyReleased(-6);
				resetPointer();
				return;
			}
		}
		
		if (rightOption != -1) {
			if (pressedIn(dialogX, dialogY, dialogW, dialogH)) {
				leftHover = false;
				rightHover = true;
				needsRedraw = true;
			} else {
				leftHover = false;
				rightHover = false;
				needsRedraw = true;
			}
			
			if (releasedIn(dialogX, dialogY, dialogW, dialogH)) {
				leftHover = false;
				rightHover = false;
				needsRedraw = true;
				instance.keyReleased(-7);
				resetPointer();
				return;
			}
		}
	}
	
	private static Sprite helpSprites() {
		return World.sheets[4];
	}
	
	
	
	/**
	 * Starts the help pages.
	 */
	private static void startHelp() {
		flags |= FLAG_HELP;
		helpTitle = Resources.getText(1);
		
		if (altMode) {
			helpPageTexts = helpTextIdsAlt;
		} else {
			helpPageTexts = helpTextIds;
		}
		
		linesPerPage = 0;
		helpPage = 0;
		
		showDialog();
		
		World.loadSprites(4);
		
		Resources.loadFont(0);
		
		int cornerMargin = 5;
		helpTitleY = cornerMargin;
		int yMinValue = cornerMargin + (Resources.getFontHeight() + 1);
		// The box is centered above the buttons, then clamped under the title. If it still runs
		// into the buttons, it shrinks. For example, with 20 px buttons, (320 - 160 - 20) / 2 - 40
		// = 30. The shrunk height stays in the static field for later entries.
		helpBoxY = (320 - helpBoxHeight - dialogH) / 2 - (2 * dialogH);
		if (helpBoxY < yMinValue) helpBoxY = yMinValue;
		if (helpBoxY + helpBoxHeight + (2 * dialogH) > dialogY) {
			helpBoxHeight = dialogY - helpBoxY - (2 * dialogH);
			helpBoxY = (320 - helpBoxHeight) / 2 - (2 * dialogH);
		}
		
		setupText(Resources.getText(helpPageTexts[helpPage]), 192, helpBoxHeight, true, helpPageFrames[0], World.sheets[4], Graphics.HCENTER);
		helpBoxX = (240 - Resources.fitSize(true, 192)) / 2;
	}
	
	
	/**
	 * Stops what is started in {@link #startHelp()}.
	 */
	private static final void stopHelp() {
		flags &= ~FLAG_HELP;
		World.freeSprites(4);
		clearText();
	}
	
	
	private static final void drawHelp(Graphics g) {
		if ((flags & FLAG_HELP) == 0) return;
		
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 0);
		}
		
		//Draw title
		Resources.setFont(0);
		Resources.drawString(helpTitle, g, 240, 120, helpTitleY, Graphics.TOP | Graphics.HCENTER);
		drawText(g, helpBoxX, helpBoxY);
		drawDialog(g, 1, -1);
	}
	
	
	/**
	 * Called regularly to update the help pages state.
	 */
	private static final void tickHelp() {
		if ((flags & FLAG_HELP) == 0) return;
		
		handleDialogInput();
		
		// handleDialogInput may have left this state. stopHelp has then cleared the text, so it
		// must not be scrolled.
		if (state != 7) return;	//State may have changed
		
		int dir = readScroll();
		if (dir > 0) {
			if (helpPage + 1 < helpPageTexts.length) {
				helpPage++;
				setupText(Resources.getText(helpPageTexts[helpPage]), 192, helpBoxHeight, true, helpPageFrames[helpPage], helpSprites(), Graphics.HCENTER);
			}
			
		} else if (dir < 0) {
			if (helpPage > 0) {
				helpPage--;
				setupText(Resources.getText(helpPageTexts[helpPage]), 192, helpBoxHeight, false, helpPageFrames[helpPage], helpSprites(), Graphics.HCENTER);
			}
		}
	}

	
	/**
	 * Sets up a paginated text box.
	 * @param text Text to set up.
	 * @param maxLineWidth Width of the text box.
	 * @param _height Height of the text box.
	 * @param start If true, text will begin at the first page (else, at the last one).
	 * @param rowActions Sprite frames to put above the text.
	 * @param rowSprites Sprites to use when rendering <code>rowActions</code>.
	 * @param align Text alignment.
	 */
	private static final void setupText(String text, int maxLineWidth, int _height, boolean start, int[] rowActions, Sprite rowSprites, int align) {
		World.loadSprites(9);
		
		// margin is the frame corner width plus 1. The text wraps to the box width minus a margin
		// on each side.
		int margin = World.sheets[9].getWidth(0) + 1;
		textBlock = Resources.wrapText(text, maxLineWidth - 2 * margin);
		textAreaH = Resources.fitSize(false, _height);
		
		textRowActions = rowActions;
		textRowSprites = rowSprites;
		
		if (textRowActions != null) {
			if (textBlockSize == null) {
				textBlockSize = new int[2];
				tmpMetrics = new int[4];
			}
			
			measureText(textBlockSize);
			
			if (textBlockSize[0] > 0) {
				textPadX = (192 - textBlockSize[0]) / 2;
				textPadY = margin;
				// The sprite row above the text takes at most 64 px from the text area.
				textAreaH -= Math.min(64, textBlockSize[1]);
			}
		}
		
		int fontHeight = Resources.getLineHeight(0);
		// Rows per page must be at least 1, or the page count below divides by zero.
		int rowCount = (textAreaH - (3 * margin)) / fontHeight;
		
		textWidth = maxLineWidth;
		textHeight = _height;
		textMargin = margin;
		linesPerPage = rowCount;
		int lines = Resources.getLineCount();
		// Page count rounds up. For example, 9 lines at 4 rows per page give 3 pages.
		pageCount = (lines / rowCount) + ((lines % rowCount > 0) ? 1 : 0);
		//Set position page
		if (start) currentPage = 0; else currentPage = pageCount - 1;
		
		Sprite spriteSet = World.sheets[2];
		int arrowW = spriteSet.getWidth(8), arrowH = spriteSet.getHeight(8);
		int arrowSeparation = arrowW / 3;
		
		arrowOffset = 0;
		arrowDirRight = true;
		// For a 12 px arrow frame: separation 4, center 118, left arrow at 102, right at 126,
		// bounce range min(3, 101) = 3.
		arrowsCenterX = (240 - arrowSeparation) / 2;
		leftArrowX = arrowsCenterX - arrowW - arrowSeparation;
		rightArrowX = arrowsCenterX + (2 * arrowSeparation);
		arrowBounce = Math.min(arrowW / 4, leftArrowX - 1);
		
		pageTouchX = 0;
		boxHeight = 320;
		if (dialogShown) boxHeight = dialogY;
		
		textAlign = align;
		textDrawX = textMargin;
		textDrawY = textMargin;
		if ((align & Graphics.HCENTER) != 0) textDrawX = textWidth / 2;
		else if ((align & Graphics.RIGHT) != 0) textDrawX = textWidth - textMargin;
		if ((align & Graphics.VCENTER) != 0) textDrawY += textHeight / 2;
		else if ((align & Graphics.BOTTOM) != 0) textDrawY = textHeight - textMargin;
		
		if (textRowActions != null && textRowActions.length > 0) {
			// Text starts below the sprite row plus one margin.
			textDrawY += textBlockSize[1] + textMargin;
		}
	}
	
	
	/**
	 * Free buffers used by the text, to save memory.
	 */
	private static final void clearText() {
		textBlock = null;
		textBlockSize = null;
		tmpMetrics = null;
		textRowSprites = null;
		
		World.freeSprites(9);
	}
	
	
	private static final void drawText(Graphics g, int px, int py) {
		if (textBlock == null || currentPage >= pageCount) return;
		
		drawTextPanel(g, textBlock, px, py);
		
		if (textRowActions != null && textRowActions.length > 0) drawTextRows(g, px + textPadX, py + textPadY);
		
		int startLine = currentPage * linesPerPage;
		int lineCount = linesPerPage;
		Resources.drawLines(textBlock, g, textWidth - 2 * textMargin, px + textDrawX, py + textDrawY, startLine, lineCount, textAlign);
	}
	
	
	/**
	 * Draws a text panel frame and its navigation arrows.
	 * @param g Graphics to use.
	 * @param _text Text shown.
	 * @param startX X position to draw the box from.
	 * @param startY Y position to draw the box from.
	 */
	public final static void drawTextPanel(Graphics g, String _text, int startX, int startY) {
		Sprite spriteSet = World.sheets[9];
		Util.drawFrame(g, spriteSet, startX, startY, startX + textWidth, startY + textHeight, 8, 0, 1, 3, 2, 4, 5, 6, 7);
		
		//Draw navigation arrows
		int spriteY = startY + textHeight + 3 * textMargin;
		spriteSet = World.sheets[2];
		spriteSet.draw(g, 6, leftArrowX + arrowOffset, spriteY, 0);
		spriteSet.draw(g, 8, rightArrowX - arrowOffset, spriteY, 0);
		
		//Move "bouncing" arrows
		if (arrowDirRight) {
			// The offset goes one step past ±arrowBounce before reversing, so the arrows move
			// between -arrowBounce-1 and arrowBounce+1.
			arrowOffset--;
			if (arrowOffset < -arrowBounce) arrowDirRight = false;
		} else {
			arrowOffset++;
			if (arrowOffset > arrowBounce) arrowDirRight = true;
		}
	}
	
	
	/**
	 * Changes the text page from touches on the screen halves or the up/down keys.
	 * @return -1 or 1 when trying to go past the first or last page, else 0.
	 */
	private static final int readScroll() {
		int dir = 0;
		boolean up = false, down = false;
		// A release on the left half of the text area pages back and one on the right half pages
		// forward. The area stops above the buttons when they are shown.
		int halfWidth = 120 - pageTouchX;
		//Check screen halves
		if (releasedIn(pageTouchX, 0, halfWidth, boxHeight)) {
			up = true;
			resetPointer();
		} else if (releasedIn(120, 0, halfWidth, boxHeight)) {
			down = true;
			resetPointer();
		}
		
		//Check keys
		if (isUp()) {
			up = true;
		} else if (isDown()) {
			down = true;
		}
		
		// Only at the first or last page is -1 or 1 returned. Callers then switch to the previous
		// or next topic or mode.
		if (up) {
			if (currentPage > 0) {
				currentPage--;
			} else {
				dir = -1;
			}
		}
		if (down) {
			if (currentPage + 1 < pageCount) {
				currentPage++;
			} else {
				dir = 1;
			}
		}
		return dir;
	}
	
	
	/**
	 * Gets the size of the sprite frames drawn above the text.
	 */
	private static void measureText(int[] out) {
		if (textRowActions != null) {
			// Widths are summed with 4 px gaps. Starting at -4 drops the gap before the first
			// frame, so two 20 px frames give 44.
			int currentTileX = -4;
			int maxH = 0;
			for (int i = 0; i < textRowActions.length; i++) {
				textRowSprites.getBounds(tmpMetrics, textRowActions[i], 0, 0, 0, 0);
				currentTileX += tmpMetrics[2] + 4;
				if (tmpMetrics[3] > maxH) maxH = tmpMetrics[3];
			}
			
			out[0] = currentTileX;
			out[1] = maxH;
		}
	}
	
	
	/**
	 * Draws the sprite frames above the text box.
	 */
	private static void drawTextRows(Graphics g, int px, int py) {
		if (textRowActions != null) {
			int currentTileX = px;
			for (int i = 0; i < textRowActions.length; i++) {
				int action = textRowActions[i];
				textRowSprites.getBounds(tmpMetrics, action, 0, 0, 0, 0);
				textRowSprites.draw(g, action, 0, currentTileX, py, 0);
				currentTileX += tmpMetrics[2] + 4;
			}
		}
	}
	
	
	private final static void startAbout() {
		flags |= FLAG_ABOUT;
		dirtyFlags |= 2;
		showDialog();
		
		String aboutText = Resources.replace(Resources.getText(20), "{_V_}", AeroJumpingMonkey.midlet.getAppProperty("MIDlet-Version")).toUpperCase();
		
		//Split the address to prevent it from being truncated
		Resources.setFont(0);
		if (Resources.stringWidth("WWW.GAMESTUDIO.EXAMPLE") >= 210) aboutText = Resources.replace(aboutText, "WWW.GAMESTUDIO.EXAMPLE", "WWW.\nGAMESTUDIO\n.EXAMPLE");
		
		Resources.setScrollText(aboutText, 213);
	}
	
	
	private final static void stopAbout() {
		flags &= ~FLAG_ABOUT;
		Resources.clearScrollText();
	}
	
	
	private final static void drawAbout(Graphics g) {
		if ((flags & FLAG_ABOUT) == 0) return;
		
		if ((dirtyFlags & 2) != 0) {
			g.drawImage(backgroundImage, 0, 0, 0);
			dirtyFlags &= ~2;
		}
		
		//Draw header
		Resources.setFont(0);
		Resources.drawString(Resources.getText(19), g, 240, 120, 5, Graphics.TOP | Graphics.HCENTER);
		if (Resources.updateScroll()) Resources.drawScrollText(g, backgroundImage, 0);
		drawDialog(g, 1, -1);
	}
	
	
	private final static void tickAbout() {
		if ((flags & FLAG_ABOUT) == 0) return;
		
		handleDialogInput();
	}
	
	
	
	public static void startWipeOut() {
		needsRedraw = true;
		wipeW = 60;
		wipeH = wipeW;
		
		World.draw(screen, false);
		screen.setClip(0, 0, 240, 320);
		screen.setColor(0x000000);
		// Black bars leave a centered 60x60 window. For example, the top bar is (320 - 60) / 2 =
		// 130 px high.
		screen.fillRect(0, 0, 240, (320 - wipeH) / 2);
		screen.fillRect(0, (320 + wipeH) / 2, 240, (320 - wipeH) / 2);
		screen.fillRect(0, 0, (240 - wipeW) / 2, 320);
		screen.fillRect((240 + wipeW) / 2, 0, (240 - wipeW) / 2, 320);
		wipeTimer = 0;
	}
	
	public static void tickWipeOut() {
		// wipeTimer only advances in drawWipe, so growth waits 41 drawn frames.
		if (wipeTimer <= 40) {
			return;
		}
		// The window grows from 60x60 by 24x32 per tick. It reaches full width after 8 ticks (252
		// px), and the game state follows.
		wipeW += 24;
		wipeH += 32;
		
		if (wipeW >= 240) {
			setState(10);
			World.setPhase(0);
			
			if (World.level != 4) {
				World.playIntro();
			}
		}
	}
	
	public static void drawWipe(Graphics g) {
		if (wipeTimer <= 40) {
			wipeTimer++;
			return;
		}
		
		World.draw(screen, false);
		screen.setClip(0, 0, 240, 320);
		screen.setColor(0x000000);
		//Rectangles at top, bottom, left and right of the visible area
		screen.fillRect(0, 0, 240, (320 - wipeH) / 2);
		screen.fillRect(0, (320 + wipeH) / 2, 240, (320 - wipeH) / 2);
		screen.fillRect(0, 0, (240 - wipeW) / 2, 320);
		screen.fillRect((240 + wipeW) / 2, 0, (240 - wipeW) / 2, 320);
	}
	
	public static void gcNow() {
		System.gc();
	}
	
	
	public static void startWipeIn() {
		needsRedraw = true;
		wipeStep = 0;
		World.draw(screen, true);
	}
	
	public static void tickWipeIn() {
		needsRedraw = true;
		// Stripes 24 px apart grow 2 px per drawn frame. They cover the screen at 24, and the
		// state changes after 13 draws (26).
		if (wipeStep > 24) {
			if (!World.isGameOver()) {
				// A round that is not over reloads the records and resets the world before the
				// next entry wipe.
				loadOrSaveRecords(false);
				World.reset();
				setState(15);
			} else {
				// bestSlot with false gives the lowest score. Beating it leads to name input;
				// otherwise the result screen is shown.
				int bestScore = readRecordScore(World.level, bestSlot(World.level, false));
				if (World.distance > bestScore) {
					setState(19);
				} else {
					setState(17);
				}
			}
		}
	}
	
	public static void drawStripes(Graphics g) {
		int stripeSpacing = 24;
		
		g.setColor(0x000000);
		for (int i = 0; i < 10; i++) {
			g.fillRect(i * stripeSpacing, 0, wipeStep, 320);
		}
		wipeStep += 2;
	}
	
	public static void stopWipeIn() {
	}
	
	public static void startTitle() {
		titleSprites = new Animation[1];
		backgroundImage = Resources.loadImage("/3", 7);
	}
	
	public static void tickTitle() {
		for (int i = 0; i < titleSprites.length; i++) {
			if (titleSprites[i] != null) {
				titleSprites[i].update();
			}
		}
	}
	
	public static void drawTitle(Graphics g) {
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 0);
		}
		
		for (int i = 0; i < titleSprites.length; i++) {
			if (titleSprites[i] != null) {
				titleSprites[i].draw(g, 0, 0);
			}
		}
	}
	
	
	/**
	 * Marks the game state as started.
	 */
	private static final void markGameStarted() {
		flags |= FLAG_GAME;
	}
	
	
	/**
	 * Marks the game state as finished.
	 */
	private static final void markGameFinished() {
		flags &= ~FLAG_GAME;
		Resources.cleanup();
	}
	
	
	/**
	 * Marks the game state as resumed.
	 */
	private static final void markGameResumed() {
		flags |= FLAG_GAME;
	}
	
	
	private final static void drawGame(Graphics g) {
		if ((flags & FLAG_GAME) == 0) return;
		
		World.draw(g, true);
	}
	
	
	private static String resultText;
	private static Image resultImage;
	
	
	private final static void startEnd() {
		if (World.sheets[9] == null) {
			World.loadSprites(9);
			textBoxW = 192;
			textBoxH = 160;
		} if (World.sheets[8] == null) {
			World.loadSprites(8);
		}
		
		resultImage = Resources.loadImage("/3", World.sceneResourceIds[World.pendingStage]);
		resultText = Resources.getText(34);
		resultText += "\n" + Resources.getText(36);
		int mode = World.level;
		// The result text shows the best record of the mode.
		int slot = bestSlot(mode, true);
		resultText += "\n" + readRecordName(mode, slot) + " - " + readRecordScore(mode, slot);
		
		showDialog();
	}
	
	
	private final static void drawEnd(Graphics g) {
		final int x = 16, y = 64;
		Resources.setFont(0);
		g.drawImage(resultImage, 0, 0, 0);
		Resources.drawTextBox(g, resultText, "", x, y, textBoxW, textBoxH, textBoxW / 10);
		World.sheets[8].draw(g, 0, x + textBoxW * 5 / 6, y + textBoxH * 2 / 5, 0);
	}
	
	
	private static void endAction() {
		setState(4);
	}
	
	
	private final static void tickGame() {
		if ((flags & FLAG_GAME) == 0) return;
		
		handleTouch();
		
		World.update();
		if (World.isWaiting() && (isPressed(5) || isPressed(11))) {
			World.start();
		}
	}
	
	
	private final static void releaseAllKeys() {
		AeroJumpingMonkey.canvas.keyReleased(Canvas.LEFT);
		AeroJumpingMonkey.canvas.keyReleased(Canvas.RIGHT);
		AeroJumpingMonkey.canvas.keyReleased(Canvas.UP);
		AeroJumpingMonkey.canvas.keyReleased(Canvas.DOWN);
	}
	
	
	//////////////////////// RECORD DATA ///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Stores a record in the save data.
	 * @param mode Game mode of the record.
	 * @param slot Record slot (0-3).
	 * @param name Player name (up to 20 bytes).
	 * @param score Score.
	 */
	public final static void saveRecord(int mode, int slot, String name, int score) {
		byte[] nameBytes = name.getBytes();
		
		// Records start after the two header bytes and take 24 bytes each (20 for the name, 4 for
		// the score), four slots per mode. For example, mode 1, slot 2 starts at 2 + (2 + 4) * 24
		// = 146, and its score starts at 166. The whole buffer is 2 + 24 * 4 * 5 = 482 bytes.
		int i = 2 + ((slot + (mode * 4)) * (20 + 4));
		
		//Save name (up to 20 bytes, padded with zeros)
		for (int charIndex = i; charIndex < i + 20; charIndex++) {
			if (charIndex - i < nameBytes.length) {
				saveData[charIndex] = nameBytes[charIndex - i];
			} else {
				saveData[charIndex] = 0;
			}
		}
		i += 20;
		
		//Save score (32 bits, big endian)
		for (int c = i; c < i + 4; c++) {
			if (c - i < 4) {
				// Stores the most significant byte first. For example, 2300 (0x000008FC) is stored
				// as 0x00, 0x00, 0x08, 0xFC.
				saveData[c] = (byte) ((score & (0xFF << ((3 - (c - i)) * 8))) >> ((3 - (c - i)) * 8));
			}
		}
	}
	
	
	/**
	 * Gets a record name.
	 * @param mode Game mode of the record.
	 * @param slot Record slot (0-3).
	 * @return
	 */
	public final static String readRecordName(int mode, int slot) {
		byte[] readName = new byte[20];
		
		int bytesIndex = 2 + ((slot + (mode * 4)) * (20 + 4));
		
		for (int charIndex = bytesIndex; charIndex < bytesIndex + 20; charIndex++) {
			if (charIndex - bytesIndex < readName.length) {
				readName[charIndex - bytesIndex] = saveData[charIndex];
			}
		}
		return new String(readName);
	}
	
	
	/**
	 * Gets a record score.
	 * @param mode Game mode of the record.
	 * @param slot Record slot (0-3).
	 * @return
	 */
	public final static int readRecordScore(int mode, int slot) {
		int bytesIndex = 2 + ((slot + (mode * 4)) * (20 + 4)) + 20;
		int score = 0;
		for (int charIndex = bytesIndex; charIndex < bytesIndex + 4; charIndex++) {
			if (charIndex - bytesIndex < 4) {
				int b = saveData[charIndex];
				// A byte read as negative is turned back into its unsigned value. For example,
				// 0xFC is read as -4 and becomes 252. Without this, sign extension would fill the
				// upper bits of the score.
				if (b < 0) b = 0x80 | (b & 0xFF);
				score |= (b << ((3 - (charIndex - bytesIndex)) * 8));
			}
		}
		return score;
	}
	
	
	/**
	 * Gets the slot with the highest or the lowest score of a mode.
	 * @param mode Game mode.
	 * @param highest If true, the highest score is searched (else, the lowest).
	 * @return
	 */
	public static int bestSlot(int mode, boolean highest) {
		int bestScore = Integer.MAX_VALUE;
		if (highest) bestScore = Integer.MIN_VALUE;
		int bestSlot = 0;
		for (int i = 0; i < 4; i++) {
			int score = readRecordScore(mode, i);
			// The comparisons are strict, so on a tie the lowest slot index wins. With highest
			// false, this returns the slot to overwrite when a new record is entered.
			if (!highest && score < bestScore || highest && score > bestScore) {
				bestSlot = i;
				bestScore = score;
			}
		}
		
		return bestSlot;
	}
	
	
	/**
	 * Saves / loads records from the record store.
	 * @param save If true, the data is saved (and the store created if required).
	 */
	public static void loadOrSaveRecords(boolean save) {
		if (save) {
			writeByte(saveData, 0, (byte) (soundEnabled ? 1 : 0));
			writeByte(saveData, 1, (byte) selectedLanguage);
		}
		
		// Any exception from the record store is swallowed, and saveData keeps its previous
		// contents. On load, the language byte is still read from the buffer afterwards.
		try {
			RecordStore rs = RecordStore.openRecordStore("/jumping_monkey.sav", true);
			// An empty store counts as "first run". A load leaves the buffer alone and marks the
			// language as unset (-1), which sends the loading screen to the language menu. A save
			// first fills every mode with the default table and then adds the single record.
			if (rs.getNumRecords() <= 0) {
				if (!save) {
					rs.closeRecordStore();
					selectedLanguage = -1;
					return;
				}
				
				for (int c = 0; c < 5; c++) {
					for (int i = 0; i < 4; i++) {
						// This overwrites all 20 records with defaults. Bytes 0 and 1 (sound,
						// language) were written above and are not touched by saveRecord.
						saveRecord(c, i, "CHIP", scoreTable[c][i]);
					}
				}
				rs.addRecord(saveData, 0, saveData.length);
				
			} else if (save) {
				// Only record 1 is ever read or written, so the record added on first save has to
				// be that one.
				rs.setRecord(1, saveData, 0, saveData.length);
			} else {
				rs.getRecord(1, saveData, 0);
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
		}
		
		if (!save) {
			selectedLanguage = readByte(saveData, 1);
			for (int c = 0; c < 4; c++) {
				// All four slots are read from the current World.level, so World.level must already
				// be set before loading if it is to show that mode's table.
				World.setHighScore(c, readRecordScore(World.level, c), readRecordName(World.level, c).trim());
			}
		}
	}
	

	//////////////////////////////// INPUT HANDLING STUFF /////////////////////////////////////////////////////
	
	/**
	 * Converts touches on the screen thirds into left / fire / right key events.
	 */
	public static void handleTouch() {
		if (BaseCanvas.pointerY < 0 || BaseCanvas.pointerX < 0) return;
		
		int action = -99;
		// The 240 px width is split into thirds at 80 and 160 for left, fire and right. Other held
		// directions are released first so only one stays pressed.
		if (BaseCanvas.pointerX < 80) {
			action = Canvas.LEFT;
		} else if (BaseCanvas.pointerX < 160) {
			action = Canvas.FIRE;
		} else {
			action = Canvas.RIGHT;
		}
		
		if (action != -99) {
			releaseAllKeys();
			AeroJumpingMonkey.canvas.keyPressed(action);
			
		} else {
			BaseCanvas.resetKeys();
		}
		
		//End of key press/release
		if (BaseCanvas.pointerReleased) {
			BaseCanvas.resetPointer();
			if (action == Canvas.FIRE) {
				AeroJumpingMonkey.canvas.keyReleased(action);
			} else {
				BaseCanvas.resetKeys();
			}
		}
	}
	
	
	/**
	 * Reads the number keys into the player name (multi-tap input, up to 5 characters).
	 */
	public final static void readKeypad() {
		int keypadKey = -1;
		if (BaseCanvas.isHeld(7)) {
			keypadKey = 0;
		} else if (BaseCanvas.isHeld(8)) {
			keypadKey = 1;
		} else if (BaseCanvas.isHeld(9)) {
			keypadKey = 2;
		} else if (BaseCanvas.isHeld(10)) {
			keypadKey = 3;
		} else if (BaseCanvas.isHeld(11)) {
			keypadKey = 4;
		} else if (BaseCanvas.isHeld(12)) {
			keypadKey = 5;
		} else if (BaseCanvas.isHeld(13)) {
			keypadKey = 6;
		} else if (BaseCanvas.isHeld(14)) {
			keypadKey = 7;
		} else if (BaseCanvas.isHeld(15)) {
			keypadKey = 8;
		}
		
		// Multi-tap: pressing the same key again within the cooldown replaces the last letter with
		// the key's next one. For example, two quick presses of key 2 give "b".
		if (inputCooldown > 0 && keypadKey >= 0 && inputLastKey == keypadKey) {
			//Same key pressed again: replace the last letter
			if (playerNameText.length() > 0) {
				try {
					playerNameText = playerNameText.substring(0, playerNameText.length() - 1);
				} catch (Exception e) {}
			}
			
		} else if (keypadKey >= 0 && playerNameText.length() >= 5) {
			//Max length reached already: replace the last letter
			try {
				playerNameText = playerNameText.substring(0, playerNameText.length() - 1);
			} catch (Exception e) {}
		}
		
		if (keypadKey >= 0 && inputLastKey != keypadKey) inputIndex = 0;
		
		//Add new letter
		if (keypadKey >= 0) {
			playerNameText += keypadLetters[keypadKey][inputIndex];
			inputIndex++;
			inputIndex %= keypadLetters[keypadKey].length;
			// The cooldown is set to 20 and is decremented to 19 in this same call. When it
			// reaches 0, the next press starts again at the key's first letter.
			inputCooldown = 20;
			inputLastKey = keypadKey;
			
			// Keys are cleared so a held key adds one letter rather than one per tick.
			BaseCanvas.resetKeys();
		}
		
		if (inputCooldown > 0) {
			inputCooldown--;
		} else {
			inputIndex = 0;
		}
	}
	
	
	private final static void startNameInput() {
		nameInputImage = Resources.loadImage("/3", 7);
		showDialog();
		Resources.loadFont(0);
	}
	
	
	private final static void drawNameInput(Graphics g) {
		g.drawImage(nameInputImage, 0, 0, 0);
		Resources.setFont(0);
		Resources.drawString(Resources.getText(35), g, 240, 120, 80, Graphics.HCENTER);
		Resources.drawString(Resources.getText(33), g, 240, 120, 160, Graphics.HCENTER);
		
		String text = playerNameText;
		int blinkPeriod = 5;
		if (BaseCanvas.frameCount % blinkPeriod > blinkPeriod / 2) {
			text += "/";
		}
		int lineHeight = Resources.getFontHeight();
		Resources.drawString(text, g, 240, 120 - lineHeight * 5 / 2, 160 + lineHeight * 2, Graphics.VCENTER);
		
		if (playerNameText.length() > 0) {
			drawDialog(g, 0, 1);
		} else {
			drawDialog(g, 0, -1);
		}
	}
	
	
	private final static void tickNameInput() {
		readKeypad();
	}
	
	
	private static void startModeSelect() {
		World.loadSprites(17);
		arrowSprite = World.sheets[17];
		modeImages = new Image[5];
		modeScores = new int[5];
		for (int i = 0; i < 5; i++) {
			modeImages[i] = Resources.loadImage("/3", 8 + i);
			// The label shows the highest stored score of each mode.
			int slot = bestSlot(i, true);
			modeScores[i] = readRecordScore(i, slot);
		}
		modeBackground = Resources.loadImage("/3", 7);
		selectedMode = 0;
		targetMode = 0;
		modeWidth = modeImages[0].getWidth();
		modeHeight = modeImages[0].getHeight();
		modeRestX = (240 - modeWidth) / 2;
		modeY = (320 - modeHeight) / 2;
		modeDrawX = modeRestX;
		
		navW = arrowSprite.getWidth(3);
		navH = arrowSprite.getHeight(3);
		navLeftX = (modeRestX - navW) / 2;
		navRightX = 240 - navLeftX - navW;
		navY = (320 - navH) / 2;
		
		modeLabel = Resources.getText(36) + ": " + modeScores[selectedMode];
	}
	
	
	private static void tickModeSelect() {
		if (selectedMode == targetMode) {
			if (pressedIn(0, 0, navLeftX + navW, dialogY) || isLeft()) {
				targetMode = selectedMode - 1;
				if (targetMode < 0) targetMode = 4;
				// Going to the previous mode slides right (slideDirection 1), going to the next
				// slides left. Indexes wrap over 0..4.
				slideDirection = 1;
			} else if (pressedIn(navRightX, 0, navLeftX + navW, dialogY) || isRight()) {
				targetMode = selectedMode + 1;
				targetMode = targetMode % 5;
				slideDirection = -1;
			}
			
		} else {
			modeDrawX += slideDirection * slideSpeed;
			// The slide ends when the current image is fully off screen. For example, with
			// modeWidth 120, modeRestX is 60 and the image moves from 60 to 300 in 10 ticks. The
			// incoming image drawn 240 px behind then rests at 60.
			if (slideDirection > 0 && modeDrawX >= 240 + modeRestX || slideDirection < 0 && modeDrawX <= -modeRestX - modeWidth) {
				modeDrawX = modeRestX;
				slideDirection = 0;
				selectedMode = targetMode;
				modeLabel = Resources.getText(36) + ": " + modeScores[selectedMode];
			}
		}
	}
	
	
	private static void drawModeSelect(Graphics g) {
		//Draw background
		g.drawImage(modeBackground, 0, 0, 0);
		//Draw selected mode
		g.drawImage(modeImages[selectedMode], modeDrawX, modeY, 0);
		if (targetMode != selectedMode) {
			//Draw the mode coming in
			int offsetX = -(2 * modeRestX + modeWidth);
			if (slideDirection < 0) offsetX *= -1;
			g.drawImage(modeImages[targetMode], modeDrawX + offsetX, modeY, 0);
		} else {
			//Draw name and best score
			int textPadding = modeHeight / 20;
			Resources.drawString(Resources.getText(modeNameIds[selectedMode]), g, 220, 120, modeY - textPadding, Graphics.BOTTOM | Graphics.HCENTER);
			Resources.drawString(modeLabel, g, 220, 120, modeY + modeHeight + textPadding, Graphics.HCENTER);
		}
		//Draw navigation arrows
		if (!pressedIn(0, 0, navLeftX + navW, dialogY) && !isLeft()) {
			arrowSprite.draw(g, 2, navLeftX, navY, 0);
		} else {
			arrowSprite.draw(g, 3, navLeftX, navY, 0);
		}
		if (!pressedIn(navRightX, 0, navLeftX + navW, dialogY) && !isRight()) {
			arrowSprite.draw(g, 0, navRightX, navY, 0);
		} else {
			arrowSprite.draw(g, 1, navRightX, navY, 0);
		}
		
		//Start game with the selected mode
		if (releasedIn(modeRestX, 0, modeWidth, dialogY) || isFire() || isHeld(11)) {
			startGame(selectedMode, 0);
		}
		
		drawDialog(g, 0, 1);
	}
	
	
	private static void stopModeSelect() {
		arrowSprite = null;
		modeImages = null;
		modeBackground = null;
		modeScores = null;
		modeLabel = null;
	}
	
	
	/**
	 * @return
	 */
	public static boolean isAltMode() {
		return altMode;
	}
	
	
	/** The left arrow or 4 held, in play. */
	public static boolean isLeftPressed() {
		return isHeld(3) || isHeld(10);
	}
	
	
	/** The right arrow or 6 held, in play. */
	public static boolean isRightPressed() {
		return isHeld(4) || isHeld(12);
	}
	
	
	/** Fire or 5 pressed, in play. */
	public static boolean isFirePressed() {
		return isFire() || isHit(11);
	}
	
	
	/**
	 * Starts the high score table.
	 */
	private static void startInfo() {
		flags |= FLAG_RECORDS;
		infoText = Resources.getText(36);
		linesPerPage = 0;
		
		showDialog();
		Resources.loadFont(0);
		
		int cornerMargin = 5;
		int titleH = 1 + Resources.getFontHeight();
		int yMinValue = cornerMargin + titleH;
		// Same layout rule as the help box: centered above the buttons, clamped under the title,
		// shrunk if it would reach them.
		infoY = (320 - infoH) / 2 - (2 * dialogH);
		if (infoY < yMinValue) infoY = yMinValue;
		if (infoY + infoH + (2 * dialogH) > dialogY) {
			infoH = dialogY - infoY - (2 * dialogH);
			infoY = (320 - infoH) / 2 - (2 * dialogH);
		}
		
		infoLines = new String[5];
		for (int c = 0; c < 5; c++) {
			//Get ranking for the mode and add to text
			int[] scores = new int[4];
			String[] names = new String[4];
			for (int i = 0; i < 4; i++) {
				scores[i] = readRecordScore(c, i);
				names[i] = readRecordName(c, i);
			}
			sortScores(scores, names);
			
			infoLines[c] = Resources.getText(modeNameIds[c]) + ":\n";
			for (int i = 0; i < 4; i++) {
				infoLines[c] += "" + (i + 1) + "-" + names[i] + " " + scores[i] + "\n";
			}
		}
		
		setupText(infoLines[0], 216, infoH, true, null, null, Graphics.HCENTER | Graphics.VCENTER);
		infoX = (240 - Resources.fitSize(true, 216)) / 2;
		infoPage = 0;
	}
	
	/**
	 * Stops what is started in {@link #startInfo()}.
	 */
	private static final void stopInfo() {
		flags &= ~FLAG_RECORDS;
		infoText = null;
		infoLines = null;
		
		World.freeSprites(4);
		clearText();
	}
	
	
	private static final void drawInfo(Graphics g) {
		if ((flags & FLAG_RECORDS) == 0) return;
		
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 0);
		}
		
		//Draw title
		Resources.setFont(0);
		Resources.drawString(infoText, g, 240, 120, infoTextY, Graphics.TOP | Graphics.HCENTER);
		drawText(g, infoX, infoY);
		drawDialog(g, 1, -1);
	}
	
	
	/**
	 * Called regularly to update the high score table state.
	 */
	private static final void tickInfo() {
		if ((flags & FLAG_RECORDS) == 0) return;
		
		handleDialogInput();
		
		if (state != 22) return;	//State may have changed
		
		int dir = readScroll();
		if (dir > 0) {
			
			infoPage++;
			// Paging past the last or first mode keeps the index in range and leaves the text as
			// is.
			if (infoPage < infoLines.length) {
				setupText(infoLines[infoPage], 216, infoH, true, null, null, Graphics.HCENTER | Graphics.VCENTER);
				
			} else {
				infoPage = infoLines.length - 1;
			}
			
		} else if (dir < 0) {
			
			infoPage--;
			if (infoPage >= 0) {
				setupText(infoLines[infoPage], 216, infoH, false, null, null, Graphics.HCENTER | Graphics.VCENTER);
				
			} else {
				infoPage = 0;
			}
		}
	}
	
	
	/**
	 * Sorts scores in descending order, keeping the names aligned.
	 */
	public static void sortScores(int[] rankingNumbers, String[] rankingNames) {
		int i, j;
		int length = rankingNumbers.length;
		
		for (i = 0; i < length; i++) {
			for (j = i + 1; j < length; j++) {
				int jScore = rankingNumbers[j];
				int iScore = rankingNumbers[i];
				// Swaps only when strictly greater, giving descending scores with names moved
				// alongside.
				if (jScore > iScore) {
					rankingNumbers[i] = jScore;
					rankingNumbers[j] = iScore;
					String tmpString = rankingNames[i];
					rankingNames[i] = rankingNames[j];
					rankingNames[j] = tmpString;
				}
			}
		}
	}
}
