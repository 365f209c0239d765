/*
 * Runs a vertical jumping game on a 240x320 screen as static state: the player bounces upward off
 * platforms generated in rows above the camera, collects pickups, avoids enemies, and the run ends
 * once the player falls a screen below the highest view. setup and loadPart build a run in
 * numbered loading steps; after that, update advances timers, gameplay and the camera once per
 * frame, and draw renders everything through an offscreen snapshot. World y grows downward, so
 * climbing lowers cameraY and each sprite's posY. Most methods share the bounds scratch arrays,
 * spriteData and the sprite pool, so a box left in boundsBuffer holds only until the next bounds
 * call. An overlay menu opened by setPhase and playIntro, and stepped with start, halts gameplay
 * while it is shown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class World {
    /**
     * Counted once per update and cleared by setup and reset.
     */
    public static long frameCount = 0L;
    public static int currentStage = 0;
    public static int level = 0;
    /**
     * -1 before the first setup and 0 after setup or reset. isPlaying tests for 2, and isGameOver
     * tests for 3, which update sets when the player drops out of view.
     */
    public static int gameState = -1;
    public static int phaseTimer = 0;
    public static int previousStage = 0;
    /**
     * Created once in loadPart step 0 and released by unload, so after setup the next step 0
     * creates it again.
     */
    public static Image snapshot;
    public static Image backdropImage;
    public static Graphics offscreenGraphics;
    /**
     * Indexes sceneResourceIds when loadPart step 7 loads the backdrop. setup makes it equal to
     * level, so it must lie in 0..4, like the other five-entry per-level arrays.
     */
    public static int pendingStage = 0;
    public static boolean menuOpen;
    public static final int[] sceneResourceIds = { 2, 3, 4, 5, 6 };
    /**
     * Archive entry loaded into sheet slot 11 for each level; levels 0 and 4 share an entry.
     */
    private static final int[] levelResourceIds = { 11, 12, 13, 14, 11 };
    private static final int[] musicTracks = { 0, 2, 3, 4, 5 };

    private static final int[] animationFrames = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, -1 };
    public static int[] minTimes = new int[2];

    /**
     * Boxes are stored as left, top, right, bottom: widths are taken as [2]-[0] and heights as
     * [3]-[1] throughout.
     */
    public static int[] boundsBuffer = new int[4];
    public static int[] otherBounds = new int[4];

    private static Animation player;
    private static Animation shieldSprite;
    /**
     * Offsets that centre the shield box over the player box, computed once in setupLevel.
     */
    private static int shieldOffsetX;
    private static int shieldOffsetY;

    /**
     * Platforms, pickups, enemies and effects; every entry comes from spritePool and goes back to
     * it when removed.
     */
    private static Vector trackSprites;
    private static Vector bonusSprites;
    private static Vector enemySprites;
    private static Vector effectSprites;

    /**
     * Filled with 50 Animations in setupLevel. addSprite spawns nothing when obtain yields null,
     * which bounds how many sprites are alive across the four lists.
     */
    private static SpritePool spritePool;

    /**
     * Height climbed in units of stepHeight, recomputed every updateGame from accumulatedDistance.
     */
    public static int distance = 0;
    public static int initialDistance = 0;

    /**
     * Zero means the next update measures an elapsed time of 0; resume sets it to the current time
     * so a pause is not charged to the timers.
     */
    private static long lastTime = 0L;

    /**
     * Milliseconds of shield left. While it is positive, the shield is drawn and enemies die on
     * contact instead of killing the player.
     */
    private static int invincibleTime;

    /**
     * Milliseconds of slow motion left; update only counts it down while slowMotion is true.
     */
    private static long slowMotionTimer;

    private static boolean slowMotion;

    /**
     * facingRight picks the second animation of each pair. rolling marks the boosted roll.
     * onGround turns true on each bounce and gates the fire button.
     */
    private static boolean facingRight;
    private static boolean rolling;
    private static boolean onGround;

    /**
     * Signed horizontal speed in pixels per frame, clamped by scrollPlayer to plus or minus
     * GameConfig.maxRunSpeed.
     */
    private static int slideOffset = 0;

    /**
     * Pixel height of one distance unit. setupLevel replaces the initial 1 with two thirds of the
     * frame 0 height of sheet 3.
     */
    private static int stepHeight = 1;

    /**
     * Four high score entries stored through setHighScore. setupLevel writes a rank prefix into
     * each shown name in place.
     */
    private static final int[] entryScores = new int[4];

    private static final String[] entryNames = new String[4];

    /**
     * Score of the first entry after sortScores; reaching it starts finishBanner.
     */
    private static int targetScore;

    private static Animation[] entryLabelSprites;

    /**
     * World position and text size of each label, worked out once in setupLevel so drawEntryLabels
     * does no font measuring.
     */
    private static int[] labelY;
    private static int[] labelX;
    private static int[] labelWidths;
    private static int[] labelHeights;
    private static Font labelFont;

    private static Animation finishBanner;

    /**
     * Time the finish banner still shows. updateEntries lowers it by a fixed 70 per frame, not by
     * measured time.
     */
    private static long bannerTimer;
    private static long bannerDuration = 3000L;

    public static boolean gameOver = false;

    private static int spawnTicks = 0;

    private static SpawnTable powerUpTable = null;

    /**
     * lastLevelStep is the difficulty step last applied, computed as accumulatedDistance /
     * GameConfig.stepDistance. accumulatedDistance is the total number of pixels the camera has
     * climbed.
     */
    private static int lastLevelStep = 0;
    private static int accumulatedDistance = 0;

    private static SpawnTable obstacleTable = null;
    /**
     * Scratch spec of type, x and y passed to Animation constructors and init. It is reused, so it
     * must be filled right before each use.
     */
    private static final short[] spriteData = new short[10];
    /**
     * Bottom y of the row being generated. spawnRowSprites keeps adding rows and moving it up
     * while the camera top is above it.
     */
    private static int spawnLimitY = Integer.MAX_VALUE;
    private static int lastSpawnX = 0;

    /**
     * Smallest cameraY reached so far, meaning the highest view of the run.
     */
    private static int farthestY = Integer.MAX_VALUE;

    /**
     * randMin..randMax is the horizontal step between consecutive platforms and gapMin..gapMax the
     * vertical gap between rows; updateSpacing widens both. resetSpawnState recomputes these from
     * jumpSpeed after GameConfig.configure has run, replacing the values taken at class load.
     */
    private static final int spacingStep = Math.max(6, 1);
    private static int baseSpacing = GameConfig.jumpSpeed / 3;
    private static int spacingIncrement = Math.max(baseSpacing / 4, 1);
    private static int maxSpacing = GameConfig.jumpSpeed;
    private static int gapPadding = GameConfig.jumpSpeed;
    private static int gapMin;
    private static int gapMax;
    private static int randMin;
    private static int randMax;
    /**
     * rowMaxHeight is the tallest span in the current row, including a vertical platform's travel;
     * itemsInRow counts the sprites placed in that row.
     */
    private static int rowMaxHeight = 0;
    private static int itemsInRow = 0;
    /**
     * For each obstacle kind, the step from which its weight decay is counted; reseeded when the
     * weight drops below its minimum.
     */
    private static final int[] spawnTimes = new int[9];

    /**
     * Decay start for the enemy weight, and the restart steps for the horizontal and vertical
     * spacing ramps.
     */
    private static int lastPowerUpStep;

    private static int speedUpTimeA;

    private static int speedUpTimeB;

    /**
     * Contact position written by intersectSegment and read by resolveCollision.
     */
    private static int[] collisionPoint = new int[2];

    /**
     * Nineteen slots indexed by archive entry, filled by loadMainSheets and loadSprites and
     * emptied by freeSprites.
     */
    public static Sprite[] sheets;

    public static int cameraX = 0;
    public static int cameraY = 0;

    /**
     * Frame 0 width and height of sheet 7, set in loadPart step 8; drawHud uses hudValue to place
     * the HUD frame vertically.
     */
    public static int hudValue = 0;
    public static int hudLimit = 0;

    public static Animation hudSprite = null;

    /**
     * Candidate contact positions for a side hit (A) and a top or bottom hit (B), kept between the
     * two halves of intersectSegment.
     */
    private static final int[] segmentPointA = new int[2];

    private static final int[] segmentPointB = new int[2];

    /**
     * Written by intersectSegment: true when the side-hit candidate is chosen.
     */
    private static boolean hitFromTop = false;

    /**
     * Panel layout worked out by playIntro and read by drawMenu; playIntro caps menuHeight at
     * maxTextWidth.
     */
    private static int menuPadding = 0;
    private static int menuX = 0;
    private static int menuY = 0;
    private static int menuWidth = 0;
    private static int menuHeight = 0;
    private static int textX = 0;
    private static int textY = 0;
    /**
     * selectedItem is the menu page, with -1 meaning none; currentButton is the sheet slot of the
     * button last measured or drawn.
     */
    private static int selectedItem = -1;
    private static int currentButton = -1;
    private static int titleIndex = -1;
    private static int maxTextWidth = 160;
    /**
     * Per page, the frame ids of its buttons. buttonSheetIds holds the matching sheet slots, and
     * page 0 has no buttons, so its -1 is never read. The title arrays give one text id per page,
     * with the Alt set used in MonkeyGame alt mode.
     */
    private static int[][] buttonIds = { new int[0], { 4, 8 }, { 10, 1 } };
    private static int[] titleIds = { 46, 48, 49 };
    private static int[] titleIdsAlt = { 47, 48, 49 };
    private static final int[][] buttonSheetIds = { { -1 }, { 11, 11 }, { 11, 5 } };

    /**
     * Starts a new run for a level. unload drops the snapshot, backdrop and every sheet, so the
     * loadPart steps must run again before update or draw.
     */
    public static final void setup(int levelIndex, int stage) {
        previousStage = currentStage;
        unload();
        gameState = 0;
        phaseTimer = 0;
        currentStage = stage;
        frameCount = 0L;
        level = levelIndex;
        pendingStage = levelIndex;
    }

    /**
     * Performs one loading stage per call. Step 1 must come before step 7, because reset runs
     * setupLevel, which reads sheets 3 and 18. Step 9 comes after both so the camera starts at the
     * origin. Any exception silently ends only the current step.
     */
    public static final void loadPart(int step) {
        try {
            if (step == 0) {
                if (snapshot == null) {
                    snapshot = Image.createImage(240, 320);
                    offscreenGraphics = snapshot.getGraphics();
                }
            } else if (step == 2 || step == 3 || step == 4) {

            } else if (step == 5) {
                stepIdle();
            } else if (step == 1) {
                loadMainSheets();
            } else if (step == 6) {
                stepReady();
            } else if (step == 7) {
                // Clears sprites and rebuilds the level before the backdrop for the stored stage
                // is loaded.
                reset();

                backdropImage = Resources.loadImage("/3", sceneResourceIds[pendingStage]);

            } else if (step == 8) {
                stepOpen();

                loadSprites(7);
                Sprite sprite = sheets[7];
                if (sprite != null) {
                    hudValue = sprite.getFrameWidth(0);
                    hudLimit = sprite.getFrameHeight(0);

                    // A number display: drawHud feeds it the distance through setNumber.
                    short[] spec = { 51, 0, 0, 0 };
                    hudSprite = new Animation(spec);
                    hudSprite.setFrames(animationFrames);
                }
            } else if (step == 9) {
                // setupLevel placed labels and rows relative to the camera position at that time;
                // this puts the view back at the origin.
                resetCamera();
                setCamera(0, 0);
            }
        } catch (Exception ex) {
        }
    }

    public static void draw(Graphics graphics, boolean clipToScreen) {
        if (clipToScreen) {
            graphics.setClip(0, 0, 240, 320);
        }

        // Everything is composed into the snapshot first and then copied to the screen in a single
        // drawImage.
        drawSnapshot();
        graphics.drawImage(snapshot, 0, 0, 0);
    }

    /**
     * Draws the game as it stands into the snapshot, which the pause screens show.
     */
    public static void drawSnapshot() {
        offscreenGraphics.drawImage(backdropImage, 0, 0, 0);

        render(offscreenGraphics);
        drawHud(offscreenGraphics);
    }

    public static boolean isDemo() {
        return false;
    }

    /**
     * Each mode has its own music: the sounds other than the menu music (1).
     */
    public static int getMusicTrack() {
        return musicTracks[level];
    }

    public static void update() {
        // Timers run on wall-clock milliseconds, while movement advances once per call.
        long now = System.currentTimeMillis();
        if (lastTime == 0L) {
            lastTime = now;
        }
        // Zero on the first call after reset, because lastTime was just set to now.
        long elapsed = now - lastTime;

        lastTime = now;

        if (invincibleTime > 0) {
            // Can go below zero; the code only ever tests whether it is positive.
            invincibleTime = (int) (invincibleTime - elapsed);
        }

        if (slowMotionTimer > 0L && slowMotion) {
            slowMotionTimer -= elapsed;
            if (slowMotionTimer <= 0L) {
                setSlowMotion(false);
            }
        }

        frameCount += 1L;

        updateGame();

        // The camera follows the player down only until it sits a full screen below the highest
        // view. After that it stays put, and once the player's y passes its bottom edge the run
        // ends. With farthestY -1000, a cameraY of -700 still follows (300 < 320) but -680 does
        // not.
        if (cameraY - farthestY < 320) {
            centerCamera(player);
        } else if (player.posY > cameraY + 320) {
            gameState = 3;
        }
    }

    /**
     * Drops every image, list, table and sheet so the run's memory can be reclaimed;
     * player-dependent methods cannot run until setupLevel creates new sprites.
     */
    public static void unload() {
        snapshot = null;
        offscreenGraphics = null;
        backdropImage = null;

        clearSprites();
        freeAllSheets();
        player = null;
        shieldSprite = null;
        hudSprite = null;
    }

    /**
     * Builds the sprites, pool, spawn tables, high score labels and the first rows for the current
     * level. It needs sheets 3 and 18 loaded, and it must call GameConfig.configure before any
     * jumpSpeed-based value is set.
     */
    public static void setupLevel() {
        int playerWidth = 0;
        int playerHeight = 0;
        spriteData[0] = 102;
        spriteData[1] = 0;
        spriteData[2] = 0;
        player = new Animation(spriteData);

        player.getBounds(boundsBuffer);
        playerWidth = boundsBuffer[2] - boundsBuffer[0];
        playerHeight = boundsBuffer[3] - boundsBuffer[1];

        // Centres the player box on the 240x320 screen.
        player.setPosition((240 - playerWidth) / 2,
                (320 - playerHeight) / 2);

        facingRight = false;

        spriteData[0] = 101;
        spriteData[1] = 0;
        spriteData[2] = 0;
        shieldSprite = new Animation(spriteData);

        shieldSprite.setSprite(sheets[18]);
        shieldSprite.setAnimation(0);

        shieldSprite.sprite.getBounds(boundsBuffer, 0, 0, 0, 0);
        int shieldWidth = boundsBuffer[2] - boundsBuffer[0];
        int shieldHeight = boundsBuffer[3] - boundsBuffer[1];
        shieldOffsetX = (playerWidth - shieldWidth) / 2;
        shieldOffsetY = (playerHeight - shieldHeight) / 2;
        bonusSprites = new Vector(5);
        enemySprites = new Vector(5);
        effectSprites = new Vector(5);
        // The pool is pre-filled so no Animation is allocated during play; spawns draw from these
        // 50.
        spritePool = new SpritePool(50);

        for (int i = 0; i < 50; i++) {
            spritePool.free(new Animation());
        }

        trackSprites = new Vector(20);
        initObstacleTable();
        initPowerUpTable();

        sheets[3].getFrameBounds(boundsBuffer, 0, 0, 0, 0, 0);
        // A frame 30 pixels tall gives a stepHeight of (2*30)/3 = 20.
        stepHeight = (2 * (boundsBuffer[3] - boundsBuffer[1])) / 3;
        MonkeyGame.sortScores(entryScores, entryNames);
        targetScore = entryScores[0];
        int length = entryScores.length;
        entryLabelSprites = new Animation[length];
        labelX = new int[length];
        labelY = new int[length];
        labelWidths = new int[length];
        labelHeights = new int[length];
        for (int i = 0; i < length; i++) {
            if (entryScores[i] > 0) {
                spriteData[0] = 145;
                spriteData[1] = 0;
                spriteData[2] = 0;
                Animation label = new Animation(spriteData);

                int textOffset = label.sprite.getFrameHeight(0);
                // A score of s is placed s-1 step heights above the start. With stepHeight 20 and
                // a score of 10, y = cameraY - 180 + textOffset.
                label.setPosition(cameraX, cameraY - stepHeight * (entryScores[i] - 1) + textOffset);
                // The rank prefix is written into entryNames itself, so entry 0 "Ann" becomes "1 -
                // Ann".
                entryNames[i] = "" + (i + 1) + " - " + entryNames[i];
                labelFont = Font.getDefaultFont();
                labelY[i] = label.posY + textOffset + 1;
                labelX[i] = cameraX + (240 >> 1);
                labelWidths[i] = labelFont.stringWidth(entryNames[i]);
                labelHeights[i] = labelFont.getHeight();
                entryLabelSprites[i] = label;
            } else {
                entryLabelSprites[i] = null;
            }
        }

        spriteData[0] = 146;
        spriteData[1] = 0;
        spriteData[2] = 0;
        finishBanner = new Animation(spriteData);
        // Must come before the velocity below and before resetSpawnState, which both read
        // GameConfig.jumpSpeed.
        GameConfig.configure(stepHeight);

        player.velocityY = -GameConfig.jumpSpeed;
        player.accelerationY = GameConfig.gravity;
        resetSpawnState();
        // Fills the first screen with rows before play starts.
        spawnRowSprites();
    }

    /**
     * Overwrites both boundsBuffer and otherBounds, so callers must not keep boxes in them across
     * this call.
     */
    public static boolean collides(Animation a, Animation b) {
        a.getBounds(boundsBuffer);
        b.getBounds(otherBounds);
        return BaseCanvas.intersects(boundsBuffer, otherBounds);
    }

    private static Animation spawnBonus(int type, int x, int y) {
        return addSprite(bonusSprites, type, x, y);
    }

    private static Animation spawnEnemy(int type, int x, int y) {
        return addSprite(enemySprites, type, x, y);
    }

    /**
     * On: a 4000 ms steady climb at -jumpSpeed with no gravity, which also ends a roll. Off:
     * vertical speed 0 with gravity restored, so the player starts to fall from where it is.
     */
    private static void setSlowMotion(boolean on) {
        if (on) {
            slowMotionTimer = 4000L;
            slowMotion = true;
            player.velocityY = -GameConfig.jumpSpeed;
            player.accelerationY = 0;
            rolling = false;
        } else {
            slowMotionTimer = 0L;
            slowMotion = false;
            player.velocityY = 0;
            player.accelerationY = GameConfig.gravity;
        }

        updateAnimation(facingRight);
    }

    /**
     * Turning it on adds another -jumpSpeed to the current upward speed; updateGame turns it off
     * once vertical speed is no longer negative.
     */
    private static void setRolling(boolean on) {
        rolling = on;
        updateAnimation(facingRight);
        if (on) {
            player.velocityY -= GameConfig.jumpSpeed;
        }
    }

    /**
     * Updates pickups and applies the first one the living player touches: 104 gives 10000 ms of
     * shield and 142 starts slow motion.
     */
    public static void updateBonusSprites() {
        int size = bonusSprites.size();
        for (int i = 0; i < size; i++) {
            Animation sprite = (Animation) bonusSprites.elementAt(i);
            sprite.update();
            // A pickup is kept while it is active and its y is not below the screen bottom;
            // otherwise it is removed and pooled.
            if (sprite.active && cameraY + 320 >= sprite.posY) {
                if (sprite.active && player.active && !player.dead && collides(sprite, player)) {
                    switch (sprite.type) {
                        case 104:
                            invincibleTime = 10000;
                            break;
                        case 142:
                            setSlowMotion(true);
                            break;
                    }

                    // A collected pickup goes inactive and is removed on the next pass through
                    // this loop.
                    sprite.active = false;
                }
            } else {
                bonusSprites.removeElementAt(i);
                spritePool.free(sprite);
                // Stepping i and size back keeps the element shifted into slot i from being
                // skipped.
                i--;
                size--;
            }
        }
    }

    /**
     * Updates enemies and resolves contact with the living player; an enemy that is inactive or
     * below the screen bottom is returned to the pool.
     */
    public static void updateEnemySprites() {
        int size = enemySprites.size();
        for (int i = 0; i < size; i++) {
            Animation sprite = (Animation) enemySprites.elementAt(i);
            sprite.update();
            if (sprite.active && cameraY + 320 >= sprite.posY) {
                if (!sprite.dead && player.active && !player.dead && collides(sprite, player)) {
                    // The player is hurt only without a shield and when not rolling; in every
                    // other contact the enemy dies instead.
                    if (invincibleTime <= 0 && !rolling) {
                        player.kill();
                        setSlowMotion(false);
                        // The dead player falls at a constant jumpSpeed with no acceleration until
                        // update sees it leave the screen.
                        player.velocityY = GameConfig.jumpSpeed;
                        player.accelerationY = 0;
                        onGround = false;

                        triggerHit(false);
                    } else {
                        sprite.kill();
                    }
                }
            } else {
                enemySprites.removeElementAt(i);
                spritePool.free(sprite);
                i--;
                size--;
            }
        }
    }

    /**
     * Chooses what sits on a platform, with weights of 1 for nothing (-1), 27 for slow motion
     * (142), 17 for the shield (104) and the level's enemy weight for 128.
     */
    private static void initPowerUpTable() {
        powerUpTable = new SpawnTable(5);
        powerUpTable.setSeed(0L);

        powerUpTable.add(-1, 1,
                Integer.MAX_VALUE);
        powerUpTable.add(142, 27,
                Integer.MAX_VALUE);
        powerUpTable.add(104,
                17, Integer.MAX_VALUE);
        powerUpTable.add(128, GameConfig.enemyWeights[level],
                Integer.MAX_VALUE);

    }

    /**
     * Registers each obstacle kind whose level weight is positive, with the obstacle index as its
     * value. A kind that starts at step 0 gets Integer.MAX_VALUE as its third argument, and any
     * other kind gets 0 until updateObstacleTable reaches its start step.
     */
    private static void initObstacleTable() {
        int length = GameConfig.obstacleWeights[level].length;
        obstacleTable = new SpawnTable(length);
        obstacleTable.setSeed(0L);
        for (int i = 0; i < length; i++) {
            int count = GameConfig.obstacleWeights[level][i];
            if (count > 0) {
                int spawnMode = GameConfig.obstacleStartSteps[level][i];

                obstacleTable.add(i, count,
                        spawnMode == 0 ? Integer.MAX_VALUE
                                : 0);

            }
        }
    }

    /**
     * Once a kind's start step is reached, its weight drops by 1 for every interval steps since
     * spawnTimes[i]. Below the minimum it is re-rolled between the minimum and the full weight,
     * and the decay restarts from that step. With weight 10, interval 2 and minimum 4: step 6
     * gives 7, and step 14 gives 3, so it is re-rolled.
     */
    private static void updateObstacleTable(int step) {
        int length = GameConfig.obstacleWeights[level].length;
        for (int i = 0; i < length; i++) {
            int startStep = GameConfig.obstacleStartSteps[level][i];
            int count = GameConfig.obstacleWeights[level][i];
            if (startStep <= step && count > 0) {
                int interval = GameConfig.obstacleDecayIntervals[level][i];
                // An interval of 0 means no decay: the weight stays at its full value.
                int value = count - (interval != 0 ? (step - spawnTimes[i]) / interval : 0);
                int minimum = GameConfig.obstacleMinWeights[level][i];
                if (value < minimum) {
                    value = BaseCanvas.random(minimum, count);
                    spawnTimes[i] = step;
                }
                obstacleTable.setWeight(i, value, Integer.MAX_VALUE);

            }
        }
    }

    /**
     * Same decay and re-roll as updateObstacleTable, applied to the enemy weight (128) with
     * lastPowerUpStep as its start.
     */
    private static void updatePowerTable(int step) {
        int interval = GameConfig.enemyDecayIntervals[level];
        int count = GameConfig.enemyWeights[level];
        int value = count - (interval != 0 ? (step - lastPowerUpStep) / interval : 0);
        int minimum = GameConfig.enemyMinWeights[level];
        if (value < minimum) {
            value = BaseCanvas.random(minimum, count);
            lastPowerUpStep = step;
        }
        powerUpTable.setWeight(128, value, Integer.MAX_VALUE);
    }

    /**
     * Maps an obstacle index from obstacleTable to a sprite type; index 0 and any unlisted value
     * give 126.
     */
    private static int spriteTypeFor(int type) {
        int spriteType = 126;
        switch (type) {
            case 1:
                spriteType = 127;
                break;
            case 2:
                spriteType = 144;
                break;
            case 3:
                spriteType = 129;
                break;
            case 4:
                spriteType = 140;
                break;
            case 5:
                spriteType = 141;
                break;
            case 6:
                spriteType = 143;
                break;
            case 7:
                spriteType = 147;
                break;
            case 8:
                spriteType = 148;
                break;
            default:
                break;
        }

        return spriteType;
    }

    /**
     * Takes an Animation from the pool, initialises it with type and position through spriteData,
     * and appends it to list. It returns null and adds nothing when the pool has none left.
     */
    private static Animation addSprite(Vector list, int type, int x, int y) {
        Animation sprite = spritePool.obtain();
        if (sprite != null) {
            spriteData[0] = (short) type;
            spriteData[1] = (short) x;
            spriteData[2] = (short) y;
            sprite.init(spriteData);
            list.addElement(sprite);
        }

        return sprite;
    }

    private static Animation spawnTrackSprite(int type, int x, int y) {
        return addSprite(trackSprites, type, x, y);
    }

    /**
     * Puts the spawner back at its starting ranges from the configured jumpSpeed, anchors the rows
     * at the current camera, and restarts the decay clocks at each kind's start step.
     * obstacleStartSteps[level] must hold at least the nine entries that spawnTimes has.
     */
    private static void resetSpawnState() {
        baseSpacing = GameConfig.jumpSpeed / 3;
        spacingIncrement = Math.max(baseSpacing / 4, 1);
        maxSpacing = GameConfig.jumpSpeed;
        gapPadding = GameConfig.jumpSpeed;
        spawnLimitY = Integer.MAX_VALUE;
        lastSpawnX = cameraX;
        rowMaxHeight = 0;
        farthestY = cameraY;
        randMin = 24;
        randMax = 264;
        gapMin = baseSpacing;
        gapMax = baseSpacing + gapPadding;
        itemsInRow = 0;
        for (int i = 0; i < spawnTimes.length; i++) {
            spawnTimes[i] = GameConfig.obstacleStartSteps[level][i];
        }

        // Matches the step from which spawnRowSprites lets enemies appear.
        lastPowerUpStep = 6;
        speedUpTimeA = 0;
        speedUpTimeB = 0;
    }

    // Fills the area above the camera with rows of track sprites and their pickups
    private static void spawnRowSprites() {
        // Adds each new upward move of the camera to the climbed total; moving back down adds
        // nothing.
        if (cameraY < farthestY) {
            accumulatedDistance += farthestY - cameraY;
            farthestY = cameraY;
        }

        if (cameraY < spawnLimitY) {
            // On the first call spawnLimitY is Integer.MAX_VALUE, and this moves it to the screen
            // bottom, so generation starts from the visible bottom edge.
            if (spawnLimitY - cameraY > 320) {
                spawnLimitY = cameraY + 320;
            }

            // A new difficulty step reweights both tables and widens the spacing before more rows
            // are made.
            int step = accumulatedDistance / GameConfig.stepDistance;
            if (step != lastLevelStep) {
                lastLevelStep = step;
                updateObstacleTable(lastLevelStep);
                updatePowerTable(lastLevelStep);
                updateSpacing(lastLevelStep);
            }

            int rightLimit = cameraX + 240;
            // Each row moves spawnLimitY upward, and the loop ends once the current row's bottom
            // is at or above the camera top.
            while (cameraY < spawnLimitY) {
                Animation sprite = spawnTrackSprite(spriteTypeFor(obstacleTable.next()), 0, 0);
                if (sprite != null) {
                    itemsInRow++;
                    sprite.getBounds(boundsBuffer);
                    int width = boundsBuffer[2] - boundsBuffer[0];
                    int height = boundsBuffer[3] - boundsBuffer[1];
                    int spawnX = lastSpawnX + BaseCanvas.random(randMin, randMax);
                    // After a row's first sprite, itemsInRow becomes 2 on the next sprite, so
                    // every later sprite also opens a new row, raised by the tallest span plus a
                    // random gap.
                    if (spawnX + width > rightLimit || itemsInRow > 1) {
                        spawnLimitY -= rowMaxHeight + BaseCanvas.random(gapMin, gapMax);
                        // Wraps x back into the screen: with lastSpawnX 150, a roll of 100 and
                        // width 40, 250 overflows 240, so x becomes 250 % 200 = 50.
                        spawnX = cameraX + (spawnX % (240 - width));
                        rowMaxHeight = 0;
                        itemsInRow = 1;
                    }

                    // Sprites stand with their bottom edge on the row line.
                    sprite.setPosition(spawnX, spawnLimitY - height);
                    lastSpawnX = spawnX + width;
                    int triggersBonus = 1;
                    int spanHeight = height;
                    switch (sprite.type) {
                        // A horizontal mover gets a path of up to 120 pixels minus its width,
                        // clipped at the screen's right edge. At x 60 with width 40 it travels 80;
                        // a path under 60 turns it back into a static 126.
                        case 140:
                            int gap = Math.min(120, cameraX + 240
                                    - spawnX) - width;
                            if (gap < 60) {
                                sprite.type = 126;
                                sprite.applyType();
                            } else {
                                sprite.rangeX = gap;
                                sprite.targetX = sprite.targetX + gap;

                                sprite.moveSpeed = GameConfig.platformSpeedX;
                                lastSpawnX = sprite.targetX + width;
                                triggersBonus = 0;
                            }
                            break;
                        case 141:
                            // A vertical mover rises 106 minus its height. Its full span counts
                            // toward the row height so the next row clears its path.
                            int drop = 106 - height;
                            sprite.rangeY = drop;
                            sprite.targetY = sprite.targetY - drop;

                            sprite.moveSpeed = GameConfig.platformSpeedY;
                            spanHeight = spanHeight + drop;
                            triggersBonus = 0;
                            break;
                        case 147:
                            triggersBonus = 0;
                            break;
                    }

                    if (rowMaxHeight < spanHeight) {
                        rowMaxHeight = spanHeight;
                    }

                    if (triggersBonus != 0) {
                        int bonusType = powerUpTable.next();
                        if (bonusType != -1) {
                            Animation bonus = null;
                            // The pickup is placed at the platform's centre x and top edge;
                            // enemies (128) only appear from difficulty step 6.
                            if (bonusType != 128) {
                                bonus = spawnBonus(bonusType, sprite.posX + (width / 2), sprite.posY);
                            } else if (lastLevelStep >= 6) {
                                bonus = spawnEnemy(bonusType, sprite.posX + (width / 2), sprite.posY);
                            }

                            if (bonus != null) {
                                bonus.getBounds(boundsBuffer);
                                int bonusHeight = boundsBuffer[3] - boundsBuffer[1];
                                // Lifts the spawned pickup by its own height so it sits on the
                                // platform instead of overlapping it.
                                bonus.setPosition(bonus.posX, bonus.posY - bonusHeight);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every interval steps, randMin grows by spacingStep from 24, and gapMin grows by
     * spacingIncrement from baseSpacing. When a value passes its cap (72 or maxSpacing), it is
     * re-rolled inside its range and its ramp restarts. With interval 3 at step 9 since the
     * restart, randMin = 24 + 3*6 = 42 and randMax = 282. An interval of 0 leaves both ranges
     * unchanged.
     */
    private static void updateSpacing(int step) {
        int interval = GameConfig.spacingIntervals[level];
        if (interval == 0) {
            return;
        }

        int ticksA = (step - speedUpTimeA) / interval;
        if (randMin < 72) {
            randMin = 24 + ticksA * spacingStep;
            if (randMin > 72) {
                randMin = BaseCanvas.random(24,
                        72);
                speedUpTimeA = step;
            }
            randMax = randMin + 240;
        }

        int ticksB = (step - speedUpTimeB) / interval;
        if (gapMin < maxSpacing) {
            gapMin = baseSpacing + ticksB * spacingIncrement;
            if (gapMin > maxSpacing) {
                gapMin = BaseCanvas.random(baseSpacing, maxSpacing);
                speedUpTimeB = step;
            }
            gapMax = gapMin + gapPadding;
        }
    }

    /**
     * Updates platforms that are active and above the screen bottom, and pools the rest; movers
     * that reach their target get a new target on the opposite side.
     */
    private static void updateTrackSprites() {
        int size = trackSprites.size();
        for (int i = 0; i < size; i++) {
            Animation sprite = (Animation) trackSprites.elementAt(i);
            if (sprite.posY < cameraY + 320 && sprite.active) {
                int oldX = sprite.posX;
                int oldY = sprite.posY;
                sprite.update();
                // Moving platforms turn around once they reach the end of their path
                switch (sprite.type) {
                    case 140:
                        if (sprite.isFinished()) {
                            sprite.getBounds(boundsBuffer);
                            // The new target lies 120 minus the width away, on the side opposite
                            // to this frame's motion: a platform that moved left heads right next.
                            int offset = 120
                                    - (boundsBuffer[2] - boundsBuffer[0]);
                            if (oldX > sprite.posX) {
                                sprite.targetX = sprite.targetX + offset;
                            } else {
                                sprite.targetX = sprite.targetX - offset;
                            }

                        }
                        break;
                    case 141:
                        if (sprite.isFinished()) {
                            sprite.getBounds(boundsBuffer);
                            int offset = 106 - (boundsBuffer[3] - boundsBuffer[1]);
                            if (oldY > sprite.posY) {
                                sprite.targetY = sprite.targetY + offset;
                            } else {
                                sprite.targetY = sprite.targetY - offset;
                            }

                        }
                        break;
                }
            } else {
                trackSprites.removeElementAt(i);
                spritePool.free(sprite);
                i--;
                size--;
            }
        }
    }

    /**
     * Walks the list from its end, so the earliest-added platforms are drawn last, over the
     * others.
     */
    private static void drawTrackSprites(Graphics graphics) {
        for (int i = trackSprites.size() - 1; i >= 0; i--) {
            ((Animation) trackSprites.elementAt(i)).draw(graphics, cameraX, cameraY);
        }

    }

    /**
     * Runs only while the sprite falls. updateGame has already moved it, so subtracting this
     * frame's velocity recovers the previous box, which is then swept down by velocityY against
     * each platform, newest first. It returns the first platform hit, after both sides have
     * reacted, or null.
     */
    private static Animation findOverlapSprite(Animation sprite) {
        if (sprite.velocityY > 0) {
            sprite.getBounds(boundsBuffer);
            boundsBuffer[0] -= sprite.velocityX;
            boundsBuffer[1] -= sprite.velocityY;
            boundsBuffer[2] -= sprite.velocityX;
            boundsBuffer[3] -= sprite.velocityY;
            int height = boundsBuffer[3] - boundsBuffer[1];
            for (int i = trackSprites.size() - 1; i >= 0; i--) {
                Animation other = (Animation) trackSprites.elementAt(i);
                other.getBounds(otherBounds);
                int adjust = 0;
                // For a platform moving upward, the sweep box is shifted by that platform's speed
                // just for this test and restored afterwards, so one platform's shift never
                // carries over to the next.
                if (other.targetY < other.posY) {
                    adjust = -other.moveSpeed;
                }

                boundsBuffer[1] += adjust;
                boundsBuffer[3] += adjust;
                // Only platforms whose bottom lies below the player's previous bottom can be
                // landed on, which lets a jump pass up through a platform.
                if (otherBounds[3] > boundsBuffer[3]
                        && intersectSegment(boundsBuffer, otherBounds, 0, sprite.velocityY,
                                collisionPoint)) {
                    resolveCollision(sprite, other, collisionPoint);
                    resolveCollision(other, sprite, collisionPoint);

                    return other;
                }

                boundsBuffer[1] -= adjust;
                boundsBuffer[3] -= adjust;
            }
        }

        return null;
    }

    /**
     * Slow motion outranks rolling. right picks 1, 7 or 9 instead of 0, 6 or 8.
     */
    private static void updateAnimation(boolean right) {
        int animId = -1;
        if (right) {
            if (slowMotion) {
                animId = 9;
            } else if (rolling) {
                animId = 7;
            } else {
                animId = 1;
            }

        } else if (slowMotion) {
            animId = 8;
        } else if (rolling) {
            animId = 6;
        } else {
            animId = 0;
        }

        player.setAnimation(animId);
    }

    /**
     * Does nothing while the menu is open. Otherwise it moves the player, spawns rows, checks
     * landings, updates every list, then refreshes distance and the high score markers. Collision
     * comes after the player's own update because findOverlapSprite rebuilds the previous position
     * from the velocity just used.
     */
    private static final void updateGame() {
        if (menuOpen) {
            return;
        }
        player.getBounds(boundsBuffer);
        int rightEdge = cameraX + 240;
        int playerWidth = boundsBuffer[2] - boundsBuffer[0];
        boolean playerActive = player.active && !player.dead;
        if (playerActive) {
            // Switches back to the looping animation once a one-shot landing or hurt animation
            // ends.
            if (player.isAnimationOver()) {
                updateAnimation(facingRight);
            }
            scrollPlayer(rightEdge, playerWidth);
        }

        // A roll ends at the top of its arc.
        if (player.velocityY >= 0) {
            if (rolling) {
                setRolling(false);
            }
        }
        player.update();
        if (invincibleTime > 0) {
            shieldSprite.setPosition(player.posX + shieldOffsetX, player.posY + shieldOffsetY);
            shieldSprite.update();
        }

        // Rows are generated before the landing test so newly placed platforms are tested in the
        // same frame.
        spawnRowSprites();
        if (playerActive) {
            findOverlapSprite(player);
        }

        updateTrackSprites();
        updateBonusSprites();
        updateEnemySprites();
        updateEffects();
        distance = accumulatedDistance / stepHeight;
        updateEntries();
    }

    /**
     * Left takes priority over right, and right over fire; fire starts a roll only when the player
     * is on the ground and not in slow motion. Held directions accelerate slideOffset by
     * runAcceleration up to maxRunSpeed, while no direction slows it to zero without overshoot.
     */
    private static void scrollPlayer(int rightEdge, int playerWidth) {
        boolean idle = true;
        boolean left = true;
        if (MonkeyGame.isLeftPressed()) {
            idle = false;
        } else if (MonkeyGame.isRightPressed()) {
            idle = false;
            left = false;
        } else if (MonkeyGame.isFirePressed() && onGround && !slowMotion) {
            setRolling(true);
            onGround = false;
        }
        if (idle) {
            if (slideOffset < 0) {
                // With runAcceleration 2 and an offset of -3, idle frames give -1 and then 0,
                // clamped from +1.
                slideOffset += GameConfig.runAcceleration;
                if (slideOffset > 0) {
                    slideOffset = 0;
                }

            } else if (slideOffset > 0) {
                slideOffset -= GameConfig.runAcceleration;
                if (slideOffset < 0) {
                    slideOffset = 0;
                }

            }

        } else if (left) {
            slideOffset -= GameConfig.runAcceleration;
            if (slideOffset < -GameConfig.maxRunSpeed) {
                slideOffset = -GameConfig.maxRunSpeed;
            }

            // Right sets facingRight and left clears it. facingRight picks the second animation of
            // each pair.
            if (facingRight) {
                updateAnimation(false);
            }
            facingRight = false;
        } else {
            slideOffset += GameConfig.runAcceleration;
            if (slideOffset > GameConfig.maxRunSpeed) {
                slideOffset = GameConfig.maxRunSpeed;
            }

            if (!facingRight) {
                updateAnimation(true);
            }
            facingRight = true;
        }
        if (slideOffset != 0) {
            player.setPosition(player.posX + slideOffset, player.posY);
            // Wrap around the screen edges
            if ((slideOffset < 0) && (player.posX + playerWidth < cameraX)) {
                player.setPosition(cameraX + 240 - playerWidth, player.posY);
            } else if ((slideOffset > 0) && (player.posX > rightEdge)) {
                player.setPosition(cameraX, player.posY);
            }

        }
    }

    /**
     * Draw order sets layering: platforms, high score markers, shield, player, pickups, enemies
     * and effects, with the menu panel on top.
     */
    public static void render(Graphics graphics) {
        drawTrackSprites(graphics);
        drawEntryLabels(graphics);
        if (player != null) {
            if (invincibleTime > 0) {
                shieldSprite.draw(graphics, cameraX, cameraY);
            }
            player.draw(graphics, cameraX, cameraY);
        }

        drawBonusSprites(graphics);
        drawEnemySprites(graphics);
        drawEffectSprites(graphics);
        if (menuOpen) {
            drawMenu(graphics);
        }
    }

    /**
     * Advances the marker animations and runs the finish banner. The banner starts when distance
     * first reaches a positive targetScore, and it is discarded when its timer runs out, so it
     * appears at most once per level setup.
     */
    private static void updateEntries() {
        int length = entryScores.length;
        for (int i = 0; i < length; i++) {
            Animation label = entryLabelSprites[i];
            if (label != null) {
                label.update();
            }
        }

        if (bannerTimer > 0L) {
            finishBanner.update();
            // 3000 ms at 70 per frame lasts 43 frames.
            bannerTimer -= 70L;
            if (bannerTimer <= 0L) {
                finishBanner = null;
            }

        } else if (targetScore > 0 && distance >= targetScore && finishBanner != null) {
            bannerTimer = bannerDuration;
        }

    }

    /**
     * Each marker is a sprite plus its name in black on a gold rounded box with a black border,
     * padded 2 pixels around the measured text and centred on labelX.
     */
    private static void drawEntryLabels(Graphics graphics) {
        int length = entryScores.length;
        for (int i = 0; i < length; i++) {
            Animation label = entryLabelSprites[i];
            if (label != null) {
                int labelXPos = labelX[i];
                int labelYPos = labelY[i];
                int labelWidth = labelWidths[i];
                int labelHeight = labelHeights[i];
                label.draw(graphics, cameraX, cameraY);
                graphics.setFont(labelFont);
                graphics.setColor(0xffd700);
                graphics.fillRoundRect(labelXPos - (labelWidth / 2) - cameraX - 2,
                        labelYPos - 2 - cameraY, labelWidth + 4, labelHeight + 4, 2, 2);
                graphics.setColor(0);
                graphics.drawRoundRect((labelXPos - (labelWidth / 2) - 2) - cameraX,
                        labelYPos - 2 - cameraY, labelWidth + 4, labelHeight + 4, 2, 2);
                graphics.setColor(0);
                graphics.drawString(entryNames[i], labelXPos, labelYPos - cameraY,
                        Graphics.TOP | Graphics.HCENTER);

            }
        }

        if (bannerTimer > 0L) {
            // The banner is drawn in screen coordinates, so it stays fixed while the camera moves.
            finishBanner.draw(graphics, 0, 0);
        }

    }

    private static void drawEffectSprites(Graphics graphics) {
        for (int i = 0; i < effectSprites.size(); i++) {
            ((Animation) effectSprites.elementAt(i)).draw(graphics, cameraX, cameraY);
        }

    }

    private static void drawEnemySprites(Graphics graphics) {
        for (int i = 0; i < enemySprites.size(); i++) {
            ((Animation) enemySprites.elementAt(i)).draw(graphics, cameraX, cameraY);
        }

    }

    private static void drawBonusSprites(Graphics graphics) {
        for (int i = 0; i < bonusSprites.size(); i++) {
            ((Animation) bonusSprites.elementAt(i)).draw(graphics, cameraX, cameraY);
        }

    }

    /**
     * Drops every list, table and label array; System.gc only asks the runtime to collect.
     */
    private static void clearSprites() {
        bonusSprites = null;
        enemySprites = null;
        effectSprites = null;
        spritePool = null;
        trackSprites = null;
        obstacleTable = null;
        powerUpTable = null;
        entryLabelSprites = null;
        labelY = null;
        labelX = null;
        labelWidths = null;
        labelHeights = null;
        labelFont = null;
        finishBanner = null;

        System.gc();
    }

    /**
     * Dispatches on the sprite's own type: the player bounces, solid platforms get onLanded, and
     * types 129 and 148 are destroyed when landed on.
     */
    private static void resolveCollision(Animation sprite, Animation other, int[] point) {
        switch (sprite.type) {
            case 102:
                handleBounce(sprite, other, point);
                break;
            case 126:
            case 127:
            case 140:
            case 141:
            case 143:
            case 147:
                sprite.onLanded();
                break;
            case 129:
            case 148:
                sprite.kill();
                break;
        }

    }

    /**
     * offsetX and offsetY scale jumpSpeed and gravity: the default is a normal bounce (-1, 1),
     * type 127 doubles it and type 144 triples it. Type 147 kills the player, and type 148 gives
     * no bounce, so the player keeps falling while that platform is destroyed.
     */
    private static void handleBounce(Animation sprite, Animation other, int[] point) {
        int offsetX = -1;
        int offsetY = 1;
        boolean bounce = false;
        switch (other.type) {
            case 127:
                offsetX = -2;
                offsetY = 2;
                bounce = true;
                break;
            case 144:
                offsetX = -3;
                offsetY = 3;
                bounce = true;
                break;
            case 147:
                sprite.kill();
                triggerHit(false);
                break;
            case 148:
                break;
            default:
                bounce = true;
                break;
        }

        if (bounce) {
            // Snaps the player to the contact y so it rests on the platform instead of sinking
            // into it.
            sprite.setPosition(sprite.posX, point[1]);
            sprite.velocityY = offsetX * GameConfig.jumpSpeed;
            sprite.accelerationY = offsetY * GameConfig.gravity;
            if (rolling) {
                setRolling(false);
            }
            onGround = true;
            // Plays the landing animation once; updateGame restores the looping one when it ends.
            player.playAnimation(facingRight ? 3
                    : 2, 1);

        }
    }

    public static void stepIdle() {
    }

    /**
     * Loads the run's fixed sheets from archive "/1" into slots named by their entries, with slot
     * 11 following the level and slot 5 taking entry 6 for levels 1 and 2. It then adds three
     * images from archive "/2" to sheet 16. Any exception stops the loading; sheets already loaded
     * stay and the rest stay null.
     */
    public static void loadMainSheets() {
        try {
            if (sheets == null) {
                sheets = new Sprite[19];
            }
            BaseCanvas.openArchive("/1");
            sheets[3] = new Sprite();
            sheets[3].load(BaseCanvas.readEntry(3), 0);
            sheets[10] = new Sprite();
            sheets[10].load(BaseCanvas.readEntry(10), 0);
            sheets[11] = new Sprite();
            sheets[11].load(BaseCanvas.readEntry(levelResourceIds[level]), 0);
            sheets[4] = new Sprite();
            sheets[4].load(BaseCanvas.readEntry(4), 0);
            int sheetIndex = 5;
            int levelMode = getLevel();
            if (levelMode == 2) {
                sheetIndex = 6;
            } else if (levelMode == 1) {
                sheetIndex = 6;
            }

            sheets[5] = new Sprite();
            sheets[5].load(BaseCanvas.readEntry(sheetIndex), 0);
            sheets[7] = new Sprite();
            sheets[7].load(BaseCanvas.readEntry(7), 0);
            sheets[15] = new Sprite();
            sheets[15].load(BaseCanvas.readEntry(15), 0);
            sheets[16] = new Sprite();
            sheets[16].load(BaseCanvas.readEntry(16), 0);
            sheets[9] = new Sprite();
            sheets[9].load(BaseCanvas.readEntry(9), 0);
            sheets[18] = new Sprite();
            sheets[18].load(BaseCanvas.readEntry(18), 0);
            BaseCanvas.closeArchive();
            BaseCanvas.openArchive("/2");
            Sprite sheet = sheets[16];
            sheet.setImage(0, BaseCanvas.readEntry(0));
            sheet.setImage(1, BaseCanvas.readEntry(1));
            sheet.setImage(2, BaseCanvas.readEntry(2));
            BaseCanvas.closeArchive();
        } catch (Exception ex) {
        }
    }

    /**
     * Releases all nineteen slots; a failure in one release skips the slots after it.
     */
    public static void freeAllSheets() {
        try {
            if (sheets == null) {
                sheets = new Sprite[19];
            }

            for (int i = 0; i < 19; i++) {
                freeSprites(i);
            }

        } catch (Exception ex) {
        }
    }

    public static void stepReady() {
    }

    /**
     * Loads a single sheet from archive "/1" on first request; a slot already filled is left as it
     * is.
     */
    public static void loadSprites(int sheetId) {
        if (sheets == null) {
            sheets = new Sprite[19];
        }

        if (sheets[sheetId] == null) {
            BaseCanvas.openArchive("/1");
            sheets[sheetId] = new Sprite();
            sheets[sheetId].load(BaseCanvas.readEntry(sheetId), 0);
            BaseCanvas.closeArchive();
        }

    }

    public static void freeSprites(int sheetId) {
        if (sheets == null) {
            return;
        }

        if (sheets[sheetId] != null) {
            sheets[sheetId].release();
            sheets[sheetId] = null;
        }

    }

    public static void stepOpen() {
    }

    public static void resetCamera() {
        cameraX = 0;
        cameraY = 0;
    }

    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Keeps the target within 80 pixels of the screen's centre line and otherwise leaves the
     * camera still. With cameraY 0 and targetY 20, the offset 140 moves the camera to -60, which
     * leaves the target exactly 80 above the new centre at 100.
     */
    public static void centerCamera(Animation sprite) {
        int targetY = cameraY;
        int offsetY = targetY + 160 - sprite.targetY;
        int maxOffset = 80;
        if (Math.abs(offsetY) > maxOffset) {
            targetY += -offsetY + ((offsetY >= 0 ? 1 : -1) * maxOffset);
        }

        setCamera(cameraX, targetY);
    }

    /**
     * Draws frame 5 of sheet 7 as the HUD backdrop, then the distance number at (5, 5). Nothing is
     * drawn before loadPart step 8 has loaded sheet 7.
     */
    public static void drawHud(Graphics graphics) {
        Sprite hud = sheets[7];
        if (hud == null) {
            return;
        }

        graphics.setClip(0, 0, 240, 320);
        int hudY = 235 - hudValue;
        int hudX = 5;
        // Counts down while slow motion is running
        if (slowMotionTimer > 0L) {
            // The frame slides left as slow motion time remains: 4000 ms shifts it 5 pixels and
            // 2000 ms shifts it 2.
            hudX = (int) (hudX - ((slowMotionTimer * 5L) / 4000L));
        }

        hud.drawFrame(graphics, hudX, hudY, 5, 0);
        int hudOffset = 5;
        hudSprite.setNumber(distance);
        hudSprite.setPosition(hudOffset, 5);
        hudSprite.spacing = 4;
        hudSprite.draw(graphics, 0, 0);
    }

    /**
     * Restores every per-run value and then rebuilds the level. Camera and counters must be zeroed
     * first, because setupLevel places labels and rows relative to the camera.
     */
    public static void reset() {
        resetCamera();
        distance = initialDistance;
        // Cleared here and set again by setupLevel from the sorted entries.
        targetScore = 0;
        lastTime = 0L;
        invincibleTime = 0;
        gameOver = false;
        slowMotionTimer = 0L;
        slowMotion = false;
        lastLevelStep = 0;
        accumulatedDistance = 0;
        rolling = false;
        onGround = true;
        slideOffset = 0;
        gameState = 0;
        phaseTimer = 0;
        frameCount = 0;
        bannerTimer = 0;
        clearSprites();
        setupLevel();
    }

    public static boolean isPlaying() {
        return gameState == 2;
    }

    public static boolean isGameOver() {
        return gameState == 3;
    }

    public static void stepNoOp() {
    }

    public static void resume() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * Removes finished effects back to the pool and advances the rest; i steps back after a
     * removal so no element is skipped.
     */
    public static void updateEffects() {
        for (int i = 0; i < effectSprites.size(); i++) {
            Animation sprite = (Animation) effectSprites.elementAt(i);
            if (sprite.isFinished()) {
                effectSprites.removeElementAt(i);
                i--;
                spritePool.free(sprite);
            } else {
                sprite.update();
            }
        }
    }

    /**
     * Plays the hurt animation once, unless hit is true and a shield is running; a hit that plays
     * it also starts 10000 ms of shield.
     */
    public static final void triggerHit(boolean hit) {
        if (!hit || invincibleTime <= 0) {
            player.playAnimation(facingRight ? 5
                    : 4, 1);

            if (hit) {
                invincibleTime = 10000;
            }
        }
    }

    public static final int getLevel() {
        return level;
    }

    /**
     * Sheet slot for the current level; any level outside 0..4 gives -1.
     */
    public static final int getLevelSheet() {
        int sheetId = -1;
        switch (getLevel()) {
            case 0:
                sheetId = 2;
                break;
            case 1:
                sheetId = 3;
                break;
            case 2:
                sheetId = 4;
                break;
            case 3:
                sheetId = 5;
                break;
            case 4:
                sheetId = 4;
                break;
        }

        return sheetId;
    }

    // Sweeps box a by (dx, dy) against box b and writes the contact position into out
    public static final boolean intersectSegment(int[] a, int[] b, int dx, int dy, int[] out) {
        out[0] = -1;
        out[1] = -1;
        // Distance from a's leading x edge to b's facing edge along the direction of travel, with
        // a matching value for y below.
        int gapX = dx > 0 ? b[0] - a[2] : b[2] - a[0];
        int edgeX = dx > 0 ? a[2] : a[0];
        int gapY = dy > 0 ? b[1] - a[3] : b[3] - a[1];
        int edgeY = dy > 0 ? a[3] : a[1];
        int widthA = a[2] - a[0];
        int heightA = a[3] - a[1];
        boolean hitVertical = false;
        boolean hitHorizontal = false;
        if (dx != 0) {
            // How far a moves vertically while covering gapX; the hit counts only if both the gap
            // and this travel fit within the move.
            int offY = (gapX * dy) / dx;
            int atY = edgeY + offY;
            if ((Math.abs(offY) <= Math.abs(dy)) && (Math.abs(gapX) <= Math.abs(dx))) {
                if ((dy <= 0) && (atY <= b[3]) && (atY + heightA >= b[1])) {
                    segmentPointA[0] = a[0] + gapX;
                    segmentPointA[1] = atY;
                    hitVertical = true;
                } else if ((dy > 0) && (atY >= b[1]) && (atY - heightA <= b[3])) {
                    segmentPointA[0] = a[0] + gapX;
                    segmentPointA[1] = atY - heightA;
                    hitVertical = true;
                }

            }

        }

        if (dy != 0) {
            // The same test for b's top or bottom edge: how far a moves sideways while covering
            // gapY.
            int offX = (gapY * dx) / dy;
            int atX = edgeX + offX;
            if ((Math.abs(offX) <= Math.abs(dx)) && (Math.abs(gapY) <= Math.abs(dy))) {
                if ((dx <= 0) && (atX <= b[2]) && (atX + widthA >= b[0])) {
                    segmentPointB[0] = atX;
                    segmentPointB[1] = a[1] + gapY;
                    hitHorizontal = true;
                } else if ((dx > 0) && (atX >= b[0]) && (atX - widthA <= b[2])) {
                    segmentPointB[0] = atX - widthA;
                    segmentPointB[1] = a[1] + gapY;
                    hitHorizontal = true;
                }

            }

        }

        // When both edges are hit, the candidate whose x lies closer to a's leading x edge wins.
        if ((hitHorizontal) && (hitVertical)) {
            if (Math.abs(segmentPointA[0] - edgeX) <= Math.abs(segmentPointB[0] - edgeX)) {
                out[0] = segmentPointA[0];
                out[1] = segmentPointA[1];
                hitFromTop = true;
            } else {
                out[0] = segmentPointB[0];
                out[1] = segmentPointB[1];
                hitFromTop = false;
            }

        } else if (hitHorizontal) {
            out[0] = segmentPointB[0];
            out[1] = segmentPointB[1];
            hitFromTop = false;
        } else if (hitVertical) {
            out[0] = segmentPointA[0];
            out[1] = segmentPointA[1];
            hitFromTop = true;
        } else {
            return false;
        }

        return true;
    }

    public static final void setPhase(int index) {
        selectedItem = index;
    }

    /**
     * Lays out the panel for the selected page: buttons side by side with padding from sheet 9,
     * and the panel at least 216 wide and centred. A title text box sits above the buttons. Pages
     * outside 0..2 are ignored, and a valid page opens the menu, which halts updateGame.
     */
    public static void playIntro() {
        if (selectedItem < 0) {
            return;
        }

        if ((selectedItem >= 0) && (selectedItem < 3)) {
            int rowWidth = 0;
            int rowHeight = 0;
            int[] ids = buttonIds[selectedItem];
            menuPadding = sheets[9].getFrameWidth(0);

            for (int b = 0; b < ids.length; b++) {
                currentButton = buttonSheetIds[selectedItem][b];
                Sprite sprite = sheets[currentButton];
                int buttonId = ids[b];
                sprite.getFrameBounds(boundsBuffer, buttonId, 0, 0, 0, 0);
                int btnW = boundsBuffer[2] - boundsBuffer[0];
                int btnH = boundsBuffer[3] - boundsBuffer[1];
                rowWidth += btnW + menuPadding;
                if (btnH > rowHeight) {
                    rowHeight = btnH;
                }

            }

            int[] titles = titleIds;
            if (MonkeyGame.isAltMode()) {
                titles = titleIdsAlt;
            }

            titleIndex = titles[selectedItem];
            menuWidth = Math.max(rowWidth + (2 * menuPadding), 216);
            menuX = (240 - Resources.fitSize(true, menuWidth)) / 2;
            menuHeight = rowHeight;
            menuY = (320 - menuHeight) / 2;
            textX = menuX + ((menuWidth - rowWidth) / 2) + menuPadding;
            textY = menuY + menuPadding;
            if (titleIndex >= 0) {
                String title = Resources.getText(titleIndex);
                int textAvail = menuWidth - (2 * menuPadding);
                int lineHeight = 5 * Resources.getLineHeight(0);
                int textHeight = Resources.measureTextHeight(title, textAvail, Resources.getTextFont());
                menuHeight += textHeight + menuPadding;
                // Text that pushes the panel past the cap is given a box five lines tall. If the
                // panel then falls short of the cap, the text area grows to fill it: rows of 30,
                // padding 8 and text of 150 give 188, then 108 with a 70-pixel box, then a
                // 122-pixel box and a height of 160.
                if (menuHeight > maxTextWidth) {
                    menuHeight += lineHeight - textHeight;
                    textHeight = lineHeight;
                    if (menuHeight < maxTextWidth) {
                        textHeight += maxTextWidth - menuHeight;
                        menuHeight = maxTextWidth;
                    }

                }

                menuY = (320 - Resources.fitSize(false, menuHeight)) / 2;
                Resources.setupTextBox(Resources.getText(titleIndex), menuWidth - (2 * menuPadding),
                        textHeight + menuPadding, menuX + menuPadding, menuY + menuPadding);

                // The buttons start below the text area and its padding.
                textY = menuY + textHeight + (2 * menuPadding);
            }

            menuOpen = true;
        }
    }

    /**
     * Draws the panel border from nine frames of sheet 9, then the buttons left to right from
     * textX, then the title text box.
     */
    private static void drawMenu(Graphics graphics) {
        Util.drawFrame(graphics, sheets[9], menuX, menuY, menuX + menuWidth, menuY + menuHeight, 8,
                0, 1, 3, 2, 4, 5, 6, 7);

        int cursorX = textX;
        int cursorY = textY;
        int[] ids = buttonIds[selectedItem];
        for (int b = 0; b < ids.length; b++) {
            currentButton = buttonSheetIds[selectedItem][b];
            Sprite sprite = sheets[currentButton];
            int buttonId = ids[b];
            sprite.getFrameBounds(boundsBuffer, buttonId, 0, 0, 0, 0);
            int btnW = boundsBuffer[2] - boundsBuffer[0];
            sprite.drawFrameAt(graphics, buttonId, 0, cursorX, cursorY, 0);
            cursorX += btnW + menuPadding;
        }

        if (titleIndex >= 0 && Resources.hasTextBox()) {
            Resources.drawTextBox(Resources.getText(titleIndex), graphics, null, -1);
        }

    }

    public static void hideMenu() {
        menuOpen = false;
    }

    /**
     * Moves to the next page; after page 2 it closes the menu. From -1, the first call shows page
     * 0.
     */
    public static void start() {
        selectedItem++;
        if (selectedItem < 3) {
            setPhase(selectedItem);
            playIntro();
        } else {
            hideMenu();
        }
    }

    public static boolean isWaiting() {
        return menuOpen;
    }

    /**
     * index must be 0..3; setupLevel reads these entries, so they must be stored before the level
     * is built.
     */
    public static void setHighScore(int index, int score, String name) {
        entryScores[index] = score;
        entryNames[index] = name;
    }
}
