/*
 * Runs the whole game on one canvas: a background thread repaints in a loop, and paint acts as a
 * state machine over gameState (splash screens, main menu, options, ranking table, scrolling text,
 * pause menu, name entry, credits, loading and play), with subState splitting play into new game,
 * map start, ready, running, tally and game-over phases. Key events only record codes in the
 * static pendingKey and heldKey, which the current state consumes and resets to 999 during paint.
 * Timing comes from frameDelta, the milliseconds between loop passes, which timerExpired and the
 * tick gate at the end of paint both accumulate; setState and setSubState reset those gates so
 * each new state or phase gets its own first paint. Levels are streamed from /dataN.dat as 3-byte
 * entries that fire as the play field scrolls, images come from offsets in the packed /erdo.bin,
 * and score, lives, energy and the player live in static fields shared with the static takeDamage,
 * heal and addScore helpers.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    private GameMIDlet midlet;
    /**
     * Set by startThread and cleared by stopThread; run keeps looping only while the thread
     * executing it is still the one stored here, so nulling or replacing it ends the old loop
     * after its current pass.
     */
    public volatile Thread gameThread = null;
    private static boolean soundDirty = false;
    /**
     * Groups of gameState values; setState searches it for the groups of the old and the new
     * state.
     */
    private static final byte[][] stateGroups = {
        { 0 }, { 1 }, { 3 }, { 12, 7, 8, 6 }, { 5, 10 }
    };
    /**
     * Code of the last pressed key, or 999 for none. paint handles it in the current state and
     * sets it back to 999, and setState also clears it, so a key press never carries over into the
     * next state.
     */
    private static int pendingKey = 999;
    /**
     * Stays at the pressed code until keyReleased sets 999, so running play can move the fish for
     * as long as a key is held, unlike pendingKey which is consumed once.
     */
    private static int heldKey = 999;
    /**
     * Set by setState so that the tick bookkeeping at the end of the same paint is skipped once;
     * this keeps firstFrame and frameReady true for the new state's first paint.
     */
    private static boolean skipTick = false;
    /**
     * Set by setSubState. At the end of a play paint it decides whether enterState and updateState
     * are cleared (no phase change) or kept for the new phase's first paint.
     */
    private static boolean stateChanged = false;
    /**
     * Energy needed to rise from level 1 (25) and from level 2 (50). takeDamage uses the same
     * entries minus 10 to drop a level, so level 2 falls back at 15 or less and level 3 at 40 or
     * less.
     */
    private static int[] levelThresholds = { 25, 50 };
    /**
     * Fish energy, kept between 0 and 50 by heal and takeDamage. drawHealthBar draws it as 20 *
     * energy / 50 pixels, so 25 energy fills 10 of the 20 pixels.
     */
    private static int energy = 10;
    /**
     * True for the first paint after setState; states use it to draw their static parts once.
     */
    private boolean firstFrame = true;
    /**
     * True on a state's first paint and on each paint where a tick has elapsed; menus redraw their
     * animated parts only then.
     */
    private boolean frameReady = true;
    /**
     * True for the first paint after setSubState; play phases use it for one-time setup.
     */
    private boolean enterState = true;
    /**
     * True once per tick during play: the play state clears it at the end of each paint, and the
     * gate at the end of paint sets it again after tickInterval milliseconds.
     */
    private boolean updateState = true;
    private static String bgMusicPath;
    private static String bossMusicPath;
    private static String logoMusicPath;
    private static String starMusicPath;
    private static String upMusicPath;
    private static String gameOverMusicPath;
    /**
     * Milliseconds accumulated by timerExpired in the current state; setState and each expiry
     * reset it to 0.
     */
    private long stateTimer = 0L;
    /**
     * Milliseconds accumulated toward the next tick; reset when a tick fires and on every
     * setState.
     */
    private int stateElapsed = 0;
    /**
     * Milliseconds between the start of the previous loop pass in run and the current one; every
     * timer and counter update in paint adds this value.
     */
    private int frameDelta = 0;
    private String[] mainMenuItems;
    /**
     * Parallel to mainMenuItems: the entry at the selected index is handed to setState, so the
     * items lead to states 15, 6, 7, 8 and 9 in order.
     */
    private byte[] mainMenuStates;
    private String[] optionItems;
    /**
     * Parallel to optionItems; the pause-menu branch of paint dispatches on these values, and -1
     * is not a state but a toggle handled there.
     */
    private byte[] optionValues;
    private long lastFrameTime = 0L;
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Ticks left until enemies make their next move decision. Set to 10 during the ready phase and
     * to 8 each time it reaches 0, so the first decision comes on tick 10 and later ones every 8
     * ticks.
     */
    private static int thinkCountdown = 10;
    /**
     * Ticks since the last bone throw, counted up by one per play tick and capped at 10.
     */
    private static int throwTicks = 10;
    private boolean initialized = false;
    private static int mapId;
    /**
     * Set while the pause menu is shown; the next play paint then redraws the whole HUD before
     * anything else and clears it.
     */
    private static boolean needsHudRedraw;
    public InputStream mapStream;
    /**
     * Scroll distance, 0..255 within its 200-pixel block, at which the pending map entry fires.
     */
    private int mapOffset = 0;
    /**
     * Row (y) of the pending map entry; -1 after the stream ends, which finishes the level.
     */
    private int mapRow = 0;
    /**
     * Type of the pending map entry; -1 until the first entry has been read.
     */
    private int mapEntryType = -1;
    /**
     * Number of entries with the high type bit read so far on this map; each adds 200 pixels to
     * the trigger distance of later entries.
     */
    private int mapWrapCount = 0;
    private int hitY = 0;
    private int hitX = 0;
    /**
     * Drives both the one-shot hit effect and each lock-shot burst, so the two share one animation
     * state.
     */
    private MovingSprite hitEffect = new MovingSprite();
    private boolean hitActive = false;
    /**
     * One frame row for the chest; its first two numbers pick the source x and y in
     * powerUpImages[2], so spawnChest and the open-chest case switch between x = 35 and x = 0.
     */
    private int[][] chestFrames;
    /**
     * One frame row for the prize tile; drawChest sets its y to the row for the current prizeType.
     */
    private int[][] prizeFrames;
    /**
     * True from spawnChest until the fish first touches the chest, which opens it and picks a
     * prize.
     */
    private boolean chestClosed = false;
    private MovingSprite chestSprite = new MovingSprite();
    private MovingSprite prizeSprite = new MovingSprite();
    /**
     * Target x and y of the prize sprite's current move; prizeDir is the direction value passed
     * with them, -2 while rising and 1 while falling.
     */
    private int prizeX;
    private int prizeY;
    private int prizeDir;
    private int chestW;
    private int chestH;
    /**
     * Start position of each chest: the right screen edge, 20 pixels above mapBottom.
     */
    private int chestX0;
    private int chestY0;
    /**
     * Collision box passed to player.checkCollision. It follows the chest while it is closed, then
     * takes the prize's 31 x 28 size and follows the prize, and is shrunk to zero size once
     * nothing is left to touch.
     */
    private Box chestBox;
    /**
     * 0 when no prize is out; 1..4 once the chest has been opened. Values 1..3 go to givePowerUp,
     * 4 adds 500 points.
     */
    private int prizeType;
    /**
     * Current fish attack mode: 0 is bones, and keys 1..3 select modes 1..3 only while the
     * matching player timer or flag is positive. drawBottomHud picks its icon and meter from this
     * value.
     */
    public static int weaponType = 0;
    /**
     * True while a boss-type enemy spawned by spawnEnemy is active; it stops scrolling and map
     * reading, and updateMapScroll rolls random spawns instead.
     */
    private boolean paused;
    /**
     * Set once a map entry of type 36..44 has been read; chooses boss music over background music.
     * loadMap clears it.
     */
    private boolean bossMode;
    /**
     * When set, running play starts bossMusicPath or bgMusicPath on its next paint and clears it;
     * code that stops the music sets it so the music resumes.
     */
    private boolean musicSwitch;
    /**
     * Paused-mode ticks since the last random spawn roll.
     */
    private int randomSpawnTicks = 0;
    /**
     * True while the lock-shot burst from a case 6 enemy collision is playing.
     */
    private boolean hasLockTarget;
    /**
     * Set by fish collision result -5 and cleared by -7, -6, -2 and -1; decides whether a negative
     * result heals or hurts.
     */
    private boolean fireMode;
    /**
     * Centre of the enemy that triggered the lock shot; burst positions scatter around it.
     */
    private int lockTargetY;
    private int lockTargetX;
    /**
     * Current position of the lock-shot burst, clamped so it stays above mapBottom.
     */
    private int lockX2;
    private int lockY2;
    /**
     * Shade offset into the current levelColors row used by drawSkyGradient; reset to 0 at each
     * map start.
     */
    private int colorOffset;
    /**
     * Rows of seven RGB colours for the sky bands; drawSkyGradient picks the row from the level
     * counter value.
     */
    private static final int[][] levelColors = {
        { 7650546, 6200287, 5014225, 3893699, 2904759, 1718440, 0 },
        { 7650546, 6200287, 5014225, 3893699, 2904759, 1718440, 334487 },
        { 6749952, 6745600, 6736896, 6731008, 6723840, 6718720, 6710784 },
        { 16777062, 16771408, 16767553, 16763955, 16759072, 16755474, 16750848 },
        { 16764108, 16167345, 15702939, 15172483, 14575720, 14045521, 13382451 },
        { 16751103, 16087776, 15623884, 15093685, 14562972, 14032259, 13369446 },
        { 6512884, 5918416, 5456050, 4927377, 4332909, 3738957, 3342387 },
        { 6684927, 6684886, 6684845, 6684812, 6684774, 6684723, 6684683 }
    };
    /**
     * Horizontal scroll of the play field; starts at 0 on each map and drops by one per unpaused
     * tick, so -scrollPos is the distance travelled that map entries are measured against.
     */
    public static int scrollPos = 0;
    /**
     * Number of heal calls on this map, reset by loadMap; each is worth 12 points in the tally.
     */
    private static int kills = 0;
    private int lockCount = 0;
    private ScrollMenu textScreen;
    /**
     * Index of the next score threshold that grants an extra life.
     */
    private static int bonusLifeIndex = 0;
    /**
     * Cleared once the last entry in GameConfig.scoreThresholds has been passed.
     */
    private static boolean bonusLivesRemain = true;
    /**
     * Top-level screen chosen in paint; change it only through setState so the first-paint flags
     * and timers are reset.
     */
    private int gameState = 0;
    /**
     * Play phase within gameState 5: 0 new game, 1 map start, 2 ready, 4 running, 5 tally, 7 game
     * over.
     */
    private int subState = 0;
    private static String text = "";
    private static Image prizeImage;
    private static Image bgStripe;
    private static Image gameBg;
    private static Image bgPattern;
    private static Image grass;
    private static Image gameOverImage;
    private static Image readyImage;
    private static Image tallyImage;
    private static Image dialogImage;
    private static Image titleImage;
    public static Image hudImage;
    public static Image hitEffectImage;
    private static Image cloudImage;
    private static Image digitSheet;
    private static Image rankingLabels;
    public static Image softKeyImage;
    public static Image turret101Image;
    public static Image turret102Image;
    public static Image turret103Image;
    public static Image turret100Image;
    public static Image turret104Image;
    public static Image enemyImage;
    public static Image boss36Image;
    public static Image boss37Image;
    public static Image boss38Image;
    public static Image[] fishLevelImages;
    public static Image[] powerUpImages;
    private static DigitCounter levelCounter;
    private static DigitCounter scoreCounter;
    private static DigitCounter livesCounter;
    private DigitCounter boneTally;
    private DigitCounter killTally;
    private DigitCounter scoreTally;
    private static FrameAnimation recordNotice;
    private FrameAnimation readyAnimation;
    private FrameAnimation seaAnimation;
    private FrameAnimation groundAnimation;
    private int gameOverPhase = 0;
    private MovingSprite gameOverBanner;
    /**
     * Two bonus slots, rebuilt by loadMap and filled by spawnBonus; play draws only the loaded
     * ones.
     */
    public Turret[] bonuses = new Turret[2];
    private OptionsScreen optionsScreen;
    private static HighScores highScores;
    private OptionPicker mainMenu;
    private MenuPanel optionMenu;
    private AnimatedPanel tallyPanel;
    private static Fish player;
    private static Fighter[] enemies;
    public static boolean bottomHudDirty = false;
    /**
     * When set, lives are neither lost nor gained and the lives display is not drawn; toggled by a
     * key sequence in the pause menu and cleared at each new game.
     */
    public static boolean cheatMode = false;
    /**
     * Ring buffer of the last four keys pressed in the pause menu, with keyIndex as the next slot
     * to write.
     */
    public static int[] keyHistory = new int[4];
    public static int keyIndex = 0;

    static {
        // Three level images for the fish and three power-up images, filled in state 14.
        fishLevelImages = new Image[3];
        powerUpImages = new Image[3];

        try {
            bgMusicPath = "/bmusic.mid";
            bossMusicPath = "/boss.mid";
            logoMusicPath = "/logo.mid";
            starMusicPath = "/star.mid";
            upMusicPath = "/up.mid";
            gameOverMusicPath = "/gameover.mid";
        } catch (Exception e) {
            System.out.println("Static error:    " + e.getMessage());
        }

    }

    /**
     * Builds the menus and HUD counters and loads the images needed before play from /erdo.bin;
     * images used only in play are loaded later in state 14. The level, score and lives counters
     * get the same glyph source settings and are all drawn from hudImage.
     */
    public GameCanvas(GameMIDlet midlet) {
        this.mainMenuItems = new String[] { "\u5f00  \u59cb", "\u8bbe  \u7f6e", "\u6392  \u540d", "\u5e2e  \u52a9", "\u9000  \u51fa" };
        this.mainMenuStates = new byte[] { 15, 6, 7, 8, 9 };
        this.optionItems = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3:\u6253\u5f00", "\u56de\u4e3b\u83dc\u5355" };
        this.optionValues = new byte[] { 5, 11, -1, 3 };
        this.chestW = 35;
        this.chestH = 24;
        this.chestX0 = GameConfig.screenWidth;
        this.chestY0 = GameConfig.mapBottom - 20;
        this.chestBox = new Box(this.chestX0, this.chestY0, this.chestW, this.chestH);
        this.prizeType = 0;
        this.prizeX = GameConfig.screenWidth;
        this.prizeY = 95;
        this.prizeDir = 0;
        this.chestFrames = new int[][] { { 35, 48, 2 } };
        this.prizeFrames = new int[][] { { 0, 0, 2 } };
        this.musicSwitch = false;
        this.bossMode = false;
        this.paused = false;
        this.hasLockTarget = false;
        this.colorOffset = 0;
        this.lockTargetY = 0;
        this.lockTargetX = 0;
        this.lockX2 = 0;
        this.lockY2 = 0;
        this.fireMode = false;
        this.midlet = midlet;
        this.mainMenu = new OptionPicker(72, 111, this.mainMenuItems, this.mainMenuStates);
        this.optionsScreen = new OptionsScreen();
        highScores = new HighScores();
        prizeImage = this.loadImageAt(10984L);
        hudImage = this.loadImageAt(11564L);
        bgStripe = this.loadImageAt(16135L);
        bgPattern = this.loadImageAt(17126L);
        grass = this.loadImageAt(0L);
        readyImage = this.loadImageAt(22187L);
        tallyImage = this.loadImageAt(21681L);
        hitEffectImage = this.loadImageAt(958L);
        cloudImage = this.loadImageAt(729L);
        rankingLabels = this.loadImageAt(12387L);
        digitSheet = this.loadImageAt(3169L);
        softKeyImage = this.loadImageAt(13608L);
        dialogImage = this.loadImageAt(8550L);
        gameOverImage = this.loadImageAt(22560L);
        titleImage = this.loadImageAt(3753L);
        gameBg = this.loadImageAt(8840L);
        levelCounter = new DigitCounter(GameConfig.tickInterval, 160, 6, 1, 99, 858086, 16764057);
        scoreCounter = new DigitCounter(GameConfig.tickInterval, 6, 6, 0, 99999, 858086, 16764057);
        livesCounter = new DigitCounter(GameConfig.tickInterval, 91, 6, 0, 9, 858086, 16764057);
        this.tallyPanel = new AnimatedPanel(GameConfig.tickInterval, 88, 108, 100, 120, 16777215);
        this.tallyPanel.setBorder(1, 0);
        this.boneTally = new DigitCounter(GameConfig.tickInterval, 104, 88, 0, 999, 0, 16777215);
        this.killTally = new DigitCounter(GameConfig.tickInterval, 104, 107, 0, 99, 0, 16777215);
        this.scoreTally = new DigitCounter(GameConfig.tickInterval, 76, 140, 0, 99999, 0, 16777215);
        this.optionMenu = new MenuPanel(63, 68, this.optionItems, this.optionValues);
        levelCounter.setGlyphSource(0, 25, 6, 9);
        scoreCounter.setGlyphSource(0, 25, 6, 9);
        livesCounter.setGlyphSource(0, 25, 6, 9);
        this.seaAnimation = new FrameAnimation();
        this.groundAnimation = new FrameAnimation();
        this.gameOverBanner = new MovingSprite();
        recordNotice = new FrameAnimation();
    }

    /**
     * Called when the canvas is hidden. Only during running play (state 5, phase 4) does it open
     * the pause menu and stop the music; musicSwitch then restarts the right music once play
     * resumes.
     */
    public void hideNotify() {
        if(this.gameState == 5 && this.subState == 4) {
            this.refreshSoundLabel();
            this.optionsScreen.stopMusic();
            this.musicSwitch = true;
        }

    }

    /**
     * Sets the sound label from optionIndex[0] and opens the pause menu. soundDirty also makes the
     * end of the next paint call setState(10) again, so the menu gets a fresh first paint.
     */
    public void refreshSoundLabel() {
        soundDirty = true;
        if(OptionsScreen.optionIndex[0] == 1) {
            this.optionItems[2] = "\u58f0\u97f3:\u5173\u95ed";
        } else {
            this.optionItems[2] = "\u58f0\u97f3:\u6253\u5f00";
        }

        this.setState(10);
    }

    public synchronized void startThread() {
        this.gameThread = new Thread(this);
        // Set before the thread starts so the first frameDelta measures only the time since this
        // call.
        this.lastFrameTime = System.currentTimeMillis();
        this.gameThread.start();
    }

    /**
     * One pass per frame with no sleep: serviceRepaints waits for paint to finish, so passes run
     * as fast as painting allows and frameDelta is the real time the previous pass took.
     */
    public void run() {
        Thread thread = Thread.currentThread();

        while(thread == this.gameThread) {
            long now = System.currentTimeMillis();
            this.frameDelta = (int)(now - this.lastFrameTime);
            this.repaint();
            this.serviceRepaints();
            // Takes the time read before painting, so the next frameDelta covers this paint as
            // well.
            this.lastFrameTime = now;
            thread = Thread.currentThread();
        }

    }

    /**
     * All game logic runs here, on the painting thread. Each state reads pendingKey, draws and may
     * call setState; the shared tick gate at the end then updates firstFrame, frameReady and
     * updateState. A state that calls setState during this paint makes the gate skip once, so its
     * first paint still sees firstFrame true.
     */
    public void paint(Graphics graphics) {
        try {
            switch(this.gameState) {
            case 0:
                // The screen is cleared and the image drawn only once, and stateTimer restarts
                // here so the 1500 ms wait counts from the first paint.
                if(this.firstFrame) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    ClipDrawer.drawMapClipped(graphics, "/monternet.png", 30, 60, 0, 0, 116, 80);
                    this.stateTimer = 0L;
                    OptionsScreen.playSound(logoMusicPath);
                }

                if(this.timerExpired(1500)) {
                    this.setState(1);
                }

                // Any key skips straight to the main menu, passing over state 1.
                if(pendingKey != 999) {
                    this.setState(3);
                }
                break;
            case 1:
                if(this.firstFrame) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    ClipDrawer.drawMapClipped(graphics, "/copyright.png", 26, 65, 0, 0, 123, 74);
                }

                if(this.timerExpired(1200)) {
                    this.setState(3);
                }

                if(pendingKey != 999) {
                    this.setState(3);
                }
                break;
            case 3:
                // Static parts (sky bands, black strip, grass) are drawn once; the animated sea
                // and ground, the menu and the soft-key label are redrawn on each tick below.
                if(this.firstFrame) {
                    this.drawSkyGradient(graphics, 0);
                    graphics.setClip(0, 170, GameConfig.screenWidth, 38);
                    graphics.setColor(0);
                    graphics.fillRect(0, 170, GameConfig.screenWidth, 38);
                    ClipDrawer.drawImageRegion(graphics, grass, 0, 30, 0, 0, GameConfig.screenWidth, 34);
                    this.seaAnimation.start();
                    this.groundAnimation.start();
                }

                if(this.frameReady) {
                    this.seaAnimation.playFrames(graphics, bgPattern, 0, 64, new int[][]{{0, 0, 10}, {0, 73, 10}}, GameConfig.screenWidth, 73);
                    graphics.setClip(0, 137, GameConfig.screenWidth, 50);
                    graphics.setColor(277164);
                    graphics.fillRect(0, 137, GameConfig.screenWidth, 50);
                    this.groundAnimation.playFrames(graphics, bgStripe, 0, GameConfig.groundY, new int[][]{{0, 0, 15}, {0, 32, 15}}, GameConfig.screenWidth, 32);
                    ClipDrawer.drawImageRegion(graphics, gameBg, 35, 8, 0, 0, 108, 180);
                    this.mainMenu.paint(graphics);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                }

                // Codes grouped in one case act alike; confirming passes the selected value from
                // mainMenuStates to setState. The menu is painted again at once so the selection
                // moves without waiting for a tick.
                if(pendingKey != 999) {
                    switch(pendingKey) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        this.setState(this.mainMenu.selectedValue());
                        break;
                    case -2:
                    case KEY_NUM8:
                        this.mainMenu.next();
                        break;
                    case -1:
                    case KEY_NUM2:
                        this.mainMenu.previous();
                    }

                    pendingKey = 999;
                    this.mainMenu.paint(graphics);
                }
                break;
            // Draws the loading text and moves straight to state 14, so the slow image loading
            // there runs on the next paint, after this text is on screen.
            case 4:
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0, 0, 0);
                GraphicsUtil.drawText(graphics, "\u8bfb\u53d6\u4e2d...", 64, 145);
                this.setState(14);
                break;
            case 5:
                // Set by the pause menu, so returning from it restores the HUD that the menu
                // covered.
                if(needsHudRedraw) {
                    this.drawTopHud(graphics);
                    drawHealthBar(graphics);
                    drawBottomHud(graphics);
                    needsHudRedraw = false;
                }

                int[][] frames;
                switch(this.subState) {
                // Starts a new game with 3 lives and an empty key history. enemies must exist
                // before loadMap fills its slots, and player must exist before resetGame uses it.
                case 0:
                    mapId = 0;
                    bonusLivesRemain = true;
                    bonusLifeIndex = 0;
                    this.gameOverPhase = 0;
                    livesCounter.setRange(0, 9, -1);
                    livesCounter.setValue(3);
                    levelCounter.setRange(1, 99, 1);
                    scoreCounter.setRange(0, 99999, 1);
                    cheatMode = false;
                    keyIndex = 0;

                    for(int i = 0; i < keyHistory.length; ++i) {
                        keyHistory[i] = 0;
                    }

                    player = new Fish(-1);
                    resetGame(false);
                    enemies = new Fighter[8];
                    player.level = 1;
                    this.setSubState(1);
                    // Called after setSubState(1), so phase 1 runs on the freshly loaded map on
                    // the next paint.
                    this.loadMap(mapId);
                    break;
                // Map start: resetGame(true) keeps the fish's level and power-ups, clears thrown
                // bones and tops the bone stock up to 30.
                case 1:
                    scrollPos = 0;
                    this.colorOffset = 0;
                    resetGame(true);
                    this.setSubState(2);
                    break;
                case 2:
                    // Runs once per entry to this phase: top HUD, a fresh ready animation and the
                    // start sound.
                    if(this.enterState) {
                        this.drawTopHud(graphics);
                        this.readyAnimation = new FrameAnimation();
                        this.readyAnimation.start();
                        OptionsScreen.playSound(starMusicPath);
                    }

                    if(this.updateState) {
                        this.drawScene(graphics, 0, 0);
                        this.drawGround(graphics, 0, 0);
                        drawHealthBar(graphics);
                        drawBottomHud(graphics);
                        thinkCountdown = 10;
                        frames = new int[][]{{43, 0, GameConfig.stepSizeA}, {0, 0, GameConfig.stepSizeB}};
                        // The ready animation plays its two frames; when playFrames returns 1 it
                        // is dropped and running play begins. thinkCountdown is held at 10 until
                        // then.
                        if(this.readyAnimation.playFrames(graphics, readyImage, 65, 80, frames, 42, 15) == 1) {
                            this.readyAnimation.stop();
                            this.readyAnimation = null;
                            this.setSubState(4);
                        }
                    }
                    break;
                // Running play: input on every paint, then once per tick scrolling, enemy AI and
                // collisions, fish collisions, respawn and drawing.
                case 4:
                    if(this.musicSwitch) {
                        this.musicSwitch = false;
                        if(this.bossMode) {
                            OptionsScreen.playMusic(bossMusicPath);
                        } else {
                            OptionsScreen.playMusic(bgMusicPath);
                        }
                    }

                    // While a key is held the fish gets that key code as its state and speed 6;
                    // with no key held its speed is 0.
                    if(heldKey != 999) {
                        switch(heldKey) {
                        case -4:
                            player.setState(4);
                            break;
                        case -3:
                            player.setState(3);
                            break;
                        case -2:
                            player.setState(2);
                            break;
                        case -1:
                            player.setState(1);
                        }

                        player.speed = 6;
                    } else {
                        player.speed = 0;
                    }

                    if(pendingKey != 999) {
                        switch(pendingKey) {
                        // Both codes open the pause menu after setting its sound label from
                        // optionIndex[0].
                        case -7:
                        case -6:
                            if(OptionsScreen.optionIndex[0] == 1) {
                                this.optionItems[2] = "\u58f0\u97f3:\u5173\u95ed";
                            } else {
                                this.optionItems[2] = "\u58f0\u97f3:\u6253\u5f00";
                            }

                            if(OptionsScreen.optionIndex[0] == 1) {
                                this.optionItems[2] = "\u58f0\u97f3:\u5173\u95ed";
                            }

                            this.setState(10);
                            break;
                        case -5:
                        case KEY_NUM5:
                            // Throwing a bone needs throwTicks to be at least 6. Since it rises
                            // by one per tick and is capped at 10, this allows one throw every 6
                            // ticks.
                            if(throwTicks >= 6) {
                                player.spawnBone();
                                throwTicks = 0;
                            }

                            break;
                        // Keys 1..3 switch to a power-up mode only while its timer or flag is
                        // positive; key 4 always returns to bones.
                        case KEY_NUM1:
                            if(player.teethTimer > 0) {
                                weaponType = 1;
                                player.setMode(weaponType);
                            }

                            break;
                        case KEY_NUM2:
                            if(player.shieldFlag > 0) {
                                weaponType = 2;
                                player.setMode(weaponType);
                            }

                            break;
                        case KEY_NUM3:
                            if(player.shockTimer > 0) {
                                weaponType = 3;
                                player.setMode(weaponType);
                            }

                            break;
                        case KEY_NUM4:
                            weaponType = 0;
                            player.setMode(weaponType);
                        }

                        pendingKey = 999;
                    }

                    if(this.updateState) {
                        // Scrolling stops while a boss-type enemy holds the field.
                        if(this.paused) {
                            scrollPos -= 0;
                        } else {
                            --scrollPos;
                        }

                        ++throwTicks;
                        if(throwTicks > 10) {
                            throwTicks = 10;
                        }

                        this.drawScene(graphics, scrollPos, 0);
                        // Enemies decide only on ticks where the countdown has reached 0, and it
                        // is reset to 8 after the loop, so from the start value of 10 decisions
                        // come on ticks 10, 18, 26 and so on.
                        --thinkCountdown;

                        // Slots with type -1 are free and skipped. Flying enemies decide with the
                        // map id passed in, the others use think.
                        for(int i = 0; i < enemies.length; ++i) {
                            if(enemies[i].type > -1) {
                                if(thinkCountdown <= 0) {
                                    if(enemies[i].flying) {
                                        enemies[i].decide(player.posX, player.posY, mapId);
                                    } else {
                                        enemies[i].think(player.posX, player.posY);
                                    }
                                }

                                // Ground enemies that reach the left edge are recycled into free
                                // slots.
                                if(enemies[i].posX <= 0 && !enemies[i].flying) {
                                    enemies[i].reset();
                                }

                                enemies[i].draw(graphics);
                                // Each collision result drives one reaction: -6 and -3 free the
                                // slot; -2 and -1 show the hit effect at the enemy and free the
                                // slot; 2 heals by the enemy's power; 3 and 7 deal the enemy's
                                // damage; 4 deals 9; 6 starts the lock-shot burst; 8 scores power
                                // * 10.
                                switch(enemies[i].collideWith(player, this.bonuses)) {
                                case -6:
                                    enemies[i].reset();
                                    break;
                                case -3:
                                    enemies[i].reset();
                                    break;
                                case -2:
                                case -1:
                                    this.hitActive = true;
                                    this.hitEffect.start();
                                    this.hitX = enemies[i].posX;
                                    // Keeps the bottom of the effect at or above mapBottom: an
                                    // enemy whose y plus hitHeight passes mapBottom gets its
                                    // effect drawn at mapBottom - hitHeight instead.
                                    if(enemies[i].posY + Ball.hitHeight > GameConfig.mapBottom) {
                                        this.hitY = GameConfig.mapBottom - Ball.hitHeight;
                                    } else {
                                        this.hitY = enemies[i].posY;
                                    }

                                    enemies[i].reset();
                                    break;
                                case 2:
                                    heal(graphics, enemies[i].power);
                                    player.setSwitch(true);
                                    break;
                                case 3:
                                    player.setDead(false);
                                    takeDamage(graphics, enemies[i].damage);
                                    break;
                                case 4:
                                    player.setDead(false);
                                    takeDamage(graphics, 9);
                                    break;
                                case 5:
                                    player.setSwitch(true);
                                    break;
                                // Locks the burst onto the enemy's centre: for x 40 and width 20,
                                // lockTargetX is 40 + 10 = 50. The enemy is marked dying while the
                                // burst plays.
                                case 6:
                                    this.lockTargetX = enemies[i].posX + enemies[i].width / 2;
                                    this.lockTargetY = enemies[i].posY + enemies[i].height / 2;
                                    this.lockX2 = this.lockTargetX;
                                    this.lockY2 = this.lockTargetY;
                                    enemies[i].setDying(true);
                                    this.hitEffect.start();
                                    this.hasLockTarget = true;
                                    break;
                                case 7:
                                    player.triggerHit();
                                    takeDamage(graphics, enemies[i].damage);
                                    break;
                                case 8:
                                    addScore(graphics, enemies[i].power * 10);
                                }
                            }
                        }

                        // updateLockShot returns true after five bursts, and scrolling then
                        // resumes.
                        if(this.hasLockTarget && this.updateLockShot(graphics)) {
                            this.paused = false;
                            this.hasLockTarget = false;
                        }

                        // The hit effect keeps playing until playFrames reports 1, then stops
                        // being drawn.
                        if(this.hitActive && this.hitEffect.playFrames(graphics, hudImage, this.hitX, this.hitY, Ball.frameTable, Ball.hitWidth, Ball.hitHeight) == 1) {
                            this.hitActive = false;
                        }

                        if(thinkCountdown == 0) {
                            thinkCountdown = 8;
                        }

                        // The fish tests the chest box and the bonus slots. Negative results get
                        // their own reaction here and then heal or hurt below; 2 means the chest
                        // box was touched.
                        int result = player.checkCollision(this.chestBox, this.bonuses);
                        switch(result) {
                        case -7:
                            System.out.println("-7");
                            this.fireMode = false;
                            break;
                        case -6:
                            this.fireMode = false;
                            break;
                        // fireMode is set before the shared negative handling below, so -5 itself
                        // heals 8.
                        case -5:
                            this.fireMode = true;
                            break;
                        case -4:
                            player.triggerHit();
                            break;
                        case -3:
                            player.resetPlayer();
                            player.respawnFlag = true;
                            break;
                        case -2:
                        case -1:
                            this.hitActive = true;
                            this.hitEffect.start();
                            this.hitX = player.posX;
                            if(player.posY + Ball.hitHeight > GameConfig.mapBottom) {
                                this.hitY = GameConfig.mapBottom - Ball.hitHeight;
                            } else {
                                this.hitY = player.posY;
                            }

                            this.fireMode = false;
                            break;
                        // The chest frame switches to the open image. On the first touch a prize
                        // is chosen and starts 28 pixels above the chest, rising toward seaTop,
                        // and the box takes the prize's size; a later touch while a prize is out
                        // collects it.
                        case 2:
                            this.chestFrames[0][0] = 0;
                            this.chestFrames[0][1] = 48;
                            this.chestFrames[0][2] = 2;
                            if(this.chestClosed) {
                                // randomInt(4) + 1 gives a prize from 1 to 4. Prizes 1..3 give
                                // the fish a power-up, and prize 4 instead adds 500 points.
                                this.prizeType = randomInt(4) + 1;
                                this.prizeX = this.chestSprite.posX;
                                this.prizeSprite.setPosition(this.chestSprite.posX, this.chestSprite.posY - 28);
                                this.chestBox.setBounds(0, 0, 31, 28);
                                this.prizeDir = -2;
                                this.prizeY = GameConfig.seaTop;
                                this.chestClosed = false;
                            } else if(this.prizeType > 0) {
                                this.prizeSprite.update();
                                this.chestBox.setBounds(0, 0, 0, 0);
                                if(this.prizeType < 4) {
                                    player.givePowerUp(this.prizeType);
                                    drawBottomHud(graphics);
                                } else {
                                    scoreCounter.addValue(500);
                                    scoreCounter.drawDigits(graphics, hudImage);
                                }
                            }
                        }

                        // Every negative result ends here: with fireMode set it heals 8 (80
                        // points, 4 bones, one kill), otherwise it deals 9 damage.
                        if(result < 0) {
                            if(this.fireMode) {
                                heal(graphics, 8);
                            } else {
                                takeDamage(graphics, 9);
                            }
                        }

                        // A death is handled once: the flag is cleared, a life is taken unless
                        // cheatMode is on, and play either moves to phase 7 or restarts the fish
                        // with level 1, energy 10 and 30 bones.
                        if(player.respawnFlag) {
                            player.respawnFlag = false;
                            if(!cheatMode) {
                                livesCounter.addValue(-1);
                                livesCounter.drawDigits(graphics, hudImage);
                            }

                            if(livesCounter.getValue() <= 0) {
                                this.setSubState(7);
                            } else {
                                System.out.println("InitFish");
                                resetGame(false);
                                drawHealthBar(graphics);
                                drawBottomHud(graphics);
                            }
                        }

                        for(int i = 0; i < this.bonuses.length; ++i) {
                            if(this.bonuses[i].loaded) {
                                this.bonuses[i].draw(graphics);
                            }
                        }

                        if(bottomHudDirty) {
                            drawBottomHud(graphics);
                            bottomHudDirty = false;
                        }

                        // Draw order sets the layering: the ground covers enemies and bonuses,
                        // then come the chest and prize, map spawns, the fish, and the record
                        // notice on top, centred by (screenWidth - 57) / 2.
                        this.drawGround(graphics, scrollPos, 0);
                        this.drawChest(graphics);
                        this.updateMapScroll(scrollPos);
                        player.render(graphics);
                        frames = new int[][]{{0, 0, 10}};
                        if(recordNotice.playFrames(graphics, dialogImage, (GameConfig.screenWidth - 57) / 2, (GameConfig.screenHeight - 16) / 2, frames, 57, 16) == 1) {
                            recordNotice.stop();
                        }
                    }
                    break;
                // Level tally: the panel script shows the bone and kill lines with pauses, and the
                // level bonus is counted up on both the tally and the HUD score.
                case 5:
                    if(this.enterState) {
                        this.optionsScreen.stopMusic();
                        OptionsScreen.playSound(upMusicPath);
                        this.tallyPanel.reset();
                        this.tallyPanel.queueRect(62, 67, 0, 0, 57, 16);
                        this.tallyPanel.queuePause(300);
                        this.tallyPanel.queueRect(64, 86, 0, 17, 11, 7);
                        this.tallyPanel.queueRect(91, 90, 25, 16, 7, 7);
                        this.tallyPanel.queueText(this.boneTally.x, this.boneTally.y, "" + player.bonesLeft, 0);
                        this.tallyPanel.queuePause(100);
                        this.tallyPanel.queueRect(66, 105, 32, 16, 16, 13);
                        this.tallyPanel.queueRect(91, 109, 25, 16, 7, 7);
                        this.tallyPanel.queueText(this.killTally.x, this.killTally.y, "" + kills, 0);
                        this.tallyPanel.queuePause(100);
                        this.tallyPanel.stop();
                        this.boneTally.setRange(0, player.bonesLeft, -1);
                        this.killTally.setRange(0, kills, -1);
                        // Each bone left and each kill is worth 12 points. With 20 bones and 5
                        // kills, bonus is 300, count 25 and step 12, so the score counts up in 25
                        // steps; with neither, count becomes 1 to avoid dividing by zero and the
                        // step is 0.
                        int bonus = player.bonesLeft * 12 + kills * 12;
                        int count = player.bonesLeft + kills;
                        if(count == 0) {
                            count = 1;
                        }

                        int step = bonus / count;
                        this.scoreTally.setRange(scoreCounter.getValue(), scoreCounter.getValue() + bonus, step);
                        scoreCounter.setRange(scoreCounter.getValue(), scoreCounter.getValue() + bonus, step);
                    }

                    if(this.updateState) {
                        // Cleared at once so the tally advances at most once per tick.
                        this.updateState = false;
                        // When the tally panel finishes, the next map loads. After map 7 the game
                        // goes to the credits state instead, so maps data0 to data7 are played.
                        if(this.tallyPanel.runStep(GameConfig.tickInterval, 3, 3)) {
                            ++mapId;
                            System.out.println("mapID  " + mapId);
                            if(mapId > 7) {
                                this.setState(13);
                                mapId = 0;
                            } else {
                                this.loadMap(mapId);
                                this.setSubState(1);
                            }
                        }

                        // The counters run only while the panel has nothing left to draw; because
                        // of the &&, killTally.update is called only on paints where
                        // boneTally.update returned true.
                        if(!this.tallyPanel.dirty) {
                            boolean countersDone = false;
                            boolean progressDone = false;
                            boolean scoreDone = false;
                            if(this.boneTally.update(this.frameDelta, 0) && this.killTally.update(this.frameDelta, 0)) {
                                countersDone = true;
                            }

                            if(this.scoreTally.update(this.frameDelta, 0)) {
                                progressDone = true;
                            }

                            if(scoreCounter.update(this.frameDelta, 0)) {
                                scoreDone = true;
                            }

                            // The tally panel is restarted only once every counter has reached its
                            // target.
                            if(countersDone && progressDone && scoreDone) {
                                this.tallyPanel.start();
                            }
                        }

                        this.tallyPanel.paint(graphics, tallyImage);
                        if(!this.tallyPanel.dirty) {
                            this.boneTally.draw(graphics);
                            this.killTally.draw(graphics);
                            this.scoreTally.draw(graphics);
                            scoreCounter.drawDigits(graphics, hudImage);
                        }
                    }
                    break;
                // Game over: the banner is drawn over a still scene and moves in three phases
                // toward y 93, then 90, then 93, each phase advancing when moveToward returns 2 or
                // more.
                case 7:
                    if(this.enterState) {
                        this.optionsScreen.stopMusic();
                        OptionsScreen.playSound(gameOverMusicPath);
                        this.gameOverBanner.setPosition(45, 20);
                        ClipDrawer.drawOffsetX = 0;
                        ClipDrawer.drawOffsetY = 0;
                    }

                    this.drawScene(graphics, 0, 0);
                    this.drawGround(graphics, 0, 0);
                    frames = new int[][]{{0, 0, 1}};
                    if(this.gameOverPhase == 0 && this.gameOverBanner.moveToward(graphics, gameOverImage, frames, 85, 15, 45, 93, 0, 15) >= 2) {
                        this.gameOverPhase = 1;
                    }

                    if(this.gameOverPhase == 1 && this.gameOverBanner.moveToward(graphics, gameOverImage, frames, 85, 15, 45, 90, 0, -1) >= 2) {
                        this.gameOverPhase = 2;
                    }

                    if(this.gameOverPhase >= 2 && this.gameOverBanner.moveToward(graphics, gameOverImage, frames, 85, 15, 45, 93, 0, 1) >= 2) {
                        this.gameOverPhase = 3;
                    }

                    // After gameOverDelay, remaining lives lead to the credits; otherwise a
                    // qualifying score goes to name entry and any other score to the main menu.
                    if(this.gameOverPhase == 3 && this.timerExpired(GameConfig.gameOverDelay)) {
                        this.gameOverPhase = 0;
                        this.gameOverBanner.update();
                        if(livesCounter.getValue() > 0) {
                            this.setState(13);
                        } else if(highScores.addScore(scoreCounter)) {
                            this.setState(12);
                        } else {
                            this.setState(3);
                        }
                    }
                }

                // Unless setSubState ran during this paint, the one-paint flags are cleared and
                // any unhandled key is dropped; after a phase change they stay set so the new
                // phase gets its entry paint.
                if(!stateChanged) {
                    this.enterState = false;
                    this.updateState = false;
                    pendingKey = 999;
                } else {
                    stateChanged = false;
                }
                break;
            // Options screen: the four confirm or back codes return to the main menu, and the
            // direction codes call changeOption with 0, 1 or 2.
            case 6:
                if(this.frameReady) {
                    this.optionsScreen.paint(graphics);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 191, 70, 0, 34, 13);
                }

                if(pendingKey != 999) {
                    switch(pendingKey) {
                    case -7:
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        this.setState(3);
                        break;
                    case -4:
                    case KEY_NUM6:
                        this.optionsScreen.changeOption(1);
                        break;
                    case -3:
                    case KEY_NUM4:
                        this.optionsScreen.changeOption(0);
                        break;
                    case -2:
                    case -1:
                    case KEY_NUM2:
                    case KEY_NUM8:
                        this.optionsScreen.changeOption(2);
                    }

                    pendingKey = 999;
                }
                break;
            // Ranking table, drawn once; a confirm or back code returns to the main menu.
            case 7:
                if(this.firstFrame) {
                    this.firstFrame = false;
                    highScores.paintTable(graphics, digitSheet, rankingLabels);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 191, 70, 0, 34, 13);
                }

                if(pendingKey != 999) {
                    switch(pendingKey) {
                    case -7:
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        this.textScreen = null;
                        this.setState(3);
                    }

                    pendingKey = 999;
                }
                break;
            // Info text: paging codes call the static ScrollMenu page methods, and confirm or back
            // returns to the main menu.
            case 8:
                if(this.firstFrame) {
                    this.textScreen = new ScrollMenu(GameConfig.screenWidth, GameConfig.screenHeight);
                    this.textScreen.setItems(GameConfig.infoLines);
                }

                if(this.frameReady) {
                    this.textScreen.draw(graphics);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 191, 70, 0, 34, 13);
                }

                if(pendingKey != 999) {
                    switch(pendingKey) {
                    case -7:
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        this.textScreen = null;
                        this.setState(3);
                        break;
                    case -2:
                    case KEY_NUM8:
                        ScrollMenu.nextPage();
                        break;
                    case -1:
                    case KEY_NUM2:
                        ScrollMenu.prevPage();
                    }

                    pendingKey = 999;
                }
                break;
            // Options and records are saved before the MIDlet exits; each save is skipped if its
            // object is null.
            case 9:
                if(this.optionsScreen != null) {
                    this.optionsScreen.saveOptions();
                }

                if(highScores != null) {
                    highScores.saveRecords();
                }

                this.midlet.exit();
                break;
            // Pause menu. It is drawn once per entry and frameReady is then held false so ticks
            // don't redraw it; each key repaints it instead. Music stops, and musicSwitch and
            // needsHudRedraw make play restore the music and HUD on return.
            case 10:
                if(this.frameReady) {
                    this.optionsScreen.stopMusic();
                    this.musicSwitch = true;
                    this.optionMenu.paint(graphics);
                    needsHudRedraw = true;
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 186, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 186, 70, 0, 34, 13);
                    this.frameReady = false;
                }

                if(pendingKey != 999) {
                    // Key sequence 3-7-3-6 in the pause menu toggles cheat mode as its fourth key is pressed
                    keyHistory[keyIndex] = pendingKey;
                    // The slot just written holds the newest key, and (keyIndex + 1..3) % 4 reach
                    // the older slots from oldest to newest: after 3, 7, 3, 6 are written to slots
                    // 0..3, the test at keyIndex 3 reads slots 0, 1, 2 and 3 in that order.
                    if(keyHistory[(keyIndex + 1) % 4] == KEY_NUM3 && keyHistory[(keyIndex + 2) % 4] == KEY_NUM7 && keyHistory[(keyIndex + 3) % 4] == KEY_NUM3 && keyHistory[keyIndex] == KEY_NUM6) {
                        if(cheatMode) {
                            cheatMode = false;
                        } else {
                            cheatMode = true;
                        }
                    }

                    System.out.println("key_press " + pendingKey + " getKey[0] " + keyHistory[0] + " getKey[1] " + keyHistory[1] + " getKey[2] " + keyHistory[2] + " getKey[3] " + keyHistory[3]);
                    ++keyIndex;
                    if(keyIndex >= 4) {
                        keyIndex = 0;
                    }

                    // Code -7 resumes play directly; setState(5) leaves subState alone, so running
                    // play continues where it stopped.
                    switch(pendingKey) {
                    case -7:
                        this.enterState = true;
                        this.setState(5);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Confirming clears keyIndex, so the sequence must be typed again after
                        // any menu choice.
                        keyIndex = 0;
                        // The values handled here match optionValues: -1 toggles sound, 3 returns
                        // to the main menu, 5 resumes, and 11 shows help.
                        switch(this.optionMenu.selectedValue()) {
                        case -1:
                            OptionsScreen.optionIndex[0] = 1 - OptionsScreen.optionIndex[0];
                            if(OptionsScreen.optionIndex[0] == 1) {
                                this.optionsScreen.stopMusic();
                                this.optionItems[2] = "\u58f0\u97f3:\u5173\u95ed";
                            } else {
                                this.optionItems[2] = "\u58f0\u97f3:\u6253\u5f00";
                            }
                            break;
                        // Back to the main menu; subState 0 makes the next game start from
                        // scratch, and needsHudRedraw is cleared since no play follows.
                        case 3:
                            this.optionsScreen.stopMusic();
                            this.setState(3);
                            this.subState = 0;
                            needsHudRedraw = false;
                            break;
                        case 5:
                            keyIndex = 0;
                            this.enterState = true;
                            this.setState(5);
                            break;
                        case 11:
                            keyIndex = 0;
                            this.setState(11);
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        this.optionMenu.next();
                        break;
                    case -1:
                    case KEY_NUM2:
                        this.optionMenu.previous();
                    }

                    this.optionMenu.paint(graphics);
                    pendingKey = 999;
                }
                break;
            // Image screen reached from the pause menu; any key returns to the pause menu.
            case 11:
                if(this.firstFrame) {
                    ClipDrawer.drawImageRegion(graphics, titleImage, 0, 0, 0, 0, 176, 208);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 191, 70, 0, 34, 13);
                    this.firstFrame = false;
                }

                if(pendingKey != 999) {
                    this.setState(10);
                }
                break;
            // Name entry after a qualifying score. Direction codes move the cursor; code -7, or a
            // select() that returns 27, finishes and shows the ranking table.
            case 12:
                if(this.frameReady) {
                    highScores.paintResult(graphics, digitSheet, rankingLabels, scoreCounter);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 191, 70, 0, 34, 13);
                }

                if(pendingKey != 999) {
                    switch(pendingKey) {
                    case -7:
                        highScores.onFull();
                        this.setState(7);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        if(highScores.select() == 27) {
                            this.setState(7);
                        }
                        break;
                    case -4:
                    case KEY_NUM6:
                        highScores.moveRight();
                        break;
                    case -3:
                    case KEY_NUM4:
                        highScores.moveLeft();
                        break;
                    case -2:
                    case KEY_NUM8:
                        highScores.moveDown();
                        break;
                    case -1:
                    case KEY_NUM2:
                        highScores.moveUp();
                    }

                    pendingKey = 999;
                }
                break;
            // Credits scroll; the text is built and background music started on the first paint
            // only.
            case 13:
                if(this.firstFrame) {
                    this.textScreen = new ScrollMenu(GameConfig.screenWidth, GameConfig.screenHeight);
                    this.textScreen.setItems(GameConfig.creditLines);
                    OptionsScreen.playMusic(bgMusicPath);
                    this.firstFrame = false;
                }

                this.textScreen.animate(graphics, this.frameDelta);
                ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                ClipDrawer.drawImageRegion(graphics, softKeyImage, 137, 191, 70, 0, 34, 13);
                // Confirm keys only mark the scroll as finished. The exit still waits
                // GameConfig.creditsDelay.
                if(ScrollMenu.atEnd && this.timerExpired(GameConfig.creditsDelay)) {
                    this.optionsScreen.stopMusic();
                    if(highScores.addScore(scoreCounter)) {
                        this.setState(12);
                    } else {
                        this.setState(3);
                    }
                }

                if(pendingKey != 999) {
                    switch(pendingKey) {
                    case -7:
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        ScrollMenu.atEnd = true;
                    }

                    pendingKey = 999;
                }
                break;
            // Loads the play images if needed, then enters play at phase 0 with energy 10.
            case 14:
                // Gameplay images load only once. A later game finds turret101Image already set and
                // skips this step.
                if(turret101Image == null) {
                    turret101Image = this.loadImageAt(14024L);
                    turret102Image = this.loadImageAt(27498L);
                    turret103Image = this.loadImageAt(1154L);
                    turret100Image = this.loadImageAt(7523L);
                    turret104Image = this.loadImageAt(8242L);
                    enemyImage = this.loadImageAt(22935L);
                    boss36Image = this.loadImageAt(2287L);
                    boss37Image = this.loadImageAt(6780L);
                    boss38Image = this.loadImageAt(15167L);
                    fishLevelImages[0] = this.loadImageAt(25262L);
                    fishLevelImages[1] = this.loadImageAt(24585L);
                    fishLevelImages[2] = this.loadImageAt(23704L);
                    powerUpImages[0] = this.loadImageAt(27145L);
                    powerUpImages[1] = this.loadImageAt(26526L);
                    powerUpImages[2] = this.loadImageAt(25757L);
                }

                this.setState(5);
                energy = 10;
                this.setSubState(0);
                break;
            // Title image shown for up to 15500 ms, or until a key is pressed, before loading.
            case 15:
                if(this.firstFrame) {
                    ClipDrawer.drawImageRegion(graphics, titleImage, 0, 0, 0, 0, 176, 208);
                    ClipDrawer.drawImageRegion(graphics, softKeyImage, 4, 191, 0, 0, 34, 13);
                    this.firstFrame = false;
                }

                if(this.timerExpired(15500)) {
                    this.setState(4);
                }

                if(pendingKey != 999) {
                    this.setState(4);
                }
            }

            // A pending refreshSoundLabel call reopens the pause menu after whatever this paint
            // did.
            if(soundDirty) {
                soundDirty = false;
                this.setState(10);
            }

            // Game logic is gated by time rather than frames. frameReady and updateState turn true
            // only after GameConfig.tickInterval milliseconds of frameDelta have built up. Right
            // after setState the tick is skipped, so firstFrame is still true for the new state's
            // first paint.
            if(!skipTick) {
                this.firstFrame = false;
                this.frameReady = false;
                this.stateElapsed += this.frameDelta;
                // Time beyond tickInterval is dropped when stateElapsed resets, so one long frame
                // yields one tick, not several.
                if(this.stateElapsed >= GameConfig.tickInterval) {
                    this.frameReady = true;
                    this.updateState = true;
                    this.stateElapsed = 0;
                }
            } else {
                skipTick = false;
            }
        } catch (Exception e) {
            System.out.println("paint" + e);
        }

    }

    /**
     * Plays five hit-effect bursts around the lock target, one after another, and returns true
     * once all five are done. lockCount is reset by spawnEnemy when a boss-type enemy arrives.
     */
    private boolean updateLockShot(Graphics graphics) {
        if(this.lockCount < 5) {
            if(this.lockY2 + Ball.hitHeight > GameConfig.mapBottom) {
                this.lockY2 = GameConfig.mapBottom - Ball.hitHeight;
            }

            if(this.hitEffect.playFrames(graphics, hudImage, this.lockX2, this.lockY2, Ball.frameTable, Ball.hitWidth, Ball.hitHeight) == 1) {
                ++this.lockCount;
                // randomInt(2) - 1 is -1 or 0, so each next burst sits at the target or 10 pixels
                // left of it and/or above it.
                this.lockX2 = this.lockTargetX + (randomInt(2) - 1) * 10;
                this.lockY2 = this.lockTargetY + (randomInt(2) - 1) * 10;
                this.hitEffect.start();
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores the code both for one-shot handling in paint and as the held key for movement.
     */
    public void keyPressed(int keyCode) {
        this.getGameAction(keyCode);
        System.out.println("aKeyCode  " + keyCode);
        pendingKey = keyCode;
        heldKey = keyCode;
    }

    public void keyReleased(int keyCode) {
        heldKey = 999;
    }

    /**
     * Switches the top-level state and prepares its first paint: the pending key is cleared,
     * firstFrame and frameReady are set, both timers restart, and skipTick keeps the tick gate
     * from clearing those flags in the current paint.
     */
    public void setState(int newState) {
        int fromGroup = -1;
        int toGroup = -1;
        pendingKey = 999;

        int group;
        int entry;
        for(group = 0; group < stateGroups.length; ++group) {
            for(entry = 0; entry < stateGroups[group].length; ++entry) {
                if(this.gameState == stateGroups[group][entry]) {
                    fromGroup = group;
                }

                if(newState == stateGroups[group][entry]) {
                    toGroup = group;
                }

                if(fromGroup != -1 && toGroup != -1) {
                    break;
                }
            }

            if(fromGroup != -1 && toGroup != -1) {
                break;
            }
        }

        this.firstFrame = true;
        this.frameReady = true;
        this.stateTimer = 0L;
        this.stateElapsed = 0;
        skipTick = true;
        this.gameState = newState;
    }

    /**
     * Switches the play phase. enterState and updateState are set, and stateChanged stops the end
     * of the current paint from clearing them.
     */
    public void setSubState(int subState) {
        this.enterState = true;
        this.updateState = true;
        stateChanged = true;
        this.subState = subState;
        System.out.println("gameState=" + this.subState);
    }

    /**
     * Adds frameDelta on each call and returns true once the total exceeds duration, then starts
     * again from 0. Call it once per paint; calling it twice in one paint counts the time twice.
     */
    public boolean timerExpired(int duration) {
        this.stateTimer += this.frameDelta;
        if(this.stateTimer > duration) {
            this.stateTimer = 0L;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shifting left then logically right clears the sign bit, so the result is 0..bound-1, and
     * bound must be positive. For nextInt() = -5 the cleared value is 2147483643, and % 4 gives 3.
     */
    public static int randomInt(int bound) {
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    public synchronized void stopThread() {
        this.gameThread = null;
    }

    /**
     * Adds points, redraws the score and starts the record notice when the score would enter the
     * table. Each time the score reaches the next GameConfig.scoreThresholds entry one life is
     * added unless cheatMode is on.
     */
    private static void addScore(Graphics graphics, int points) {
        scoreCounter.addValue(points);
        scoreCounter.drawDigits(graphics, hudImage);
        System.out.println("calculateScore");
        if(highScores.qualifies(scoreCounter)) {
            recordNotice.start();
        }

        // Only one threshold is checked per call, so a gain that passes two thresholds grants the
        // second life on a later call.
        if(bonusLivesRemain && scoreCounter.getValue() >= GameConfig.scoreThresholds[bonusLifeIndex]) {
            ++bonusLifeIndex;
            // After the last threshold, bonusLifeIndex goes back to 0 so the array index stays
            // valid, and bonusLivesRemain stops any further bonus lives.
            if(bonusLifeIndex >= GameConfig.scoreThresholds.length) {
                bonusLivesRemain = false;
                bonusLifeIndex = 0;
            }

            if(!cheatMode) {
                livesCounter.addValue(1);
                livesCounter.drawDigits(graphics, hudImage);
            }
        }

    }

    /**
     * Paints three 16-pixel colour bands from one row of levelColors. The row is the levelCounter
     * value clamped to the last row, and the shade within the row is colorOffset plus the band
     * index, clamped to the last entry.
     */
    public void drawSkyGradient(Graphics graphics, int top) {
        int bandHeight = 16;
        int bandCount = 3;
        int palette = levelCounter.getValue();
        if(palette >= levelColors.length - 1) {
            palette = levelColors.length - 1;
        }

        for(int band = 0; band < bandCount; ++band) {
            int shade = this.colorOffset + band;
            if(shade > levelColors[palette].length - 1) {
                shade = levelColors[palette].length - 1;
            }

            // Each band's clip and fill height is (band + 1) * 16, taller than the band itself;
            // the next band overwrites the overlap, so only the last band reaches down to 80
            // pixels below top.
            graphics.setClip(0, top + band * bandHeight, GameConfig.screenWidth, (band + 1) * bandHeight);
            graphics.setColor(levelColors[palette][shade]);
            graphics.fillRect(0, top + band * bandHeight, GameConfig.screenWidth, (band + 1) * bandHeight);
        }
    }

    /**
     * Draws the play background with parallax: sky bands from y 20, the animated sea, grass tiles
     * moving at 1/20 and clouds at 1/5 of offsetX, and a filled band at the ground line.
     */
    public void drawScene(Graphics graphics, int offsetX, int offsetY) {
        this.drawSkyGradient(graphics, 20);
        this.seaAnimation.playFrames(graphics, bgPattern, 0, 74, new int[][]{{0, 0, 20}, {0, 73, 20}}, GameConfig.seaPatternWidth, 73);
        int grassShift = offsetX / 20;
        int cloudShift = offsetX / 5;
        int verticalShift = offsetY / 8;

        int tile;
        // Both tile loops clip to the band from y 20 with height screenHeight - 100.
        for(tile = -grassShift / GameConfig.grassTileWidth; tile < GameConfig.screenWidth / GameConfig.grassTileWidth + 3 - grassShift / GameConfig.grassTileWidth; ++tile) {
            ClipDrawer.drawImageRegionClipped(graphics, grass, (tile - 1) * GameConfig.grassTileWidth + grassShift, 40 + verticalShift, 0, 0, GameConfig.grassTileWidth, 34, 0, 20, GameConfig.screenWidth, GameConfig.screenHeight - 100);
        }

        // Tiles start one width to the left, and the start index grows each time the shift passes
        // a tile width, keeping the row on screen. With offsetX -545, cloudShift is -109, the loop
        // starts at tile 1, and the first tile is drawn at 0 * 109 - 109 = -109.
        for(tile = -cloudShift / 109; tile < GameConfig.screenWidth / 109 + 3 - cloudShift / 109; ++tile) {
            ClipDrawer.drawImageRegionClipped(graphics, cloudImage, (tile - 1) * 109 + cloudShift, 22, 0, 0, 109, 15, 0, 20, GameConfig.screenWidth, GameConfig.screenHeight - 100);
        }

        graphics.setClip(0, GameConfig.groundY - 14, GameConfig.screenWidth, 44);
        graphics.setColor(277164);
        graphics.fillRect(0, GameConfig.groundY - 14, GameConfig.screenWidth, 44);
    }

    /**
     * Tiles the ground stripe at the full shift, so the ground moves at scroll speed, using the
     * same start-index rule as drawScene.
     */
    public void drawGround(Graphics graphics, int shiftX, int shiftY) {
        for(int tile = -shiftX / GameConfig.groundTileWidth; tile < GameConfig.screenWidth / GameConfig.groundTileWidth + 3 - shiftX / GameConfig.groundTileWidth; ++tile) {
            this.groundAnimation.playFrames(graphics, bgStripe, (tile - 1) * GameConfig.groundTileWidth + shiftX, GameConfig.groundY + shiftY, new int[][]{{0, 0, 30}, {0, 32, 30}}, GameConfig.groundTileWidth, 32);
        }

    }

    /**
     * Clears the top 20 and bottom 24 rows and draws the level number (mapId + 1) and the score.
     */
    private void drawTopHud(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, 20);
        graphics.fillRect(0, 184, GameConfig.screenWidth, 24);
        ClipDrawer.drawImageRegion(graphics, hudImage, 100, 6, 0, 15, 25, 8);
        levelCounter.setValue(mapId + 1);
        levelCounter.drawDigits(graphics, hudImage);
        scoreCounter.setPosition(6, 6);
        scoreCounter.drawDigits(graphics, hudImage);
    }

    /**
     * Draws the energy bar, the level digits and, unless cheatMode is on, the lives icon and
     * count. Static so that takeDamage and heal can call it.
     */
    private static void drawHealthBar(Graphics graphics) {
        graphics.setClip(102, 8, 20, 4);
        graphics.setColor(16777215);
        graphics.fillRect(102, 8, 20, 4);
        graphics.setColor(13382400);
        graphics.fillRect(102, 8, 20 * energy / 50, 4);
        ClipDrawer.drawImageRegion(graphics, hudImage, 135, 6, 60, 26, 18, 8);
        levelCounter.setRange(mapId + 1, 99, 1);
        levelCounter.drawDigits(graphics, hudImage);
        if(!cheatMode) {
            ClipDrawer.drawImageRegion(graphics, hudImage, 77, 5, 25, 11, 14, 13);
            livesCounter.drawDigits(graphics, hudImage);
        }

    }

    /**
     * Redraws the bottom bar: the icon for weaponType, a 20-pixel meter for that mode, an
     * indicator for each active power-up, and the soft-key label.
     */
    private static void drawBottomHud(Graphics graphics) {
        graphics.setClip(0, 184, GameConfig.screenWidth, 24);
        graphics.setColor(0);
        graphics.fillRect(0, 184, GameConfig.screenWidth, 24);
        ClipDrawer.drawImageRegion(graphics, hudImage, 63, 196, 0, 15, 25, 8);
        switch(weaponType) {
        case 0:
            ClipDrawer.drawImageRegion(graphics, hudImage, 45, 196, 51, 2, 11, 7);
            break;
        case 1:
            ClipDrawer.drawImageRegion(graphics, hudImage, 44, 194, 39, 11, 12, 11);
            break;
        case 2:
            ClipDrawer.drawImageRegion(graphics, hudImage, 44, 194, 51, 11, 12, 11);
            break;
        case 3:
            ClipDrawer.drawImageRegion(graphics, hudImage, 44, 194, 63, 11, 12, 11);
        }

        graphics.setClip(65, 198, 20, 4);
        graphics.setColor(16777215);
        graphics.fillRect(65, 198, 20, 4);
        graphics.setColor(13382400);
        int maximum = 0;
        int current = 0;
        // The meter fills current / maximum of 20 pixels: 30 bones of 50 gives 12 pixels; the
        // teeth and shock meters fill as their timers count down; shield mode always shows an
        // empty bar.
        switch(weaponType) {
        case 0:
            maximum = 50;
            current = player.bonesLeft;
            break;
        case 1:
            maximum = GameConfig.teethTicks;
            current = GameConfig.teethTicks - player.teethTimer;
            break;
        case 2:
            maximum = 1;
            current = 0;
            break;
        case 3:
            maximum = GameConfig.shockTicks;
            current = GameConfig.shockTicks - player.shockTimer;
        }

        graphics.fillRect(65, 198, 20 * current / maximum, 4);
        if(player.teethTimer > 0) {
            ClipDrawer.drawImageRegion(graphics, hudImage, 89, 192, 39, 11, 12, 12);
        }

        if(player.shieldFlag > 0) {
            ClipDrawer.drawImageRegion(graphics, hudImage, 101, 192, 51, 11, 12, 12);
        }

        if(player.shockTimer > 0) {
            ClipDrawer.drawImageRegion(graphics, hudImage, 113, 192, 63, 11, 12, 12);
        }

        ClipDrawer.drawImageRegion(graphics, softKeyImage, 3, 194, 35, 0, 34, 13);
    }

    /**
     * Runs once per play tick with the scroll position. Unpaused, it fires the pending map entry
     * once scrolled past it; paused, it rolls random spawns every 66 ticks.
     */
    private void updateMapScroll(int position) {
        if(!this.paused) {
            // Reaching the end of the stream ends the level with the tally phase.
            if(this.mapRow == -1) {
                this.setSubState(5);
                return;
            }

            // An entry fires once the scroll has gone past its offset plus 200 pixels per wrap.
            // For example, offset 40 with one wrap fires when scrollPos drops below -240. Because
            // mapEntryType starts at -1, the first crossing spawns nothing and only reads the first
            // entry.
            if(-position > this.mapOffset + this.mapWrapCount * 200) {
                // Enemy types spawn at their row, raised to seaTop if above it; type 17 spawns the
                // chest and 100..104 fill a bonus slot. Any other type is read past without
                // effect.
                switch(this.mapEntryType) {
                case 0:
                case 1:
                case 31:
                case 36:
                case 37:
                case 38:
                case 45:
                    if(this.mapRow < GameConfig.seaTop) {
                        this.mapRow = GameConfig.seaTop;
                    }

                    System.out.println("mapRol  " + this.mapEntryType + "   mapY " + this.mapRow);
                    this.spawnEnemy(this.mapEntryType, this.mapRow);
                    break;
                case 17:
                    this.spawnChest();
                    break;
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                    this.spawnBonus(this.mapEntryType);
                }

                this.readMapEntry();
                // Entry types 36..44 switch to boss music. The music changes only on the first
                // such entry, since bossMode stays set until loadMap clears it.
                if(this.mapEntryType > 35 && this.mapEntryType < 45) {
                    if(!this.bossMode) {
                        this.optionsScreen.stopMusic();
                        this.musicSwitch = true;
                    }

                    this.bossMode = true;
                }
            }
        } else {
            // The counter fires on its 66th tick. With chance mapId / 13 it then spawns type 0
            // with chance 1 / (10 - mapId), otherwise type 1 (two in three) or 31 (one in three),
            // at a row from seaTop to mapBottom - 1. On map 3, type 0 thus needs 3/13 and then
            // 1/7.
            ++this.randomSpawnTicks;
            if(this.randomSpawnTicks > 65) {
                this.randomSpawnTicks = 0;
                if(randomInt(13) < mapId) {
                    if(randomInt(10 - mapId) == 0) {
                        this.spawnEnemy(0, randomInt(GameConfig.mapBottom - GameConfig.seaTop) + GameConfig.seaTop);
                    }
                } else {
                    switch(randomInt(3)) {
                    case 0:
                    case 2:
                        this.spawnEnemy(1, randomInt(GameConfig.mapBottom - GameConfig.seaTop) + GameConfig.seaTop);
                        break;
                    case 1:
                        this.spawnEnemy(31, randomInt(GameConfig.mapBottom - GameConfig.seaTop) + GameConfig.seaTop);
                    }
                }
            }
        }

    }

    /**
     * Fills the first free slot (type -1); with all eight busy nothing spawns. Types above 35
     * other than 45 become flying, start 50 pixels further right, pause the scroll and reset the
     * lock-shot state.
     */
    private void spawnEnemy(int type, int y) {
        for(int i = 0; i < enemies.length; ++i) {
            if(enemies[i].type == -1 && type > -1) {
                if(type > 35 && type != 45) {
                    enemies[i].flying = true;
                    this.paused = true;
                    this.lockCount = 0;
                    this.hasLockTarget = false;
                    enemies[i].setType(type, mapId);
                    enemies[i].setImage(type);
                    enemies[i].setPosition(GameConfig.screenWidth + 50, y);
                } else {
                    enemies[i].setType(type, mapId);
                    enemies[i].setImage(type);
                    enemies[i].setPosition(GameConfig.screenWidth, y);
                }
                break;
            }
        }

    }

    // Each image in the packed resource file is stored as a 4-byte big-endian length followed by the image data
    public Image loadImageAt(long offset) {
        DataInputStream stream = null;

        byte[] data = null;
        try {
            // The resource is reopened for each image and the bytes before offset are skipped, so
            // later offsets cost more reading.
            stream = new DataInputStream(this.getClass().getResourceAsStream("/erdo.bin"));
            stream.skipBytes((int) offset);
            // The four length bytes are combined high byte first: bytes 0, 0, 2, 16 give a length
            // of 528.
            int length = (stream.read() & 255) << 24 | (stream.read() & 255) << 16 | (stream.read() & 255) << 8 | stream.read() & 255;
            data = new byte[length];
            stream.readFully(data);
            stream.close();
            stream = null;
            System.gc();
        } catch (Exception e) {
            // On any read failure the method returns null, and callers store that null as the
            // image.
            data = null;
            stream = null;
            System.out.println("read image " + offset);
            e.printStackTrace();
            System.gc();
            return null;
        }
        // The bytes are decoded into an image after the stream has been closed.
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Restarts the chest closed at its start position by the right edge, with the closed frame and
     * full-size box, clearing any previous prize.
     */
    private void spawnChest() {
        this.prizeType = 0;
        this.chestClosed = true;
        this.chestFrames[0][0] = 35;
        this.chestFrames[0][1] = 48;
        this.chestFrames[0][2] = 2;
        this.chestSprite.setPosition(this.chestX0, this.chestY0);
        this.chestBox.setBounds(this.chestX0, this.chestY0, this.chestW, this.chestH);
    }

    /**
     * The chest slides left until it passes x = -40. When prizeType is nonzero, a tile from
     * prizeImage rises and then falls to mapBottom - 28. Its row in the image is 28 pixels times
     * (prizeType - 1), so prizes 1..4 use rows at 0, 28, 56 and 84.
     */
    private void drawChest(Graphics graphics) {
        if(this.chestSprite.posX > -40) {
            this.chestSprite.moveToward(graphics, powerUpImages[2], this.chestFrames, this.chestW, this.chestH, -41, this.chestY0, -1, 0);
            // The box tracks the chest only while no prize is out; once a prize exists it follows
            // the prize instead.
            if(this.prizeType == 0) {
                this.chestBox.setPosition(this.chestSprite.posX, this.chestSprite.posY);
            }
        }

        if(this.prizeType > 0) {
            this.prizeFrames[0][1] = 28 * (this.prizeType - 1);
            // When the rising prize reaches its target, moveToward returns more than 1; the
            // direction flips to 1 and the target becomes mapBottom - 28, so the prize falls back
            // down.
            if(this.prizeSprite.moveToward(graphics, prizeImage, this.prizeFrames, 31, 28, this.prizeX, this.prizeY, 0, this.prizeDir) > 1) {
                this.prizeDir = 1;
                this.prizeSprite.setPosition(this.prizeX, this.prizeY);
                this.prizeY = GameConfig.mapBottom - 28;
                this.chestBox.setPosition(this.prizeSprite.posX, this.prizeSprite.posY);
            }

            if(this.prizeY == GameConfig.mapBottom - 28) {
                this.chestBox.setPosition(this.prizeSprite.posX, this.prizeSprite.posY);
            }

            // Once the prize lands it disappears and the box is emptied.
            if(this.prizeSprite.posY == GameConfig.mapBottom - 28) {
                this.prizeType = 0;
                this.chestBox.setBounds(0, 0, 0, 0);
            }
        }

    }

    /**
     * Puts a bonus of the given type in the first unloaded slot, with the offset and row of the
     * entry being processed; if both slots are loaded the bonus is dropped.
     */
    private void spawnBonus(int type) {
        for(int i = 0; i < this.bonuses.length; ++i) {
            if(!this.bonuses[i].loaded) {
                this.bonuses[i].setType(type, this.mapOffset, this.mapRow, mapId);
                break;
            }
        }

    }

    /**
     * Places the fish at the left edge and restarts its animation. keepLevel keeps the level and
     * power-ups between maps; otherwise, on respawn or a new game, it returns to bones, level 1,
     * energy 10, no power-ups and 30 bones.
     */
    private void resetGame(boolean keepLevel) {
        player.setPosition(-1, 110);
        player.setState(-1);
        player.animating = true;
        player.effectSprite.update();
        player.anim = 0;
        if(keepLevel) {
            player.setLevel(player.level);

            // Thrown bones are cleared so none carry into the new map.
            for(int i = 0; i < player.bones.length; ++i) {
                if(player.bones[i] != null) {
                    player.bones[i] = null;
                }
            }

            if(player.bonesLeft < 30) {
                player.bonesLeft = 30;
            }
        } else {
            weaponType = 0;
            player.setLevel(1);
            energy = 10;
            player.shockTimer = 0;
            player.teethTimer = 0;
            player.shieldFlag = 0;
            player.bonesLeft = 30;
        }

    }

    /**
     * Takes energy and redraws both HUD bars before deciding the outcome. At 0 or below, energy is
     * clamped and the fish marked dead; otherwise it may drop one level: at level 3 and energy 50,
     * two hits of 9 leave 41 then 32, and the second drops it to level 2.
     */
    public static void takeDamage(Graphics graphics, int amount) {
        energy -= amount;
        drawBottomHud(graphics);
        drawHealthBar(graphics);
        if(energy <= 0) {
            energy = 0;
            player.setDead(true);
        } else if(player.level > 1 && energy <= levelThresholds[player.level - 2] - 10) {
            --player.level;
            player.setLevel(player.level);
            player.setDead(false);
        } else {
            player.setDead(false);
        }

    }

    /**
     * Heals by amount, capped at 50, and awards amount * 10 points, amount / 2 bones (capped at
     * 50) and one kill. A level-up needs energy at the threshold: level 1 needs 25 and level 2
     * needs 50, so level 3 comes only at full energy.
     */
    public static void heal(Graphics graphics, int amount) {
        energy += amount;
        if(energy > 50) {
            energy = 50;
        }

        addScore(graphics, amount * 10);
        player.bonesLeft += amount / 2;
        if(player.bonesLeft > 50) {
            player.bonesLeft = 50;
        }

        ++kills;
        if(player.level < 3 && energy >= levelThresholds[player.level - 1]) {
            ++player.level;
            player.setLevel(player.level);
        }

        drawHealthBar(graphics);
    }

    /**
     * Resets per-map state and opens /dataN.dat for mapIndex without reading an entry; the first
     * crossing in updateMapScroll reads it. enemies must already exist, since all eight enemy
     * slots and both bonus slots are rebuilt here. Returns false if building them throws.
     */
    private boolean loadMap(int mapIndex) {
        this.hitY = 0;
        this.hitX = 0;
        this.mapOffset = 0;
        kills = 0;
        this.mapEntryType = -1;
        this.mapRow = 0;
        this.mapWrapCount = 0;
        scrollPos = 0;
        this.chestSprite.posX = -40;
        this.hitActive = false;
        this.chestClosed = false;
        this.paused = false;
        bottomHudDirty = false;
        this.bossMode = false;
        this.musicSwitch = true;
        this.prizeSprite.update();

        try {
            // On the first map mapStream is still null, so close throws and the catch only prints.
            this.mapStream.close();
        } catch (Exception e) {
            System.out.println("Close error in initGame");
        }

        String fileName = "/data" + mapIndex + ".dat";
        System.out.println("filename = " + fileName);

        try {
            this.mapStream = this.getClass().getResourceAsStream(fileName);

            // Enemies are built with the static mapId, which both callers pass as mapIndex.
            for(int i = 0; i < enemies.length; ++i) {
                enemies[i] = new Fighter(-1, mapId);
                enemies[i].reset();
                enemies[i].setImage(1);
            }

            this.bonuses[0] = new Turret(0);
            this.bonuses[1] = new Turret(0);
            return true;
        } catch (Exception e) {
            System.out.println("INIT" + e.getMessage());
            return false;
        }
    }

    /**
     * Reads one 3-byte map entry: a trigger offset (0..255), a row, and an entry type. At end of
     * stream read() returns -1, so mapRow becomes -1 and updateMapScroll treats that as the end of
     * the level.
     */
    private void readMapEntry() {
        try {
            byte[] typeByte = new byte[1];
            // If the resource was not found, mapStream is null and the first read throws before
            // any field changes.
            this.mapOffset = this.mapStream.read();
            this.mapRow = this.mapStream.read();
            this.mapStream.read(typeByte);
            // A set high bit moves the entry into the next 200-pixel block
            if(typeByte[0] >> 7 == -1) {
                // A type byte of -111 (0x91) gives type 17 and one more wrap; with two wraps
                // counted, an offset of 10 fires once -scrollPos passes 410.
                this.mapEntryType = typeByte[0] & 127;
                ++this.mapWrapCount;
            } else {
                this.mapEntryType = typeByte[0];
            }
        } catch (Exception e) {
            System.out.println("readmap  " + e.getMessage());
        }

    }
}
