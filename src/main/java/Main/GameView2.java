/*
 * Runs gameplay on its own thread. run() loops forever and either loads or releases images step by
 * step (gameState 12 and 13), plays the level (state 1), or defers to the menu object (state 0);
 * it then paints and flushes. In play, updateGame() drops the player in, waits out a level banner,
 * then alternates rises and falls. During these the player bounces off a recycled ring of
 * scrolling platforms and collects items that fill a progress bar. A full bar drains back during a
 * climb, advances level and retunes speeds. Key callbacks and hideNotify() set shared flags that
 * the loop reads on its next pass.
 */
package Main;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Gameplay engine: draws backgrounds, moves obstacles/items, level progression,
 * timer bar, pause menu and game over overlay.
 */
public final class GameView2 extends GameCanvas implements Runnable {

    /**
     * Indexed directly by level, so slots 1 to 12 are used. loadLevel and the level-clear path
     * fill backgrounds[level] or backgrounds[level + 1]. The clear path also nulls
     * backgrounds[level - 1], so only the current and next level's images stay referenced.
     */
    private static Image[] backgrounds = new Image[13];

    /**
     * Loaded only when level 12 has drained at the end of the game, and painted by run() while
     * gameOverFlag is set; the unload state 13 nulls them again.
     */
    private static Image gameOverBird;
    private static Image gameOverBack;
    /**
     * Five effect strips, chosen by effectState / 2, so effectState 0, 2, 4, 6 and 8 pick images 0
     * to 4. drawWorld clips each strip to half its height and shifts the draw position to show the
     * upper or the lower half as a two-step animation.
     */
    private static Image[] effectFrames = new Image[5];
    private static Image softRightImg;
    private static Image softLeftImg;
    private static Image loadBackImg;
    private static Image loadingImg;
    private static Image loadingText;
    private static Image loadBar;
    private static Image levelImg;
    private static Image levelNumbers;
    private static Image gameMenuImg;
    private static Image menuBirdImg;
    private static Image phoenixImg;
    private static Image barrierImg;
    private static Image itemImg;
    private static Image gameOverImg;
    private static Image fireImg;
    private static Image progressFullImg;
    private static Image progressEmptyImg;
    private static Image stoneImg;
    private static Image itemSheet;
    private static Image itemIcon;
    private static Image cloudImg;
    private static Image shadowImg;
    private static Image windImg;
    private static Image mirroredWindImg;

    /**
     * Screen size is copied once at construction; every layout, wrap and spawn formula below uses
     * these two fields.
     */
    private int screenWidth = GameConfig.screenWidth;
    private int screenHeight = GameConfig.screenHeight;

    /**
     * When true, drawHud swaps the sides on which the two soft-key labels are drawn.
     */
    private static boolean leftHanded = false;

    /**
     * Top-level mode read by run(), the key handlers and the painters. 0 hands everything to the
     * menu, 12 loads game images and starts a level, 13 releases them and returns to the menu, and
     * 1 is play. Input and drawing handle 10 the same as 1.
     */
    int gameState = 0;

    /**
     * Advanced by 3 per loop pass in states 12 and 13, so it passes exactly through 9, 15 and 21,
     * where the loading work is done. It is also the clip width that reveals loadingImg, and
     * loading ends once it reaches that image's width.
     */
    private int loadProgress = 0;
    /**
     * Wraps within 0..screenHeight as the world scrolls: scrolling down resets it to 0 past
     * screenHeight, and scrolling up resets it to screenHeight at 0.
     */
    private int scrollPos = 0;
    /**
     * Launch speed for a normal rise after a bounce or hazard hit; subPhase 0 counts scrollDelta
     * down from it by one per pass. loadLevel and the level-up path set it per level, from 16 up
     * to 31.
     */
    private int fallSpeed = 16;
    /**
     * Smaller launch speed, used only when the player lands on a type-4 platform, which then
     * vanishes.
     */
    private int riseSpeed = 12;
    /**
     * Signed vertical step per pass. It is positive and shrinking while rising in subPhase 0, and
     * fixed at -fallSpeed / 3 while falling in subPhase 1. Hazard hits and the held action key can
     * reset it to start a new rise.
     */
    private int scrollDelta = 0;

    /**
     * Current level, 1 to 12. It indexes backgrounds and bestTimes and selects nearly every tuning
     * branch.
     */
    int level = 1;
    /**
     * Best completion time in seconds per level, where 0 means no record yet; a finished level
     * only replaces a record that is larger. It is static and package-visible so the save and load
     * calls on GameView can reach it.
     */
    static int[] bestTimes = new int[13];

    /**
     * Source rectangles {x, y, width, height} in the phoenix sheet; row 0's height also places the
     * wind overlay above the player.
     */
    private int[][] playerFrames;

    /**
     * Menu object, given this canvas in its constructor. run() and keyPressed delegate to it while
     * gameState is 0, and its music player and volume are used for pausing and resuming.
     */
    private GameView menu;

    private Random random = new Random();
    private AnimatedSprite player;
    /**
     * Two-frame flap cycles, one per phoenix sheet: A for levels below 6, B for 6 to 8, C from 9
     * on.
     */
    private int[] playerFrameSeqA = {0, 1};
    private int[] playerFrameSeqB = {2, 3};
    private int[] playerFrameSeqC = {4, 5};
    /**
     * Horizontal pixels moved per pass while a steering flag is set. It also caps the wind drift
     * at (moveSpeed / 3) * 2; e.g. 7 gives 2 * 2 = 4.
     */
    private int moveSpeed = 8;
    /**
     * Pixels the player falls per pass in subPhase 1 before the world starts scrolling. Phase 0
     * drops at half this rate, and the landing window in updateGame reaches this many pixels below
     * a platform's y.
     */
    private int gravity = 10;
    /**
     * Number of cells in the progress bar, which is also the count needed to clear a level. It
     * stays 20 on levels 1 to 3; from level 4 it grows by one per pass up to 30. It also sets the
     * idle drain period of progressSlots * 3 passes.
     */
    private int progressSlots = 20;
    /**
     * Set by key presses and cleared by key releases or hideNotify; updateGame applies them each
     * pass instead of moving on the key event itself.
     */
    private boolean moveLeftHeld = false;
    private boolean moveRightHeld = false;

    /**
     * phase 0 drops the player in, 1 holds for two seconds while the level number shows, and 2 is
     * play. Within phase 2, subPhase is 0 while rising and 1 while falling.
     */
    private int phase = 0;
    private int subPhase = 0;
    private long phaseStartTime = 0;
    private long currentTime = 0;
    private int elapsedSec = 0;

    /**
     * Fifteen platforms kept as a cyclic stack: each obstacles[i] sits above obstacles[i - 1],
     * wrapping, so the bottom one is always the index after the topmost. The same index pairs each
     * platform with its velocity, timer, cloud and shadow. Loops over obstacles.length also index
     * items, so items must be at least as long.
     */
    private CollidableSprite[] obstacles = new CollidableSprite[15];
    /**
     * Scratch values: randomX holds the last rolled x for a platform, and stackHeight sums the
     * upward offsets while resetGame builds the first stack.
     */
    private int randomX = 0;
    private int stackHeight = 0;

    /**
     * Horizontal speed of type-4 platforms, rolled as 2 to 4 and negated whenever such a platform
     * reaches either screen edge.
     */
    private int[] obstacleVelocity = new int[15];
    private int[][] obstacleFrames;
    /**
     * Extra vertical gap between platforms: 0 on levels 1 to 9, and one fifth of the barrier
     * sheet's height on levels 10 to 12.
     */
    private int extraGap = 0;
    /**
     * Passes since a type-4 platform was last landed on; once this passes 30, that platform is
     * made visible and usable again.
     */
    private int[] obstacleTimers = new int[15];
    /**
     * Cloud puffs shown where a type-4 platform vanishes. Each steps through four equal horizontal
     * bands of cloudImg, and the doubled sequence holds each band for two passes.
     */
    private Sprite[] cloudAnims = new Sprite[15];
    private int[][] cloudFrames;
    private int[] cloudSeq = {0, 0, 1, 1, 2, 2, 3, 3};
    /**
     * Same arrangement for the debris shown when a type-3 platform breaks on its second landing.
     */
    private Sprite[] shadowAnims = new Sprite[15];
    private int[][] shadowFrames;
    private int[] shadowSeq = {0, 0, 1, 1, 2, 2, 3, 3};

    /**
     * Fifteen collectibles, stacked upward like the platforms and recycled as they leave the
     * screen; frameIndex decides what a pickup does.
     */
    private BasicSprite[] items = new BasicSprite[15];
    private int[][] itemFrames;
    private int itemX = 0;
    private int itemY = 0;
    /**
     * Frame lookup for random item picks. Index 11 holds 12, so frame 11 is never rolled. Picks
     * use either the first 16 - itemTypeCount entries, or index 11 plus 0 to 4 - itemTypeCount.
     * With itemTypeCount 4 the second form always gives frame 12; with 0 it gives frames 12 to 16.
     */
    private int[] itemTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16};
    /**
     * Narrows the item pool per level: 4 on levels 1 and 4, 3 on level 2, 2 on level 5, 1 on level
     * 8, and 0 from level 9 on. Levels that set nothing keep the previous value.
     */
    private int itemTypeCount = 4;

    /**
     * Filled progress cells. A pickup adds one; penalties, idle time, hazards and the held action
     * key remove one, and the value is clamped at zero. hitCount and missedCount are only counted
     * down and clamped here, during the level-clear drain.
     */
    int collectedCount = 0;
    int hitCount = 0;
    int missedCount = 0;
    /**
     * True from the moment the bar fills until it has drained back to zero. Meanwhile updateGame
     * is skipped and run() plays the climb animation.
     */
    private boolean levelCleared = false;
    /**
     * The 15-second countdown shown while the bar is empty reads countdownStart + pauseOffset.
     * Pause and resume both do pauseOffset = now - pauseOffset, so it holds the pause instant
     * while paused and the total paused time afterwards. E.g. pausing at 1000 ms and resuming at
     * 4000 ms leaves 3000, pushing the deadline 3 seconds later; further pauses keep adding.
     */
    private long countdownStart = 0;
    private long pauseOffset = 0;

    /**
     * effectState picks the effect image (divided by 2). effectFrame counts passes since the
     * effect began. effectVisible stays true until drawWorld ends the seven-pass play-out.
     */
    private int effectState = 0;
    private int effectFrame = 0;
    private boolean effectVisible = false;

    // pause menu items
    boolean paused = false;
    /**
     * Highlighted pause-menu row, 0 to 4, wrapping at both ends; drawWorld moves the bird marker
     * down one fifth of the menu image per row.
     */
    int menuCursor = 0;
    private boolean menuLoaded = false;
    /**
     * Set when the empty-bar countdown runs out. From then on drawWorld shows the game-over image,
     * movement keys are ignored, and only the pause menu can restart or leave.
     */
    private boolean gameOverShown = false;

    /**
     * Seconds spent in the current level, excluding pauses through levelPauseTime, which toggles
     * the same way as pauseOffset; copied into bestTimes when a level is finished.
     */
    int elapsedSeconds = 60;
    private long levelStartTime = 0;
    private long levelPauseTime = 0;
    /**
     * Set by picking up frame 12 and cleared by drawWorld once more than five whole seconds have
     * passed. While it is set, hazards and penalty items do no harm and normal pickups start no
     * effect.
     */
    private boolean shielded = false;
    /**
     * True while the action key is held during play. After the first whole second, drawWorld keeps
     * the player rising and drains one cell every ten passes; like shielded, it blocks hazard and
     * penalty damage.
     */
    private boolean holdingKey = false;

    // hit boxes for bonus items and stones
    private int[][] bonusHitBoxes;
    /**
     * Ten falling hazards of each kind. The ys arrays remember every sprite's starting height, so
     * recycled sprites return to the same staggered slot above the screen.
     */
    private BasicSprite[] bonusItems = new BasicSprite[10];
    private int[] bonusFrameSeq = {0, 1, 2};
    private int bonusSpacing = 0;
    private int[] bonusYs = new int[10];
    private int[][] stoneHitBoxes;
    private BasicSprite[] stones = new BasicSprite[10];
    /**
     * Three three-frame tumble animations for stones, each frame held for two passes; recycled
     * stones pick one at random.
     */
    private int[][] stoneSeqs = {
        {0, 0, 1, 1, 2, 2},
        {3, 3, 4, 4, 5, 5},
        {6, 6, 7, 7, 8, 8}
    };
    private int stoneSpacing = 0;
    private int[] stoneYs = new int[10];

    /**
     * Passes since the last pickup; drives the idle drain in updateGame.
     */
    private int idleTimer = 0;
    // wind state
    private int windTimer = 0;
    private int wobbleDir = 0;
    private int windDrift = 0;
    /**
     * driftCounter measures gust length, driftStep advances wobbleTimer every third pass, and
     * wobbleTimer (0 to 4) selects the row of the wind image drawn over the player.
     */
    private int driftCounter = 0;
    private int wobbleTimer = 0;
    private int driftStep = 0;
    /**
     * Offsets of the second, drifting wind sprite: A moves 5 px sideways per pass and B 2 px down,
     * and both reset once A passes the phoenix sheet's width.
     */
    private int windOffsetA = 0;
    private int windOffsetB = 0;
    /**
     * gameOverFlag switches run() to the ending screen after level 12; overScroll counts down each
     * pass until control returns to the menu.
     */
    private boolean gameOverFlag = false;
    private int overAnimFrame = 0;
    private int overScroll = 0;
    /**
     * Position of the last pickup of frames 7 to 10, used for a four-pass sparkle; -100 in both
     * means none is pending.
     */
    private int lastItemX = 0;
    private int lastItemY = 0;
    /**
     * Shared pass counter: the clear drain removes a cell every 2 passes and the held action key
     * every 10, both through this field.
     */
    private int tickCounter = 0;
    private int overTick = 0;

    // soft-key label auto-hide timer
    private int timeLimit = 3;
    /**
     * remainingTime is timeLimit minus the whole seconds since timerStart. Once it goes negative,
     * timeUp is set and timeBarOffset slides the left label down 2 px per pass until it is out of
     * view; while timeUp is false it slides back up.
     */
    private int remainingTime = 3;
    private long timerStart = 0;
    private boolean timeUp = false;
    private int timeBarOffset = 0;
    /**
     * Blink phase of the empty progress bar, 0 to 7; the bar is drawn for phases 0 to 3.
     */
    private int blinkCounter = 0;
    /**
     * Start time of the shield or of holding the action key; drawWorld times both in whole seconds
     * from it.
     */
    private long notifyTime = System.currentTimeMillis();

    /**
     * Loads only the loading-screen and soft-key images; run() loads the rest in state 12.
     * super(false) keeps key events flowing to keyPressed and keyReleased. The constructor clears
     * the best-times table, then starts the game thread in menu mode.
     */
    protected GameView2(boolean landscape) {
        super(false);
        setFullScreenMode(true);
        menu = new GameView(this);

        loadBackImg = GameUtils.loadImage("/loadbackimg.png");
        loadingImg = GameUtils.loadImage("/loadingimg.png");
        loadBar = GameUtils.loadImage("/loadkuang.png");
        loadingText = GameUtils.loadImage("/loading.png");
        softRightImg = GameUtils.loadImage("/softr.png");
        softLeftImg = GameUtils.loadImage("/softl.png");

        // Every record starts at 0, which the level-finish code treats as no record.
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = 0;
        }

        gameState = 0;
        menu.state = 21;
        // The thread runs run() for the life of the canvas; starting it last means every field
        // above is set before its first pass.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Rebuilds all per-level sprites and zeroes the play state. It reads phoenixImg, barrierImg,
     * itemImg, cloudImg, shadowImg, itemSheet and stoneImg, so it must run after load step 21 has
     * loaded them; it also uses level for gap and hazard choices. fallSpeed and riseSpeed are not
     * touched here, which is why every caller follows it with loadLevel.
     */
    private void resetGame() {
        menuCursor = 0;
        idleTimer = 0;
        gameOverShown = false;

        progressSlots = 20;

        // Hazard spacing is used as a modulus, so it must stay positive. Here it is 1.5 screen
        // heights (e.g. 208 gives 312); loadLevel narrows it on some levels.
        bonusSpacing = (screenHeight * 3) / 2;
        for (int i = 0; i < bonusItems.length; i++) {
            bonusYs[i] = 0;
        }
        stoneSpacing = (screenHeight * 3) / 2;
        for (int i = 0; i < stones.length; i++) {
            stoneYs[i] = 0;
        }

        // Defaults for levels 1 to 5; loadLevel then overwrites them for the chosen level.
        moveSpeed = 8;
        gravity = 10;
        moveLeftHeld = false;
        moveRightHeld = false;

        phase = 0;
        subPhase = 0;
        phaseStartTime = 0;
        currentTime = 0;
        elapsedSec = 0;
        randomX = 0;
        stackHeight = 0;
        itemX = 0;
        itemY = 0;
        itemTypeCount = 4;

        collectedCount = 0;
        hitCount = 0;
        missedCount = 0;
        levelCleared = false;

        effectState = 0;
        effectFrame = 0;
        effectVisible = false;
        elapsedSeconds = 60;
        // Restarts the level clock; levelPauseTime starts at 0 so that the first pause stores a
        // timestamp.
        levelStartTime = System.currentTimeMillis();
        levelPauseTime = 0;
        shielded = false;
        holdingKey = false;

        windTimer = 0;
        wobbleDir = 0;
        windDrift = 0;
        driftCounter = 0;
        driftStep = 0;
        windOffsetA = 0;
        windOffsetB = 0;
        gameOverFlag = false;
        overAnimFrame = 0;
        overScroll = 0;

        playerFrames = new int[][] {
            {25, 14, 38, 26},
            {25, 66, 40, 29},
            {23, 13, 44, 28},
            {19, 67, 51, 28},
            {23, 4, 54, 37},
            {24, 61, 53, 37}
        };
        // A fresh player on every reset. Phase 0 drops it from two thirds of the way down, e.g.
        // (208 / 3) << 1 = 138, until it reaches the bottom edge.
        player = new AnimatedSprite(phoenixImg, playerFrames);
        player.setPosition(screenWidth / 2, (screenHeight / 3) << 1);
        player.setFrameArray(playerFrameSeqA);

        obstacleFrames = new int[][] {
            {2, 3, 59, 24},
            {4, 36, 55, 16},
            {6, 71, 52, 8},
            {7, 101, 50, 9},
            {4, 127, 57, 17}
        };

        // Same gap rule as loadLevel, applied here because the first stack is built before
        // loadLevel runs.
        if (level != 10 && level != 11 && level != 12) {
            extraGap = 0;
        } else {
            extraGap = barrierImg.getHeight() / 5;
        }
        // Builds the platform stack from the bottom up. Each platform rises a random h/5 to 2h/5 -
        // 1 above the last, plus extraGap, where h is the barrier sheet's height; e.g. h = 150
        // gives steps of 30 to 59. Index order therefore runs bottom to top, which both recycling
        // paths rely on.
        for (int i = 0; i < obstacles.length; i++) {
            // abs is applied after adding half the sheet width. E.g. with screen width 176 and
            // sheet width 60, rolls -115..115 plus 30 give -85..145, so x lands in 0..145.
            randomX = Math.abs(random.nextInt() % (screenWidth - barrierImg.getWidth()) + barrierImg.getWidth() / 2);
            stackHeight += Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5;
            obstacles[i] = new CollidableSprite(barrierImg, obstacleFrames);
            obstacles[i].setPosition(randomX, screenHeight - stackHeight);
            // Only used if the platform becomes type 4; gives 2, 3 or 4 px per pass.
            obstacleVelocity[i] = Math.abs(random.nextInt() % 3) + 2;
            // Chooses the platform type from the level's table; spawnObstacle only sets the frame,
            // so the position set above stays.
            spawnObstacle(i);
            obstacleTimers[i] = 0;
        }

        itemFrames = new int[][] {
            {5, 5, 16, 17},
            {30, 5, 18, 17},
            {52, 5, 26, 18},
            {81, 5, 21, 18},
            {105, 1, 22, 25},
            {134, 6, 18, 17},
            {158, 1, 25, 24},
            {186, 5, 18, 19},
            {212, 4, 18, 18},
            {237, 5, 18, 18},
            {264, 4, 17, 18},
            {315, 4, 19, 19},
            {315, 4, 19, 19},
            {341, 5, 20, 19},
            {369, 3, 15, 20},
            {393, 7, 21, 14},
            {419, 2, 19, 22}
        };
        // Stacks items upward from the bottom the same way, each one 2 item-heights plus 0 to
        // screenHeight / 10 - 1 above the previous. x is rolled around a 2-cell offset, where a
        // cell is the sheet width / 17.
        for (int i = 0; i < items.length; i++) {
            itemX = Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1));
            itemY += Math.abs(random.nextInt() % (screenHeight / 10)) + (itemImg.getHeight() << 1);
            items[i] = new BasicSprite(itemImg, itemFrames);
            items[i].setPosition(itemX, screenHeight - itemY);
            // Picks from the first 16 - itemTypeCount table entries; with the default 4 that is
            // indices 0 to 11, i.e. frames 0 to 10 or 12.
            items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - itemTypeCount))]));
        }
        // No item starts as frame 12: level 2 turns it into penalty frame 13, and every other
        // level turns it into frame 6.
        if (level == 2) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].frameIndex == 12) {
                    items[i].setFrame2(13);
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                if (items[i].frameIndex == 12) {
                    items[i].setFrame2(6);
                }
            }
        }

        // Four equal horizontal bands stacked vertically in the sheet; << 1 and * 3 give the
        // offsets of the third and fourth bands.
        cloudFrames = new int[][] {
            {0, 0, cloudImg.getWidth(), cloudImg.getHeight() / 4},
            {0, cloudImg.getHeight() / 4, cloudImg.getWidth(), cloudImg.getHeight() / 4},
            {0, cloudImg.getHeight() / 4 << 1, cloudImg.getWidth(), cloudImg.getHeight() / 4},
            {0, cloudImg.getHeight() / 4 * 3, cloudImg.getWidth(), cloudImg.getHeight() / 4}
        };
        for (int i = 0; i < cloudAnims.length; i++) {
            cloudAnims[i] = new Sprite(cloudImg, cloudFrames);
            cloudAnims[i].setFrameArray(cloudSeq);
            // Parked off-screen and hidden until a platform landing triggers them.
            cloudAnims[i].setPosition(-100, -100);
            cloudAnims[i].visible = false;
        }
        shadowFrames = new int[][] {
            {0, 0, shadowImg.getWidth(), shadowImg.getHeight() / 4},
            {0, shadowImg.getHeight() / 4, shadowImg.getWidth(), shadowImg.getHeight() / 4},
            {0, shadowImg.getHeight() / 4 << 1, shadowImg.getWidth(), shadowImg.getHeight() / 4},
            {0, shadowImg.getHeight() / 4 * 3, shadowImg.getWidth(), shadowImg.getHeight() / 4}
        };
        for (int i = 0; i < shadowAnims.length; i++) {
            shadowAnims[i] = new Sprite(shadowImg, shadowFrames);
            shadowAnims[i].setFrameArray(shadowSeq);
            shadowAnims[i].setPosition(-100, -100);
            shadowAnims[i].visible = false;
        }

        // Nine rectangles in stoneImg; the three rows of stoneSeqs refer to them by index 0 to 8.
        stoneHitBoxes = new int[][] {
            {7, 8, 21, 21},
            {8, 43, 20, 20},
            {7, 77, 21, 21},
            {41, 6, 24, 24},
            {40, 41, 25, 24},
            {40, 76, 26, 23},
            {74, 4, 27, 27},
            {74, 40, 27, 25},
            {75, 75, 26, 26}
        };
        // Three cells, each one eighth of the sheet's width and half its height, starting at x =
        // 0, width/8 and width/4.
        bonusHitBoxes = new int[][] {
            {0, 0, itemSheet.getWidth() / 4 / 2, itemSheet.getHeight() / 2},
            {itemSheet.getWidth() / 4 / 2, 0, itemSheet.getWidth() / 4 / 2, itemSheet.getHeight() / 2},
            {itemSheet.getWidth() / 4, 0, itemSheet.getWidth() / 4 / 2, itemSheet.getHeight() / 2}
        };
        for (int i = 0; i < bonusItems.length; i++) {
            bonusItems[i] = new BasicSprite(itemSheet, bonusHitBoxes);
            bonusItems[i].setFrame2(0);
            // Only levels 3, 6, 7, 9, 10, 11 and 12 place the hazards here; on other levels the
            // sprites are created but not positioned in this method.
            if (level >= 3 && level != 4 && level != 5 && level != 8) {
                bonusItems[i].x = Math.abs(random.nextInt() % (screenWidth - (bonusHitBoxes[0][2] << 1)) + bonusHitBoxes[0][2]);
                // Each hazard starts a random 0 to spacing - 1 above the one before it, so the ten
                // fall as a staggered column that reaches the screen over time; bonusYs keeps
                // these heights for respawns.
                if (i == 0) {
                    bonusYs[i] = -Math.abs(random.nextInt() % bonusSpacing);
                } else {
                    bonusYs[i] = bonusYs[i - 1] - Math.abs(random.nextInt() % bonusSpacing);
                }
                bonusItems[i].y = bonusYs[i];
                // Fall speed of 5 to 12 px per pass.
                bonusItems[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
            }
        }
        for (int i = 0; i < stones.length; i++) {
            stones[i] = new BasicSprite(stoneImg, stoneHitBoxes);
            stones[i].setFrameArray(stoneSeqs[0]);
            if (level >= 3 && level != 4 && level != 5 && level != 8) {
                stones[i].x = Math.abs(random.nextInt() % (screenWidth - (stoneHitBoxes[0][2] << 1)) + stoneHitBoxes[0][2]);
                if (i == 0) {
                    stoneYs[i] = -Math.abs(random.nextInt() % stoneSpacing);
                } else {
                    stoneYs[i] = stoneYs[i - 1] - Math.abs(random.nextInt() % stoneSpacing);
                }
                stones[i].y = stoneYs[i];
                stones[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
            }
        }
        // Starts the empty-bar countdown from now, with no paused time.
        pauseOffset = 0;
        countdownStart = System.currentTimeMillis();
    }

    /**
     * Runs on the event thread while run() loops on its own, so it only changes fields that the
     * loop reads on its next pass. In menu mode every key is forwarded; during play nothing
     * responds while the ending screen runs.
     */
    protected final void keyPressed(int keyCode) {
        switch (gameState) {
            case 0:
                menu.handleKeyPress(keyCode);
                return;
            case 1:
            case 10:
                if (gameOverFlag) {
                    return;
                }

                // This first switch handles the soft keys and pause-menu navigation, which still
                // work after the game-over overlay appears.
                switch (keyCode) {
                    // Resumes from pause; the two subtractions turn the stored pause instants into
                    // accumulated paused durations.
                    case -7:
                        if (paused) {
                            levelPauseTime = System.currentTimeMillis() - levelPauseTime;
                            pauseOffset = System.currentTimeMillis() - pauseOffset;
                            paused = false;
                            // Music restarts looping, with volume mapped as menu.volumeLevel * 100
                            // / 8; e.g. 4 gives 50.
                            menu.music.playLooped(-1, menu.volumeLevel * 100 / 8);
                        }
                        break;
                    case -6:
                        // Pausing and menu selection only work in phase 2, not during the drop-in
                        // or the banner.
                        if (phase == 2) {
                            // A press during play first restarts the three-second label timer so
                            // the label slides back in. The pause itself is only taken when the
                            // label is fully showing (timeBarOffset 0), so a press while the label
                            // is out of view just brings it back.
                            if (!paused) {
                                timeLimit = 3;
                                remainingTime = 3;
                                timerStart = System.currentTimeMillis();
                                timeUp = false;
                                if (timeBarOffset == 0 && !timeUp) {
                                    levelPauseTime = System.currentTimeMillis() - levelPauseTime;
                                    pauseOffset = System.currentTimeMillis() - pauseOffset;
                                    paused = true;
                                    menu.music.stopPlayback();
                                }
                            } else if (menuCursor == 0) {
                                gameOverShown = false;
                                resetGame();
                                loadLevel();
                                pauseOffset = 0;
                                gameOverShown = false;
                                countdownStart = System.currentTimeMillis();
                                paused = false;
                                menu.music.playLooped(-1, menu.volumeLevel * 100 / 8);
                            } else if (menuCursor == 1) {
                                gameState = 13;
                                paused = false;
                            } else if (menuCursor == 2) {
                                menu.loadMenuImages();
                                menu.state = 3;
                                gameState = 0;
                            } else if (menuCursor == 3) {
                                menu.loadTitleImages();
                                menu.scrollOffset = 0;
                                menu.textLines = GameUtils.splitText(menu.introText, GameView.font, menu.textWidth, " ");
                                menu.state = 5;
                                gameState = 0;
                            } else if (menuCursor == 4) {
                                menu.loadTitleImages();
                                menu.scrollOffset = 0;
                                menu.textLines = GameUtils.splitText(menu.helpText, GameView.font, menu.textWidth, " ");
                                menu.state = 4;
                                gameState = 0;
                            }
                        }
                        break;
                    // During play the action key starts holding, unless the game-over overlay is
                    // up, and stamps the start time. While paused it selects the highlighted row
                    // exactly as the other soft key does.
                    case -5:
                        if (phase == 2) {
                            if (!paused) {
                                if (!gameOverShown) {
                                    holdingKey = true;
                                    notifyTime = System.currentTimeMillis();
                                }
                            } else if (menuCursor == 0) {
                                gameOverShown = false;
                                resetGame();
                                loadLevel();
                                pauseOffset = 0;
                                gameOverShown = false;
                                countdownStart = System.currentTimeMillis();
                                paused = false;
                                menu.music.playLooped(-1, menu.volumeLevel * 100 / 8);
                            } else if (menuCursor == 1) {
                                gameState = 13;
                                paused = false;
                            } else if (menuCursor == 2) {
                                menu.loadMenuImages();
                                menu.state = 3;
                                gameState = 0;
                            } else if (menuCursor == 3) {
                                menu.loadTitleImages();
                                menu.scrollOffset = 0;
                                menu.textLines = GameUtils.splitText(menu.introText, GameView.font, menu.textWidth, " ");
                                menu.state = 5;
                                gameState = 0;
                            } else if (menuCursor == 4) {
                                menu.loadTitleImages();
                                menu.scrollOffset = 0;
                                menu.textLines = GameUtils.splitText(menu.helpText, GameView.font, menu.textWidth, " ");
                                menu.state = 4;
                                gameState = 0;
                            }
                        }
                        break;
                    // Down and key 8 move the pause cursor down, wrapping from 4 to 0; up and key
                    // 2 do the reverse.
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (paused) {
                            menuCursor++;
                            if (menuCursor > 4) {
                                menuCursor = 0;
                            }
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (paused) {
                            menuCursor--;
                            if (menuCursor < 0) {
                                menuCursor = 4;
                            }
                        }
                        break;
                }

                // Once the countdown has expired, movement keys are locked out.
                if (gameOverShown) {
                    return;
                }

                switch (keyCode) {
                    case -3:
                    case Canvas.KEY_NUM4:
                        // No new steering starts during the level-clear climb; a key already held
                        // stays held until it is released.
                        if (!levelCleared) {
                            moveLeftHeld = true;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        if (!levelCleared) {
                            moveRightHeld = true;
                        }
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                        break;
                }
                break;
        }
    }

    /**
     * Clears the held flags regardless of pause, so a key released while paused does not stay
     * stuck. Releasing the action key ends holding and falls through to the empty cases.
     */
    protected final void keyReleased(int keyCode) {
        switch (gameState) {
            case 0:
                return;
            case 1:
            case 10:
                switch (keyCode) {
                    case -3:
                    case Canvas.KEY_NUM4:
                        moveLeftHeld = false;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        moveRightHeld = false;
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                        holdingKey = false;
                    case -2:
                    case Canvas.KEY_NUM8:
                    case -1:
                    case Canvas.KEY_NUM2:
                        break;
                }
                break;
        }
    }

    /**
     * Advances the player and world by one pass. run() calls it only while playing, unpaused and
     * outside the level-clear animation. It covers the drop-in, the banner wait, rises and falls,
     * steering and wind, platform landings and item pickups; run() handles the hazards.
     */
    private void updateGame() {
        // The flap animation advances every pass, in every phase.
        player.nextFrame2();
        switch (phase) {
            case 0:
                // Drop-in: falls at half gravity (e.g. 5 px per pass on early levels) until
                // clamped at the bottom edge, which starts the banner timer.
                player.move(0, gravity / 2);
                if (player.y >= screenHeight) {
                    player.y = screenHeight;
                    phaseStartTime = System.currentTimeMillis();
                    phase = 1;
                }
                break;
            case 1:
                // Waits two whole seconds while drawWorld shows the level number, then launches
                // the first rise at fallSpeed and restarts the countdown.
                currentTime = System.currentTimeMillis();
                elapsedSec = (int) ((currentTime - phaseStartTime) / 1000L);
                if (elapsedSec >= 2) {
                    pauseOffset = 0;
                    countdownStart = System.currentTimeMillis();
                    scrollDelta = fallSpeed;
                    subPhase = 0;
                    phase = 2;
                }
                break;
            case 2:
                switch (subPhase) {
                    // Rising: the step shrinks by one before each move, so a launch of 16 moves
                    // 15, 14 ... 1 pixels (120 in all), then the player switches to falling.
                    case 0:
                        scrollDelta--;
                        if (scrollDelta <= 0) {
                            scrollDelta = 0;
                            subPhase = 1;
                        }
                        // Above two fifths of the screen the world scrolls down instead, keeping
                        // the player in the upper middle; below that line the player moves up by
                        // the step. Only platforms and items scroll; hazards move on their own.
                        if (player.y <= screenHeight / 5 << 1) {
                            for (int i = 0; i < obstacles.length; i++) {
                                obstacles[i].move(0, scrollDelta);
                                items[i].move(0, scrollDelta);
                            }
                            scrollPos += scrollDelta;
                            if (scrollPos >= screenHeight) {
                                scrollPos = 0;
                            }
                        } else {
                            player.move(0, -scrollDelta);
                        }
                        break;
                    case 1:
                        // Falling: the player drops gravity pixels per pass until reaching three
                        // quarters of the screen. It then stays put while the world scrolls up by
                        // fallSpeed / 3, e.g. 16 / 3 = 5. The game-over overlay stops this scroll.
                        scrollDelta = -fallSpeed / 3;
                        if (player.y >= screenHeight / 4 * 3 && !gameOverShown) {
                            stackHeight = 0;
                            // Finds the topmost platform (smallest y) and walks the ring downward
                            // from it, wrapping from index 0 to the last, until it comes back to
                            // the start, so every platform moves once.
                            int topIndex = 0;
                            for (int i = 0; i < obstacles.length; i++) {
                                if (obstacles[i].y < obstacles[topIndex].y) {
                                    topIndex = i;
                                }
                            }
                            int index = topIndex;

                            do {
                                obstacles[index].move(0, scrollDelta);
                                // A platform leaving the top moves below the current bottom one,
                                // which in the cyclic stack is index + 1 (or 0 after the last),
                                // and is rerolled with a fresh type.
                                if (obstacles[index].y < 0) {
                                    randomX = Math.abs(random.nextInt() % (screenWidth - barrierImg.getWidth()) + barrierImg.getWidth() / 2);
                                    if (index == obstacles.length - 1) {
                                        obstacles[index].setPosition(randomX, obstacles[0].y + (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                    } else {
                                        obstacles[index].setPosition(randomX, obstacles[index + 1].y + (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                    }
                                    spawnObstacle(index);
                                    // Resets the landing count, so a type-3 platform again takes
                                    // two landings to break, and shows the platform again.
                                    obstacles[index].counter = 0;
                                    obstacles[index].visible = true;
                                }
                                if (--index == -1) {
                                    index = obstacles.length - 1;
                                }
                            } while (index != topIndex);

                            topIndex = 0;
                            // Items use the same ring walk, respawning below the bottom one at 3
                            // item-heights plus up to screenHeight / 10.
                            for (int i = 0; i < items.length; i++) {
                                if (items[i].y < items[topIndex].y) {
                                    topIndex = i;
                                }
                            }
                            index = topIndex;

                            do {
                                items[index].move(0, scrollDelta);
                                if (items[index].y < 0) {
                                    if (index == items.length - 1) {
                                        items[index].setPosition(Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1)), items[0].y + (Math.abs(random.nextInt() % (screenHeight / 10)) + itemImg.getHeight() * 3));
                                    } else {
                                        items[index].setPosition(Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1)), items[index + 1].y + (Math.abs(random.nextInt() % (screenHeight / 10)) + itemImg.getHeight() * 3));
                                    }
                                }
                                if (--index == -1) {
                                    index = items.length - 1;
                                }
                            } while (index != topIndex);

                            scrollPos += scrollDelta;
                            if (scrollPos <= 0) {
                                scrollPos = screenHeight;
                            }
                        } else {
                            player.move(0, gravity);
                        }
                        break;
                }

                // Steering works in both subphases; drawMode is set to 1 for left and 0 for right.
                if (moveLeftHeld) {
                    player.drawMode = 1;
                    player.move(-moveSpeed, 0);
                }
                if (moveRightHeld) {
                    player.drawMode = 0;
                    player.move(moveSpeed, 0);
                }
                // Horizontal wraparound: leaving one side makes the player reappear at the other.
                if (player.x > screenWidth) {
                    player.x = 0;
                }
                if (player.x < 0) {
                    player.x = screenWidth;
                }

                // Wind on levels 4, 5, 7 and 8. The roll is nextInt() % 5, or % 8 on level 7, so
                // values run -4..4 or -7..7. Only 1 or -1 start a gust, roughly one roll in five
                // or one in eight; any other value restarts the 20-pass wait.
                if (level == 4 || level == 5 || level == 7 || level == 8) {
                    if (player.x > 0 && player.x < screenWidth) {
                        windTimer++;
                        if (windTimer == 20) {
                            if (level == 7) {
                                wobbleDir = random.nextInt() % 8;
                            } else {
                                wobbleDir = random.nextInt() % 5;
                            }
                        }
                        // Rightward gust: drift grows by one per pass up to (moveSpeed / 3) * 2,
                        // the overlay offsets advance, and wobbleTimer steps every third pass
                        // through 0..4. The gust ends once it has lasted at least 30 passes and
                        // wobbleTimer reads 4.
                        if (windTimer > 20) {
                            if (wobbleDir == 1) {
                                windDrift++;
                                driftCounter++;
                                driftStep++;
                                windOffsetA += 5;
                                windOffsetB += 2;
                                if (windOffsetA > phoenixImg.getWidth()) {
                                    windOffsetA = 0;
                                    windOffsetB = 0;
                                }
                                if (driftStep > 2) {
                                    wobbleTimer++;
                                    driftStep = 0;
                                }
                                if (wobbleTimer > 4) {
                                    wobbleTimer = 0;
                                }
                                if (windDrift >= Math.abs(moveSpeed / 3 << 1)) {
                                    windDrift = Math.abs(moveSpeed / 3 << 1);
                                }
                                if (driftCounter >= 30 && wobbleTimer == 4) {
                                    windDrift = 0;
                                    windTimer = 0;
                                    driftCounter = 0;
                                    wobbleTimer = 0;
                                }
                            }
                            // Leftward gust mirrors it: drift goes negative and wobbleTimer steps
                            // down from 4 to 0. It ends after at least 30 passes with wobbleTimer
                            // at 0.
                            if (wobbleDir == -1) {
                                windDrift--;
                                driftCounter++;
                                driftStep++;
                                windOffsetA -= 5;
                                windOffsetB += 2;
                                if (windOffsetA < -phoenixImg.getWidth()) {
                                    windOffsetA = 0;
                                    windOffsetB = 0;
                                }
                                if (driftStep > 2) {
                                    wobbleTimer--;
                                    driftStep = 0;
                                }
                                if (wobbleTimer < 0) {
                                    wobbleTimer = 4;
                                }
                                if (windDrift <= -Math.abs(moveSpeed / 3 << 1)) {
                                    windDrift = -Math.abs(moveSpeed / 3 << 1);
                                }
                                if (driftCounter >= 30 && wobbleTimer == 0) {
                                    windDrift = 0;
                                    windTimer = 0;
                                    driftCounter = 0;
                                    wobbleTimer = 0;
                                }
                            }
                            if (wobbleDir != 1 && wobbleDir != -1 && windTimer > 20) {
                                windTimer = 0;
                            }
                        }
                    } else {
                        // At exactly x 0 or screenWidth, where the wrap puts the player, the gust
                        // is cancelled and the wait restarts.
                        windTimer = 0;
                        wobbleDir = 0;
                        windDrift = 0;
                        driftCounter = 0;
                        wobbleTimer = 0;
                    }
                    // Drift is applied after steering, so it adds to or subtracts from the
                    // player's own movement.
                    player.move(windDrift, 0);
                }

                // Levels 9 and 12 use nextInt() % 2, which gives -1, 0 or 1, so about half the
                // rolls start a gust; leftward gusts here last at least 40 passes.
                if (level == 9 || level == 12) {
                    if (player.x > 0 && player.x < screenWidth) {
                        windTimer++;
                        if (windTimer == 20) {
                            wobbleDir = random.nextInt() % 2;
                        }
                        if (windTimer > 20) {
                            if (wobbleDir == 1) {
                                windDrift++;
                                driftCounter++;
                                driftStep++;
                                windOffsetA += 5;
                                windOffsetB += 2;
                                if (windOffsetA > phoenixImg.getWidth()) {
                                    windOffsetA = 0;
                                    windOffsetB = 0;
                                }
                                if (driftStep > 2) {
                                    wobbleTimer++;
                                    driftStep = 0;
                                }
                                if (wobbleTimer > 4) {
                                    wobbleTimer = 0;
                                }
                                if (windDrift >= Math.abs(moveSpeed / 3 << 1)) {
                                    windDrift = Math.abs(moveSpeed / 3 << 1);
                                }
                                if (driftCounter >= 30 && wobbleTimer == 4) {
                                    windDrift = 0;
                                    windTimer = 0;
                                    driftCounter = 0;
                                    wobbleTimer = 0;
                                }
                            }
                            if (wobbleDir == -1) {
                                windDrift--;
                                driftCounter++;
                                driftStep++;
                                windOffsetA -= 5;
                                windOffsetB += 2;
                                if (windOffsetA < -phoenixImg.getWidth()) {
                                    windOffsetA = 0;
                                    windOffsetB = 0;
                                }
                                if (driftStep > 2) {
                                    wobbleTimer--;
                                    driftStep = 0;
                                }
                                if (wobbleTimer < 0) {
                                    wobbleTimer = 4;
                                }
                                if (windDrift <= -Math.abs(moveSpeed / 3 << 1)) {
                                    windDrift = -Math.abs(moveSpeed / 3 << 1);
                                }
                                if (driftCounter >= 40 && wobbleTimer == 0) {
                                    windDrift = 0;
                                    windTimer = 0;
                                    driftCounter = 0;
                                    wobbleTimer = 0;
                                }
                            }
                            if (wobbleDir != 1 && wobbleDir != -1 && windTimer > 20) {
                                windTimer = 0;
                            }
                        }
                    } else {
                        windTimer = 0;
                        wobbleDir = 0;
                        windDrift = 0;
                        driftCounter = 0;
                        wobbleTimer = 0;
                    }
                    player.move(windDrift, 0);
                }

                // Per platform: moves type 4 sideways, recycles platforms that fell below the
                // screen while rising, resolves landings, and restores vanished type-4 platforms.
                for (int i = 0; i < obstacles.length; i++) {
                    if (obstacles[i].frameIndex == 4) {
                        obstacles[i].move(obstacleVelocity[i], 0);
                        if (obstacles[i].x <= 0 || obstacles[i].x >= screenWidth) {
                            obstacleVelocity[i] = -obstacleVelocity[i];
                        }
                    }
                    // Rolled every pass but only used on a respawn. Here abs is applied before
                    // adding half the sheet width, so x stays within width/2 .. screenWidth -
                    // width/2 - 1.
                    randomX = Math.abs(random.nextInt() % (screenWidth - barrierImg.getWidth())) + barrierImg.getWidth() / 2;
                    // Only while rising (the world scrolling down) can a platform fall past the
                    // bottom. It is then moved above its predecessor index, keeping the ring order
                    // in which index i sits above i - 1.
                    if (subPhase != 1 && obstacles[i].y >= screenHeight + barrierImg.getHeight() / 5) {
                        if (i == 0) {
                            obstacles[i].setPosition(randomX, obstacles[obstacles.length - 1].y - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                        } else {
                            obstacles[i].setPosition(randomX, obstacles[i - 1].y - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                        }
                        spawnObstacle(i);
                        obstacles[i].counter = 0;
                        obstacles[i].visible = true;
                    }
                    // A landing needs subPhase 1 (falling) and the player's y no more than gravity
                    // pixels below the platform's y, so passing up through a platform does
                    // nothing.
                    if (player.collidesWith(obstacles[i]) && subPhase == 1 && player.y <= obstacles[i].y + gravity) {
                        // Types 0 and 2 always bounce at fallSpeed. Type 1 bounces only if the
                        // player's y is also at or below the platform's, a window of gravity
                        // pixels.
                        if (obstacles[i].frameIndex == 0) {
                            scrollDelta = fallSpeed;
                            subPhase = 0;
                        } else if (obstacles[i].frameIndex == 1) {
                            if (player.y >= obstacles[i].y) {
                                scrollDelta = fallSpeed;
                                subPhase = 0;
                            }
                        } else if (obstacles[i].frameIndex == 2) {
                            scrollDelta = fallSpeed;
                            subPhase = 0;
                        } else if (obstacles[i].frameIndex == 3) {
                            // Type 3 gives two bounces; the second hides it and plays the shadow
                            // animation a quarter band below it. Later landings do nothing until
                            // the platform is recycled.
                            obstacles[i].counter++;
                            if (obstacles[i].counter <= 2) {
                                scrollDelta = fallSpeed;
                                subPhase = 0;
                                if (obstacles[i].counter == 2) {
                                    obstacles[i].visible = false;
                                    shadowAnims[i].setFrame2(0);
                                    shadowAnims[i].visible = true;
                                    shadowAnims[i].setPosition(obstacles[i].x, obstacles[i].y + shadowImg.getHeight() / 4 / 4);
                                }
                            }
                        } else if (obstacles[i].frameIndex == 4) {
                            // Type 4 gives one weaker bounce at riseSpeed, then vanishes in a
                            // cloud; its timer restarts so it comes back once the timer passes 30.
                            obstacles[i].counter++;
                            if (obstacles[i].counter <= 1) {
                                scrollDelta = riseSpeed;
                                subPhase = 0;
                                obstacles[i].visible = false;
                                cloudAnims[i].setFrame2(0);
                                cloudAnims[i].visible = true;
                                cloudAnims[i].setPosition(obstacles[i].x, obstacles[i].y);
                                obstacleTimers[i] = 0;
                            }
                        }
                    }

                    // A type-4 platform reappears once its timer passes 30 passes since the last
                    // landing.
                    obstacleTimers[i]++;
                    if (obstacleTimers[i] > 30 && obstacles[i].frameIndex == 4) {
                        obstacles[i].counter = 0;
                        obstacles[i].visible = true;
                    }
                }

                // Items that fell below the screen while rising respawn above their predecessor: 1
                // item-height plus up to screenHeight / 10 apart on levels 2 and 10, and 2
                // item-heights apart elsewhere. Each then gets a new frame chosen by level.
                for (int i = 0; i < items.length; i++) {
                    if (subPhase != 1 && items[i].y >= screenHeight + itemImg.getHeight()) {
                        if (level == 2 || level == 10) {
                            if (i == 0) {
                                items[i].setPosition(Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1)), items[items.length - 1].y - (Math.abs(random.nextInt() % (screenHeight / 10)) + itemImg.getHeight()));
                            } else {
                                items[i].setPosition(Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1)), items[i - 1].y - (Math.abs(random.nextInt() % (screenHeight / 10)) + itemImg.getHeight()));
                            }
                        } else if (i == 0) {
                            items[i].setPosition(Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1)), items[items.length - 1].y - (Math.abs(random.nextInt() % (screenHeight / 10)) + (itemImg.getHeight() << 1)));
                        } else {
                            items[i].setPosition(Math.abs(random.nextInt() % (screenWidth - (itemImg.getWidth() / 17 << 2)) + (itemImg.getWidth() / 17 << 1)), items[i - 1].y - (Math.abs(random.nextInt() % (screenHeight / 10)) + (itemImg.getHeight() << 1)));
                        }
                        // Levels 1 to 3: abs(nextInt() % 12) is spread evenly over 0..11, so 7
                        // picks in 12 take the first branch. There, levels 1 and 3 draw frames 0
                        // to 10 or 12, and level 2 draws index 11 + 0..1, giving frame 12 or 13.
                        // Otherwise level 2 draws frames 0 to 10 and the other two draw 0 to 10 or
                        // 12.
                        if (level <= 3) {
                            if (Math.abs(random.nextInt() % 12) < 7) {
                                if (level == 1) {
                                    items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                                } else if (level == 2) {
                                    items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                                    System.out.println(items[i].frameIndex);
                                } else {
                                    items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                                }
                            } else if (level == 2) {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 5))]));
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        // Level 4: both branches draw from the first twelve entries, so every pick
                        // is frame 0 to 10 or 12.
                        if (level > 3 && level < 5) {
                            if (Math.abs(random.nextInt() % 12) < 5) {
                                if (level == 4) {
                                    items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                                } else {
                                    items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                                }
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        // Level 5: 8 picks in 12 use index 11 + 0..(4 - itemTypeCount); with
                        // itemTypeCount 2 that is frames 12 to 14. The rest are frames 0 to 10 or
                        // 12.
                        if (level == 5) {
                            if (Math.abs(random.nextInt() % 12) < 8) {
                                if (level == 4) {
                                    items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                                } else {
                                    items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                                }
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        // Levels 6 and 7: 5 picks in 12 use the index-11 form with whatever
                        // itemTypeCount was last set. Arriving from level 5 that is 2 (frames 12
                        // to 14); after a fresh load it stays 4 (always 12).
                        if (level > 5 && level <= 6) {
                            if (Math.abs(random.nextInt() % 12) < 5) {
                                if (level == 4) {
                                    items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                                } else {
                                    items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                                }
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        if (level > 6 && level < 8) {
                            if (Math.abs(random.nextInt() % 12) < 5) {
                                items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        // Level 8: 7 picks in 12 use the index-11 form; with itemTypeCount 1 that
                        // gives frames 12 to 15.
                        if (level == 8) {
                            if (Math.abs(random.nextInt() % 12) < 7) {
                                items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        // Level 9: 7 picks in 12. loadLevel sets itemTypeCount 0 (frames 12 to
                        // 16), but the level-up path sets nothing for 9, so arriving from level 8
                        // keeps 1.
                        if (level > 8 && level <= 9) {
                            if (Math.abs(random.nextInt() % 12) < 7) {
                                items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                            System.out.println("item[i].setFrame: " + items[i].frameIndex);
                        }
                        // Levels 10 to 12: 7 picks in 12 take frames 12 to 16 with itemTypeCount
                        // 0; the rest are frames 0 to 10 or 12.
                        if (level > 9) {
                            if (Math.abs(random.nextInt() % 12) < 7) {
                                if (level == 10) {
                                    items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                                } else {
                                    items[i].setFrame2(Math.abs(itemTypes[11 + Math.abs(random.nextInt() % (5 - itemTypeCount))]));
                                }
                            } else {
                                items[i].setFrame2(Math.abs(itemTypes[Math.abs(random.nextInt() % (itemTypes.length - 4))]));
                            }
                        }
                        // On levels 3, 6, 7, 10, 11 and 12, one further roll in 12 forces frame
                        // 12, the shield item.
                        if (level >= 3 && level != 4 && level != 5 && level != 8 && level != 9 && Math.abs(random.nextInt() % 12) < 1) {
                            items[i].setFrame2(12);
                        }
                        items[i].visible = true;
                    }
                    // Pickups: frames 0 to 5, 6, and 7 to 10 add one cell and play effect images
                    // 0, 1 and 2. Frames 13 to 16 remove one cell and play image 4, unless
                    // shielded or holding. Frame 12 grants the shield. While protected, normal
                    // pickups still add their cell but start no effect.
                    if (player.collidesWith(items[i]) && items[i].visible) {
                        if (items[i].frameIndex <= 5) {
                            collectedCount++;
                            if (!shielded && !holdingKey) {
                                effectState = 0;
                            }
                        }
                        if (items[i].frameIndex == 6) {
                            collectedCount++;
                            if (!shielded && !holdingKey) {
                                effectState = 2;
                            }
                        }
                        if (items[i].frameIndex >= 7 && items[i].frameIndex <= 10) {
                            collectedCount++;
                            if (!shielded && !holdingKey) {
                                effectState = 4;
                            }
                            // Frames 7 to 10 also mark their spot for the sparkle that drawWorld
                            // draws.
                            lastItemX = items[i].x;
                            lastItemY = items[i].y;
                        }
                        if (items[i].frameIndex > 12) {
                            // If this penalty empties a bar that had cells, the 15-second
                            // countdown restarts from now; an already empty bar keeps its running
                            // countdown.
                            int previousCount = collectedCount;
                            if (!shielded && !holdingKey) {
                                collectedCount--;
                            }
                            if (collectedCount <= 0) {
                                if (previousCount != 0) {
                                    pauseOffset = 0;
                                    countdownStart = System.currentTimeMillis();
                                }
                                collectedCount = 0;
                            }
                            if (!shielded && !holdingKey) {
                                effectState = 8;
                            }
                        }
                        // The shield starts its five-second timer; effectState 4 (image 2) is also
                        // what drawWorld forces while shielded.
                        if (items[i].frameIndex == 12) {
                            effectState = 4;
                            shielded = true;
                            notifyTime = System.currentTimeMillis();
                        }
                        // Any pickup restarts the effect animation, hides the item until it is
                        // recycled, and resets the idle drain.
                        effectFrame = 0;
                        effectVisible = true;
                        items[i].visible = false;
                        idleTimer = 0;
                    }
                }

                // Idle drain: with no pickup for progressSlots * 3 passes (e.g. 60 passes at 20
                // slots), one cell is lost, with the same countdown-restart rule as for penalties.
                idleTimer++;
                if (idleTimer >= progressSlots * 3) {
                    int previousCount = collectedCount;
                    collectedCount--;
                    if (collectedCount <= 0) {
                        if (previousCount != 0) {
                            pauseOffset = 0;
                            countdownStart = System.currentTimeMillis();
                        }
                        collectedCount = 0;
                    }
                    idleTimer = 0;
                }
                // Advances whichever effect is playing; drawWorld reads it to choose the half to
                // show and to end the effect after pass 6.
                effectFrame++;
                break;
        }
    }

    /**
     * Applies the current level's tuning: background, item pool, hazard spacing and placement,
     * phoenix sheet, speeds and platform gap. It needs the sprites made by resetGame and is called
     * after every reset. The level-up path in run() repeats most of these steps inline.
     */
    private void loadLevel() {
        // Background groups: levels 1-2, 3-5, 6-7, 8-10 and 11-12 each share one image, which is
        // stored under the level's own slot.
        if (level == 1 || level == 2) {
            backgrounds[level] = GameUtils.loadImage("/gameback1.png");
        }
        if (level == 3 || level == 4 || level == 5) {
            backgrounds[level] = GameUtils.loadImage("/gameback2.png");
        }
        if (level == 6 || level == 7) {
            backgrounds[level] = GameUtils.loadImage("/gameback3.png");
        }
        if (level == 8 || level == 9 || level == 10) {
            backgrounds[level] = GameUtils.loadImage("/gameback4.png");
        }
        if (level == 11 || level == 12) {
            backgrounds[level] = GameUtils.loadImage("/gameback5.png");
        }

        System.out.println("1111111111");
        gravity++;
        System.out.println("222222222");

        // Levels not listed here (3, 6 and 7) keep the value 4 that resetGame set.
        if (level == 1) {
            itemTypeCount = 4;
        }
        if (level == 4) {
            itemTypeCount = 4;
        }
        if (level == 2) {
            itemTypeCount = 3;
        }
        if (level == 5) {
            itemTypeCount = 2;
        }
        if (level == 8) {
            itemTypeCount = 1;
        }
        if (level == 9) {
            itemTypeCount = 0;
        }
        if (level == 10) {
            itemTypeCount = 0;
        }
        if (level == 11) {
            itemTypeCount = 0;
        }
        if (level == 12) {
            itemTypeCount = 0;
        }

        // Hazard spacing from level 3 on, with h the screen height. Levels 3 and 6 use 1.5h / 4.
        // Level 10 widens bonuses to 3h and sets stones to 1.5h / 3, levels 11 and 12 use 2h for
        // both, and level 8 sets stones to 2h. The rest use 1.5h / (level / 3): levels 4 and 5
        // keep 1.5h, level 7 gets 0.75h and level 9 gets h / 2.
        if (level >= 3) {
            if (level == 8) {
                stoneSpacing = screenHeight << 1;
            } else if (level == 10) {
                bonusSpacing = screenHeight * 3;
                stoneSpacing = (screenHeight * 3) / 2 / (level / 3);
            } else if (level == 11) {
                bonusSpacing = screenHeight << 1;
                stoneSpacing = screenHeight << 1;
            } else if (level == 12) {
                bonusSpacing = screenHeight << 1;
                stoneSpacing = screenHeight << 1;
            } else if (level == 3) {
                bonusSpacing = (screenHeight * 3) / 2 / 4;
            } else if (level == 6) {
                bonusSpacing = (screenHeight * 3) / 2 / 4;
            } else {
                bonusSpacing = (screenHeight * 3) / 2 / (level / 3);
            }
        }
        // Bonuses are re-placed on levels 3, 6, 10, 11 and 12 and stones on 7, 8, 10, 11 and 12,
        // using the same staggered layout as resetGame.
        if (level == 3 || level == 6 || level == 7 || level == 8 || level == 10 || level == 11 || level == 12) {
            if (level != 7 && level != 8) {
                for (int i = 0; i < bonusItems.length; i++) {
                    bonusItems[i].setFrame2(0);
                    bonusItems[i].x = Math.abs(random.nextInt() % (screenWidth - (bonusHitBoxes[0][2] << 1)) + bonusHitBoxes[0][2]);
                    if (i == 0) {
                        bonusYs[i] = -Math.abs(random.nextInt() % bonusSpacing);
                    } else {
                        bonusYs[i] = bonusYs[i - 1] - Math.abs(random.nextInt() % bonusSpacing);
                    }
                    bonusItems[i].y = bonusYs[i];
                    bonusItems[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                }
            }
            if (level == 7 || level == 8 || level == 10 || level == 11 || level == 12) {
                for (int i = 0; i < stones.length; i++) {
                    stones[i].setFrame2(0);
                    stones[i].x = Math.abs(random.nextInt() % (screenWidth - (stoneHitBoxes[0][2] << 1)) + stoneHitBoxes[0][2]);
                    if (i == 0) {
                        stoneYs[i] = -Math.abs(random.nextInt() % stoneSpacing);
                    } else {
                        stoneYs[i] = stoneYs[i - 1] - Math.abs(random.nextInt() % stoneSpacing);
                    }
                    stones[i].y = stoneYs[i];
                    stones[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                }
            }
        }
        // Three phoenix sheets with rising speeds: levels 1-5, 6-8 (level 8 falls faster), 9-10,
        // then 11 and 12, each faster again. Every level from 1 to 12 falls into one of these
        // tiers, so gravity, moveSpeed, fallSpeed and riseSpeed are always set here.
        if (level < 6) {
            phoenixImg = GameUtils.loadImage("/phoeniximg01.png");
            player.image = phoenixImg;
            player.setFrameArray(playerFrameSeqA);
            moveSpeed = 7;
            gravity = 10;
            fallSpeed = 16;
            riseSpeed = 12;
        }
        if (level >= 6 && level < 9) {
            phoenixImg = GameUtils.loadImage("/phoeniximg02.png");
            player.image = phoenixImg;
            player.setFrameArray(playerFrameSeqB);
            moveSpeed = 9;
            gravity = 12;
            fallSpeed = 17;
            riseSpeed = 13;
            if (level == 8) {
                fallSpeed = 19;
                riseSpeed = 15;
            }
        }
        if (level >= 9 && level <= 10) {
            phoenixImg = GameUtils.loadImage("/phoeniximg03.png");
            player.image = phoenixImg;
            player.setFrameArray(playerFrameSeqC);
            moveSpeed = 10;
            gravity = 12;
            fallSpeed = 23;
            riseSpeed = 19;
        }
        if (level == 11) {
            phoenixImg = GameUtils.loadImage("/phoeniximg03.png");
            player.image = phoenixImg;
            player.setFrameArray(playerFrameSeqC);
            moveSpeed = 10;
            gravity = 12;
            fallSpeed = 27;
            riseSpeed = 23;
        }
        if (level == 12) {
            phoenixImg = GameUtils.loadImage("/phoeniximg03.png");
            player.image = phoenixImg;
            player.setFrameArray(playerFrameSeqC);
            moveSpeed = 10;
            gravity = 12;
            fallSpeed = 31;
            riseSpeed = 27;
        }

        if (level != 10 && level != 11 && level != 12) {
            extraGap = 0;
        } else {
            extraGap = barrierImg.getHeight() / 5;
        }
        // Restarts the empty-bar countdown from the end of the load.
        pauseOffset = 0;
        countdownStart = System.currentTimeMillis();
    }

    /**
     * Gives platform i a type for the current level from one roll of nextInt() % 5. The roll lies
     * in -4..4, with 0 about a fifth of the time and each other value about a tenth. Types act as
     * in updateGame: 0 to 2 bounce, 3 breaks after two landings, and 4 slides sideways and
     * vanishes after one landing.
     */
    private void spawnObstacle(int i) {
        int roll = random.nextInt() % 5;

        if (level == 1) {
            // Level 1: rolls 0 to 4 (about 3 in 5) give type 1, negative rolls type 3.
            if (roll >= 0) {
                obstacles[i].setFrame2(1);
            } else {
                obstacles[i].setFrame2(3);
            }
        } else if (level == 2) {
            // Level 2: 0 gives type 1, negative rolls type 0, positive rolls type 3.
            if (roll == 0) {
                obstacles[i].setFrame2(1);
            } else if (roll < 0) {
                obstacles[i].setFrame2(0);
            } else if (roll > 0) {
                obstacles[i].setFrame2(3);
            }
        } else if (level == 3) {
            // Level 3: non-negative rolls give type 0, negative rolls type 3.
            if (roll >= 0) {
                obstacles[i].setFrame2(0);
            } else {
                obstacles[i].setFrame2(3);
            }
        } else if (level == 4) {
            // Level 4: 0 gives the sliding type 4, ±1 type 2, ±2 type 3, and ±3 or ±4 type 0.
            if (roll == 0) {
                obstacles[i].setFrame2(4);
            } else if (roll == 1 || roll == -1) {
                obstacles[i].setFrame2(2);
            } else if (roll == 2 || roll == -2) {
                obstacles[i].setFrame2(3);
            } else {
                obstacles[i].setFrame2(0);
            }
        } else if (level == 5) {
            // Levels 5, 6 and 7 share one shape: 0 gives type 4, positive rolls type 3, and
            // negative rolls type 0, 2 or 1 respectively.
            if (roll == 0) {
                obstacles[i].setFrame2(4);
            } else if (roll < 0) {
                obstacles[i].setFrame2(0);
            } else if (roll > 0) {
                obstacles[i].setFrame2(3);
            }
        } else if (level == 6) {
            if (roll == 0) {
                obstacles[i].setFrame2(4);
            } else if (roll < 0) {
                obstacles[i].setFrame2(2);
            } else if (roll > 0) {
                obstacles[i].setFrame2(3);
            }
        } else if (level == 7) {
            if (roll == 0) {
                obstacles[i].setFrame2(4);
            } else if (roll < 0) {
                obstacles[i].setFrame2(1);
            } else if (roll > 0) {
                obstacles[i].setFrame2(3);
            }
        } else if (level == 8) {
            // Level 8: non-negative rolls give type 3, negative rolls type 4.
            if (roll >= 0) {
                obstacles[i].setFrame2(3);
            } else {
                obstacles[i].setFrame2(4);
            }
        } else if (level == 9) {
            // Level 9 follows level 4's table but gives type 1 for ±1.
            if (roll == 0) {
                obstacles[i].setFrame2(4);
            } else if (roll == 1 || roll == -1) {
                obstacles[i].setFrame2(1);
            } else if (roll == 2 || roll == -2) {
                obstacles[i].setFrame2(3);
            } else {
                obstacles[i].setFrame2(0);
            }
        } else if (level >= 10) {
            // From level 10 on, every platform is the sliding, vanishing type 4.
            obstacles[i].setFrame2(4);
        }
    }

    /**
     * Game loop for the life of the canvas: each pass advances the current state (loading,
     * unloading, play or menu), then paints and flushes. Passes sleep 30 ms in menu mode and 50 ms
     * otherwise, so every game speed is per pass, not per second.
     */
    public final void run() {
        Graphics graphics = getGraphics();

        while (true) {
            // The polled key state only goes to the menu; play input arrives through keyPressed
            // and keyReleased.
            int keyStates = getKeyStates();
            // State 12 spreads the image loading over several passes so the progress bar can move
            // in between.
            if (gameState == 12) {
                loadProgress += 3;
                // Step 9 picks the level (1, or the menu's zero-based choice + 1 when the menu is
                // in state 2), then loads its background and the core sheets.
                if (loadProgress == 9) {
                    level = 1;
                    if (menu.state == 2) {
                        level = menu.level + 1;
                    }
                    if (level == 1 || level == 2) {
                        backgrounds[level] = GameUtils.loadImage("/gameback1.png");
                    }
                    if (level == 3 || level == 4 || level == 5) {
                        backgrounds[level] = GameUtils.loadImage("/gameback2.png");
                    }
                    if (level == 6 || level == 7) {
                        backgrounds[level] = GameUtils.loadImage("/gameback3.png");
                    }
                    if (level == 8 || level == 9 || level == 10) {
                        backgrounds[level] = GameUtils.loadImage("/gameback4.png");
                    }
                    if (level == 11 || level == 12) {
                        backgrounds[level] = GameUtils.loadImage("/gameback5.png");
                    }
                    phoenixImg = GameUtils.loadImage("/phoeniximg01.png");
                    barrierImg = GameUtils.loadImage("/barriersimg.png");
                    itemImg = GameUtils.loadImage("/itemimg.png");
                    softLeftImg = GameUtils.loadImage("/softl.png");
                    softRightImg = GameUtils.loadImage("/softr.png");
                }

                if (loadProgress == 15) {
                    effectFrames[0] = GameUtils.loadImage("/effectimg01.png");
                    effectFrames[1] = GameUtils.loadImage("/effectimg02.png");
                    effectFrames[2] = GameUtils.loadImage("/effectimg03.png");
                    effectFrames[3] = GameUtils.loadImage("/effectimg04.png");
                    effectFrames[4] = GameUtils.loadImage("/effectimg05.png");
                    levelImg = GameUtils.loadImage("/levelimg.png");
                    levelNumbers = GameUtils.loadImage("/levelnummimg.png");
                    gameMenuImg = GameUtils.loadImage("/gamemenu.png");
                    menuBirdImg = GameUtils.loadImage("/menubird.png");
                    gameOverImg = GameUtils.loadImage("/gameover.png");
                    fireImg = GameUtils.loadImage("/huo.png");
                    progressFullImg = GameUtils.loadImage("/jindu1.png");
                    progressEmptyImg = GameUtils.loadImage("/jindu2.png");
                }

                if (loadProgress == 21) {
                    // Step 21 loads the last sheets, with itemIcon and itemSheet sharing one
                    // image, then builds the level with resetGame and loadLevel. After that the
                    // menu's choice is applied again and loadLevel runs a second time.
                    itemIcon = itemSheet = GameUtils.loadImage("/item.png");
                    stoneImg = GameUtils.loadImage("/shitou.png");
                    cloudImg = GameUtils.loadImage("/yunxiao.png");
                    shadowImg = GameUtils.loadImage("/shixiao.png");
                    windImg = GameUtils.loadImage("/feng.png");
                    // A mirrored copy of the wind image, drawn for rightward gusts.
                    mirroredWindImg = Image.createImage(windImg, 0, 0, windImg.getWidth(), windImg.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                    gameOverShown = false;
                    paused = false;
                    resetGame();
                    loadLevel();
                    gameOverShown = false;
                    if (menu.state == 2) {
                        level = menu.level + 1;
                    }
                    loadLevel();
                }

                // Loading ends once the bar is full, so loadingImg must be wider than 21 px for
                // all three steps to run first. Timers, pause bookkeeping and music then start
                // fresh and play begins.
                if (loadProgress >= loadingImg.getWidth()) {
                    timeLimit = 3;
                    remainingTime = 3;
                    timerStart = System.currentTimeMillis();
                    levelStartTime = System.currentTimeMillis();
                    levelPauseTime = 0;
                    timeUp = false;
                    timeBarOffset = 0;
                    pauseOffset = 0;
                    countdownStart = System.currentTimeMillis();
                    menu.music.playLooped(-1, menu.volumeLevel * 100 / 8);
                    loadProgress = 0;
                    gameState = 1;
                }
            } else if (gameState == 13) {
                // State 13 unwinds in the same step pattern. Step 9 lets the menu load its images,
                // step 15 drops every game image reference and asks for garbage collection, and
                // the end of the bar returns to menu state 0.
                loadProgress += 3;
                if (loadProgress == 9) {
                    menu.loadStageImages();
                    System.out.println("qqqqqqqqqq");
                }

                if (loadProgress == 15) {
                    System.out.println("aaaaaaaaa");
                    for (int i = 0; i < backgrounds.length; i++) {
                        backgrounds[i] = null;
                    }
                    phoenixImg = null;
                    barrierImg = null;
                    itemImg = null;
                    effectFrames[0] = null;
                    effectFrames[1] = null;
                    effectFrames[2] = null;
                    effectFrames[3] = null;
                    effectFrames[4] = null;
                    levelImg = null;
                    levelNumbers = null;
                    gameMenuImg = null;
                    menuBirdImg = null;
                    gameOverImg = null;
                    fireImg = null;
                    progressFullImg = null;
                    progressEmptyImg = null;
                    itemSheet = null;
                    itemIcon = null;
                    stoneImg = null;
                    cloudImg = null;
                    shadowImg = null;
                    windImg = null;
                    mirroredWindImg = null;
                    gameOverBird = null;
                    gameOverBack = null;
                    System.gc();
                    System.out.println("wwwwwwwwww");
                }

                if (loadProgress >= loadingImg.getWidth()) {
                    menu.state = 0;
                    gameState = 0;
                    loadProgress = 0;
                }
            } else if (gameState == 1) {
                // Whole seconds in the level minus accumulated pause time; refreshed on every play
                // pass, paused or not.
                elapsedSeconds = (int) (System.currentTimeMillis() - (levelStartTime + levelPauseTime)) / 1000;
                if (!paused) {
                    // Left soft-key label timer: after timeLimit seconds the label slides down 2
                    // px per pass until it is out of view, and it slides back up when a press
                    // restarts the timer.
                    remainingTime = timeLimit - (int) (System.currentTimeMillis() - timerStart) / 1000;
                    if (remainingTime < 0) {
                        timeUp = true;
                    }

                    if (timeUp) {
                        timeBarOffset += 2;
                        if (timeBarOffset >= softRightImg.getHeight()) {
                            timeBarOffset = softRightImg.getHeight();
                        }
                    }

                    if (!timeUp) {
                        timeBarOffset -= 2;
                        if (timeBarOffset <= 0) {
                            timeBarOffset = 0;
                        }
                    }

                    // While the clear animation runs, updateGame is skipped. Here only platform
                    // respawns and harmless hazard movement happen; the climb itself comes further
                    // down.
                    if (levelCleared) {
                        for (int i = 0; i < obstacles.length; i++) {
                            obstacles[i].counter = 0;
                            if (obstacles[i].getY() >= screenHeight + barrierImg.getHeight() / 5) {
                                if (i == 0) {
                                    obstacles[i].setPosition(randomX, obstacles[obstacles.length - 1].getY() - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                } else {
                                    obstacles[i].setPosition(randomX, obstacles[i - 1].getY() - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                }
                                spawnObstacle(i);
                                obstacles[i].counter = 0;
                                obstacles[i].setVisible(true);
                            }
                        }

                        // Levels 3, 6, 10, 11 and 12 keep recycling bonuses to their stored
                        // heights; on levels 4, 5, 7, 8 and 9 the bonuses only move.
                        if (level >= 3 && level != 4 && level != 5 && level != 7 && level != 8 && level != 9) {
                            for (int i = 0; i < bonusItems.length; i++) {
                                bonusItems[i].move(windDrift, bonusItems[i].dropSpeed);
                                if (bonusItems[i].getX() < 0) {
                                    bonusItems[i].x = screenWidth;
                                }
                                if (bonusItems[i].getX() > screenWidth) {
                                    bonusItems[i].x = 0;
                                }
                                if (bonusItems[i].getY() >= screenHeight + bonusHitBoxes[0][3]) {
                                    bonusItems[i].setY(bonusYs[i]);
                                    bonusItems[i].setFrame2(Math.abs(random.nextInt() % bonusFrameSeq.length));
                                    bonusItems[i].setX(Math.abs(random.nextInt() % (screenWidth - (bonusHitBoxes[0][2] << 1)) + bonusHitBoxes[0][2]));
                                    bonusItems[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                                }
                            }
                        } else if (level >= 3) {
                            for (int i = 0; i < bonusItems.length; i++) {
                                bonusItems[i].move(windDrift, bonusItems[i].dropSpeed);
                                if (bonusItems[i].getX() < 0) {
                                    bonusItems[i].x = screenWidth;
                                }
                                if (bonusItems[i].getX() > screenWidth) {
                                    bonusItems[i].x = 0;
                                }
                            }
                        }

                        // Stones recycle on levels 7, 8, 10, 11 and 12; on 3 to 6 and 9 they only
                        // move and animate.
                        if (level != 7 && level != 8 && level != 10 && level != 11 && level != 12) {
                            if (level >= 3) {
                                for (int i = 0; i < stones.length; i++) {
                                    stones[i].move(windDrift, stones[i].dropSpeed);
                                    if (stones[i].getX() < 0) {
                                        stones[i].x = screenWidth;
                                    }
                                    if (stones[i].getX() > screenWidth) {
                                        stones[i].x = 0;
                                    }
                                    stones[i].nextFrame2();
                                }
                            }
                        } else {
                            for (int i = 0; i < stones.length; i++) {
                                stones[i].move(windDrift, stones[i].dropSpeed);
                                if (stones[i].getX() < 0) {
                                    stones[i].x = screenWidth;
                                }
                                if (stones[i].getX() > screenWidth) {
                                    stones[i].x = 0;
                                }
                                stones[i].nextFrame2();
                                if (stones[i].getY() >= screenHeight + stoneHitBoxes[0][3]) {
                                    stones[i].setY(stoneYs[i]);
                                    stones[i].setFrameArray(stoneSeqs[Math.abs(random.nextInt() % stoneSeqs.length)]);
                                    stones[i].setX(Math.abs(random.nextInt() % (screenWidth - (stoneHitBoxes[0][2] << 1)) + stoneHitBoxes[0][2]));
                                    stones[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                                }
                            }
                        }
                    } else {
                        // Normal play: one world pass, then the hazards, which only move and
                        // collide in phase 2.
                        updateGame();

                        if (phase == 2) {
                            // Levels 3 and 6 to 12 push hazards sideways with the wind drift and
                            // wrap them horizontally; levels 1, 2, 4 and 5 take the else branch,
                            // where hazards fall straight down.
                            if (level >= 3 && level != 4 && level != 5) {
                                // On levels 7, 8 and 9, bonuses move only while overlapping the
                                // screen area padded by one cell, and they are not recycled.
                                if (level == 7 || level == 8 || level == 9) {
                                    for (int i = 0; i < bonusItems.length; i++) {
                                        if (bonusItems[i].getX() - bonusHitBoxes[0][2] < screenWidth && bonusItems[i].getX() + bonusHitBoxes[0][2] > 0 && bonusItems[i].getY() + bonusHitBoxes[0][3] > 0 && bonusItems[i].getY() - bonusHitBoxes[0][3] < screenHeight) {
                                            bonusItems[i].move(windDrift, bonusItems[i].dropSpeed);
                                            if (bonusItems[i].getX() < 0) {
                                                bonusItems[i].x = screenWidth;
                                            }
                                            if (bonusItems[i].getX() > screenWidth) {
                                                bonusItems[i].x = 0;
                                            }
                                            // An unprotected hit: if the hazard's y before this
                                            // fall was at or above the player's, the player is
                                            // knocked down by fallSpeed and loses a cell, with
                                            // effect image 3. Otherwise the player is launched
                                            // into a new rise. Either way the hazard is hidden.
                                            if (player.collidesWith(bonusItems[i]) && bonusItems[i].visible && !shielded && !holdingKey) {
                                                int previousCount = collectedCount;
                                                if (bonusItems[i].getY() - bonusItems[i].dropSpeed <= player.getY()) {
                                                    player.y += fallSpeed;
                                                    collectedCount--;
                                                    effectState = 6;
                                                    effectFrame = 0;
                                                    effectVisible = true;
                                                } else {
                                                    scrollDelta = fallSpeed;
                                                    subPhase = 0;
                                                }
                                                // Same countdown-restart rule as for penalties: it
                                                // applies only when a non-empty bar becomes empty.
                                                if (collectedCount <= 0) {
                                                    if (previousCount != 0) {
                                                        pauseOffset = 0;
                                                        countdownStart = System.currentTimeMillis();
                                                    }
                                                    collectedCount = 0;
                                                }
                                                bonusItems[i].visible = false;
                                            }
                                        }
                                    }
                                } else {
                                    // Levels 3, 6, 10, 11 and 12: bonuses past the bottom return
                                    // to their stored height with a random cell 0..2, a new x and
                                    // speed, and are shown again.
                                    for (int i = 0; i < bonusItems.length; i++) {
                                        bonusItems[i].move(windDrift, bonusItems[i].dropSpeed);
                                        if (bonusItems[i].getX() < 0) {
                                            bonusItems[i].x = screenWidth;
                                        }
                                        if (bonusItems[i].getX() > screenWidth) {
                                            bonusItems[i].x = 0;
                                        }
                                        if (bonusItems[i].getY() >= screenHeight + bonusHitBoxes[0][3]) {
                                            bonusItems[i].setY(bonusYs[i]);
                                            bonusItems[i].setFrame2(Math.abs(random.nextInt() % bonusFrameSeq.length));
                                            bonusItems[i].setX(Math.abs(random.nextInt() % (screenWidth - (bonusHitBoxes[0][2] << 1)) + bonusHitBoxes[0][2]));
                                            bonusItems[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                                            bonusItems[i].visible = true;
                                        }
                                        if (player.collidesWith(bonusItems[i]) && bonusItems[i].visible && !shielded && !holdingKey) {
                                            int previousCount = collectedCount;
                                            if (bonusItems[i].getY() - bonusItems[i].dropSpeed <= player.getY()) {
                                                player.y += fallSpeed;
                                                collectedCount--;
                                                effectState = 6;
                                                effectFrame = 0;
                                                effectVisible = true;
                                            } else {
                                                scrollDelta = fallSpeed;
                                                subPhase = 0;
                                            }
                                            if (collectedCount <= 0) {
                                                if (previousCount != 0) {
                                                    pauseOffset = 0;
                                                    countdownStart = System.currentTimeMillis();
                                                }
                                                collectedCount = 0;
                                            }
                                            bonusItems[i].visible = false;
                                        }
                                    }
                                }

                                // Stones on levels 7, 8, 10, 11 and 12 always move, animate and
                                // recycle with a random tumble sequence; on 3, 6 and 9 they move
                                // only while near the screen.
                                if (level == 7 || level == 8 || level == 10 || level == 11 || level == 12) {
                                    for (int i = 0; i < stones.length; i++) {
                                        stones[i].move(windDrift, stones[i].dropSpeed);
                                        if (stones[i].getX() < 0) {
                                            stones[i].x = screenWidth;
                                        }
                                        if (stones[i].getX() > screenWidth) {
                                            stones[i].x = 0;
                                        }
                                        stones[i].nextFrame2();
                                        if (stones[i].getY() >= screenHeight + stoneHitBoxes[0][3]) {
                                            stones[i].setY(stoneYs[i]);
                                            stones[i].setFrameArray(stoneSeqs[Math.abs(random.nextInt() % stoneSeqs.length)]);
                                            stones[i].setX(Math.abs(random.nextInt() % (screenWidth - (stoneHitBoxes[0][2] << 1)) + stoneHitBoxes[0][2]));
                                            stones[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                                            stones[i].visible = true;
                                        }
                                        if (player.collidesWith(stones[i]) && stones[i].visible && !shielded && !holdingKey) {
                                            int previousCount = collectedCount;
                                            if (stones[i].getY() - stones[i].dropSpeed <= player.getY()) {
                                                player.y += fallSpeed;
                                                collectedCount--;
                                                effectState = 6;
                                                effectFrame = 0;
                                                effectVisible = true;
                                            } else {
                                                scrollDelta = fallSpeed;
                                                subPhase = 0;
                                            }
                                            if (collectedCount <= 0) {
                                                if (previousCount != 0) {
                                                    pauseOffset = 0;
                                                    countdownStart = System.currentTimeMillis();
                                                }
                                                collectedCount = 0;
                                            }
                                            stones[i].visible = false;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < stones.length; i++) {
                                        if (stones[i].getX() - stoneHitBoxes[0][2] < screenWidth && stones[i].getX() + stoneHitBoxes[0][2] > 0 && stones[i].getY() + stoneHitBoxes[0][3] > 0 && stones[i].getY() - stoneHitBoxes[0][3] < screenHeight) {
                                            stones[i].move(windDrift, stones[i].dropSpeed);
                                            if (stones[i].getX() < 0) {
                                                stones[i].x = screenWidth;
                                            }
                                            if (stones[i].getX() > screenWidth) {
                                                stones[i].x = 0;
                                            }
                                            stones[i].nextFrame2();
                                            if (player.collidesWith(stones[i]) && stones[i].visible && !shielded && !holdingKey) {
                                                int previousCount = collectedCount;
                                                if (stones[i].getY() - stones[i].dropSpeed <= player.getY()) {
                                                    player.y += fallSpeed;
                                                    collectedCount--;
                                                    effectState = 6;
                                                    effectFrame = 0;
                                                    effectVisible = true;
                                                } else {
                                                    scrollDelta = fallSpeed;
                                                    subPhase = 0;
                                                }
                                                if (collectedCount <= 0) {
                                                    if (previousCount != 0) {
                                                        pauseOffset = 0;
                                                        countdownStart = System.currentTimeMillis();
                                                    }
                                                    collectedCount = 0;
                                                }
                                                stones[i].visible = false;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Levels 1, 2, 4 and 5: bonuses fall with no drift, no wrap and no
                                // recycling, but still collide with the player.
                                for (int i = 0; i < bonusItems.length; i++) {
                                    bonusItems[i].move(0, bonusItems[i].dropSpeed);
                                    if (player.collidesWith(bonusItems[i]) && bonusItems[i].visible && !shielded && !holdingKey) {
                                        int previousCount = collectedCount;
                                        if (bonusItems[i].getY() - bonusItems[i].dropSpeed <= player.getY()) {
                                            player.y += fallSpeed;
                                            collectedCount--;
                                            effectState = 6;
                                            effectFrame = 0;
                                            effectVisible = true;
                                        } else {
                                            scrollDelta = fallSpeed;
                                            subPhase = 0;
                                        }
                                        if (collectedCount <= 0) {
                                            if (previousCount != 0) {
                                                pauseOffset = 0;
                                                countdownStart = System.currentTimeMillis();
                                            }
                                            collectedCount = 0;
                                        }
                                        bonusItems[i].visible = false;
                                    }
                                }

                                if (level == 7 || level == 8 || level == 10 || level == 11 || level == 12) {
                                    for (int i = 0; i < stones.length; i++) {
                                        stones[i].move(0, stones[i].dropSpeed);
                                        stones[i].nextFrame2();
                                        if (player.collidesWith(stones[i]) && stones[i].visible && !shielded && !holdingKey) {
                                            int previousCount = collectedCount;
                                            if (stones[i].getY() - stones[i].dropSpeed <= player.getY()) {
                                                player.y += fallSpeed;
                                                collectedCount--;
                                                effectState = 6;
                                                effectFrame = 0;
                                                effectVisible = true;
                                            } else {
                                                scrollDelta = fallSpeed;
                                                subPhase = 0;
                                            }
                                            if (collectedCount <= 0) {
                                                if (previousCount != 0) {
                                                    pauseOffset = 0;
                                                    countdownStart = System.currentTimeMillis();
                                                }
                                                collectedCount = 0;
                                            }
                                            stones[i].visible = false;
                                        }
                                    }
                                }

                                // On these levels each phase-2 pass turns any frame-12 item into
                                // penalty frame 13 on level 2, or into frame 6 on levels 1, 4 and
                                // 5.
                                if (level == 2) {
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].frameIndex == 12) {
                                            items[i].setFrame2(13);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].frameIndex == 12) {
                                            items[i].setFrame2(6);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The bar's capacity grows one cell per pass from level 4 on, up to 30, so
                    // later levels need more pickups; levels 1 to 3 stay at 20.
                    if (!levelCleared) {
                        if (level >= 4) {
                            progressSlots++;
                            if (progressSlots >= 30) {
                                progressSlots = 30;
                            }
                        } else {
                            progressSlots = 20;
                        }
                    }

                    // The clear check runs only when a state-4 effect is showing, or when no
                    // effect is showing and the last one was not state 4; any other effect delays
                    // the check until it finishes.
                    if (!levelCleared && effectVisible && effectState == 4 || !levelCleared && !effectVisible && effectState != 4) {
                        // A full bar on levels 1 to 11 preloads the next level's background into
                        // backgrounds[level + 1], using loadLevel's grouping shifted by one, then
                        // starts the clear.
                        if (level <= 11 && collectedCount >= progressSlots) {
                            if (level == 1) {
                                backgrounds[level + 1] = GameUtils.loadImage("/gameback1.png");
                            }
                            if (level == 2 || level == 3 || level == 4) {
                                backgrounds[level + 1] = GameUtils.loadImage("/gameback2.png");
                            }
                            if (level == 5 || level == 6) {
                                backgrounds[level + 1] = GameUtils.loadImage("/gameback3.png");
                            }
                            if (level == 7 || level == 8 || level == 9) {
                                backgrounds[level + 1] = GameUtils.loadImage("/gameback4.png");
                            }
                            if (level == 10 || level == 11) {
                                backgrounds[level + 1] = GameUtils.loadImage("/gameback5.png");
                            }
                            levelCleared = true;
                            effectFrame = 0;
                        }
                        // On level 12 a full bar starts the final clear, with no next background
                        // to load.
                        if (level == 12 && collectedCount >= progressSlots) {
                            levelCleared = true;
                            effectFrame = 0;
                            System.out.println("qqqqqqqqqqqqqqqqq");
                        }
                    }

                    // Clear drain for levels 1 to 11: one cell goes every second pass, and effect
                    // state 4 plays throughout.
                    if (levelCleared && level < 12) {
                        effectFrame++;
                        effectState = 4;
                        tickCounter++;
                        if (tickCounter >= 2) {
                            collectedCount--;
                            hitCount--;
                            missedCount--;
                            if (collectedCount <= 0) {
                                collectedCount = 0;
                            }
                            if (hitCount <= 0) {
                                hitCount = 0;
                            }
                            if (missedCount <= 0) {
                                missedCount = 0;
                            }
                            tickCounter = 0;
                        }

                        // Once the bar is down to four fifths (e.g. 16 of 20), the player rises
                        // fallSpeed / 2 per pass until it is in the top third; from then on the
                        // world scrolls down by that amount instead.
                        if (collectedCount <= (progressSlots / 5) << 2) {
                            if (player.getY() <= screenHeight / 3) {
                                for (int i = 0; i < obstacles.length; i++) {
                                    obstacles[i].move(0, fallSpeed / 2);
                                    items[i].move(0, fallSpeed / 2);
                                }
                            } else {
                                player.move(0, -fallSpeed / 2);
                            }
                        }
                        player.nextFrame2();

                        // Platforms scrolled past the bottom respawn above their predecessor, as
                        // during a rise, but keep their types.
                        for (int i = 0; i < obstacles.length; i++) {
                            randomX = Math.abs(random.nextInt() % (screenWidth - barrierImg.getWidth())) + barrierImg.getWidth() / 2;
                            if (obstacles[i].getY() >= screenHeight + barrierImg.getHeight() / 5) {
                                if (i == 0) {
                                    obstacles[i].setPosition(randomX, obstacles[obstacles.length - 1].getY() - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                } else {
                                    obstacles[i].setPosition(randomX, obstacles[i - 1].getY() - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                }
                            }
                        }

                        // Bar empty: the time is recorded if it beats the stored best (0 means
                        // none), and the table is saved and reloaded. Then the level clock
                        // restarts, stats are saved, and level advances with its tuning applied
                        // inline.
                        if (collectedCount <= 0) {
                            if (bestTimes[level] == 0 || bestTimes[level] > elapsedSeconds) {
                                bestTimes[level] = elapsedSeconds;
                            }
                            GameView.saveLevelTimes();
                            GameView.loadLevelTimes();
                            levelStartTime = System.currentTimeMillis();
                            levelPauseTime = 0;
                            GameView.saveStats();
                            level++;
                            // Item pool for the new level; level 9 is not listed here, so it keeps
                            // level 8's value.
                            if (level == 1) {
                                itemTypeCount = 4;
                            }
                            if (level == 4) {
                                itemTypeCount = 4;
                            }
                            if (level == 2) {
                                itemTypeCount = 3;
                            }
                            if (level == 5) {
                                itemTypeCount = 2;
                            }
                            if (level == 8) {
                                itemTypeCount = 1;
                            }
                            if (level == 10) {
                                itemTypeCount = 0;
                            }
                            if (level == 11) {
                                itemTypeCount = 0;
                            }
                            if (level == 12) {
                                itemTypeCount = 0;
                            }
                            // Spacing as in loadLevel, except that level 8 widens bonusSpacing
                            // here rather than stoneSpacing.
                            if (level >= 3) {
                                if (level == 8) {
                                    bonusSpacing = screenHeight << 1;
                                } else if (level == 10) {
                                    bonusSpacing = screenHeight * 3;
                                    stoneSpacing = (screenHeight * 3) / 2 / (level / 3);
                                } else if (level == 11) {
                                    bonusSpacing = screenHeight << 1;
                                    stoneSpacing = screenHeight << 1;
                                } else if (level == 12) {
                                    bonusSpacing = screenHeight << 1;
                                    stoneSpacing = screenHeight << 1;
                                } else if (level == 3) {
                                    bonusSpacing = (screenHeight * 3) / 2 / 4;
                                } else if (level == 6) {
                                    bonusSpacing = (screenHeight * 3) / 2 / 4;
                                } else {
                                    bonusSpacing = (screenHeight * 3) / 2 / (level / 3);
                                }
                            }
                            if (level == 3 || level == 6 || level == 7 || level == 8 || level == 10 || level == 11 || level == 12) {
                                if (level != 7 && level != 8) {
                                    for (int i = 0; i < bonusItems.length; i++) {
                                        // Levels 3, 6 and 10 point the bonuses at itemIcon, the
                                        // same image that was loaded as itemSheet.
                                        if (level == 3 || level == 6 || level == 10) {
                                            bonusItems[i].image = itemIcon;
                                        }
                                        bonusItems[i].setFrame2(0);
                                        bonusItems[i].setX(Math.abs(random.nextInt() % (screenWidth - (bonusHitBoxes[0][2] << 1)) + bonusHitBoxes[0][2]));
                                        if (i == 0) {
                                            bonusYs[i] = -Math.abs(random.nextInt() % bonusSpacing);
                                        } else {
                                            bonusYs[i] = bonusYs[i - 1] - Math.abs(random.nextInt() % bonusSpacing);
                                        }
                                        bonusItems[i].setY(bonusYs[i]);
                                        bonusItems[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                                    }
                                }
                                if (level == 7 || level == 8 || level == 10 || level == 11 || level == 12) {
                                    for (int i = 0; i < stones.length; i++) {
                                        stones[i].setFrame2(0);
                                        stones[i].setX(Math.abs(random.nextInt() % (screenWidth - (stoneHitBoxes[0][2] << 1)) + stoneHitBoxes[0][2]));
                                        if (i == 0) {
                                            stoneYs[i] = -Math.abs(random.nextInt() % stoneSpacing);
                                        } else {
                                            stoneYs[i] = stoneYs[i - 1] - Math.abs(random.nextInt() % stoneSpacing);
                                        }
                                        stones[i].setY(stoneYs[i]);
                                        stones[i].dropSpeed = Math.abs(random.nextInt() % 8) + 5;
                                    }
                                }
                            }
                            // The phoenix sheet only changes on entering levels 6 and 9; levels 8,
                            // 11 and 12 only raise speeds, and this path gives level 8 a moveSpeed
                            // of 10.
                            if (level == 6) {
                                phoenixImg = GameUtils.loadImage("/phoeniximg02.png");
                                player.image = phoenixImg;
                                player.setFrameArray(playerFrameSeqB);
                                moveSpeed = 9;
                                gravity = 12;
                                fallSpeed = 17;
                                riseSpeed = 13;
                            }
                            if (level == 8) {
                                moveSpeed = 10;
                                gravity = 12;
                                fallSpeed = 19;
                                riseSpeed = 15;
                            }
                            if (level == 9) {
                                phoenixImg = GameUtils.loadImage("/phoeniximg03.png");
                                player.image = phoenixImg;
                                player.setFrameArray(playerFrameSeqC);
                                moveSpeed = 10;
                                gravity = 12;
                                fallSpeed = 23;
                                riseSpeed = 19;
                            }
                            if (level == 11) {
                                fallSpeed = 27;
                                riseSpeed = 23;
                            }
                            if (level == 12) {
                                fallSpeed = 31;
                                riseSpeed = 27;
                            }
                            if (level != 10 && level != 11 && level != 12) {
                                extraGap = 0;
                            } else {
                                extraGap = barrierImg.getHeight() / 5;
                            }
                            System.out.println("333333333333");
                            // Wind is cut so the new level starts without drift, and the countdown
                            // restarts from now.
                            windDrift = 0;
                            pauseOffset = 0;
                            countdownStart = System.currentTimeMillis();
                            levelCleared = false;
                        }
                        // Runs on every drain pass and nulls backgrounds[level - 1]: before the
                        // level-up that is the slot below the current level, and after it the
                        // background of the level just finished.
                        backgrounds[level - 1] = null;
                        System.gc();
                    }

                    // Level 12 drains the same way but ends the game: the ending images load, the
                    // record is saved, and gameOverFlag switches run() to the ending screen.
                    if (levelCleared && level == 12) {
                        effectFrame++;
                        effectState = 4;
                        tickCounter++;
                        if (tickCounter >= 2) {
                            collectedCount--;
                            hitCount--;
                            missedCount--;
                            if (collectedCount <= 0) {
                                collectedCount = 0;
                            }
                            if (hitCount <= 0) {
                                hitCount = 0;
                            }
                            if (missedCount <= 0) {
                                missedCount = 0;
                            }
                            tickCounter = 0;
                        }

                        if (collectedCount <= (progressSlots / 5) << 2) {
                            if (player.getY() <= screenHeight / 3) {
                                for (int i = 0; i < obstacles.length; i++) {
                                    obstacles[i].move(0, fallSpeed / 2);
                                    items[i].move(0, fallSpeed / 2);
                                }
                            } else {
                                player.move(0, -fallSpeed / 2);
                            }
                        }
                        player.nextFrame2();

                        for (int i = 0; i < obstacles.length; i++) {
                            randomX = Math.abs(random.nextInt() % (screenWidth - barrierImg.getWidth())) + barrierImg.getWidth() / 2;
                            if (obstacles[i].getY() >= screenHeight + barrierImg.getHeight() / 5) {
                                if (i == 0) {
                                    obstacles[i].setPosition(randomX, obstacles[obstacles.length - 1].getY() - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                } else {
                                    obstacles[i].setPosition(randomX, obstacles[i - 1].getY() - (Math.abs(random.nextInt() % (barrierImg.getHeight() / 5)) + extraGap + barrierImg.getHeight() / 5));
                                }
                            }
                        }

                        if (collectedCount <= 0) {
                            gameOverBird = GameUtils.loadImage("/overbird.png");
                            gameOverBack = GameUtils.loadImage("/overback.png");
                            if (bestTimes[level] == 0 || bestTimes[level] > elapsedSeconds) {
                                bestTimes[level] = elapsedSeconds;
                            }
                            GameView.saveLevelTimes();
                            GameView.loadLevelTimes();
                            levelStartTime = System.currentTimeMillis();
                            levelPauseTime = 0;
                            GameView.saveStats();
                            overAnimFrame = 0;
                            gameOverFlag = true;
                            pauseOffset = 0;
                            countdownStart = System.currentTimeMillis();
                            levelCleared = false;
                        }

                        backgrounds[level - 1] = null;
                        System.gc();
                    }
                }
            } else if (gameState == 0) {
                // Menu mode: the menu reads the polled key state.
                menu.update(keyStates);
            }

            if (gameState == 0) {
                // Painting holds the menu's monitor and checks gameState again inside it, so a
                // state change made while waiting for the lock skips the menu paint.
                synchronized (menu) {
                    if (gameState == 0) {
                        menu.paintBackground(graphics);
                        menu.paintScreen(graphics);
                        menu.paintSoftKeys(graphics);
                    }
                }
                // Menu passes sleep 30 ms; play and loading passes sleep 50 ms before drawing.
                GameUtils.sleep(30L);
            } else {
                GameUtils.sleep(50L);
                // Play and loading frames: first the background (the menu backdrop while paused),
                // or the loading screen with loadingImg clipped to loadProgress pixels, then the
                // world and the HUD.
                if (!gameOverFlag) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    switch (gameState) {
                        case 1:
                            if (!paused) {
                                graphics.drawImage(backgrounds[level], 0, 0, 0);
                                break;
                            }
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(menu.backImage, 0, 0, 0);
                            break;
                        case 12:
                        case 13:
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(loadBackImg, (screenWidth - loadBackImg.getWidth()) / 2, (screenHeight - loadBackImg.getHeight()) / 2, 0);
                            graphics.setClip((screenWidth - loadBar.getWidth()) / 2, (screenHeight - loadBar.getHeight()) / 2, loadBar.getWidth(), loadBar.getHeight());
                            graphics.drawImage(loadBar, (screenWidth - loadBar.getWidth()) / 2, (screenHeight - loadBar.getHeight()) / 2, 0);
                            // The clip width grows by 3 px per pass, revealing the bar from the
                            // left.
                            graphics.setClip((screenWidth - loadingImg.getWidth()) / 2, (screenHeight - loadingImg.getHeight()) / 2, loadProgress, loadingImg.getHeight());
                            graphics.drawImage(loadingImg, (screenWidth - loadingImg.getWidth()) / 2, (screenHeight - loadingImg.getHeight()) / 2, 0);
                            graphics.setClip((screenWidth - loadingText.getWidth()) / 2, (screenHeight / 3) << 1, loadingText.getWidth(), loadingText.getHeight());
                            graphics.drawImage(loadingText, (screenWidth - loadingText.getWidth()) / 2, (screenHeight / 3) << 1, 0);
                            break;
                    }
                    drawWorld(graphics);
                    drawHud(graphics);
                } else {
                    // Ending screen: overScroll drops by one per pass. At -(500 - screenWidth),
                    // e.g. after 324 passes on a 176-px screen, the music stops and control
                    // returns to menu state 0 with item 1 selected.
                    overTick++;
                    overScroll--;
                    if (overTick > 4) {
                        overAnimFrame++;
                        if (overAnimFrame > 1) {
                            overAnimFrame = 0;
                        }
                        overTick = 0;
                    }
                    if (overScroll <= -(500 - screenWidth)) {
                        System.out.println("21111111111111");
                        overScroll = 0;
                        overAnimFrame = 0;
                        menu.music.stopPlayback();
                        gameOverFlag = false;
                        menu.selectedItem = 1;
                        menu.loadStageImages();
                        menu.state = 0;
                        gameState = 0;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(gameOverBack, 0, 0, 0);
                    graphics.setClip((screenWidth - gameOverBird.getWidth()) / 2, (screenHeight - gameOverBird.getHeight()) / 2, gameOverBird.getWidth(), gameOverBird.getHeight());
                    graphics.drawImage(gameOverBird, (screenWidth - gameOverBird.getWidth()) / 2, (screenHeight - gameOverBird.getHeight()) / 2, 0);
                }
            }
            flushGraphics();
        }
    }

    /**
     * Draws the soft-key labels during play. The left label shows while playing and slides down by
     * timeBarOffset as its timer runs out; while paused a different band of the same image is
     * shown. The right label appears only while paused.
     */
    private void drawHud(Graphics graphics) {
        int bw = softRightImg.getWidth();
        int bh = softRightImg.getHeight();
        int baseY = screenHeight - bh;
        if (paused) {
            baseY = screenHeight - bh;
        }
        // Labels sit bw / 8 in from the screen edges, e.g. 5 px for a 40-px label. While paused
        // the left one moves to -bw / 8, partly past the screen edge.
        int leftX = leftHanded ? (screenWidth - bw - bw / 4 / 2) : (bw / 4 / 2);
        if (paused) {
            leftX = leftHanded ? (screenWidth - bw + bw / 4 / 2) : (-bw / 4 / 2);
        }

        graphics.setClip(leftX, baseY, bw, bh);
        switch (gameState) {
            case 1:
            case 10:
                if (!paused) {
                    // Once the label has been out of view for three more seconds, it is not drawn
                    // at all.
                    if (remainingTime >= -3) {
                        // When fully slid out, the image is drawn two label-heights above its
                        // clip. Otherwise it is drawn one height up, and both image and clip move
                        // down by timeBarOffset.
                        if (timeBarOffset == softRightImg.getHeight() && timeUp) {
                            graphics.setClip(leftX, baseY, bw, bh);
                            graphics.drawImage(softLeftImg, leftX, baseY - (bh << 1), 0);
                        } else {
                            graphics.setClip(leftX, baseY + timeBarOffset, bw, bh);
                            graphics.drawImage(softLeftImg, leftX, baseY - bh + timeBarOffset, 0);
                        }
                    }
                } else {
                    graphics.setClip(leftX, baseY, bw, bh);
                    graphics.drawImage(softLeftImg, leftX, baseY, 0);
                }
                break;
        }

        int rightX;
        if (leftHanded) {
            rightX = bw / 4 / 2;
        } else {
            rightX = screenWidth - bw - bw / 4 / 2;
            if (paused) {
                rightX = screenWidth - bw - bw / 4 / 2;
            }
        }

        graphics.setClip(rightX, baseY, bw, bh);
        switch (gameState) {
            case 1:
            case 10:
                if (paused) {
                    graphics.drawImage(softRightImg, rightX, baseY, 0);
                }
                break;
        }
    }

    /**
     * Paints the play scene back to front: platforms, clouds, shadows, items, sparkle, effects,
     * hazards, progress bar, player and countdown, then banners and wind. While paused it draws
     * only the pause menu over the backdrop. Some state also changes here: shield expiry, the
     * hold-key rise and drain, the end of effects, and gameOverShown.
     */
    private void drawWorld(Graphics graphics) {
        switch (gameState) {
            case 1:
            case 10:
                if (!paused) {
                    for (int i = 0; i < obstacles.length; i++) {
                        obstacles[i].draw(graphics);
                    }

                    for (int i = 0; i < cloudAnims.length; i++) {
                        // Cloud and shadow puffs advance as they are drawn, then follow their
                        // platform's position, so they trail a scrolling platform by one pass.
                        // Each hides once frameIndex reaches the last sequence position.
                        cloudAnims[i].nextFrame2();
                        cloudAnims[i].draw(graphics);
                        cloudAnims[i].setPosition(obstacles[i].x, obstacles[i].y);
                        if (cloudAnims[i].frameIndex >= cloudSeq.length - 1) {
                            cloudAnims[i].visible = false;
                        }
                    }

                    for (int i = 0; i < shadowAnims.length; i++) {
                        shadowAnims[i].nextFrame2();
                        shadowAnims[i].draw(graphics);
                        shadowAnims[i].setPosition(obstacles[i].x, obstacles[i].y + shadowImg.getHeight() / 4 / 4);
                        if (shadowAnims[i].frameIndex >= shadowSeq.length - 1) {
                            shadowAnims[i].visible = false;
                        }
                    }

                    for (int i = 0; i < items.length; i++) {
                        items[i].draw(graphics);
                    }

                    // Sparkle for the first four effect passes after a pickup of frames 7 to 10:
                    // it shows the twelfth cell of itemImg (offset by 11 cell widths) above the
                    // pickup spot. Afterwards the spot is cleared to -100.
                    if (effectFrame < 4) {
                        if (lastItemX != -100 && lastItemY != -100) {
                            graphics.setClip(lastItemX - itemImg.getWidth() / 17 / 2, lastItemY - itemImg.getHeight(), itemImg.getWidth() / 17, itemImg.getHeight());
                            graphics.drawImage(itemImg, lastItemX - itemImg.getWidth() / 17 / 2 - itemImg.getWidth() / 17 * 11, lastItemY - itemImg.getHeight(), 0);
                        }
                    } else {
                        lastItemY = -100;
                        lastItemX = -100;
                    }

                    int effectOffset;
                    // Effect images for states other than 0 and 1 are drawn one sixth of their
                    // height lower.
                    if (effectState != 0 && effectState != 1) {
                        effectOffset = effectFrames[0].getHeight() / 2 / 3;
                    } else {
                        effectOffset = 0;
                    }
                    // Unprotected play-out: passes 0 to 3 show the upper half, passes 4 to 6 the
                    // lower half, and then the effect ends.
                    if (!shielded) {
                        if (effectVisible) {
                            if (effectFrame < 4) {
                                graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                                graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, 0);
                            } else if (effectFrame >= 4 && effectFrame <= 6) {
                                graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                                graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset - effectFrames[effectState / 2].getHeight() / 2, 0);
                            } else {
                                effectVisible = false;
                            }
                        }
                    } else {
                        // timed effect after picking up item 12
                        int seconds = (int) (System.currentTimeMillis() - notifyTime) / 1000;
                        // The shield ends once more than five whole seconds have passed. Until
                        // then image 2 is forced, and its halves alternate in the reverse order of
                        // the normal play-out.
                        if (seconds > 5) {
                            shielded = false;
                        } else {
                            effectState = 4;
                            effectOffset = effectFrames[effectState / 2].getHeight() / 2 / 3;
                        }
                        if (effectFrame >= 4) {
                            graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                            graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, 0);
                        } else if (effectFrame < 4) {
                            graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                            graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset - effectFrames[effectState / 2].getHeight() / 2, 0);
                        }
                    }

                    // Holding the action key: for the first whole second this only forces image 2.
                    // After that, every pass restarts a rise at fallSpeed / 2 and every tenth pass
                    // costs a cell; emptying the bar ends the hold and restarts the countdown.
                    if (holdingKey) {
                        int seconds = (int) (System.currentTimeMillis() - notifyTime) / 1000;
                        if (seconds > 0) {
                            scrollDelta = fallSpeed / 2;
                            subPhase = 0;
                            tickCounter++;
                            if (tickCounter >= 10) {
                                collectedCount--;
                                if (collectedCount <= 0) {
                                    pauseOffset = 0;
                                    countdownStart = System.currentTimeMillis();
                                    collectedCount = 0;
                                    holdingKey = false;
                                }
                                tickCounter = 0;
                            }
                            if (effectFrame >= 4) {
                                graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                                graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, 0);
                            } else if (effectFrame < 4) {
                                graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                                graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset - effectFrames[effectState / 2].getHeight() / 2, 0);
                            }
                        } else {
                            effectState = 4;
                            effectOffset = effectFrames[effectState / 2].getHeight() / 2 / 3;
                        }
                    }

                    // During the clear, the state-4 image keeps playing on the player.
                    if (levelCleared) {
                        if (effectFrame >= 4) {
                            graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                            graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, 0);
                        } else if (effectFrame < 4) {
                            graphics.setClip(player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset, effectFrames[effectState / 2].getWidth(), effectFrames[effectState / 2].getHeight() / 2);
                            graphics.drawImage(effectFrames[effectState / 2], player.x - effectFrames[effectState / 2].getWidth() / 2, player.y - effectFrames[effectState / 2].getHeight() / 2 + effectOffset - effectFrames[effectState / 2].getHeight() / 2, 0);
                        }
                    }

                    for (int i = 0; i < bonusItems.length; i++) {
                        bonusItems[i].draw(graphics);
                        // Bonuses are always drawn; stones are drawn only from level 7 on.
                        if (level >= 7) {
                            stones[i].draw(graphics);
                        }
                    }

                    // An empty bar blinks: blinkCounter cycles 0 to 7 and the bar is drawn on 0 to
                    // 3, so it is four passes on and four off.
                    if (collectedCount == 0) {
                        blinkCounter++;
                        if (blinkCounter >= 8) {
                            blinkCounter = 0;
                        }
                    } else {
                        blinkCounter = 0;
                    }

                    if (blinkCounter <= 3) {
                        // The bar is centred at x0 = (screenWidth - cellWidth * progressSlots) /
                        // 2, e.g. (176 - 6 * 20) / 2 = 28. Empty cells are drawn first, then one
                        // full cell per collected count.
                        for (int i = 0; i < progressSlots; i++) {
                            graphics.setClip((screenWidth - progressEmptyImg.getWidth() * progressSlots) / 2 + progressEmptyImg.getWidth() * i, screenHeight - (progressEmptyImg.getHeight() << 1), progressEmptyImg.getWidth(), progressEmptyImg.getHeight());
                            graphics.drawImage(progressEmptyImg, (screenWidth - progressEmptyImg.getWidth() * progressSlots) / 2 + progressEmptyImg.getWidth() * i, screenHeight - (progressEmptyImg.getHeight() << 1), 0);
                        }

                        for (int i = 0; i < collectedCount; i++) {
                            graphics.setClip((screenWidth - progressFullImg.getWidth() * progressSlots) / 2 + progressFullImg.getWidth() * i, screenHeight - (progressFullImg.getHeight() << 1), progressFullImg.getWidth(), progressFullImg.getHeight());
                            graphics.drawImage(progressFullImg, (screenWidth - progressFullImg.getWidth() * progressSlots) / 2 + progressFullImg.getWidth() * i, screenHeight - (progressFullImg.getHeight() << 1), 0);
                        }

                        // The flame marks the fill edge: it is centred on x0 + cellWidth *
                        // collectedCount and bottom-aligned with the bar.
                        graphics.setClip((screenWidth - progressFullImg.getWidth() * progressSlots) / 2 + progressFullImg.getWidth() * collectedCount - fireImg.getWidth() / 2, screenHeight - (progressFullImg.getHeight() << 1) + progressFullImg.getHeight() - fireImg.getHeight(), fireImg.getWidth(), fireImg.getHeight());
                        graphics.drawImage(fireImg, (screenWidth - progressFullImg.getWidth() * progressSlots) / 2 + progressFullImg.getWidth() * collectedCount - fireImg.getWidth() / 2, screenHeight - (progressFullImg.getHeight() << 1) + progressFullImg.getHeight() - fireImg.getHeight(), 0);
                    }

                    player.draw(graphics);
                    if (!gameOverShown && phase == 2) {
                        // Countdown digits sit just right of the bar. levelNumbers is cut into 11
                        // equal cells, and each digit is shown by shifting the sheet left by digit
                        // * cellWidth under a one-cell clip; e.g. 12 seconds shows cells 1 and 2.
                        int digitWidth = levelNumbers.getWidth() / 11;
                        int digitHeight = levelNumbers.getHeight();
                        int digitX = (screenWidth - progressEmptyImg.getWidth() * progressSlots) / 2 + progressEmptyImg.getWidth() * progressSlots + 1 + digitWidth;
                        int digitY = screenHeight - (progressFullImg.getHeight() << 1) - (digitHeight - progressFullImg.getHeight()) / 2;
                        // Fifteen seconds counted from countdownStart plus paused time; the digits
                        // are only drawn while the bar is empty, in phase 2 and outside a clear.
                        int secondsLeft = 15 - (int) (System.currentTimeMillis() - (countdownStart + pauseOffset)) / 1000;
                        if (secondsLeft >= 0 && collectedCount == 0 && !levelCleared) {
                            graphics.setClip(digitX, digitY, digitWidth, digitHeight);
                            graphics.drawImage(levelNumbers, digitX - digitWidth * (secondsLeft / 10), digitY, 0);
                            graphics.setClip(digitX + digitWidth, digitY, digitWidth, digitHeight);
                            graphics.drawImage(levelNumbers, digitX - digitWidth * (secondsLeft % 10 - 1), digitY, 0);
                        }
                        // Running out with an empty bar raises the game-over overlay and locks
                        // movement.
                        if (secondsLeft <= 0 && collectedCount == 0 && !levelCleared && phase == 2) {
                            gameOverShown = true;
                        }
                    }
                } else {
                    // paused overlay
                    graphics.setClip((screenWidth - gameMenuImg.getWidth()) / 2, (screenHeight - gameMenuImg.getHeight()) / 2, gameMenuImg.getWidth(), gameMenuImg.getHeight());
                    // The pause menu is centred, with the bird marker to its left at row
                    // menuCursor; each row is a fifth of the menu image tall.
                    graphics.drawImage(gameMenuImg, (screenWidth - gameMenuImg.getWidth()) / 2, (screenHeight - gameMenuImg.getHeight()) / 2, 0);
                    graphics.setClip((screenWidth - gameMenuImg.getWidth()) / 2 - menuBirdImg.getWidth(), (screenHeight - gameMenuImg.getHeight()) / 2 + (gameMenuImg.getHeight() / 5 - menuBirdImg.getHeight()) / 2 + menuCursor * gameMenuImg.getHeight() / 5, menuBirdImg.getWidth(), menuBirdImg.getHeight());
                    graphics.drawImage(menuBirdImg, (screenWidth - gameMenuImg.getWidth()) / 2 - menuBirdImg.getWidth(), (screenHeight - gameMenuImg.getHeight()) / 2 + (gameMenuImg.getHeight() / 5 - menuBirdImg.getHeight()) / 2 + menuCursor * gameMenuImg.getHeight() / 5, 0);
                }

                if (gameOverShown && !paused) {
                    graphics.setClip((screenWidth - gameOverImg.getWidth()) / 2, (screenHeight - gameOverImg.getHeight()) / 2, gameOverImg.getWidth(), gameOverImg.getHeight());
                    graphics.drawImage(gameOverImg, (screenWidth - gameOverImg.getWidth()) / 2, (screenHeight - gameOverImg.getHeight()) / 2, 0);
                }

                // Level-up banner: once the clear has drained to half the bar, it shows levelImg
                // with level + 1 as two digits, e.g. level 9 shows cells 1 and 0.
                if (!paused && levelCleared && collectedCount <= progressSlots / 2 && level < 12) {
                    graphics.setClip((screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2, (screenHeight - levelImg.getHeight()) / 2, levelImg.getWidth(), levelImg.getHeight());
                    graphics.drawImage(levelImg, (screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2, (screenHeight - levelImg.getHeight()) / 2, 0);
                    graphics.setClip((screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + levelNumbers.getWidth() / 11, (screenHeight - levelNumbers.getHeight()) / 2, levelNumbers.getWidth() / 11, levelNumbers.getHeight());
                    graphics.drawImage(levelNumbers, (screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + levelNumbers.getWidth() / 11 - levelNumbers.getWidth() / 11 * ((level + 1) / 10), (screenHeight - levelNumbers.getHeight()) / 2, 0);
                    graphics.setClip((screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + (levelNumbers.getWidth() / 11 << 1), (screenHeight - levelNumbers.getHeight()) / 2, levelNumbers.getWidth() / 11, levelNumbers.getHeight());
                    graphics.drawImage(levelNumbers, (screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + (levelNumbers.getWidth() / 11 << 1) - levelNumbers.getWidth() / 11 * ((level + 1) % 10), (screenHeight - levelNumbers.getHeight()) / 2, 0);
                }

                // Banner during the phase-1 wait, showing the current level.
                if (!paused && phase == 1) {
                    graphics.setClip((screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2, (screenHeight - levelImg.getHeight()) / 2, levelImg.getWidth(), levelImg.getHeight());
                    graphics.drawImage(levelImg, (screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2, (screenHeight - levelImg.getHeight()) / 2, 0);
                    graphics.setClip((screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + levelNumbers.getWidth() / 11, (screenHeight - levelNumbers.getHeight()) / 2, levelNumbers.getWidth() / 11, levelNumbers.getHeight());
                    graphics.drawImage(levelNumbers, (screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + levelNumbers.getWidth() / 11 - levelNumbers.getWidth() / 11 * (level / 10), (screenHeight - levelNumbers.getHeight()) / 2, 0);
                    graphics.setClip((screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + (levelNumbers.getWidth() / 11 << 1), (screenHeight - levelNumbers.getHeight()) / 2, levelNumbers.getWidth() / 11, levelNumbers.getHeight());
                    graphics.drawImage(levelNumbers, (screenWidth - levelImg.getWidth() - levelNumbers.getWidth() / 11 * 3) / 2 + levelImg.getWidth() + (levelNumbers.getWidth() / 11 << 1) - levelNumbers.getWidth() / 11 * (level % 10), (screenHeight - levelNumbers.getHeight()) / 2, 0);
                }

                // Wind overlay on levels 4, 5, 7, 8, 9 and 12 while a gust is pushing. One sprite
                // stays fixed and shows the row (a fifth of the image) chosen by wobbleTimer; a
                // second drifts by windOffsetA and windOffsetB. Rightward gusts use the mirrored
                // image.
                if (!paused && !gameOverShown && !levelCleared && phase == 2 && windDrift != 0 && level != 1 && level != 2 && level != 3 && level != 6 && level != 10 && level != 11) {
                    if (wobbleDir == 1) {
                        graphics.setClip(player.x - mirroredWindImg.getWidth() / 2, player.y - playerFrames[0][3] / 2 - mirroredWindImg.getHeight() / 5 / 2, mirroredWindImg.getWidth(), mirroredWindImg.getHeight() / 5);
                        graphics.drawImage(mirroredWindImg, player.x - mirroredWindImg.getWidth() / 2, player.y - playerFrames[0][3] / 2 - mirroredWindImg.getHeight() / 5 / 2 - mirroredWindImg.getHeight() / 5 * wobbleTimer, 0);
                        graphics.setClip(player.x - mirroredWindImg.getWidth() / 2 + windOffsetA, player.y - playerFrames[0][3] / 2 - mirroredWindImg.getHeight() / 5 / 2 + windOffsetB, mirroredWindImg.getWidth(), mirroredWindImg.getHeight() / 5);
                        graphics.drawImage(mirroredWindImg, player.x - mirroredWindImg.getWidth() / 2 + windOffsetA, player.y - playerFrames[0][3] / 2 - mirroredWindImg.getHeight() / 5 / 2 + windOffsetB, 0);
                        return;
                    }
                    if (wobbleDir == -1) {
                        graphics.setClip(player.x - windImg.getWidth() / 2, player.y - playerFrames[0][3] / 2 - windImg.getHeight() / 5 / 2, windImg.getWidth(), windImg.getHeight() / 5);
                        graphics.drawImage(windImg, player.x - windImg.getWidth() / 2, player.y - playerFrames[0][3] / 2 - windImg.getHeight() / 5 / 2 - windImg.getHeight() / 5 * wobbleTimer, 0);
                        graphics.setClip(player.x - windImg.getWidth() / 2 + windOffsetA, player.y - playerFrames[0][3] / 2 - windImg.getHeight() / 5 / 2 + windOffsetB, windImg.getWidth(), windImg.getHeight() / 5);
                        graphics.drawImage(windImg, player.x - windImg.getWidth() / 2 + windOffsetA, player.y - playerFrames[0][3] / 2 - windImg.getHeight() / 5 / 2 + windOffsetB, 0);
                    }
                }
                break;
        }
    }

    /**
     * Nothing resumes on its own when the canvas is shown again; play continues from the pause
     * menu.
     */
    public final void showNotify() {
    }

    /**
     * Pauses automatically when the canvas is hidden, using the same timestamp toggles as a manual
     * pause, and clears every held-key flag.
     */
    public final void hideNotify() {
        if (!paused) {
            moveLeftHeld = false;
            moveRightHeld = false;
            holdingKey = false;
            levelPauseTime = System.currentTimeMillis() - levelPauseTime;
            pauseOffset = System.currentTimeMillis() - pauseOffset;
            paused = true;
            menu.music.stopPlayback();
        }
    }
}
