/*
 * Runs a full-screen arcade game in which a player-steered ship hovers over a simulated sea,
 * shooting aliens, popping power-up bubbles and catching rain. main picks a display mode, shows
 * this panel and calls init, which loads images and sounds and starts a thread whose run loop is
 * the whole game. Each pass of that loop either moves things or checks collisions in the parallel
 * arrays that hold every thing, particle, bullet, water column and moving text, then renders into
 * an off-screen image and paints it. Key events arrive on the AWT thread and change flags,
 * counters and modes that the game thread picks up on its next pass, so nearly all state lives in
 * shared fields. GameMode steers everything: START and SPLASH cycle demo and info screens, GAME
 * plays, END shows the death summary, HIGH_SCORE takes a name and PAUSE freezes movement, while
 * settings and local scores persist through java.util.prefs and global scores go through HTTP
 * queries.
 */
import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import kuusisto.tinysound.Sound;
import kuusisto.tinysound.TinySound;

/**
 * Extends Panel so it can sit in the frame and take key focus; as Runnable it is the body of the
 * game thread started in init, and as KeyListener it registers itself in init.
 */
public class neptune extends Panel implements Runnable, KeyListener {
    // general stuff
    static int ScreenWidth = 800;
    /**
     * Requested size for the display-mode search; main overwrites both with the chosen mode's size
     * before the panel is built, while MAX_WIDTH below is fixed from the starting width when the
     * class loads.
     */
    static int ScreenHeight = 600;
    /**
     * When true, play needs credits from the coin keys and a start on key 1; toggled from the
     * pause menu and stored as the second settings field.
     */
    boolean MameMode = false;
    /**
     * Sets up an undecorated, cursorless full-screen frame at the best-scoring display mode, then
     * builds the panel and calls init on it.
     */
    public static void main(String[] args) {
        Frame frame = new Frame(device.getDefaultConfiguration());
        frame.setResizable(false);
        ScreenHeight = 600;
        frame.setUndecorated(true);
        // A new ARGB image starts fully transparent, so using it as the cursor hides the pointer
        // over the frame.
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        frame.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                image,
                new Point(0, 0),
                "blank cursor"
        ));

        // Saved so the catch below can put the desktop mode back.
        OldDisplayMode = device.getDisplayMode();
        DisplayMode newDisplayMode = device.getDisplayMode();
        // Each mode is scored and the best kept: an exact 800 width or 600 height earns 100 each,
        // a larger side earns 40 minus a tenth of the excess, a smaller side earns nothing, and
        // refresh rate and bit depth add on. For example 800x600 at 60 Hz and 32 bit scores 100 +
        // 100 + 60 + 50 = 310, while 1024x768 at 60 Hz and 32 bit scores 18 + 24 + 60 + 50 = 152,
        // since -224 / 10 and -168 / 10 truncate to -22 and -16.
        int bestScore = -100;
        int score;
        for (DisplayMode displayMode : device.getDisplayModes()) {
            score = 0;
            if (displayMode.getWidth() == ScreenWidth)
                score += 100;
            if (displayMode.getWidth() > ScreenWidth)
                score += 40 + (ScreenWidth - displayMode.getWidth()) / 10;
            if (displayMode.getHeight() == ScreenHeight)
                score += 100;
            if (displayMode.getHeight() > ScreenHeight)
                score += 40 + (ScreenHeight - displayMode.getHeight()) / 10;
            // A refresh rate reported as unknown is 0 and adds nothing.
            score += displayMode.getRefreshRate();
            if (displayMode.getBitDepth() >= 32)
                score += 50;
            else if (displayMode.getBitDepth() >= 16)
                score += 25;
            // Picks the highest score
            if (score > bestScore) {
                bestScore = score;
                newDisplayMode = displayMode;
            }
        }
        DisplayMode displayMode = newDisplayMode;
        // Full-screen exclusive mode is entered first and the mode switch is tried only when the
        // device allows it; a failure in either returns the device to the saved mode and windowed
        // use.
        try {
            if (device.isFullScreenSupported()) {
                device.setFullScreenWindow(frame);
                if (device.isDisplayChangeSupported()) {
                    device.setDisplayMode(displayMode);
                }
            }
        } catch (Exception e) {
            device.setDisplayMode(OldDisplayMode);
            device.setFullScreenWindow(null);
        }
        // These take the chosen mode's size whether or not the switch happened, so the panel is
        // sized to the best-scoring mode.
        ScreenWidth = displayMode.getWidth();
        ScreenHeight = displayMode.getHeight();

        // Constructing the panel here, after ScreenHeight is final, sizes SkyColours to one entry
        // per 10-pixel band of the chosen height.
        neptune MainCanvas = new neptune();
        MainCanvas.setSize(ScreenWidth, ScreenHeight);
        frame.add(MainCanvas);

        frame.pack();
        frame.setSize(ScreenWidth, ScreenHeight);
        frame.setVisible(true);
        new Window(frame);
        frame.addWindowListener(new FrameListener());
        // init comes after the frame is shown because Component.createImage returns null until the
        // component is displayable, and init needs the back buffer.
        MainCanvas.init();
        new Thread(new WebIO(), "My Thread");
    }

    // Off screen offscreen pane
    Image OffScreenImage;
    /**
     * Graphics of OffScreenImage; drawEverything renders each frame into it and paint then copies
     * the image to the screen.
     */
    Graphics og; // Off screen graphics
    /**
     * Screen graphics fetched once in init and handed to paint at the end of each game pass.
     */
    Graphics g;
    /**
     * The game thread, created and started at the end of init with this panel as its Runnable.
     */
    Thread t;
    // Persistent storage
    private static Preferences prefs;
    /**
     * Settings edited in the pause menu and saved by putSettings; Volume is always VolumeInt / 10
     * after getSettings or a menu change.
     */
    boolean AllowDohSounds = true;
    float Volume = 1.0f;
    int VolumeInt = 10;
    /**
     * Chooses the preferences-stored list over the HTTP one in readHighScores and writeHighScores.
     */
    static boolean LocalHighScores = true;
    /**
     * When false, the typed name is cleared before each entry; putSettings does not store it.
     */
    boolean RememberName = true;


    /**
     * Coins inserted in MameMode; a start uses one.
     */
    int Credits = 0;

    // for game mode
    static final int GAME = 0;
    static final int SPLASH = 1;
    static final int EXIT = 2;
    static final int PAUSE = 3;
    static final int END = 4;
    static final int START = 5;
    static final int HIGH_SCORE = 6;
    /**
     * Shared by the game thread and the key handler; starts as SPLASH, but startEverything
     * switches it to START until the title text arrives.
     */
    static int GameMode = SPLASH;
    /**
     * Mode to return to when the pause key is pressed again.
     */
    int OldGameMode = SPLASH;
    /**
     * paint copies the off-screen image only while this is non-zero.
     */
    int Started = 1;
    /**
     * Counts ships lost; tutorial step 0 resets it and the end of the tutorial records it in
     * PersonalHigh[0], fewer being better.
     */
    int NumLives = 0;
    /**
     * Live counts per kind, rebuilt from scratch by moveThings on each movement pass and checked
     * by addThing against the Max limits.
     */
    int NumAliens = 0;
    int NumBubbles = 0;
    int NumClouds = 0;
    int NumFish = 0;
    int NumAliensInAir = 0;
    /**
     * Kind that addThing could not place because every slot was full (only when called with
     * cantLimit); destroyThing adds it when a thing is freed.
     */
    int RememberThing = -1;
    static final String Version = "Beta 1.5";
    /**
     * Lower-case letters and spaces are stripped for the title screen, so "Beta 1.5" shows as
     * "B1.5".
     */
    static final String ShortVersion = Version.replaceAll("[a-z ]", "");
    boolean Testing = true;
    static URL CodeBase;
    /**
     * Moves left on the death summary before leaving END; -1 when not counting.
     */
    int EndCnt = -1;
    int MaxEndCnt = 250;
    int AliensHit = 0;
    int ResuppliesHit = 0;
    // Loop Count
    static int LoopCnt = 0;
    static int SplashTotal = 2600;
    /**
     * AbsLoopCnt modulo SplashTotal picks the demo screen; starting at SplashTotal - 5 makes the
     * title screen trigger five moves later.
     */
    static int AbsLoopCnt = SplashTotal - 5;
    int Mps = 0; // Moves per second
    int Fps = 0; // Frames per second
    /**
     * Where the left and right keys jump AbsLoopCnt on the demo screens; prepareSplashInfo sets
     * both to five moves before the neighbouring screens' start points.
     */
    int LastSplash = 2095;
    int NextSplash = 295;
    /**
     * AbsLoopCnt of the last click sound, used by makeClick to space clicks apart.
     */
    int LastMadeClick = -100;
    boolean EverythingLoaded = false;
    /**
     * Counts down from FreezeMax after a freeze bubble; while it is 0 or more, bubbles, aliens and
     * resupply pods skip their moves.
     */
    int FreezeCnt = -1;
    int ClearMovingTextCnt = 0;
    String TimeStr = "00:00";
    long FramesPainted = 0;
    long TotalNumMoves = 0;
    /**
     * Start of the current timed stretch: Seconds is TotalSeconds plus the time since this, so
     * pausing banks elapsed time into TotalSeconds and resuming restarts this.
     */
    static long TimeStart = System.currentTimeMillis();
    int Seconds = 0;
    int TotalSeconds = 0;
    int PauseIndex = 0;
    /**
     * Countdown after leaving pause, during which nothing moves and "Get ready" slides across; -1
     * when idle.
     */
    int PauseCnt = -1;
    /**
     * Tank percentages below which gauges turn red or amber, the alert light blinks faster and
     * heartbeats and doh sounds start.
     */
    int RedLevel = 20;
    int AmberLevel = 40;
    int NextHelpBubble = 2000;
    /**
     * Starting one interval back lets the first help bubble come as soon as AbsLoopCnt is
     * positive.
     */
    int HelpBubbleLastGiven = -NextHelpBubble;
    /**
     * Rotates 0, 1, 2 so one kind of good bubble cycles ammo, fuel and shields in turn.
     */
    int NextGoodBubble = 0;
    static final int PM_TUTORIAL = 0;
    static final int PM_EASY = 1;
    static final int PM_MEDIUM = 2;
    static final int PM_HARD = 3;
    static int PlayMode = PM_EASY;
    static boolean ChangedPlayMode = false;
    static String[] PlayModes = new String[]{"Tutorial", "Easy", "Medium", "Hard"};
    /**
     * Per-mode nudge in pixels for centring the mode name in the right-hand panel.
     */
    static int[] PlayModeOffsets = new int[]{2, -2, -4, 0};
    /**
     * Seconds when the last tough period ended; ToughMode 1 to 4 picks the hazard named in
     * ToughModes, and ToughModeCnt counts changeDifficulty calls until it ends.
     */
    int LastMadeReallyTough = 0;
    int ToughMode = 0;
    int ToughModeCnt = -1;
    String[] ToughModes = new String[]{"", "Warning bad weather", "Warning no power ups", "Warning Empty bubbles", "Warning Bad bubbles"};
    boolean ToughModeWarningShown = false;
    /**
     * Countdown between tutorial steps, -1 while a step is running; TutorialNumber indexes
     * TutorialAims.
     */
    int TutorialCnt = -1;
    int TutorialNumber = 0;
    int[][] TutorialAimOffsets = new int[][]{new int[]{}, new int[]{}, new int[]{}, new int[]{}, new int[]{}, new int[]{1, 2, 3, 4, 5, 6}, // Docking
    };
    /**
     * One goal per tutorial step, lines split at '|' and stacked on screen; checkTutorial's
     * success tests follow the same order.
     */
    String[] TutorialAims = new String[]{
            "Shoot 3 aliens|and collect 40 rain drops",
            "Get 4 bubbles|ending with health bubble",
            "Score 2000     |just using bubbles",
            "Shoot 4 aliens  |but  watch  your  ammo|in  top  right",
            "Shoot 10 bubbles     |and stay alive",
            "Dock with the supply pod|You'll need fuel",
            "Finish filling both|Earth  supply  tanks|in top  left",
            "Stay alive for 1 minute"
    };
    /**
     * Height and spacing of the blinking arrows drawn by drawArrows on the demo screens; 0 hides
     * them.
     */
    int ArrowY = 0;
    int ArrowDistance = 0;

    // images
    static Image ShipImg;
    static Image AlertImg;
    static Image CockpitImg;
    static Image BackPlateImg;
    static Image FuelImg;
    static Image BigTankImg;
    static Image SmallBubbleImg;
    static Image LaserImg;
    static Image HeartImg;
    static Image Heart1Img;
    static Image UpImg;
    static Image DownImg;
    static Image LeftImg;
    static Image RightImg;
    static Image EarthImg;
    static Image TitleImg;
    static Image RechargeImg;
    static Image[] AlienImg = new Image[6];
    static Image[] JetImg = new Image[4];
    static Image[] CloudImg = new Image[2];
    static Image[] SplashImg = new Image[3];
    /**
     * Indexed by bubble subtype: 0 to 5 are power-ups, 6 the empty bubble, 7 upwards points
     * bubbles, 16 and 17 bad ones (16 is drawn as image 6 with sparks).
     */
    static Image[] BubbleImg = new Image[19];
    static Image[] BubbleExpImg = new Image[5];
    static Image[] TrophyImg = new Image[4];
    static Image[] TrophyTinyImg = new Image[4];
    /**
     * Personal-best thresholds for trophy levels 1 to 3; index 0 is the no-trophy level.
     */
    int[] TrophyScore = new int[]{0, 25000, 50000, 100000};
    // sounds
    Sound AlertSound;
    Sound Pop0Sound;
    Sound Pop1Sound;
    Sound Pop2Sound;
    Sound StartSound;
    Sound DohSound;
    Sound DeadSound;
    Sound ShootSound;
    Sound Splash0Sound;
    Sound Splash1Sound;
    Sound Splash2Sound;
    Sound HeartBeatSound;
    Sound AlienHitSound;
    Sound ResupplySound;
    Sound ClickSound;
    Sound JetSound;
    Sound CoinSound;
    Sound DamageSeaSound;
    Sound DamageDropsSound;
    Sound WhooshSound;
    public static final int READ_SCORES = 0; // Threads action
    public static final int WRITE_SCORES = 1;
    public static final int NO_ACTION = 2;
    /**
     * Set to WRITE_SCORES once a name is entered and to NO_ACTION in destroy.
     */
    public static int ThreadAction = READ_SCORES;
    // for the curve
    final int StepsInCurve = 70;
    /**
     * Half-circle path for turning aliens stored as per-step deltas; init fills the tables and
     * moveThings walks them backwards as ThingCnt counts down.
     */
    int CurveRadius = StepsInCurve;
    int[] CurveOffsetX = new int[StepsInCurve + 2];
    int[] CurveOffsetY = new int[StepsInCurve + 2];
    float MinSplashLevel = 2.8f;
    /**
     * Fastest fall speed for particles, in pixels per move.
     */
    int MaxSpeedSplashes = 10;
    int BulletSpeed = 6;
    int FireFreq = 4;
    /**
     * Countdown of moves during which every tank refills one point per move, the ship takes no
     * damage and cannot die; -1 when off.
     */
    int RechargeAll = -1;
    /**
     * Debug overlay chosen with the info key, cycling 0 to 5.
     */
    int InfoLevel = 0;
    int FreezeMax = 250;
    int ShotNumber = 1;
    int ResupplyCnt = 3000;
    /**
     * Target moves per second; run adjusts WaitTime, the sleep per pass in milliseconds, to hold
     * it.
     */
    int ReqMps = 30;
    int WaitTime = 12;
    // sea
    int SeaWidth = 3;
    /**
     * Rest height of the surface and the spring, spread and damping factors used by moveSea.
     */
    final float SeaLevel = 435;
    final float SeaEffectSpread = 0.025f;
    final float SeaForce = 0.025f;
    final float SeaDampening = 0.03f;

    /**
     * Spreading passes per move.
     */
    final int SeaIterations = 2;

    final Color BlueFillColour = new Color(20, 20, 255, 140);
    final Color AmberFillColour = new Color(230, 90, 20, 100);
    final Color RedFillColour = new Color(255, 20, 20, 100);
    final Color GreenFillColour = new Color(20, 255, 20, 100);
    final Color GrayColour = new Color(96, 96, 96);
    // can be set
    int AlienFireFreq = 16;
    int MaxClouds = 3;
    int MaxBubbles = 4;
    int MaxAliens = 7;
    int MaxFish = 8;
    int BubbleFreq = 30; // General Bubble Freq
    int BubblePopFreq = 800;
    int BubbleMinPopHeight = 435;
    int BubbleGoodFreq = 4;
    int BubbleBadFreq = 100;
    int BubbleTankFull = 20;
    int AlienFreq = 40;
    int CloudFreq = 150;
    int CloudLevel = 100; // Avg Cloud Altitude
    int RainyCloudFreq = 450;
    int RainFreq = 4;
    int BadRainFreq = 99;
    int RainTankFull = 250;
    /**
     * Bullets needed per alien; aliens in the water regain lost hits.
     */
    int HitsRequired = 5;
    int AlienMaxSpeed = 6;
    int RechargingFreq = 50;
    int RechargingPowerFreq = 10;
    int ResupplyFreq = 3000;
    /**
     * Level 0 to 10 set by changeDifficulty; higher values let aliens aim shots and turns at the
     * ship more often.
     */
    int AI = 0;
    // for fonts
    Font BigFont = new Font("Helvetica", Font.BOLD, 20);
    Font ScoringFont = new Font("Helvetica", Font.BOLD, 18);
    Font MovingFont = new Font("Helvetica", Font.BOLD, 14);
    Font OtherFont = new Font("Helvetica", Font.BOLD, 12);
    Font SmallFont = new Font("Helvetica", Font.BOLD, 10);
    Font HighScoreFont = new Font("Courier New", Font.BOLD, 14);
    // for high scores
    static int MinHighScore = 10000;
    /**
     * Cursor on the 29-cell name grid: 0 to 25 letters, 26 space, 27 delete, 28 end.
     */
    static int CurrentLetter = 0;
    static int MaxLetter = 28;
    static int GlobalHighScore = 0; // Highest high score
    static int LowestHighScore = MinHighScore; // Lowest High score
    static int GamesPlayed = 0;
    static String HighScoreName = "";
    static boolean KeepHighScoreName = true;
    final int HS_NUM_LET = 8;
    /**
     * Starts at 200, but readHighScores drops it to 20 for the local list; the arrays keep 200
     * slots either way.
     */
    static int HS_NUM_KEPT = 200;
    static final int HS_NUM_SHOW = 20; // Number to show on high score screen
    static String[] HighScoreNames = new String[HS_NUM_KEPT];
    static int[] HighScoreScores = new int[HS_NUM_KEPT];
    static int[] HighScorePos = new int[HS_NUM_KEPT];
    /**
     * Scratch marks used by writeHighScores while it rebuilds the sorted list.
     */
    static boolean[] HighScoreSent = new boolean[HS_NUM_KEPT];
    // the different types of things
    final int BUBBLE = 0;
    final int ALIEN = 1;
    final int SHIP = 2;
    final int CLOUD = 3;
    final int RAINCLOUD = 4;
    final int FISH = 5;
    final int RESUPPLY = 6;
    final int EXPLODE = 7;
    final int STORMCLOUD = 8;
    /**
     * Names for the debug overlay, indexed by the type constants above.
     */
    final String[] NamesOfThings = new String[]{"Bubble", "Alien", "Ship", "Cloud", "Raincloud", "Fish", "Resupply", "Explode", "Stormcloud"};
    /**
     * Slots in the parallel Thing arrays; a slot index is a thing's id and ThingType -1 marks a
     * free slot.
     */
    final int NUM_THINGS = 25;
    int[] ThingX = new int[NUM_THINGS];
    int[] ThingY = new int[NUM_THINGS];
    /**
     * Per-move velocity, except for aliens on a curve, where these hold direction signs for the
     * curve tables.
     */
    int[] ThingXd = new int[NUM_THINGS];
    int[] ThingYd = new int[NUM_THINGS];
    int[] ThingType = new int[NUM_THINGS];
    int[] ThingSubType = new int[NUM_THINGS];
    /**
     * Per-thing countdown: moves left on an alien's current path, or the frame of an explosion.
     */
    int[] ThingCnt = new int[NUM_THINGS];
    int[] ThingWidth = new int[NUM_THINGS];
    int[] ThingHeight = new int[NUM_THINGS];
    int[] ThingHits = new int[NUM_THINGS];
    /**
     * Water state after the last move, compared each move to fire a splash on crossing the
     * surface.
     */
    boolean[] ThingInWater = new boolean[NUM_THINGS];
    boolean[] ThingOnCurve = new boolean[NUM_THINGS];
    int[] ThingImgSeq = new int[NUM_THINGS]; // To make images live
    int[] ThingStareAt = new int[NUM_THINGS]; // To make sub-object follow another object
    /**
     * 100-pixel grid cell computed by stareAtEachOther.
     */
    int[] ThingScreenSection = new int[NUM_THINGS];
    /**
     * Subtype of the last bubble the player popped, or -1; values 0 to 5 select the active
     * power-up.
     */
    int BubbleLastHit = -1;
    /**
     * First points-bubble subtype; subtypes below it are power-ups or the empty bubble.
     */
    int NormalBubbles = 7;
    /**
     * Triangle vertex buffers reused by drawThings for each fish's tail.
     */
    int[] FishXOffsets = new int[]{10, 20, 10};
    int[] FishYOffsets = new int[]{20, 5, 20};
    boolean ShowJets = false;
    boolean ShipJetsOn = false;
    // for controlling the ship
    boolean FirePressed = false;
    boolean UpPressed = false;
    boolean LeftPressed = false;
    boolean RightPressed = false;
    /**
     * Slot of the player's ship, or -1 when none; the key handler reads it from the AWT thread.
     */
    int ShipId = -1;
    int ShipDir = 0; // -1 is left, 0 is centre, 1 is right
    int ShipTarget = 0; // For auto movement
    static int Score = 0;
    static int HighScore = 0;
    /**
     * Best score per play mode, except index 0, which holds the fewest lives lost in the tutorial,
     * 4 meaning not completed.
     */
    static int[] PersonalHigh = new int[PlayModes.length];
    int TotalShots = 0;
    int TotalMisses = 0;
    int TotalFuel = 0;
    int ShipShields = 100;
    int ShipFuel = 100;
    int ShipAmmo = 100;
    /**
     * Smallest of the three tanks, refreshed each move by checkTanks.
     */
    int LowestTank = 100;
    /**
     * RainCnt and BubbleCnt fill the two Earth tanks toward a bonus; calcBonuses turns them into
     * RainPct and BubblePct.
     */
    int RainCnt = 0;
    int TotalRainCnt = 0;
    int BubbleCnt = 0;
    int TotalBubbleCnt = 0;
    int RainPct = 0;
    int BubblePct = 0;
    /**
     * After a bonus both tank gauges show this value instead of their percentages while it drains
     * from 100, one step every second pass.
     */
    int DischargeCnt = 100;
    /**
     * Bonuses earned so far; calcBonuses picks the next reward by it, and Medium and Hard start at
     * 1 and 2.
     */
    int BonusAward = 0;
    boolean BetterEngines = false;
    // for the water
    static final int MAX_WIDTH = ScreenWidth + 1;
    static int[] Water = new int[MAX_WIDTH];
    /**
     * Surface height and vertical speed of each column; WaterY is int, so each move's float
     * velocity is truncated as it is added.
     */
    int[] WaterY = new int[MAX_WIDTH];
    float[] WaterVel = new float[MAX_WIDTH];
    /**
     * Per-column pulls toward each neighbour, stored so every height is shifted by deltas computed
     * from the same pass.
     */
    float[] leftDeltas = new float[MAX_WIDTH];
    float[] rightDeltas = new float[MAX_WIDTH];
    /**
     * Slice arrays form the filled sea polygon (surface plus two bottom corners), surface arrays
     * the black outline.
     */
    int[] WaterSliceX = new int[MAX_WIDTH];
    int[] WaterSliceY = new int[MAX_WIDTH];
    int[] WaterSurfaceX = new int[MAX_WIDTH];
    int[] WaterSurfaceY = new int[MAX_WIDTH];
    final int SeaTransparency = 230;
    final Color SeaColour = new Color(0, 10, 255, SeaTransparency);
    final Color SurfaceColour = Color.black;
    int SkyIntervals = 10;
    /**
     * One colour per 10-pixel band; sized here from ScreenHeight, which main sets before the panel
     * is constructed.
     */
    Color[] SkyColours = new Color[ScreenHeight / SkyIntervals];
    /**
     * Shade subtracted from the sky colours; run steps it one unit per movement pass toward
     * SkyDarknessTarget, which storm clouds raise to 60.
     */
    int SkyDarkness = 40;
    int SkyDarknessTarget = 40; // This is the target level
    final int MAX_SPLASH = 60; // used for splashes
    /**
     * Shared pool for every falling particle: splash droplets, rain, enemy shots and explosion
     * debris; SplashY -1 marks a free slot, and SplashType 0, 1 or 2 picks the image and the
     * effect on the ship.
     */
    int[] SplashX = new int[MAX_SPLASH];
    int[] SplashY = new int[MAX_SPLASH];
    int[] SplashXd = new int[MAX_SPLASH];
    int[] SplashYd = new int[MAX_SPLASH];
    int[] SplashType = new int[MAX_SPLASH];
    // for bullets
    final int MAX_BULLETS = 50;
    /**
     * BulletY -1 marks a free slot.
     */
    int[] BulletX = new int[MAX_BULLETS];
    int[] BulletY = new int[MAX_BULLETS];
    // full screen
    static GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    static GraphicsDevice device = ge.getDefaultScreenDevice();
    static DisplayMode OldDisplayMode;
    /**
     * Slots for flying text and images: each waits WaitCnt, travels from Init to End over InitCnt
     * moves, stays, then is dropped or flies off; SceneryCnt 0 marks a free slot.
     */
    final int NUM_MOVING_ITEMS = 65;
    int[] SceneryInitX = new int[NUM_MOVING_ITEMS];
    int[] SceneryInitY = new int[NUM_MOVING_ITEMS];
    int[] SceneryEndX = new int[NUM_MOVING_ITEMS];
    int[] SceneryEndY = new int[NUM_MOVING_ITEMS];
    int[] SceneryX = new int[NUM_MOVING_ITEMS];
    int[] SceneryY = new int[NUM_MOVING_ITEMS];
    int[] SceneryCnt = new int[NUM_MOVING_ITEMS];
    int[] SceneryInitCnt = new int[NUM_MOVING_ITEMS];
    int[] SceneryStayCnt = new int[NUM_MOVING_ITEMS];
    int[] SceneryWaitCnt = new int[NUM_MOVING_ITEMS];
    String[] SceneryStr = new String[NUM_MOVING_ITEMS];
    Image[] SceneryImage = new Image[NUM_MOVING_ITEMS];
    boolean[] SceneryExplodeAway = new boolean[NUM_MOVING_ITEMS];
    boolean[] SceneryFlash = new boolean[NUM_MOVING_ITEMS];
    Font[] SceneryFont = new Font[NUM_MOVING_ITEMS];
    /**
     * Items resting at their end position after the last moveMovingText.
     */
    int MovingStuffCnt = 0;

    @Override
    public void paint(Graphics g) {
        // Counted for the frames-per-second figure in run.
        FramesPainted++;
        // Only copies the finished frame; drawing happens on the game thread. When either graphics
        // object is missing it tries to obtain them for later calls.
        if (g != null && og != null && Started != 0)
            g.drawImage(OffScreenImage, 0, 0, this); // Draw the image to the graphics object
        else {
            if (g == null)
                g = getGraphics();
            if (OffScreenImage != null)
                og = OffScreenImage.getGraphics();
        }
    }

    // Called on start
    public void init() {
        int Loop = 0;
        String LoadStr = "";
        // Timing starts here for the demo; startGame resets it for play.
        TimeStart = System.currentTimeMillis();

        // Set code base
        setCodeBase();

        {
            // Back buffer of the final screen size; needs a displayable panel, which main ensures
            // by showing the frame first.
            OffScreenImage = createImage(ScreenWidth, ScreenHeight);

            og = OffScreenImage.getGraphics();
            g = getGraphics();

            // Images load from the classpath root by file name through findImage.
            ShipImg = findImage("ship.png");
            AlertImg = findImage("alert.png");
            CockpitImg = findImage("cockpit.png");
            SmallBubbleImg = findImage("smallBubble.png");
            LaserImg = findImage("laser.png");
            HeartImg = findImage("heart.png");
            Heart1Img = findImage("heart1.png");
            UpImg = findImage("up.png");
            DownImg = findImage("down.png");
            LeftImg = findImage("left.png");
            RightImg = findImage("right.png");
            EarthImg = findImage("earth.png");
            TitleImg = findImage("title.png");
            RechargeImg = findImage("recharge.png");
            FuelImg = findImage("fuel.png");
            BigTankImg = findImage("bigTank.png");
            BackPlateImg = findImage("plate.png");

            // Numbered sets load as name plus index, such as alien0.png to alien5.png for the six
            // alien frames.
            for (int t = 0; t < AlienImg.length; t++)
                AlienImg[t] = findImage("alien" + t + ".png");
            for (int t = 0; t < SplashImg.length; t++)
                SplashImg[t] = findImage("splash" + t + ".png");
            for (int t = 0; t < JetImg.length; t++)
                JetImg[t] = findImage("jet" + t + ".png");
            for (int t = 0; t < BubbleImg.length; t++)
                BubbleImg[t] = findImage("bubble" + t + ".png");
            for (int t = 0; t < BubbleExpImg.length; t++)
                BubbleExpImg[t] = findImage("exp" + t + ".png");
            for (int t = 0; t < CloudImg.length; t++)
                CloudImg[t] = findImage("cloud" + t + ".png");

            for (int t = 0; t < TrophyImg.length; t++) {
                TrophyImg[t] = findImage("trophy" + t + ".png");
                TrophyTinyImg[t] = findImage("trophyTiny" + t + ".png");

            }

        }

        {
            // Must exist before startEverything, whose getSettings reads the stored settings.
            prefs = Preferences.userRoot().node(this.getClass().getName());

            // Create the curve offsets
            float radius = CurveRadius;
            // Steps through about 3.1 radians, a half circle, in StepsInCurve pieces, storing how
            // far each point moves from the previous one; the first entry is 0,0 because the
            // previous point starts at angle 0. The float loop gives about 71 points, within the
            // StepsInCurve + 2 slots.
            float step = 3.1F / StepsInCurve;
            int x, y;
            int CurveLastX = 0;
            int CurveLastY = 0;
            int CurveCount = 0;
            int lx = 300 + (int) radius;
            int ly = 300;
            for (float rad = 0; rad <= 3.1F; rad += step) {
                x = 300 + (int) (radius * Math.cos(rad));
                y = 300 + (int) (radius * Math.sin(rad));
                CurveOffsetX[CurveCount] = x - lx;
                CurveOffsetY[CurveCount] = y - ly;
                CurveCount++;
                lx = x;
                ly = y;
            }

            // Builds the opening scene before the sounds load; the game thread, which plays
            // sounds, starts only after them.
            startEverything();
            // Load up the sounds
            {

                // TinySound must be initialised before any loadSound call.
                TinySound.init();

                DohSound = TinySound.loadSound("doh.wav");
                AlertSound = TinySound.loadSound("alert.wav");
                Pop0Sound = TinySound.loadSound("pop0.wav");
                Pop1Sound = TinySound.loadSound("pop1.wav");
                Pop2Sound = TinySound.loadSound("pop2.wav");
                StartSound = TinySound.loadSound("start.wav");
                DeadSound = TinySound.loadSound("dead.wav");
                ShootSound = TinySound.loadSound("shoot.wav");
                Splash0Sound = TinySound.loadSound("splash0.wav");
                Splash1Sound = TinySound.loadSound("splash1.wav");
                Splash2Sound = TinySound.loadSound("splash2.wav");
                HeartBeatSound = TinySound.loadSound("heartbeat.wav");
                AlienHitSound = TinySound.loadSound("alien_hit.wav");
                ResupplySound = TinySound.loadSound("resupply.wav");
                ClickSound = TinySound.loadSound("click.wav");
                DamageSeaSound = TinySound.loadSound("damageSea.wav");
                DamageDropsSound = TinySound.loadSound("damageDrops.wav");
                JetSound = TinySound.loadSound("jet.wav");
                CoinSound = TinySound.loadSound("coin.wav");
                WhooshSound = TinySound.loadSound("whoosh.wav");
            }

            {
                // Started last, once images, sounds and the scene exist, because run draws and
                // plays sounds from its first pass.
                t = new Thread(this);
                t.start();
            }

            // Focus is requested so key events reach this panel's listener.
            getFocus();
            addKeyListener(this);


        }
    }

	/**
	 * Resets sky, sea, things, particles, bullets and moving text, enters START with the title
	 * dropping in, loads settings and seeds the demo scene.
	 */
	private void startEverything() {
		initSky(SkyDarkness); // initialise sky
		initSea(); // initialise sea
		initThings();
		initDroplets();
		initBullets();
		initMovingText();
		// AbsLoopCnt starts five moves before the cycle wraps, so the title screen triggers almost
		// at once.
		LoopCnt = 0;
		AbsLoopCnt = SplashTotal-5;
		// GameMode is still SPLASH at launch here, so changeDifficulty loads the demo settings.
		changeDifficulty();
		GameMode = START; // splash screen
		// The title image drops from above to y 40 over 10 moves; run leaves START once it
		// arrives.
		addMovingText(-1, -30, -1, 40, 10, 5000, 50, false, "", TitleImg, true, null);
		getSettings();

		/*
		 *  add splash objects
		 */
		for (int i = 0; i < 4; i++) {
			// Demo bubbles start up to 120 pixels above the bottom edge and rise.
			int k = addThing(BUBBLE, -1, false);
			if (k >= 0) {
				ThingY[k] = (ScreenHeight-rnd(120));
				ThingYd[k] = -1; // moving upwards
			}
			k = addThing(ALIEN, -1, false);
			if (k >= 0) {
				// Aliens start up to 40 pixels below the screen and are sent ThingY - 100 pixels
				// up, ending near y 100: from y 620 at speed 6 that is 520 / 6 = 86 moves, about
				// 516 pixels.
				ThingY[k] = (ScreenHeight+40-rnd(100));
				ThingYd[k] = -1; // moving upwards
				startMovement(k, ThingY[k]-100, false);
			}
			k = addThing(FISH, -1, false); // swan
			if (k >= 0) {
				// Fish start somewhere across the middle rather than at an edge.
				ThingX[k] = 100+rnd(ScreenWidth-200);
			}
		}
		addThing(CLOUD, -1, false);
	}

	public void run(){
		// Game loop: each pass sleeps WaitTime, moves or checks collisions unless paused, draws
		// into the back buffer and paints it.
		int NumMpsPainted=0;
		long l = System.currentTimeMillis();
		SimpleDateFormat sdf;

		sdf = new SimpleDateFormat("HH:mm");

		// Runs until GameMode becomes EXIT, from the escape key or destroy.
		while (GameMode != EXIT) {
			long lCurr = System.currentTimeMillis() - l;

			// About once a second, frames and moves per second are measured and WaitTime is nudged
			// to hold ReqMps: 25 moves against 30 lowers a 12 ms sleep to 11. At 1 ms the water
			// columns are widened instead.
			if (lCurr > 1000) {
				Fps = (int) (1000 * FramesPainted / (lCurr));
				Mps = (int) (1000 * NumMpsPainted / (lCurr));

				if (Mps > ReqMps) {
					// too fast! slow down
					WaitTime++;
				} else if (Mps < ReqMps) {
					// too slow!
					if (WaitTime > 1) {
						WaitTime--;
					} else if (SeaWidth < 10) {
						SeaWidth++;
					}
				}
				l = System.currentTimeMillis();
				NumMpsPainted = 0;
				FramesPainted = 0;
			}
			// Every pass counts as a move here, including paused ones.
			NumMpsPainted++;

			try {
				// sleep is static, so this pauses the current thread, which is the game thread.
				t.sleep(WaitTime);
			} catch(InterruptedException e){}
			// During the post-pause countdown nothing moves; when it ends, TimeStart restarts so
			// the paused time stays out of Seconds.
			if (PauseCnt >= 0) {
				PauseCnt--;
				if (PauseCnt < 0) {
					TimeStart = System.currentTimeMillis();
				}
			} else if (GameMode != PAUSE) {
				LoopCnt++;
				AbsLoopCnt++;
				TotalNumMoves++;

				moveMovingText();

				// START lasts until every moving text has finished its travel.
				if (GameMode == START) {
					if (!stillMovingText()) {
						GameMode = SPLASH;
					}
				} else if (GameMode==GAME && FreezeCnt < 0) {
					// play
					if (ResupplyCnt > 0) {
						// Outside a freeze a resupply pod is sent every ResupplyFreq moves;
						// cantLimit makes addThing remember it when no slot is free.
						ResupplyCnt--;
					} else {
						ResupplyCnt = ResupplyFreq;
						addThing(RESUPPLY, -1, true);
					}
				}
				// Difficulty is re-evaluated every 20 moves, which also ticks the tough-mode
				// countdown.
				if (LoopCnt % 20 == 0) {
					changeDifficulty();
				}
				prepareSplashInfo();
				calcBonuses();
				if (LoopCnt % 2 == 0) {
					// things move every second loop, hits are checked on the others
					if (rnd(BubbleFreq) == 0 && NumBubbles < MaxBubbles) {
						// addThing repeats the MaxBubbles check.
						addThing(BUBBLE, -1, false);
					}
					if (rnd(AlienFreq) == 0) {
						addThing(ALIEN, -1, false);
					}
					// Fish are commoner in the first 800 moves of a phase: 1 in 100 per movement
					// pass, then 1 in 500.
					if (rnd(LoopCnt < 800 ? 100 : 500) == 0) {
						// add swan
						addThing(FISH, -1, false);
					}
					// Bad-weather tough mode sends only storm clouds; otherwise rain clouds are
					// tried first, one in BadRainFreq of them stormy, then plain clouds.
					if (ToughMode==1) {
						if (rnd(CloudFreq) == 0) {
							addThing(STORMCLOUD, -1, false);
						}
					} else if (rnd(RainyCloudFreq) == 0) {
						boolean badRain = rnd(BadRainFreq) == 0;
						addThing(badRain ? STORMCLOUD : RAINCLOUD, -1, false);
					} else if (rnd(CloudFreq) == 0) {
						addThing(CLOUD, -1, false);
					}
					// Jets drawn by the buoyancy code are cleared every fourth move and show again
					// only when set again.
					if (LoopCnt % 4 == 0) {
						ShowJets = false;
					}
					moveSea();
					moveThings();
					moveDroplets();

					// move sky darkness towards its target
					if (SkyDarkness > SkyDarknessTarget) {
						// initSky rebuilds every band at each step, so darkness changes by one
						// shade per movement pass.
						SkyDarkness--;
						initSky(SkyDarkness);
					}
					if (SkyDarkness < SkyDarknessTarget) {
						SkyDarkness++;
						initSky(SkyDarkness);
					}
				} else {
					// Collisions are tested on odd moves, between movement steps.
					detectHits();
				}
				if (GameMode == GAME) {
					// Below RedLevel a beat sounds every 35 moves, below AmberLevel every 70; the
					// value passed as volume is (40 - LowestTank) / 4, so a tank at 16 gives 6.
					if ((LowestTank < RedLevel && LoopCnt % 35 == 0) ||
						(LowestTank < AmberLevel && LoopCnt % 70 == 0)) {
						// heartbeat warning, louder the lower the tank
						float heartRate = (40.0f - LowestTank) / 4.0f;
						HeartBeatSound.play(heartRate*Volume);
					}
				}

				// Ship control runs every move, not only on movement steps.
				moveShip();

				if (LoopCnt % 20 == 0) {
					stareAtEachOther();
				}

				moveBullets();
				checkTanks();
				checkTutorial();
			}
			// Drawing continues while paused or counting down, so the pause menu and "Get ready"
			// show.
			drawEverything(og);
			// count down discharge counter
			if (DischargeCnt > 0) {
				// slow down
				if (LoopCnt % 2 == 0) {
					// Draining on even moves only takes the gauge animation 200 passes from 100.
					DischargeCnt--;
				}
			}
			// The clock text refreshes when LoopCnt % 1500 is 9, about every 50 seconds at 30
			// moves per second and shortly after each LoopCnt reset.
			if (LoopCnt % 1500 == 9) {
				TimeStr = sdf.format(new Date());
			}

			// paint is called directly, so the screen copy happens on this thread right after
			// drawing.
			paint(g);
		}
		// Settings are saved when the loop ends, before sound shuts down and the process exits.
		putSettings();
		destroy();
		System.exit(0);
	}

	/**
	 * Reads the image from the classpath through the class loader; an IOException is printed and
	 * gives null.
	 */
	private Image findImage(String path) {
		try {
			return ImageIO.read(getClass().getClassLoader().getResource(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void getSettings() {
		// The trailing space keeps the last field when a stored record ends in '|', because
		// String.split drops trailing empty strings; the default holds ten fields in putSettings'
		// order.
		String pref = prefs.get("NEP_settings", "18|0|1|0|10|4|0|0|0|1")+" ";
		String[] pfs = pref.split("[|]");
		// Defaults are set first, so a record with other than ten fields is ignored and leaves a
		// working setup.
		WaitTime = 18;
		MameMode = false;
		AllowDohSounds = true;
		LocalHighScores = false;
		VolumeInt = 10;
		PersonalHigh[0] = 4;
		PersonalHigh[1] = 0;
		PersonalHigh[2] = 0;
		PersonalHigh[3] = 0;
		PlayMode = PM_EASY;
		// A parse failure part way keeps the fields read so far and the defaults for the rest.
		if (pfs.length == 10) {
			try {
				WaitTime = Integer.parseInt(pfs[0].trim());
				MameMode = pfs[1].equals("1");
				AllowDohSounds = pfs[2].equals("1");
				LocalHighScores = pfs[3].equals("1");
				VolumeInt = Integer.parseInt(pfs[4].trim());
				PersonalHigh[0] = Integer.parseInt(pfs[5].trim());
				PersonalHigh[1] = Integer.parseInt(pfs[6].trim());
				PersonalHigh[2] = Integer.parseInt(pfs[7].trim());
				PersonalHigh[3] = Integer.parseInt(pfs[8].trim());
				// % 4 keeps a non-negative stored mode within the four PlayModes.
				PlayMode = Integer.parseInt(pfs[9].trim()) % 4;
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		// Stored volume is 0 to 10 and play calls take 0.0 to 1.0, so 7 becomes 0.7.
		Volume = VolumeInt / 10.0f;
	}

	private void putSettings() {
		// Writes the ten fields in getSettings' order, booleans as 1 or 0; RememberName is not
		// stored.
		prefs.put("NEP_settings",
			""+WaitTime+"|"+(MameMode ? 1 : 0)+
			"|"+(AllowDohSounds ? 1 : 0)+
			"|"+(LocalHighScores ? 1 : 0)+
			"|"+VolumeInt+
			"|"+PersonalHigh[0]+
			"|"+PersonalHigh[1]+
			"|"+PersonalHigh[2]+
			"|"+PersonalHigh[3]+
			"|"+PlayMode);
	}

	private void setCodeBase() {
		// Sets the base address for high-score queries; a malformed address leaves CodeBase unset.
		try {
			CodeBase = new URL("http://highscores.example/swarm/");
		} catch (Exception q) {}
	}

	/**
	 * Accepts a score only above LowestHighScore and with a non-empty name. Locally, a listed name
	 * keeps only its best score, otherwise the score is inserted in order and the last entry falls
	 * off; the list is then rebuilt best-first with one entry per name and stored as "score|name@"
	 * records. Globally the score goes out as an HTTP query and any failure is ignored.
	 */
	public static void writeHighScores(int newscore, String newname) {
		int pass=0;
		int best = 0;
		int pntr = 0;
		boolean updated;
		
		updated = false;
		
		if (newscore > LowestHighScore && newname.length() > 0) {
			if (LocalHighScores) {
				updated=false;
				// First pass: null slots become empty entries, and a matching name either takes
				// the new score in place or ends the call when its stored score is as high or
				// higher.
				for (pntr=0; pntr<HighScoreNames.length; pntr++) {
					if (HighScoreNames[pntr] == null) {
						HighScoreNames[pntr] = "";
						HighScoreScores[pntr] = 0;
					} else if (HighScoreNames[pntr].equals(newname)) {
						if (HighScoreScores[pntr] < newscore) {
							HighScoreScores[pntr] = newscore;
							updated = true;
							break;
						} else {
							return; // existing highscore not overtaken
						}
					}
				}
				if (!updated) {
					for (pntr=0; pntr<HighScoreNames.length; pntr++) {
						// Second pass for a new name: insert before the first lower score, so
						// scores 9000, 7000, 5000 and a new 8000 give 9000, 8000, 7000, 5000.
						if (HighScoreScores[pntr] < newscore) { // insert here, shifting the rest down
							for (int pntr2=HighScoreNames.length-1; pntr2>pntr; pntr2--) {
								HighScoreScores[pntr2] = HighScoreScores[pntr2-1];
								HighScoreNames[pntr2] = HighScoreNames[pntr2-1];
							}
							HighScoreScores[pntr] = newscore;
							HighScoreNames[pntr] = newname;
							updated = true;
							break;
						}
					}
				}
				if (updated) {
					// sort remaining highscores by highest ones first (only record
					// a single highscore for each user, its highest one)
					String total = "";
					
					// The rebuild is a selection sort: each pass takes the highest unmarked score
					// that has a name, appends it, then marks every entry with that name so only
					// its best survives. ANN 6000, BOB 5000, ANN 4000 gives "6000|ANN@5000|BOB@".
					for (pntr=0; pntr<HighScoreNames.length; pntr++) {
						HighScoreSent[pntr] = false;
					}
					
					// cycle through the list HighScoreNames.length times
					for (pass=0; pass<HighScoreNames.length; pass++) {
						// go through list, find highest
						best = -1;
						for (pntr=0; pntr<HighScoreNames.length; pntr++) {
							if (!HighScoreSent[pntr] && HighScoreScores[pntr] > 0 && HighScoreNames[pntr].length() > 0) {
								// not been sent previously
								if (best < 0 || HighScoreScores[pntr] > HighScoreScores[best]) {
									best = pntr;
								}
							}
						}
						if (best >= 0) {
							total += ""+HighScoreScores[best]+"|"+HighScoreNames[best]+"@";

							HighScoreSent[best] = true;

							// go through again and mark any matching names as
							// sent (leaves highest only for each user)
							for (pntr=0; pntr<HighScoreNames.length; pntr++) {
								if (HighScoreNames[pntr].equals(HighScoreNames[best])) {
									if (!HighScoreSent[pntr]) {
										HighScoreSent[pntr] = true;
									}
								}
							}
						}
						else {
							// could not find any more
							break;
						}
					}
					prefs.put("NEP_highscores", total);
				}
			} else {
				try {
					// The name is URL-encoded as UTF-8 and the play mode goes as parameter l; the
					// reply stream is opened to send the request and closed unread.
					String query = "hs2.php?g=nep&l="+PlayMode+"&u="+URLEncoder.encode(newname, "UTF-8")+"&s="+newscore;

					URL url = new URL(CodeBase.toString() + query);
					new BufferedReader(new InputStreamReader(url.openStream())).close();
				} catch (Exception ex) {
					// ignore, probably offline
				}
			}
		}
	}

	/**
	 * Clears every slot, fills them from the stored local list or from the HTTP reply for the
	 * current PlayMode (skipping the first offs valid reply lines), then recomputes
	 * GlobalHighScore and LowestHighScore, the threshold writeHighScores and the end of a game
	 * test against.
	 */
	public static void readHighScores(int offs) {
		int lev = 0;
		int pntr = 0;
		int found = 0;
		String child = "";
		LowestHighScore = MinHighScore;
		GlobalHighScore = 0;
		for (int pntr2=0; pntr2<HighScoreNames.length; pntr2++) {
			HighScoreScores[pntr2] = 0;
			HighScoreNames[pntr2] = "";
		}
		if (LocalHighScores) {
			// Shows at most 20 local entries; further stored records are counted but not kept.
			HS_NUM_KEPT = 20;
			pntr = 0;
			String[] localhigh = prefs.get("NEP_highscores", "").split("@");
			for (String local : localhigh) {
				String[] halves = local.split("[|]");
				if (halves.length == 2) {
					halves[0] = halves[0].trim();
					halves[1] = halves[1].replaceAll("[_ ]+$", ""); // remove trailing spaces and underscores
					halves[1] = halves[1].trim(); // remove leading spaces
					int ret = Integer.parseInt(halves[0]);

					if (pntr < HS_NUM_KEPT) {
						HighScoreScores[pntr] = ret;
						HighScoreNames[pntr] = halves[1];
						HighScorePos[pntr] = pntr+1;
					}
					pntr++;
				}
			}
		} else {
			try {
				child = "";
				
				String query = "hs2.php?g=nep&l="+PlayMode;

				URL url = new URL(CodeBase.toString() + query);
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				lev = 0;
				while (lev < HighScoreNames.length) {
					child = in.readLine();
					if (child == null) break;
					
					// Reply lines are "position|score|name"; lines with another number of fields
					// are skipped and don't count toward offs.
					String[] parts = child.trim().split("\\|");
					if (parts.length == 3) {
						// skip the first offs entries
						if (++found > offs) {
							HighScorePos[lev] = Integer.parseInt(parts[0]);
							HighScoreScores[lev] = Integer.parseInt(parts[1]);
							HighScoreNames[lev] = parts[2];
							lev++;
						}
					}
				}
				in.close();
			} catch (Exception exc) {
				// dont worry, probably offline
			}
		}
		// An empty slot resets the threshold and the next filled slot restarts the minimum, so
		// LowestHighScore ends as MinHighScore whenever the last of the 200 slots is empty, as it
		// is with the local list; otherwise it is the lowest score after the last gap.
		for (int pntr2=0; pntr2<HighScoreNames.length; pntr2++) {
			if (HighScoreNames[pntr2] != null && HighScoreScores[pntr2] > 0) {
				if (LowestHighScore == MinHighScore || HighScoreScores[pntr2] < LowestHighScore) {
					LowestHighScore = HighScoreScores[pntr2];
				}
				if (HighScoreScores[pntr2] > GlobalHighScore) {
					GlobalHighScore = HighScoreScores[pntr2];
				}
			} else {
				LowestHighScore = MinHighScore; // free slot, any score above the minimum qualifies
			}
		}
	}

	/**
	 * Name-entry screen: sets up a flying grid of letters at move 5, then from move 36 draws the
	 * highlight and the typed name; keyPressed moves the cursor and edits the name.
	 */
	private void drawGetHighScore(Graphics c) {
		int trueX = 0, trueY = 0;
		int startX = 255, startY = 150, sizeX = 40;
		int charX =	0, charY = 0;
		int numX = 8;
		String charChar = "";
		int len = HighScoreName.length();
		
		int endLoop = 4000;
		String testchar = "";
		
		// After 4000 moves without finishing, the screen gives up and returns to SPLASH.
		if (GameMode != HIGH_SCORE) return;

		if (LoopCnt >= endLoop) {
			GameMode = SPLASH;
			return;
		}
	
		if (LoopCnt == 5) {
			// start moving text
			addMovingText(305, -10, 345, 65, 10, endLoop, 0, true,
					"Enter name", null, true, BigFont);

			for (int j = 0; j < 29; j++) {
				testchar="";
				// Eight cells per row, 40 pixels apart: cell 10 sits at 255 + 2 * 40 = 335, 150 +
				// 1 * 40 = 190 and shows 'K'. Space, Del and End share the fourth row with Y and Z
				// at fixed x offsets.
				trueX = startX + j % numX * sizeX;
				trueY = startY + j / numX * sizeX;
				if (j < 26) {
					testchar = ""+ (char) (j + 65);
				} else if (j==26) {
					testchar = "Space";
					// space
					trueX = startX + 80;
					trueY = startY + sizeX * 3;
				} else if (j==27) {
					trueX = startX + 175;
					testchar = "Del";
					// del
					trueY = startY + sizeX * 3;
				} else if (j == 28) {
					trueX = startX + 250;
					testchar = "End";
					// end
					trueY = startY + sizeX * 3;
				}

				addMovingText(-1, -1, trueX, trueY, 30,	endLoop, 0, true, testchar, null, true,	BigFont);
			}
		} else if (LoopCnt > 35) {
			c.setColor(Color.blue);
			for (int j = 0; j < 29; j++) {
				trueX = startX + j % numX * sizeX;
				trueY = startY + j / numX * sizeX;
				if (j < 26) {
					// Each highlight box is sized to its label, wider for the three word cells.
					if (j == CurrentLetter) {
						// draw highlight box
						c.drawRect(trueX - 8, trueY - 22, 29, 30);
					}
				} else if (j==26){
					// highlight box for space
					if (j == CurrentLetter) {
						c.drawRect(startX + 77, trueY - 22, 63, 33);
					}
				} else if (j==27) {
					// highlight box for del
					if (j == CurrentLetter) {
						c.drawRect(startX + 170, trueY - 22, 39, 33);
					}
				} else if (j == 28) {
					// highlight box for end
					if (j == CurrentLetter) {
						c.drawRect(startX + 246, trueY - 22, 45, 33);
					}
				}
			}
		}
		
		trueX=317;
		trueY=105;
		int Gap=26;
		
		if (LoopCnt == 5) {
			charX = trueX;
			charY = trueY;
			for (int j = 0; j < 7; j++) {
				// Seven underscores mark the seven places a name can hold, matching the length
				// limit in keyPressed.
				addMovingText(-1, -1, charX + j * Gap + 2, charY, 30, endLoop, 0, true, "_", null, true, BigFont);
			}
		} else if (LoopCnt > 35) {
			// display name at trueX,trueY
			c.setFont(BigFont);
			// Characters outside A to Z, such as the '_' entered for a space, show as underscores;
			// each is drawn twice, one pixel apart, for a shadow.
			for (int j = 0; j < len; j++) {
				if (j >= HighScoreName.length() ||
					(HighScoreName.charAt(j) < 'A' || HighScoreName.charAt(j) > 'Z')) {
					charChar = "_";
				} else {
					charChar = ""+	HighScoreName.charAt(j);
				}
				c.setColor(new Color(245, 245, 125));
				c.drawString(charChar, trueX + j * Gap + 1,	trueY+1);
				c.setColor(new Color(191, 191, 135));
				c.drawString(charChar, trueX + j * Gap, trueY);
			}
		}	
	}

	private void initBullets() {
		
		// Marks every bullet slot free.
		for (int i = 0; i < MAX_BULLETS; i++) {
			BulletY[i] = -1; // slot available
		}
	}

	/**
	 * Fires numbul bullets side by side into the first free slots. A single shot starts at the
	 * ship's centre 14 pixels above it; a pair starts 10 pixels above at centre - 8 and centre +
	 * 8. The sound plays once, when the counter is 1, which is the only bullet of a single shot or
	 * the second of a pair.
	 */
	private void addBullet(int numbul) {
		if (ShipId < 0) return;
		int bulletX = ThingX[ShipId]+ThingWidth[ShipId]/2;
		int bulletY = ThingY[ShipId]-10;
		
		if (numbul == 2) bulletX -= 8;
		else bulletY -= 4;
		for (int i = 0; i<MAX_BULLETS; i++) {
			if (BulletY[i] < 0) {
				// allocate bullet
				if (numbul == 1) ShootSound.play(Volume);
				BulletY[i] = bulletY;
				BulletX[i] = bulletX;
				bulletX += 16;
				numbul--;
				// With fewer free slots than requested, only as many bullets as fit are fired.
				if (numbul <= 0) break;
			}
		}
	}

	//move bullets and check what they hit
	private void moveBullets()
	{
		// Each live bullet is tested against bubbles, aliens and resupply pods by point-in-box,
		// and a hit uses it up. A bubble pops as if collected, a pod is lost with a doh, and an
		// alien loses one of ThingHits, exploding at zero.
		if (GameMode==PAUSE) return;
		for (int b=0; b<MAX_BULLETS; b++)
		{
			if (BulletY[b]>=0)
			{
				for (int t=0; t<NUM_THINGS; t++)
				{
					if (ThingType[t] >= 0 && (ThingType[t]==BUBBLE || ThingType[t]==ALIEN || ThingType[t]==RESUPPLY) &&
						BulletY[b] >= ThingY[t] && BulletY[b] <= (ThingY[t]+ThingHeight[t]) &&
						BulletX[b] >= ThingX[t] && BulletX[b] <= (ThingX[t]+ThingWidth[t]))
					{
						BulletY[b]=-1;
						if (ThingType[t]==BUBBLE)
						{
							destroyThing(t,false);
							break;
						}
						if (ThingType[t]!=ALIEN)
						{
							if (ThingType[t]==RESUPPLY)
							{
								makeDohSound();
								destroyThing(t,false);
							}
							break;
						}
						ThingHits[t]--;
						if (ThingHits[t]<=0)
						{
							AliensHit++;
							AlienHitSound.play(Volume);
							destroyThing(t,false);
							break;
						}
					}
				}
				// Survivors climb BulletSpeed pixels; one that leaves the top counts as a miss for
				// the accuracy figure.
				if (BulletY[b]>=0)
				{
					BulletY[b]-=BulletSpeed;
					if (BulletY[b]<0) TotalMisses++;
				}
			}
		}
	}

	private void drawBullets(Graphics g)
	{
		for (int b=0; b<MAX_BULLETS; b++)
		{
			if (BulletY[b]>=0)
			{
				// The laser image is placed 7 pixels left of the bullet's x.
				g.drawImage(LaserImg,BulletX[b]-7,BulletY[b],this);
			}
		}
	}

	//************************** Water Stuff ***********************
	
	private void makeDohSound()
	{
		// Heard in play with a ship and when the player allows it.
		if (GameMode==GAME && ShipId>=0)
		{
			if (AllowDohSounds) DohSound.play(Volume);
		}
	}

	private void initDroplets()
	{
		// Marks every particle slot free.
		for (int d=0; d<MAX_SPLASH; d++)
		{
			SplashY[d]=-1;
		}
	}

	/**
	 * Throws num droplets from a few pixels around (x, y), each upward at 4 to 3 + |rate| pixels
	 * per move and sideways up to |rate| - 1 either way. A negative rate starts each three moves
	 * along its path; a zero rate starts it still, to fall under gravity.
	 */
	private void addDroplet(int x, int y, float rate, int num)
	{
		for (int d=0; d<MAX_SPLASH; d++)
		{
			if (SplashY[d]<0)
			{
				SplashY[d]=y+5-rnd(9);
				SplashX[d]=x+5-rnd(9);
				SplashXd[d]=rnd((int)rate)*(rnd(2)==0? 1:-1);
				SplashYd[d]=-(Math.abs(rnd((int)rate))+4);
				if (rate<0)
				{
					SplashY[d]+=3*SplashYd[d];
					SplashX[d]+=3*SplashXd[d];
				}
				else if (rate==0)
				{
					SplashXd[d]=0;
					SplashYd[d]=0;
				}
				SplashType[d]=0;
				num--;
				if (num<=0) break;
			}
		}
	}

	private void moveDroplets()
	{
		// Gravity adds 1 per move up to MaxSpeedSplashes, and sideways speed shrinks by one every
		// 15 moves; a particle ends on reaching water or leaving either side.
		if (GameMode==PAUSE) return;
		for (int d=0; d<MAX_SPLASH; d++)
		{
			if (SplashY[d]>=0)
			{
				SplashY[d]+=SplashYd[d];
				SplashX[d]+=SplashXd[d];
				if (SplashYd[d]<MaxSpeedSplashes) SplashYd[d]++;
				if ((LoopCnt%15)==0 && SplashXd[d]>0) SplashXd[d]--;
				if ((LoopCnt%15)==5 && SplashXd[d]<0) SplashXd[d]++;
				if (inWater(SplashX[d],SplashY[d]) || SplashX[d]<-5 || SplashX[d]>ScreenWidth) SplashY[d]=-1;
			}
		}
	}

	private void drawDroplets(Graphics g)
	{
		for (int d=0; d<MAX_SPLASH; d++)
		{
			if (SplashY[d]>=0)
			{
				g.drawImage(SplashImg[SplashType[d]],SplashX[d],SplashY[d],this);
			}
		}
	}

	/**
	 * Aliens throw 16 type-0 particles, the type detectHits counts as rain, so their debris can be
	 * caught for points; bad bubbles (16, 17) throw 8 damaging type-1 particles and the ship 20
	 * type-2 particles. Any bubble is first turned into a five-frame EXPLODE animation, and other
	 * bubbles throw nothing.
	 */
	private void addExplosion(int thing)
	{
		int x=ThingX[thing], y=ThingY[thing];
		int w=ThingWidth[thing], h=ThingHeight[thing];
		int num=0, type=0, rate=3;
		if (ThingType[thing]==ALIEN) { num=16; type=0; }
		else if (ThingType[thing]==BUBBLE)
		{
			ThingType[thing]=EXPLODE;
			ThingCnt[thing]=0;
			if (ThingSubType[thing]==16 || ThingSubType[thing]==17)
			{
				rate=4; num=8; type=1;
			}
			else return;
		}
		else if (ThingType[thing]==SHIP) { num=20; type=2; rate=5; }
		else return;
		
		for (int d=0; d<MAX_SPLASH; d++)
		{
			if (SplashY[d]<0)
			{
				// Particles start anywhere in the thing's box and fly at up to rate - 1 pixels per
				// move on each axis, in either direction.
				SplashY[d]=y+rnd(h);
				SplashX[d]=x+rnd(w);
				SplashXd[d]=rnd(rate)*(rnd(2)==0? 1:-1);
				SplashYd[d]=rnd(rate)*(rnd(2)==0? 1:-1);
				SplashType[d]=type;
				num--;
				if (num<=0) break;
			}
		}
	}

	private void shootBack(int thing, int type)
	{
		// Drops one particle from the thing's bottom centre.
		shootBack(ThingX[thing]+ThingWidth[thing]/2, ThingY[thing]+ThingHeight[thing],type);
	}

	private void shootBack(int x, int y, int type)
	{
		// Takes the first free particle slot and starts it straight down at 1 pixel per move,
		// after which moveDroplets accelerates it; type 0 is rain and type 1 hurts the ship. With
		// the pool full nothing drops.
		for (int d=0; d<MAX_SPLASH; d++)
		{
			if (SplashY[d]<0)
			{
				SplashY[d]=y;
				SplashX[d]=x;
				SplashXd[d]=0;
				SplashYd[d]=1;
				SplashType[d]=type;
				break;
			}
		}
	}

	//water splash
	private void createSplash(int thing)
	{
		// Called when a thing crosses the surface: a bubble pushes one column up at 2.5, while an
		// alien disturbs seven columns, throws droplets and plays a splash sound unless it is
		// turning on a curve.
		int bwidth = ThingX[thing]+ThingWidth[thing]/2;
		int wave=0;
		float speed=0;
		boolean sound=false;
		float pitch = 0;

		switch (ThingType[thing])
		{
		case BUBBLE:
			speed=-2.5f;
			wave=0;
			break;
		case ALIEN:
			wave=4;
			// Rising aliens push the water up gently and sinking ones push it down harder: speed
			// -6 gives -1.5, speed 4 gives 2.8.
			if (ThingYd[thing]<0) speed=ThingYd[thing]/4.0f;
			else speed=ThingYd[thing]*0.7f;
			if (ThingOnCurve[thing])
			{
				speed=-2.0f;
			}
			else if (ThingYd[thing]<0)
			{
				// Leaving the water throws one droplet per unit of speed: speed -6 gives 6
				// droplets at rate 3, pitch -6 / 3 = -2 and volume 2 / 3.
				int droplets = -ThingYd[thing];
				addDroplet(ThingX[thing]+ThingWidth[thing]/2,ThingY[thing]+ThingHeight[thing],-speed*2,droplets);
				if (ThingYd[thing]>-3) pitch=ThingYd[thing]/5.0f;
				else pitch=ThingYd[thing]/3.0f;
				sound=true;
			}
			else if (ThingYd[thing]>0)
			{
				// Entering at speed 4 gives 4 droplets, pitch (4 - 2) / 2 = 1 and volume 1 / 3.
				int droplets = ThingYd[thing];
				addDroplet(ThingX[thing]+ThingWidth[thing]/2,ThingY[thing]+ThingHeight[thing],speed,droplets);
				sound=true;
				if (ThingYd[thing]<3) pitch=ThingYd[thing]/4.0f;
				else pitch=(ThingYd[thing]-2.0f)/2.0f;
			}
			if (sound)
			{
				float volume = Math.abs(pitch/3.0f);
				if (volume>1) volume=1;
				// Pan runs from about -0.67 at x 0 to 0.67 at x 800.
				float panning=(ThingX[thing]-400)/600.0f;
				switch (rnd(3))
				{
					case 0:
						Splash0Sound.play(volume*Volume, panning);
					break;
					case 1:
						Splash1Sound.play(volume*Volume, panning);
					break;
					case 2:
						Splash2Sound.play(volume*Volume, panning);
					break;
				}
			}
			break;
		default:
			break;
		}
		
		makeActualSplash(bwidth, speed, wave);
	}

	/**
	 * Adds rate to the column under posx and its neighbours; the loop touches the centre twice
	 * more at i = 0, so range 4 gives the centre 3 × rate and three columns each side 1 × rate.
	 * Positive rate pushes the surface down, negative lifts it, and negative x uses the first
	 * column.
	 */
	private void makeActualSplash(int posx, float rate, int range)
	{
		int bwidth = posx/SeaWidth;
		if (posx<0) bwidth=0;
		WaterVel[bwidth] += rate;
		for (int i=0; i<range; i++)
		{
			if (bwidth+i<WaterVel.length) WaterVel[bwidth+i] += rate;
			if (bwidth-i>=0) WaterVel[bwidth-i] += rate;
		}
	}

//****************************** TUTORIAL STUFF *******************************

	private void checkTutorial()
	{
		// Drives the tutorial in two phases: while TutorialCnt counts down it waits, then either
		// ends the tutorial or resets the board for step TutorialNumber; while TutorialCnt is -1
		// it checks that step's goal and, when met, starts a 100-move countdown to the next step.
		// Starting the tutorial from the splash screen sets TutorialCnt to 0, so the next call
		// sets up step 0.
		boolean tutoAdd=false;
		boolean killAll=false;
		int midGap=200;
		int distance=40;
		if (PlayMode!=PM_TUTORIAL) return;
		if (TutorialCnt>=0)
		{
			TutorialCnt--;
			// Past the last step the tutorial hands back to Easy on the splash screen.
			if (TutorialCnt<=0)
			{
				//finished tutorial
				if (TutorialNumber>=TutorialAims.length)
				{
					PlayMode=PM_EASY;
					GameMode=SPLASH;
					TutorialNumber=0;
					LoopCnt=0;
					if (ShipId>=0) destroyThing(ShipId,false);
				}
				else
				{
					// Each step begins from a fresh game with full tanks and only its own things;
					// the per-step tank values below override the full ones.
					initMovingText();
					startGame();
					ShipAmmo=100;
					ShipShields=100;
					ShipFuel=100;
					RechargeAll=-1;
					AbsLoopCnt=0;
					initThings();
					initMovingText();
					addThing(SHIP,-1,true);
					int i=0;
					// Goal lines appear 40 pixels apart from y 200.
					String[] text = (TutorialAims[TutorialNumber]).split("[|]");
					for (String words: text)
					{
						addMovingText(-1,-1, -1, midGap+i*distance, 10, 400, 0, true, words.trim(), null, true, BigFont);
						i++;
					}
					//setup groups of new things
					{
						int newThing;
						switch (TutorialNumber)
						{
							case 0:
								addThing(RAINCLOUD,-1,false);
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								RainFreq=3;
								// Lives lost are counted from step 0 and recorded when the
								// tutorial ends.
								NumLives=0;
							break;
							case 1:
								// Three power-ups, subtypes 0 to 2, start near the bottom; the
								// goal needs the last pop to be subtype 2.
								for (i=0; i<3; i++)
								{
									newThing = addThing(BUBBLE,i,false);
									if (newThing>=0) ThingY[newThing]=ScreenHeight-rnd(80);
								}
								newThing = addThing(BUBBLE, NormalBubbles,false);
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								BubbleFreq =200;
							break;
							case 2:
								//6 extras
								for (i=0; i<6; i++)
								{
									newThing = addThing(BUBBLE,NormalBubbles+rnd(3),false);
									if (newThing>=0) ThingY[newThing]=ScreenHeight-rnd(120);
								}
								ShipAmmo=50;
								ShipShields=50;
								ShipFuel=50;
							break;
							case 3:
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								addThing(BUBBLE, 0,false);
								addThing(BUBBLE, 1,false);
								addThing(BUBBLE, 2,false);
								addThing(BUBBLE,-1,false);
								addThing(BUBBLE,-1,false);
								ShipAmmo=10;
								ShipShields=40;
								ShipFuel=50;
							break;
							case 4:
								for (i=0; i<4; i++)
								{
									newThing = addThing(BUBBLE, 16,false);
									if (newThing>=0) ThingY[newThing]=ScreenHeight-rnd(120);
								}
							break;
							case 5:
								ResupplyFreq=700;
								ResupplyCnt=ResupplyFreq;
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								addThing(ALIEN,-1,false);
								addThing(BUBBLE,0,false);
								addThing(BUBBLE,1,false);
								addThing(BUBBLE,2,false);
								ShipFuel=20;
								ShipAmmo=10;
								ShipShields=50;
							break;
							case 6:
								BubbleCnt=25;
								RainCnt=300;
								ShipAmmo=50;
								ShipShields=50;
								ShipFuel=50;
								for (i=0; i<6; i++)
									addThing(ALIEN,-1,false);
							break;
							case 7:
								changeDifficulty();
								ShipAmmo=10;
								ShipShields=20;
								ShipFuel=20;
								for (i=0; i<6; i++)
									addThing(ALIEN,-1,false);
							break;
						}
					}
				}
			}
		}
		else
		{
			//check whether the current step is done
			tutoAdd=false;
			// Some cases set difficulty values on each call; run calls this after
			// changeDifficulty, so these settings hold throughout the step.
			switch (TutorialNumber)
			{
				case 0:
					if (AliensHit>=3 && RainCnt>=40) tutoAdd=true;
				break;
				case 1:
					if (BubbleCnt>=4 && BubbleLastHit==2) tutoAdd=true;
				break;
				case 2:
					MaxAliens=0;
					BubbleFreq =30;
					if (Score>=2000) tutoAdd=true;
				break;
				case 3:
					if (AliensHit>=4) tutoAdd=true;
				break;
				case 4:
					BubbleBadFreq = 0;
					BubbleGoodFreq = 20;
					BubblePopFreq = 650;
					BubbleFreq = 40;
					AlienFreq=50;
					MaxAliens = 2;
					if (BubbleCnt>=10) tutoAdd=true;
				break;
				case 5:
					if (ResuppliesHit>=1) tutoAdd=true;
				break;
				case 6:
					if (BonusAward>0) tutoAdd=true;
				break;
				case 7:
					BubbleGoodFreq = 2;
					if (Seconds>60) tutoAdd=true;
				break;
			}
			// Completing a step waits 100 moves, during which moveShip flies the ship off the top.
			if (tutoAdd)
			{
				//finished current tuto
				TutorialCnt=100;
				TutorialNumber++;
				initMovingText();
				if (TutorialNumber<TutorialAims.length)
				{
					addMovingText(-1,-1, -1, midGap, 10, 100, 0, true, "Well done!", null, true, BigFont);
				}
				else
				{
					addMovingText(-1,-1, -1, midGap, 10, 100, 0, true, "Tutorial finished!", null, true, BigFont);
					AbsLoopCnt=SplashTotal-5;
					// Stores the lives lost when fewer than 4 and better than before; 4 is the
					// stored default meaning not completed.
					if (NumLives<4 && NumLives<PersonalHigh[0]) PersonalHigh[0]=NumLives;
				}
			}
		}
	}

//******************************** THING STUFF **********************************

	
	private void initThings()
	{
		// Frees every slot and clears the counts and ShipId.
		for (int t=0; t<ThingType.length; t++)
		{
			ThingType[t]=-1;
			ThingSubType[t]=-1;
			ThingX[t]=-1;
			ThingY[t]=-1;
			ThingCnt[t]=-1;
		}
		ShipId=-1;
		NumAliens=0;
		NumBubbles=0;
		NumClouds=0;
		NumFish=0;
	}

	/**
	 * Removes thing t. Aliens and pods explode. A bubble popped by the player (removeOnly false)
	 * fills the bubble tank, becomes the active power-up, may freeze the scene or, for subtype 17,
	 * blow up the bad bubbles, aliens and pods above water, and scores or sounds; bubbles are left
	 * as EXPLODE animations rather than freed. Other kinds are freed, and a kind addThing had to
	 * remember is then added.
	 */
	private void destroyThing(int t, boolean removeOnly)
	{
		switch (ThingType[t])
		{
		case ALIEN:
		case RESUPPLY:
			addExplosion(t);
			break;
		case BUBBLE:
			if (!removeOnly)
			{
				BubbleCnt++;
				// The power-up held before this pop, for the doh check below.
				int oldLastHit = BubbleLastHit;
				BubbleLastHit = ThingSubType[t];
				// Subtype 5 freezes for FreezeMax moves; 16 and 17 leave no power-up active.
				if (BubbleLastHit==5) FreezeCnt=FreezeMax;
				if (BubbleLastHit==16 || BubbleLastHit==17) BubbleLastHit=-1;
				if (ThingSubType[t]==17)
				{
					addExplosion(t);
					for (int s=0; s<ThingType.length; s++)
					{
						if (ThingType[s]==BUBBLE && (!isInWater(s)) && (ThingSubType[s]==16 || ThingSubType[s]==17))
							addExplosion(s);
					}
					for (int s=0; s<ThingType.length; s++)
					{
						if ((ThingType[s]==ALIEN || ThingType[s]==RESUPPLY) && (!isInWater(s)))
						{
							addExplosion(s);
							ThingType[s]=-1;
						}
					}
					return;
				}
				// Doh when a tank at RedLevel or below had its matching recharge active and this
				// pop replaces it, such as ammo at 15 with subtype 0 active and a points bubble
				// popped; in that case the points are not added.
				if ((ShipAmmo<=RedLevel && oldLastHit==0 && ThingSubType[t]!=0) ||
					(ShipFuel<=RedLevel && oldLastHit==1 && ThingSubType[t]!=1) ||
					(ShipShields<=RedLevel && oldLastHit==2 && ThingSubType[t]!=2))
				{
					makeDohSound();
				}
				else if (ThingSubType[t] >= NormalBubbles && ThingSubType[t] < NormalBubbles+9)
				{
					// Points bubbles score (1 + subtype - 7) × 100: subtype 7 gives 100, subtype
					// 11 gives 500.
					Score += (1+ThingSubType[t]-NormalBubbles)*100;
					Pop0Sound.play(Volume);
				}
				else Pop1Sound.play(Volume);
			}
			addExplosion(t);
			return;
		default:
			break;
		}
		// Reached for ships, clouds, fish and after an alien or pod explodes.
		ThingType[t]=-1;
		if (RememberThing>=0)
		{
			addThing(RememberThing,-1,false);
			RememberThing=-1;
		}
	}

    /**
     * Places a new thing in the first free slot and returns its index, or -1. A kind at its
     * live-count limit is refused; the counts are refreshed only by moveThings and initThings, so
     * several adds between two movement passes all see the same count. With cantLimit, a kind that
     * finds no free slot is remembered for destroyThing to add later.
     */
    private int addThing(int type,int subType,boolean cantLimit)
    //------------------
    {
        int i;

        if ((type==BUBBLE && NumBubbles>=MaxBubbles) || (type==ALIEN && NumAliens>=MaxAliens) || (type==FISH && NumFish>=MaxFish) ||
            ((type==CLOUD || type==RAINCLOUD || type==STORMCLOUD) && NumClouds>=MaxClouds)){
            return(-1);
        }

        for (i=0 ; i<NUM_THINGS ; i++){
            if (ThingType[i]<0){
                // DEFAULTS
                ThingType[i]=type;
                ThingSubType[i]=subType;
                // Defaults put the thing at a random x just below the screen moving up; the
                // kind-specific cases override them.
                ThingX[i]=rnd(ScreenWidth-40);
                ThingY[i]=ScreenHeight;
                ThingXd[i]=0;
                ThingYd[i]=-1;
                ThingCnt[i]=-1;
                ThingStareAt[i]=-1;
                ThingImgSeq[i]=0;
                // In the first 50 moves of the splash screen new things start partly up the
                // screen, by up to ScreenHeight - SeaLevel, 165 pixels on a 600-pixel screen.
                if (GameMode==SPLASH && AbsLoopCnt<50){
                    ThingY[i]-=rnd((int)(ScreenHeight-SeaLevel));
                }

                switch(ThingType[i]){
                case BUBBLE:
                    ThingWidth[i]=25;
                    ThingHeight[i]=25;
                    ThingYd[i]=-1;
                    ThingX[i]=50+rnd(ScreenWidth-100);
                    // Points-bubble subtypes rise with time: 7 + Seconds / 100, capped at 13, plus
                    // 0 to 2, so at 250 seconds they are 9 to 11.
                    int normal=NormalBubbles+setLimits(Seconds/100,0,6);
                    // Power-ups and points bubbles need a ship and either GAME mode or the
                    // tutorial; otherwise, and in tough mode 3, the subtype is 6. Tough mode 2
                    // gives points bubbles and mode 4 bad ones regardless of a requested subtype.
                    if (ToughMode!=3 && (GameMode==GAME || PlayMode==PM_TUTORIAL) && ShipId>=0){
                        if (ToughMode==2){
                            ThingSubType[i]=normal+rnd(3);
                        } else if (ToughMode==4){
                            ThingSubType[i]=16;
                        } else if (subType>=0){
                            ThingSubType[i]=subType;
                        } else {
                            // BONUS OR NORMAL
                            if (rnd(BubbleGoodFreq)==0){
                                switch(rnd(3)){
                                case 0:
                                    ThingSubType[i]=NextGoodBubble;
                                    NextGoodBubble=(NextGoodBubble+1)%3;
                                    break;
                                case 1:
                                    ThingSubType[i]=rnd(3);
                                    break;
                                case 2:
                                    ThingSubType[i]=3+rnd(3);
                                    break;
                                }
                            } else  if (rnd(BubbleBadFreq)==0){
                                // BAD BUBBLE
                                ThingSubType[i]=(rnd(8)==0 ? 17 : 16);
                            } else {
                                // NORMAL FOR THIS STAGE
                                ThingSubType[i]=normal+rnd(3);
                            }
                        }
                    } else {
                        ThingSubType[i]=6;
                    }
                    break;
                case ALIEN:
                    ThingWidth[i]=40;
                    ThingHeight[i]=46;
                    ThingXd[i]=0;
                    ThingYd[i]=-1;
                    ThingOnCurve[i]=false;
                    ThingHits[i]=HitsRequired;
                    break;
                case SHIP:
                    ThingWidth[i]=70;
                    ThingHeight[i]=40;
                    ThingX[i]=ScreenWidth/2-ThingWidth[i]/2;
                    ThingY[i]=-ThingHeight[i];
                    ThingXd[i]=0;
                    ThingYd[i]=0;
                    ShipId=i;
                    ShipDir=0;
                    ShipTarget=0;
                    break;
                case CLOUD:
                case RAINCLOUD: // storm
                case STORMCLOUD: // dark
                    // Every cloud kind takes its size from the first cloud image, which ImageIO
                    // returns as a BufferedImage.
                    BufferedImage BufIm=(BufferedImage)CloudImg[0];
                    ThingWidth[i]=BufIm.getWidth();
                    ThingHeight[i]=BufIm.getHeight();
                    // Clouds fly between y 100 and 100 + CloudLevel and enter from a random side.
                    ThingY[i]=100+rnd(CloudLevel);
                    ThingYd[i]=0;
                    if (rnd(2)==0){
                        ThingXd[i]=1;
                        ThingX[i]=-(ThingWidth[i]+10);
                    } else {
                        ThingXd[i]=-1;
                        ThingX[i]=ScreenWidth+10;
                    }
                    break;
                case FISH:
                    ThingWidth[i]=40;
                    ThingHeight[i]=10;
                    // Fish swim at y 495 to 594, below the sea's rest height, entering from a
                    // random side.
                    ThingY[i]=495+rnd(100);
                    ThingYd[i]=0;
                    if (rnd(2)==0){
                        ThingXd[i]=1;
                        ThingX[i]=-(ThingWidth[i]-1);
                    } else {
                        ThingXd[i]=-1;
                        ThingX[i]=ScreenWidth-1;
                    }
                    break;
                case RESUPPLY:
                    ThingWidth[i]=26;
                    ThingHeight[i]=15;
                    ThingYd[i]=0;
                    // Pods fly higher as time passes: 370 minus Seconds and up to 19 more, clamped
                    // to 100..400, so 120 seconds with 10 gives 240. The alert is panned fully to
                    // one side or the other depending on the side of entry.
                    ThingY[i]=370-(Seconds+rnd(20));
                    ThingY[i]=setLimits(ThingY[i],100,400);
                    if (PlayMode==PM_TUTORIAL){
                        ThingY[i]=120;
                    }
                    if (rnd(2)==0){
                        ThingX[i]=ScreenWidth;
                        ThingXd[i]=-3;
       					  AlertSound.play(2*Volume,-1);
                    } else {
                        ThingX[i]=-ThingWidth[i];
                        ThingXd[i]=3;
       					  AlertSound.play(2*Volume,1);
                    }
                    break;
                case EXPLODE:
                    System.out.println("add explode?");
                    break;
                }
                // Starts with the real water state so a thing created under water doesn't splash
                // at once.
                ThingInWater[i]=isInWater(i);
                return(i);
            }
        }
        // Reached only when every slot is taken.
        if (cantLimit){
            RememberThing=type;
        }
        return(-1);
    }

    private void moveThings()
    //-----------------------
    {
        // One movement pass: counts are rebuilt from scratch, frozen kinds skip their move but
        // still count, and anything except the ship splashes when its water state changes. The sky
        // target resets to 40 here and any storm cloud raises it back to 60.
        int i;
        int tmp2;
        int inAir=0;

        if (GameMode==PAUSE){
            return;
        }

        NumAliens=0;
        NumBubbles=0;
        NumClouds=0;
        NumFish=0;
        SkyDarknessTarget=40;

        // The freeze ends when the counter drops below 0, clearing the freeze power-up if it is
        // still the active one.
        if (FreezeCnt>=0){
            --FreezeCnt;
            if (FreezeCnt<0){
                if (BubbleLastHit==5){
                    BubbleLastHit=-1;
                }
            }
        }

        // ACTUAL LOOP
        for (i=0 ; i<NUM_THINGS ; i++){
            if (ThingType[i]<0){
                continue;
            }

            switch(ThingType[i]){
            case BUBBLE:
                ++NumBubbles;
                if (FreezeCnt>=0){
                    continue;
                }

                ThingY[i]+=ThingYd[i];
                ThingX[i]+=ThingXd[i];
                // Above BubbleMinPopHeight a bubble can burst by itself, 1 in BubblePopFreq per
                // move, without scoring; subtype 17 is exempt.
                if (ThingY[i]<BubbleMinPopHeight && rnd(BubblePopFreq)==0 && ThingSubType[i]!=17){
                    Pop2Sound.play(Volume);
                    destroyThing(i,true);
                    continue;
                }
                // A bubble escaping off the top is lost, with a doh if it was the recharge for a
                // tank at AmberLevel or below.
                if (ThingY[i]+ThingHeight[i]+5<0){
                    // check doh sound
                    if (GameMode==GAME && 
                      ((ShipAmmo<=AmberLevel && ThingSubType[i]==0) ||
                       (ShipFuel<=AmberLevel && ThingSubType[i]==1) ||
                       (ShipShields<=AmberLevel && ThingSubType[i]==2))){
                        makeDohSound();
                    }
                    destroyThing(i,true);
                }
                break;
            case ALIEN:
                ++NumAliens;
                if (FreezeCnt>=0){
                    continue;
                }
                // SHOOTING
                // NOT nec every loop!
                if (ThingY[i]<200 && ThingOnCurve[i] && rnd(AlienFireFreq)==0 &&
                  (AI==0 || (ShipId>=0 && ThingX[i]-100<ThingX[ShipId] && ThingX[i]+100>=ThingX[ShipId]))){
                    // Aliens shoot only from above y 200 while turning; from AI 1 up they also
                    // need the ship within 100 pixels horizontally.
                    shootBack(i,1);
                }
                // DELAY
                if (ThingCnt[i]<=0){
                    // When the path runs out, decideNewPath picks the next leg.
                    decideNewPath(i);
                }
                // On a curve the decremented counter indexes the curve tables backwards, 69 down
                // to 0.
                --ThingCnt[i];
                // MOVE UP-DOWN OR TO LEFT-RIGHT
                if (!ThingOnCurve[i]){
                    ThingY[i]+=ThingYd[i];
                    // SPLASHES
							if (!isInWater(i) && isInWater(i,120) && ThingYd[i]<-4 && rnd(5)==0){
					  			// Fast-rising aliens just above the sea flick the odd droplet:
					  			// moving up faster than 4, out of the water but within 120 pixels
					  			// of it, 1 in 5 moves.
					  			addDroplet(ThingX[i]+rnd(ThingWidth[i]),ThingY[i]+35,0.0f,1);
							}
                } else {
                    // Curve deltas are scaled by the direction signs in ThingXd and ThingYd.
                    ThingX[i]-=CurveOffsetX[ThingCnt[i]]*ThingXd[i];
                    // tmp2 < 0 is a downward step; it is skipped while the alien's bottom is in
                    // the water and a point 10 pixels above its top after the step is still dry.
                    if ((tmp2=CurveOffsetY[ThingCnt[i]]*ThingYd[i])<0 && inWater(ThingX[i],ThingY[i]+ThingHeight[i]) && !inWater(ThingX[i],ThingY[i]-(tmp2+10))){
                        // NOT PAST SEA!
                    } else {
                        ThingY[i]-=tmp2;
                    }
                }
                if (!isInWater(i)){
                    ++inAir; // only in air!
                } else {
                    // Aliens in the water regain one lost hit every 8 moves, up to HitsRequired.
                    if (ThingHits[i]<HitsRequired && LoopCnt%8==0){
                    	  ThingHits[i]++;	
                    }
                }
                break;
            case CLOUD: // STORM OR CLOUD
            case RAINCLOUD:
            case STORMCLOUD: // NORMAL OR DARK
                // Clouds are tested for leaving before they move or count.
                if (goneOffScreen(i)){
                    destroyThing(i,false);
                    continue;
                }
                ++NumClouds;
                ThingX[i]+=ThingXd[i];
                // Rain clouds drop rain (type 0) and storm clouds damaging drops (type 1) from 20
                // to 159 pixels right of their left edge, 1 in RainFreq moves, sometimes also
                // rippling the sea.
                if (ThingType[i]==RAINCLOUD && rnd(RainFreq)==0){
					  	shootBack(ThingX[i]+20+rnd(140),ThingY[i]+80,0);
                    if (rnd(3)==0){
					  	   makeActualSplash(ThingX[i]+rnd(140),2.0f,3);
                    }
                } else if (ThingType[i]==STORMCLOUD && rnd(RainFreq)==0){
					  	shootBack(ThingX[i]+20+rnd(140),ThingY[i]+80,1);
                    if (rnd(3)==0){
					  	   makeActualSplash(ThingX[i]+rnd(140),3.0f,3);
                    }
                }
                if (ThingType[i]==STORMCLOUD){
                    SkyDarknessTarget=60;
                }
                break;
            case FISH:
                ++NumFish;
                ThingX[i]+=ThingXd[i];
                if (goneOffScreen(i)){
                    destroyThing(i,false);
                    continue;
                }
                break;
            case RESUPPLY: // ALERT
                if (FreezeCnt>=0){
                    continue;
                }
                if (goneOffScreen(i)){
                    makeDohSound();
                    destroyThing(i,false);
                    continue;
                }
                ThingX[i]+=ThingXd[i];
                break;
            case EXPLODE:
                ThingCnt[i]++;
                // Five frames, 0 to 4, match the five explosion images.
                if (ThingCnt[i]>=5){ // removal frame
                	  ThingType[i]=-1;
                } 
                break;
            } // end switch

            // The ship's contact with the water is handled by moveShip's ripples instead of
            // splashes.
            if (i!=ShipId){
            	   // SPLASH WHEN ENTERING OR LEAVING THE WATER
                if (ThingInWater[i]^isInWater(i)){
                    createSplash(i);
                    ThingInWater[i]=!ThingInWater[i];
                }
            }
        }
        // Stored for decideNewPath, which uses it to decide when aliens rise or dive.
        NumAliensInAir=inAir;
    }

    private void drawThings(Graphics Gr)
    //----------------------------------
    {
        int i,j,k,m,tmp;

        Gr.setColor(Color.red);
        int Closest=-1;
        for (i=0 ; i<NUM_THINGS ; i++){
            if (ThingType[i]<0){
                continue;
            }
            switch(ThingType[i]){
            case BUBBLE:
                drawBubble(Gr,ThingX[i],ThingY[i],ThingSubType[i],false);
                break;
            case ALIEN:
                j=0;
                k=0;
                // Alien frames run 0, 1, 2, 2, 1, 0 every two moves, offset by slot so aliens
                // don't animate in step; ThingImgSeq 3 switches to the diving set 3 to 5.
                m=(LoopCnt+i)/2%6;
                if (m>=3){
                    m=5-m;
                }
                m+=ThingImgSeq[i];
                Gr.drawImage(AlienImg[m],ThingX[i],ThingY[i],this);
                // Pupils: diving aliens look down, fast risers in even slots look up, and aliens
                // with more than 3 hits left look toward their stare partner or else the ship, a
                // pixel left or right and two down or one up.
                if (ThingImgSeq[i]==3){
                    k=2; // look down
                } else if (ThingYd[i]<-4 && !ThingOnCurve[i] && (i%2)==0){
                    k=-2;
                } else if (ThingHits[i]>3){
                    Closest=ShipId;
                    if (ThingStareAt[i]>=0 && ThingType[ThingStareAt[i]]>=0){
                        Closest=ThingStareAt[i];
                    }
                    if (Closest>=0){
	               if (ThingX[Closest]+(ThingWidth[Closest]/2) > ThingX[i]+(ThingWidth[i]/2) +20){
	                   j=1;
	               } else if (ThingX[Closest]+(ThingWidth[Closest]/2)+20 < ThingX[i]+(ThingWidth[i]/2)){
	    	          j=-1;
	               }
                  k=(ThingY[Closest]+(ThingHeight[Closest]/2)>ThingY[i]+(ThingHeight[i]/2)) ? 2 : -1;
                    }
                }
                // PUPILS
               Gr.drawImage(SplashImg[1],ThingX[i]+10+j,ThingY[i]+9+k,this);
               Gr.drawImage(SplashImg[1],ThingX[i]+23+j,ThingY[i]+9+k,this);
               break;
            case SHIP:
                // Jets hang 6 pixels lower while the boost shows and jitter by up to 2 pixels;
                // without fuel they flicker 1 frame in 4.
                j=ThingY[i]+(ShowJets ? 26 : 20)+rnd(3);
                if (!isShipDead() && (ShipFuel>0 || rnd(4)==0)){
                    Gr.drawImage(JetImg[rnd(2)],ThingX[i]+6,j,this);
                    Gr.drawImage(JetImg[rnd(2)],ThingX[i]+50,j,this);
                    if (BetterEngines){
                        Gr.drawImage(JetImg[rnd(2)],ThingX[i]+27,j-4,this);
                    }
                }
                // ship settings
	         Gr.drawImage(CockpitImg,ThingX[i]+22,ThingY[i]-13,this);
	         Gr.drawImage(ShipImg,ThingX[i],ThingY[i],this);
                k=ThingX[i]+32;
                m=ThingY[i]+8; 
                // The alert light blinks every 8 moves below AmberLevel and every 4 below
                // RedLevel.
                if (LowestTank<AmberLevel){
                    tmp=(LowestTank<RedLevel) ? 4 : 8;
                    if ((LoopCnt/tmp)%2==0){
	                     Gr.drawImage(AlertImg,k,m,this);
                    }
                }
                break;
            case FISH:
                // j cycles 0, 1, 2 every 8 moves to flap the tail and stretch the body by a pixel;
                // the tail goes at the trailing end and the eye at the leading end.
                j=(AbsLoopCnt/8+i)%3;
                Gr.setColor(Color.gray);
                Gr.fillOval(ThingX[i],ThingY[i],ThingWidth[i]+((j==0) ? 1 : 0),ThingHeight[i]);
                if (ThingXd[i]>0){
                    FishXOffsets[0]=ThingX[i]+10+j;
                    FishXOffsets[1]=ThingX[i]+20;
                    FishXOffsets[2]=ThingX[i]+10+j;
                    FishYOffsets[0]=ThingY[i]-10+j;
                    FishYOffsets[1]=ThingY[i]+5;
                    FishYOffsets[2]=ThingY[i]+20+j;
                } else {
                    FishXOffsets[0]=ThingX[i]+ThingWidth[i]-10-j;
                    FishXOffsets[1]=ThingX[i]+ThingWidth[i]-20;
                    FishXOffsets[2]=ThingX[i]+ThingWidth[i]-10-j;
                    FishYOffsets[0]=ThingY[i]-10+j;
                    FishYOffsets[1]=ThingY[i]+5;
                    FishYOffsets[2]=ThingY[i]+20+j;
                }
                Gr.fillPolygon(FishXOffsets,FishYOffsets,3);
                Gr.setColor(Color.white);
                if (ThingXd[i]>0){
                    Gr.fillRect(ThingX[i]+ThingWidth[i]-8,ThingY[i]+4,2,1);
                } else {
                    Gr.fillRect(ThingX[i]+7,ThingY[i]+4,2,1);
                }
                break;
            case RESUPPLY: // ALERT
                Gr.drawImage(RechargeImg,ThingX[i],ThingY[i],this);
                break;
            case EXPLODE:
                Gr.drawImage(BubbleExpImg[ThingCnt[i]],ThingX[i],ThingY[i],this);
                break;
            } // end switch
            if (InfoLevel==4){
                Gr.setColor(Color.white);
                Gr.drawString(""+i,ThingX[i],ThingY[i]);
            }
        }
    }

  /**
   * Chooses an alien's next leg when its counter runs out: a straight vertical run of dist pixels
   * or a half-circle turn, passed to startMovement. Branches are tested in order, so earlier ones
   * win.
   */
  private void decideNewPath(int i) {
  // works out what a thing is going to do and starts it doing it
    int debug = 0;
    boolean curve = false;
    int dist = 70;

    if (!isAlien(i)) {
      return;
    }

    // After a turn the vertical direction flips.
    if (ThingOnCurve[i]) {
      ThingYd[i] = -ThingYd[i];
    }
    ThingImgSeq[i] = 0;

    // too deep: remove thing or turn it back up
    if (ThingY[i] > 700) {
      // Below y 700 a surplus alien is removed; otherwise it reverses and travels back to stop
      // between y 530 and 549.
      if (NumAliens > MaxAliens) {
        destroyThing(i, false);
        NumAliens--;
        return;
      }
      if (debug != 0) {
        System.out.println("too deep x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      ThingYd[i] = -ThingYd[i];
      dist = ThingY[i] - (530 + rnd(20));
    } else if ((ThingX[i] < 0) || (ThingX[i] > ScreenWidth)) {
      // Off either side it turns, and startMovement steers the turn inward.
      if (debug != 0) {
        System.out.println("off side x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if ((NumAliens > MaxAliens) && (ThingYd[i] > 0)) {
      // With too many aliens, a sinking one is sent to y 720, where the first branch removes it.
      dist = 720 - ThingY[i];
    } else if (((GameMode == SPLASH) || (GameMode == HIGH_SCORE) || (GameMode == END)) && (ThingYd[i] > 0) && ((NumAliensInAir > 2) || (rnd(4) == 0))) {
      // On the demo and end screens sinking aliens dive deep with the diving look when more than
      // two are airborne, or 1 in 4.
      dist = 720 - ThingY[i];
      NumAliensInAir--;
      ThingImgSeq[i] = 3;
    } else if ((ThingY[i] > 550) && (ThingYd[i] > 0)) {
      if (debug != 0) {
        System.out.println("little too deep x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if (((GameMode == SPLASH) && (ThingYd[i] < 0) && (NumAliensInAir < 2) && (ThingY[i] > 500))
            || ((GameMode == GAME) && (ThingYd[i] < 0) && (NumAliensInAir <= MaxAliens / 2) && (ThingY[i] > 500))) {
      // Rising from below y 500, an alien climbs to y 150 if few are airborne: under 2 on the
      // splash screen, or up to MaxAliens / 2 in play, 3 for MaxAliens 7.
      dist = ThingY[i] - 150;
      NumAliensInAir++;
    } else if ((ThingY[i] > SeaLevel + CurveRadius) && ((rnd(3) != 0) || (GameMode == SPLASH))) {
      // Deeper than SeaLevel + CurveRadius, 505, it usually turns, and always on the splash
      // screen.
      if (debug != 0) {
        System.out.println("in sea x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if ((AI >= 4) && (((ThingHits[i] * 100) / HitsRequired) <= 20) && (ThingYd[i] > 0) && (rnd(12 - AI) == 0)) {
      // From AI 4 a sinking alien at 20% or less of its hits may, 1 in 12 - AI, retreat to y 550
      // to 569 with the diving look.
      dist = 550 - ThingY[i] + rnd(20);
      ThingImgSeq[i] = 3;
    } else if (GameMode == SPLASH) {
      // Remaining splash-screen cases turn.
      curve = true;
    } else if ((ThingY[i] < 200) && (ThingYd[i] < 0)) {
      // Rising above y 200 it turns over the top.
      if (debug != 0) {
        System.out.println("curve at top x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if ((ThingY[i] < 300) && (ThingYd[i] > 0)) {
      // Sinking above y 300 it goes down to y 300, or 1 in 3 to y 500.
      if (debug != 0) {
        System.out.println("back down middle x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      dist = ((rnd(3) == 0) ? 500 : 300) - ThingY[i];
    } else if ((ThingY[i] > 400) && (rnd(3) == 0) && (ThingYd[i] < 0)) {
      // Rising below y 400 it climbs to y 300, 1 in 3.
      if (debug != 0) {
        System.out.println("up middle x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      dist = ThingY[i] - 300;
    } else if ((rnd(2) == 0) && (ThingYd[i] < 0)) {
      // Otherwise a rising alien, 1 in 2, climbs to y 150, or 1 in 3 of those to y 70.
      if (debug != 0) {
        System.out.println("to top x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      dist = ThingY[i] - ((rnd(3) == 0) ? CurveRadius : 150);
    } else {
      if (debug != 0) {
        System.out.println("curve x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    }

    startMovement(i, dist, curve);
  }

  private void startMovement(int i, int dist, boolean curve) {
  // starts a thing moving
    if (curve) {
      // A curve keeps the vertical sign, turns away from an edge within CurveRadius, and from AI 2
      // may bend toward the ship, 1 in 12 - AI, when out of the water, or from AI 5 sometimes away
      // from it when damaged.
      ThingOnCurve[i] = true;
      if (ThingX[i] < CurveRadius) {
        ThingXd[i] = 1;
      } else if (ThingX[i] > ScreenWidth - CurveRadius) {
        ThingXd[i] = -1;
      } else if (AI >= 2) {
        if (ShipId < 0) {
          ThingXd[i] = (rnd(2) == 0) ? 1 : -1;
        } else if ((rnd(12 - AI) == 0) && !isInWater(i)) {
          ThingXd[i] = (ThingX[i] < ThingX[ShipId]) ? 1 : -1;
          if ((AI >= 5) && (ThingHits[i] <= 3) && (rnd(12 - AI) == 0)) {
            ThingXd[i] = -ThingXd[i];
          }
        } else {
          ThingXd[i] = (rnd(2) == 0) ? 1 : -1;
        }
      } else {
        ThingXd[i] = (rnd(2) == 0) ? 1 : -1;
      }
      // On a curve ThingXd and ThingYd become pure signs multiplying the table deltas, and 70
      // steps cover the half circle.
      ThingYd[i] = (ThingYd[i] < 0) ? -1 : 1;
      ThingCnt[i] = 70;
    } else {
      ThingOnCurve[i] = false;
      ThingXd[i] = 0;
      // A straight run starts at speed 2, multiplied by 3 or 4 in the demo and by 1 to 4 in play,
      // then capped at AlienMaxSpeed.
      ThingYd[i] = (ThingYd[i] < 0) ? -2 : 2;
      if ((GameMode == SPLASH) || (GameMode == START)) {
        ThingYd[i] *= rnd(2) == 0 ? 3 : 4;
      } else {
        switch (rnd(5)) {
          case 0:
            ThingYd[i] *= 4;
            break;
          case 1:
            ThingYd[i] *= 3;
            break;
          case 2:
            ThingYd[i] *= 2;
            break;
          case 3:
          case 4:
            break;
        }
      }

      if (ThingYd[i] > AlienMaxSpeed) {
        ThingYd[i] = AlienMaxSpeed;
      } else if (ThingYd[i] < -AlienMaxSpeed) {
        ThingYd[i] = -AlienMaxSpeed;
      }

      // A 450-pixel climb at speed 6 lasts 450 / 6 = 75 moves; a zero or negative dist gives a
      // count that makes the next move choose again.
      ThingCnt[i] = dist / Math.abs(ThingYd[i]);
    }
  }

  private void stareAtEachOther() {
  // pairs up aliens in the same screen section so they stare at each other
    int i, j;

    for (i = 0; i < NUM_THINGS; i++) {
      if (ThingType[i] >= 0) {
        // Section = (x / 100) × 10 + y / 100, so an alien at 250, 430 is in section 24. Every
        // partner is cleared first, then the first two aliens found in a section, both above the
        // bottom edge, are paired.
        ThingScreenSection[i] = (ThingX[i] / 100) * 10 + (ThingY[i] / 100);
        ThingStareAt[i] = -1;
      }
    }
    for (i = 0; i < NUM_THINGS; i++) {
      if (ThingType[i] == ALIEN) {
        for (j = i + 1; j < NUM_THINGS; j++) {
          if (ThingType[j] == ALIEN && ThingScreenSection[i] == ThingScreenSection[j]) {
            if ((ThingStareAt[i] < 0) && (ThingY[i] < ScreenHeight) && (ThingY[j] < ScreenHeight)) {
              ThingStareAt[i] = j;
              ThingStareAt[j] = i;
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Runs every move in GAME and END: flies the ship off after a tutorial step, handles death and
   * the summary wait, then in play fires, burns fuel, applies thrust, buoyancy and ripples on even
   * moves, steers and refills tanks.
   */
  private void moveShip() {
  // controls the keys and moves the player's ship
    int direction = 0; // for water simulation
    int waterWidth = 0;

    if ((GameMode != GAME) && (GameMode != END)) {
      return;
    }

    if (ShipId < 0) {
      return;
    }

    // flying straight up off the screen
    if (((PlayMode == PM_TUTORIAL) && (TutorialNumber >= TutorialAims.length)) || (TutorialCnt > 0)) {
      // Between tutorial steps and after the last, the ship climbs 4 pixels a move out of control;
      // once off the top it is removed, and the splash screen returns unless another tutorial step
      // follows.
      ThingY[ShipId] -= 4;
      ThingYd[ShipId] = 0;
      ShipDir = 0;
      ShipTarget = 0;
      if (ThingY[ShipId] + ThingHeight[ShipId] < 0) {
        destroyThing(ShipId, false);
        ShipId = -1;
        changeDifficulty();
        if ((PlayMode != PM_TUTORIAL) || (TutorialNumber >= TutorialAims.length)) {
          AbsLoopCnt = SplashTotal - 5;
          Seconds = 0;
          changeDifficulty();
          GameMode = SPLASH;
        }
      }
      return;
    }

    // blow up ship yet?
    if (isShipDead()) {
      // On the first dead move in GAME the explosion, sound and summary start and the mode becomes
      // END; later moves count EndCnt down.
      ShipDir = 0;
      ShipTarget = 0;
      ShowJets = false;
      NumLives++;
      if (GameMode != END) {
        int x = 320;
        int y = 160;

        int dy = 30;
        String shipString = "";
        int shipTimeout = MaxEndCnt;
        addExplosion(ShipId);
        changeDifficulty();
        DeadSound.play(Volume);
        initMovingText();
        // A running freeze is cut short to 20 moves.
        if (FreezeCnt > 0) {
          FreezeCnt = 20;
        }
        // The cause shown checks shields first, then fuel, and otherwise names ammo.
        addMovingText(-30, y, -1, y, 10, shipTimeout, 10, true, ((ShipShields <= 0) ? "Shields expired" : ((ShipFuel <= 0) ? "Jet fuel expired" : "Ammo expired")), null, true, BigFont);
        y += dy;
        if (PlayMode != PM_TUTORIAL) { // show game stats
          // Summary lines alternate from left and right, 30 pixels apart, each starting 20 moves
          // after the last.
          shipString = "Time " + String.format("%02d", Seconds / 60) + ":" + String.format("%02d", Seconds % 60);
          addMovingText(ScreenWidth, y, -1, y, 10, shipTimeout, 30, true, shipString, null, true, BigFont);
          y += dy;
          if (TotalShots > 0) {
            // 50 shots with 10 misses shows 80%.
            addMovingText(-30, y, -1, y, 10, shipTimeout, 50, true, "Accuracy " + (((TotalShots - TotalMisses) * 100) / TotalShots) + "%", null, true, BigFont);
            y += dy;
          }
          // 90 fuel units over 180 seconds shows 90 × 10 / 180 = 5.
          shipString = "Fuel " + TotalFuel * 10 / Math.max(Seconds, 1) + "L/min";
          addMovingText(ScreenWidth, y, -1, y, 10, shipTimeout, 70, true, shipString, null, true, BigFont);
          y += dy;
          if (Score > PersonalHigh[PlayMode]) {
            addMovingText(-30, y, -1, y, 10, shipTimeout, 90, true, "Personal High", null, true, BigFont);
          }
          addMovingText(-1, -30, -1, 40, 10, 5000, 120, false, "", TitleImg, false, null);
          for (int i = 0; i < NUM_THINGS; i++) {
            // Remaining bubbles become empty ones after death.
            if (ThingType[i] == BUBBLE) {
              ThingSubType[i] = 6;
            }
          }
        } else {
          // The tutorial waits 100 moves instead of MaxEndCnt.
          shipTimeout = 100;
        }

        GameMode = END;
        EndCnt = shipTimeout; // how long to wait until next level/game
      } else {
        EndCnt--;
        // When the wait ends the ship is removed and the game goes to the tutorial, name entry or
        // the demo.
        if (EndCnt < 0) {
          LoopCnt = 5;
          clearMovingText(true);
          destroyThing(ShipId, false);
          ShipId = -1;
          changeDifficulty();
          // 190 moves before the cycle wraps, so the title screen comes back soon.
          AbsLoopCnt = SplashTotal - 190;
          if ((PlayMode != PM_TUTORIAL) && (Score > PersonalHigh[PlayMode])) {
            PersonalHigh[PlayMode] = Score;
          }
          if (PlayMode == PM_TUTORIAL) {
            // A lost tutorial ship replays the same step after 10 moves, as TutorialNumber is
            // unchanged.
            TutorialCnt = 10;
          } else if ((Score > LowestHighScore) && (Score > MinHighScore)) {
            // Qualifying scores go to name entry; LoopCnt 0 lets drawGetHighScore set up its grid
            // at move 5.
            LoopCnt = 0;
            AbsLoopCnt = 0;
            HighScore = Score;
            if (!RememberName) HighScoreName = "";
            GameMode = HIGH_SCORE;
          } else {
            GameMode = SPLASH;
            addMovingText(-1, -30, -1, 40, 10, 5000, 0, false, "", TitleImg, false, null);
          }
          return;
        }
      }

      // moving ship when dead
      if ((ThingY[ShipId] <= 0) && (ThingYd[ShipId] < 0)) {
        // The wreck falls: upward speed at the top is cancelled 2 per move, then it accelerates to
        // 10 pixels a move until 50 pixels under the surface, where it sinks 1 pixel a move with a
        // sideways wobble.
        ThingYd[ShipId] += 2;
      } else if (isInWater(ShipId, -50)) {
        ThingX[ShipId] += ((LoopCnt % 50) < 25) ? -1 : 1;
        ThingY[ShipId]++;
        ThingYd[ShipId] = 0;
      } else {
        if ((ThingYd[ShipId] < 10) && ((LoopCnt % 2) == 0)) {
          ThingYd[ShipId]++;
        }
        ThingY[ShipId] += ThingYd[ShipId];
      }
      return;
    }

    // Fire adds a volley every FireFreq moves while ammo lasts; ammo isn't spent during
    // RechargeAll.
    if ((FirePressed) && ((LoopCnt % FireFreq) == 0) && (ShipAmmo > 0)) {
      addBullet(ShotNumber);
      TotalShots++;
      if (RechargeAll < 0) {
        ShipAmmo--;
      }
    }

    // use power for jet boosters
    if (((ShowJets) && ((LoopCnt % 7) == 0) || (ShipJetsOn) && ((LoopCnt % 2) == 0)) && (RechargeAll < 0)) {
      // Fuel burns one unit every 7 moves while jets show and every 2 while thrusting, except
      // during RechargeAll.
      ShipFuel--;
      TotalFuel++;
      JetSound.play(1 * Volume);
    }

    if ((LoopCnt % 2) == 0) { // control upwards movement so jet booster dies and only when fuel left

      // Thrust gets rarer higher up: boost = 5 - y / 100, so at y 250 every third even move
      // subtracts 1 from the vertical speed, from y 400 down every even move does, and above y 100
      // none do.
      int boost = 5 - (ThingY[ShipId] / 100);
      if (boost == 0) {
        boost = 1;
      }
      if (UpPressed && (ShipFuel > 0) && ThingY[ShipId] > 100 && ((LoopCnt % (boost)) == 0)) {
        ThingYd[ShipId]--;
        ShowJets = true;
        ShipJetsOn = true;
      } else {
        ShowJets = false;
        ShipJetsOn = false;
      }

      // move to new position
      ThingY[ShipId] += ThingYd[ShipId];
      // A dead ship in play drops faster and drifts down 2 pixels a move once in the water; its
      // controls are dropped.
      if (isShipDead()) {
        if (ThingYd[ShipId] < 8) {
          ThingYd[ShipId]++;
        }
        ThingY[ShipId] += ThingYd[ShipId];
        if (isInWater(ShipId)) {
          ThingYd[ShipId] = 2;

        }
        ShowJets = false;
        ShipJetsOn = false;
        UpPressed = false;

        // simulate water
        // keep ship buoyant
      } else if (isInWater(ShipId, 10)) {
        // Buoyancy by the gap between ship bottom and water: within 10 pixels or under, lift 2 per
        // move; within 20, lift 1; within 40, only braking of a fall faster than 7. direction
        // records how hard the ship presses the water for the ripple below.
        if (ThingYd[ShipId] > -10) {
          ThingYd[ShipId] -= 2;
        }
        ShowJets = true;
        direction = 3;
      } else if (isInWater(ShipId, 20)) {
        if (ThingYd[ShipId] > -10) {
          ThingYd[ShipId]--;
        }
        ShowJets = true;
        direction = 2;
      } else if (isInWater(ShipId, 40)) {
        if (ThingYd[ShipId] > 7) {
          ThingYd[ShipId]--;
          ShowJets = true;
        } else {
          direction = 1;
        }
      } else if (ShowJets) {
        ThingYd[ShipId]--;
        direction = 2;
      } else if ((ThingYd[ShipId] < 10) && ((LoopCnt % 2) == 0)) {
        ThingYd[ShipId]++;
      }

      // add small ripple
      if (((((LoopCnt % 10) == 0) && (direction != 0) && !isInWater(ShipId)) || inWater(ThingX[ShipId], ThingY[ShipId] + ThingHeight[ShipId])) && (ShipFuel > 0)) {
        // Every 10 moves while near the water, or every move while touching it, and only with
        // fuel, each column under the ship is pushed down by direction.
        if (inWater(ThingX[ShipId], ThingY[ShipId] + ThingHeight[ShipId])) {
          direction = 2;
        }
        for (int x = ThingX[ShipId]; x < ThingX[ShipId] + ThingWidth[ShipId]; x += SeaWidth) {
          if ((x >= 0) && (x < ScreenWidth)) {
            WaterVel[x / SeaWidth] += direction;
          }
        }
      }
    }

    // move left and right
    if ((ShipDir != 0) || (ShipTarget != 0)) {
      // Sideways speed ramps by 1 a move toward ShipTarget, ±3 while a key is held, and jumps to
      // it during thrust; the ship may pass 20 pixels beyond either edge.
      if (ShipTarget > ShipDir) {
        ShipDir++;
      }
      if (ShipTarget < ShipDir) {
        ShipDir--;
      }
      if (UpPressed) {
        ShipDir = ShipTarget; // if jet booster on need to move more
      }

      // stop hitting edge of screen
      if ((ThingX[ShipId] <= (0 - 20)) && (ShipDir < 0)) {
        ShipDir = 0;
      } else if ((ThingX[ShipId] + ThingWidth[ShipId] >= ScreenWidth + 20) && (ShipDir > 0)) {
        ShipDir = 0;
      } else {
        ThingX[ShipId] += ShipDir;
      }
    }

    // slow recharge over time
    if (((LoopCnt % RechargingFreq) == 0) && (GameMode == GAME)) {
      // Slow refill every RechargingFreq moves for tanks that aren't empty (fuel twice with
      // BetterEngines); an empty tank stays empty, which keeps the ship dead.
      if ((ShipFuel > 0) && (ShipFuel < 100)) {
        ShipFuel++;
      }
      if ((BetterEngines) && (ShipFuel > 0) && (ShipFuel < 100)) {
        ShipFuel++;
      }
      if ((ShipAmmo > 0) && (ShipAmmo < 100)) {
        ShipAmmo++;
      }
      if ((ShipShields > 0) && (ShipShields < 100)) {
        ShipShields++;
      }
    }

    // recharge after getting supplied or from the last bubble hit
    if (((LoopCnt % RechargingPowerFreq) == 0) || (RechargeAll >= 0)) {
      // Every RechargingPowerFreq moves the tank matching the active recharge bubble gains 1;
      // while RechargeAll counts down, every tank gains 1 per move.
      if (GameMode == GAME) {
        if ((BubbleLastHit == 0) || (RechargeAll >= 0)) {
          if (ShipAmmo < 100) {
            ShipAmmo++;
          }
        }
        if ((BubbleLastHit == 1) || (RechargeAll >= 0)) {
          if ((ShipFuel > 0) && (ShipFuel < 100)) {
            ShipFuel++;
          }
        }
        if ((BubbleLastHit == 2) || (RechargeAll >= 0)) {
          if ((ShipShields < 100)) {
            ShipShields++;
          }
        }
        if (RechargeAll >= 0) {
          RechargeAll--;
        }
      }
    }
  }

  /**
   * Runs on the collision half of the loop for a live ship. Particles inside the ship's box are
   * caught: rain (type 0) fills the rain tank and scores 25, 50 with power-up 3 or 100 with
   * power-up 4; damaging drops (type 1) cost 4 shields and 2 points; type 2 debris is ignored.
   */
  private void detectHits() {
    if ((ShipId >= 0) && !isShipDead()) {
      for (int i = 0; i < MAX_SPLASH; i++) {
        if ((SplashY[i] >= 0) && (SplashY[i] >= ThingY[ShipId]) && (SplashY[i] <= ThingY[ShipId] + ThingHeight[ShipId])) {
          if ((SplashX[i] >= ThingX[ShipId]) && (SplashX[i] <= ThingX[ShipId] + ThingWidth[ShipId])) {
            if (SplashType[i] == 0) {
              RainCnt++;
              Score = Score + (25 * ((BubbleLastHit == 3) ? 2 : 1) * ((BubbleLastHit == 4) ? 4 : 1));
              SplashY[i] = -1;
              makeClick();
            } else if (SplashType[i] == 1) {
              if (RechargeAll < 0) {
                ShipShields -= 4;
              }
              SplashY[i] = -1;
              if (Score > 2) {
                Score -= 2;
              }
              DamageDropsSound.play(Volume);
            }
          }
        }
      }

      // Box overlap with things: a bubble is collected at a cost of 1 shield, an alien rammed for
      // 18 shields, and a pod grants 100 moves of RechargeAll and clears the active power-up.
      // RechargeAll also blocks these shield losses.
      for (int i = 0; i < NUM_THINGS; i++) {
        if (((ThingType[i] == BUBBLE) || (ThingType[i] == ALIEN) || (ThingType[i] == RESUPPLY)) &&
                (ThingY[i] + ThingHeight[i] > ThingY[ShipId]) && (ThingY[i] < ThingY[ShipId] + ThingHeight[ShipId])) {
          if ((ThingX[i] + ThingWidth[i] > ThingX[ShipId]) && (ThingX[i] < ThingX[ShipId] + ThingWidth[ShipId])) {
            if (ThingType[i] == BUBBLE) {
              if (RechargeAll < 0) {
                ShipShields--;
              }
              destroyThing(i, false);
            } else if (ThingType[i] == ALIEN) {
              AliensHit++;
              if (RechargeAll < 0) {
                ShipShields -= 18;
              }
              AlienHitSound.play(Volume);
              destroyThing(i, false);
            } else if (ThingType[i] == RESUPPLY) {
              ResuppliesHit++;
              ResupplySound.play(Volume);
              RechargeAll = 100;
              BubbleLastHit = -1;
              destroyThing(i, false);
            }
          }
        }
      }

      // Sitting in the water costs 2 shields on each collision pass.
      if (isInWater(ShipId) && (RechargeAll < 0)) {
        ShipShields -= 2;
        DamageSeaSound.play(Volume);
      }
    }
  }

    /**
     * Rest heights get 0 to 4 pixels of noise below SeaLevel, and at least two random splashes,
     * rates even numbers from -6 to 6 over 6 to 10 columns, start the waves.
     */
    private void initSea() {
        int n;

        for (int i = 0; i < MAX_WIDTH; i++) {
            WaterY[i] = (int) SeaLevel + rnd(5);
            WaterVel[i] = 0;
            leftDeltas[i] = 0;
            rightDeltas[i] = 0;
        }
        for (n = 0; n < 2 + rnd(3); n++) 
            makeActualSplash(rnd(neptune.ScreenWidth), 2*(3 - rnd(7)), 6+rnd(5));
    }    

    public void moveSea() {
        int i, n, locNumPoints, x=0;
        float force;

        // Columns covering the screen at SeaWidth pixels each: 800 / 3 + 1 = 267.
        locNumPoints = neptune.ScreenWidth / SeaWidth + 1;

        if (GameMode == PAUSE) return;

        for( i = 0; i <  locNumPoints; i++ ) {
            // Each column is a damped spring toward SeaLevel: 10 pixels low at rest gives force
            // -0.25. Truncation into the int height means a column at 445 with velocity -0.25
            // moves to 444, while one at 435 with velocity 0.5 stays put.
            force = -SeaForce * (WaterY[i] - SeaLevel) - WaterVel[i] * SeaDampening;
            WaterY[i] += WaterVel[i];
            WaterVel[i] += force;
        }

        // spread waves out
        for (n = 0; n < SeaIterations; n++) {
            // Each column pulls its neighbours' velocities by 0.025 of the height difference, the
            // two ends wrapping to each other; heights then shift by the same deltas without
            // wrapping.
            for( i = 0; i <  locNumPoints; i++ ) {
                if (i > 0) {
                    leftDeltas[i] = SeaEffectSpread * (WaterY[i] - WaterY[i-1]);
                    WaterVel[i-1] += leftDeltas[i];
                } else {
                    leftDeltas[i] = SeaEffectSpread * (WaterY[i] - WaterY[ locNumPoints-1]);
                    WaterVel[ locNumPoints-1] += leftDeltas[i];
                }
                if (i < locNumPoints-1) {
                    rightDeltas[i] = SeaEffectSpread * (WaterY[i] - WaterY[i+1]);
                    WaterVel[i+1] += rightDeltas[i];
                } else {
                    rightDeltas[i] = SeaEffectSpread * (WaterY[i] - WaterY[0]);
                    WaterVel[0] += rightDeltas[i];
                }
            }

            for( i = 0; i <  locNumPoints; i++ ) {
                if (i > 0) WaterY[i-1] += leftDeltas[i];
                if (i < locNumPoints-1) WaterY[i+1] += rightDeltas[i];
            }
        }

        // add points to graph
        for( i = 0; i <  locNumPoints; i++ ) { 
            // Copies the heights into the drawing arrays.
            x = i * SeaWidth;
            WaterSliceX[i] = x;
            WaterSliceY[i] = WaterY[i];

            WaterSurfaceX[i] = x;
            WaterSurfaceY[i] = WaterY[i];
        }

        // close the polygon along the bottom of the screen
        WaterSliceX[i-1] = neptune.ScreenWidth;
        WaterSliceX[i] = neptune.ScreenWidth;
        WaterSliceY[i++] = neptune.ScreenHeight;
        WaterSliceX[i] = 0;
        WaterSliceY[i++] = neptune.ScreenHeight;
    }

    private void drawSea(Graphics gDraw) {
        int  locNumPoints = neptune.ScreenWidth / SeaWidth + 1;

        // The sea is filled with a mostly opaque blue (alpha 230) over everything drawn before it,
        // then outlined in black.
        gDraw.setColor(SeaColour);
        gDraw.fillPolygon(WaterSliceX, WaterSliceY, locNumPoints + 2 );

        gDraw.setColor(SurfaceColour);
        gDraw.drawPolyline(WaterSurfaceX, WaterSurfaceY, locNumPoints);
    }

    /**
     * One colour per 10-pixel band: red rises 5 per band up to 255, green stays 234, blue falls by
     * half the red, and skyShade darkens all three. With shade 40 the top band is 0, 194, 215 and
     * band 20 is 60, 194, 165.
     */
    private void initSky(int skyShade) {
        int i = 0, r=0, g = 0, b = 0,
            rt = 0, rtStep = 5, gt = 234, bt = 255, skyd = 0;

        SkyIntervals = 10;
        for (i = 0; i < ScreenHeight; i+= SkyIntervals) {
            r = rt - skyShade;
            g = gt - skyShade;
            b = bt - (rt / 2 + skyShade);
            if (r < 0) r = 0;
            if (g < 0) g = 0;
            if (b < 0) b = 0;
            SkyColours[skyd++] = new Color(r, g, b);
            if (rt + rtStep <= 255) rt += rtStep;
        }
    }

    /**
     * Each band's rectangle is taller than the step, so the next band paints over the overlap.
     */
    private void drawSky(Graphics gDraw) {
        int i, n = 0;

        for (i = 0; i < ScreenHeight; i+= SkyIntervals) {
            gDraw.setColor(SkyColours[n++]);
            gDraw.fillRect(0, i, ScreenWidth, i + SkyIntervals);
        }
    }

    /**
     * Surface height under x, negative x using the first column.
     */
    private int waterHeight(int i) {
        int n;

        n = i / SeaWidth;
        if (n < 0) n = 0;
        return WaterY[n];
    }

    /**
     * Clamps posn into lower..upper; the difficulty formulas go through it.
     */
    private int setLimits(int posn, int lower, int upper) {
        if (posn < lower) return lower; 
        else if (posn > upper) return upper; 
        else return posn;
    }

    private void checkTanks() {
        int locBubbleIdx = -1, locBubbleType;

        LowestTank = ShipShields;
        if (ShipFuel < LowestTank) LowestTank = ShipFuel;
        if (ShipAmmo < LowestTank) LowestTank = ShipAmmo;

        // Every 100 moves, with the lowest tank at AmberLevel or below and NextHelpBubble moves
        // since the last, a help bubble for that tank appears, shields winning ties over fuel and
        // fuel over ammo. It starts 400 pixels across from the ship, wrapping: a ship at 500 gives
        // 100.
        if (LoopCnt % 100 == 0) {
            if (LowestTank <= AmberLevel && HelpBubbleLastGiven + NextHelpBubble < AbsLoopCnt) {
                if (ShipId >= 0) {
                    // help bubble for the emptiest tank
                    locBubbleType = 0;
                    if (ShipFuel == LowestTank) locBubbleType = 1;
                    if (ShipShields == LowestTank) locBubbleType = 2;

                    if ((locBubbleIdx = addThing(BUBBLE, locBubbleType, false)) >= 0) {
                        ThingX[locBubbleIdx] = (ThingX[ShipId] + 400) % ScreenWidth;
                        HelpBubbleLastGiven = AbsLoopCnt;
                    }
                }
            }
        }
    }

    /**
     * On the demo screens, builds each info page when AbsLoopCnt reaches its place in the
     * 2600-move cycle: title at 0, aims at 600, bubbles at 1200, high scores at 1800, controls at
     * 2400. Each page sets LastSplash and NextSplash to five moves before its neighbours so the
     * arrow keys jump there.
     */
    private void prepareSplashInfo() {
        int xOffsetE1 = 390, yOffsetE1 = 350, xOffsetE2 = 200, yOffsetE2 = 40, 
            frameDelay = 0, splashLoop = 590, n;

        if (GameMode != SPLASH && GameMode != START) return; 

        if (AbsLoopCnt % SplashTotal == 0)  {
            LastSplash = 2395;
            NextSplash = 595;
            if (GameMode == SPLASH) WhooshSound.play(1 * Volume);

        } else if (AbsLoopCnt % SplashTotal == 600) { // aim screen
            LastSplash = 2595;
            NextSplash = 1195;
            xOffsetE1 = 280;
            yOffsetE1 = 140;

            clearMovingText(false);
            addMovingText(-1, -30, -1, 40, 0, 5000, 0, false, "", TitleImg, false, null);  
            addMovingText(-1, -1, xOffsetE1 + 102, yOffsetE1 - 5, 10, splashLoop, frameDelay, true, 
                          "Aim", null, true, BigFont);
            ArrowY = yOffsetE1 - 5; ArrowDistance = 70;
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 30, yOffsetE1, 10, splashLoop, frameDelay, true, 
                          "Collect rain to earn points", null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop, frameDelay, true, 
                          "Bubbles for temporary power ups", null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 20, yOffsetE1, 10, splashLoop, frameDelay, true,
                          "Fill both tanks to earn bonus", null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 43, yOffsetE1, 10, splashLoop, frameDelay, true,
                          "Avoid everything else", null, false, MovingFont);
            WhooshSound.play(1 * Volume);

        } else if (AbsLoopCnt % SplashTotal == 1200) { // bubbles screen
            LastSplash = 595; 
            NextSplash = 1795;
            xOffsetE1 = 160;
            yOffsetE1 = 160;

            clearMovingText(false);
            addMovingText(-1, -30, -1, 40, 0, 5000, 0, false, "", TitleImg, false, null); 
            addMovingText(-1, -1, xOffsetE1 + 204, yOffsetE1 - 25, 10, splashLoop, frameDelay, true, 
            "Bubbles", null, true, BigFont);
            ArrowY = yOffsetE1 - 25; ArrowDistance = 100;
            // Each row waits 5 moves longer and stays 5 fewer, so rows arrive in a cascade.
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", BubbleImg[0], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "Recharge ammo", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5; 
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true,
                          "", BubbleImg[1], false, MovingFont);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true,
                          "Recharge Jets", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5; 
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", BubbleImg[2], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "Recharge shields", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5; 
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", RechargeImg, false, MovingFont);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "Recharge everything", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5;
            xOffsetE1 = 500;
            yOffsetE1 = 160;

            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true,
                    "", BubbleImg[3], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true,
                    "2 x Rain score", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5; 
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", BubbleImg[4], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "4 x Rain score", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5;
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", BubbleImg[5], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "Freeze", null, false, MovingFont);

            yOffsetE1 += yOffsetE2; frameDelay += 5;
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", BubbleImg[7], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "100 Points", null, false, MovingFont);
            yOffsetE1 += yOffsetE2; frameDelay += 5;
            WhooshSound.play(1 * Volume);

        } else if (AbsLoopCnt % SplashTotal == 1800) { // high scores screen
            LastSplash = 1195;
            NextSplash = 2395;
            if (PlayMode == PM_TUTORIAL) {
                // The tutorial skips the high-score page, jumping to 1800 + 590, ten moves before
                // the controls page.
                AbsLoopCnt += splashLoop;
            } else {
                clearMovingText(false);
                addMovingText(-1, -30, -1, 40, 0, 5000, 0, false, "", TitleImg, false, null); 
                yOffsetE1 = 170; xOffsetE1 = 200; xOffsetE2 = 300; yOffsetE2 = 20;

                n = 0; 

                addMovingText(-1, -1, 344, 135, 10, splashLoop, 0, true, "High Scores", null, true, BigFont);
                ArrowY = 135; ArrowDistance = 120; 
                // two columns of ten entries
                for (int pairs = 0; pairs < 2; pairs++) {
                    // Twenty entries in two columns of ten, each arriving one move after the
                    // previous; empty slots are left out.
                    for (int x = 0; x < 10; x++, n++ ) {
                        if (HighScoreScores[n] > 0) {
                            addMovingText(-1, -1, xOffsetE1 + (xOffsetE2 * pairs), yOffsetE1 + (x * yOffsetE2), 10, splashLoop - n, n, true, 
                                    String.format("%2d) %-10s %6d", HighScorePos[n], HighScoreNames[n], HighScoreScores[n]), null, false, HighScoreFont);
                        }
                    }
                }
                WhooshSound.play(1 * Volume);
            }
        } else if (AbsLoopCnt % SplashTotal == 2400) { // controls screen
            LastSplash = 1795;
            NextSplash = 2595;
            // The controls page runs 195 moves, up to the cycle's end.
            splashLoop = 195;

            clearMovingText(false);
            addMovingText(-1, -30, -1, 40, 0, 5000, 0, false, "", TitleImg, false, null); 

            yOffsetE1 = 160;
            xOffsetE1 = 370;

            addMovingText(-1, -1, 361, yOffsetE1 - 5, 10, splashLoop, frameDelay, true, 
            "Controls", null, true, BigFont);
            ArrowY = yOffsetE1 - 5; ArrowDistance = 100;
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, "Left",
                    null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, "Right",
                    null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, "Up",
                    null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, "Fire",
                    null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, "Pause",
                    null, false, MovingFont);
            WhooshSound.play(1 * Volume);
        }
    }

    /**
     * Any empty tank kills the ship, but not while RechargeAll runs.
     */
    private boolean isShipDead() {
        return RechargeAll < 0 && (ShipShields <= 0 || ShipFuel <= 0 || ShipAmmo <= 0); 
    }

    private boolean goneOffScreen(int n) {
        // Leaving left needs the thing fully past the left edge while not moving right; leaving
        // right needs it at or past the right edge, moving right and off screen.
        return ThingX[n] + ThingWidth[n] <= 0 && ThingXd[n] <= 0 || 
        ThingX[n] >= ScreenWidth && ThingXd[n] > 0 && isOffScreen(n);
    }

    private boolean isOffScreen(int n) {
        return      ThingX[n] + ThingWidth[n] < 0 || ThingX[n] > ScreenWidth || 
                    ThingY[n] + ThingHeight[n] < 0 || ThingY[n] > ScreenHeight;
    }

    private boolean isBubble(int n) { return ThingType[n] == BUBBLE;  }

    private boolean isCloud(int n) { return ThingType[n] == CLOUD || ThingType[n] == RAINCLOUD || ThingType[n] == STORMCLOUD;  }

    private boolean isAlien(int n) { return ThingType[n] == ALIEN;  }

    /**
     * True when y is below the surface of the column under x; negative x uses the first column and
     * x past the last column counts as dry.
     */
    private boolean inWater(int x, int y) {
        int n;

        n = x / SeaWidth;
        if (n < 0) n = 0;
        return  n < WaterY.length && n >= 0 && y > WaterY[n];
    }

    /**
     * Aliens, bubbles and the ship can be in water; other kinds return false. Scans the columns
     * under the thing's width from its left edge and is true if the point h pixels below its
     * bottom is under any of their surfaces, so positive h tests a band above the water and
     * negative h a depth below it.
     */
    private boolean isInWater(int n, int h) {
        int i, x, y, w;

        x = ThingX[n];
        if (x < 0) x = 0;
        if (isAlien(n) || isBubble(n) || n == ShipId) {
            y = ThingY[n] + ThingHeight[n] + h;
            i = x / SeaWidth;
            w = ThingWidth[n] / SeaWidth;
            // test each sea slice under the thing's width
            while(true) {
                if (i < WaterY.length && y > WaterY[i]) break;
                i++;
                if (i >= WaterY.length || i * SeaWidth >= ThingX[n] + ThingWidth[n]) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean isInWater(int n) {
        return isInWater(n, 0);
    }

    /**
     * Resets score, counters and timers, applies the play mode's starting bonus level, adds the
     * ship and starts 100 moves of RechargeAll. Tanks keep their previous values, raised to at
     * least 10, and the recharge then tops them up a point a move.
     */
    private void startGame() {
        int locTry = 0;

        TotalSeconds = 0;

        ShipDir = 0; ShipTarget = 0; 

        Score = 0;
        StartSound.play(Volume); 
        GameMode = GAME;
        EndCnt = -1;

        TimeStart = System.currentTimeMillis();
        FramesPainted = 0; TotalNumMoves = 0; LoopCnt = 0;
        RainCnt = 0; BubbleCnt = 0; AliensHit = 0; ResuppliesHit = 0;
        RainPct = 0; BubblePct = 0; LastMadeReallyTough = -1; ToughMode = 0; ToughModeWarningShown = false; 

        // Medium and Hard start with the double shot and tank targets of calcBonuses' first or
        // second reward.
        if (PlayMode == PM_MEDIUM) {
            BonusAward = 1; ShotNumber = 2; 
            BubbleTankFull = 30; RainTankFull = 350; 
        } else if (PlayMode == PM_HARD) {
            BonusAward = 2; ShotNumber = 2; BetterEngines = true; 
            BubbleTankFull = 35; RainTankFull = 400;
        } else {
            BonusAward = 0; ShotNumber = 1; 
            BubbleTankFull = 20; RainTankFull = 250; }
        RechargingFreq = 50; RechargingPowerFreq = 10; AlienMaxSpeed = 6; 
        CloudLevel = 100;
        BubbleLastHit = -1;
        // GameMode is already GAME here, so the in-game settings for Seconds 0 load.
        changeDifficulty(); 
        // The ship is added with cantLimit, so it is remembered when every slot is full.
        addThing(SHIP, -1, true);
        ArrowY = 0;
        FreezeCnt = -1;

        if (ShipShields < 10) ShipShields = 10;
        if (ShipFuel < 10) ShipFuel = 10;
        if (ShipAmmo < 10) ShipAmmo = 10;
        RechargeAll = 100; ResupplyCnt = ResupplyFreq; 

        clearMovingText(false);

        GamesPlayed++;
        BetterEngines = false;
    }

	private void changeDifficulty() {

		// Recomputes Seconds, then every difficulty value from an effective time iSeconds; run
		// calls this every 20 moves and mode changes call it too.
		Seconds = TotalSeconds + (int) ((System.currentTimeMillis() - TimeStart) / 1000);
		int iSeconds = Seconds;

		// The demo uses fixed values and no tough mode.
		if (GameMode == SPLASH) { // intro screen

			BubbleFreq = 80;
			CloudFreq = 20;
			MaxClouds = 1;
			RainyCloudFreq = 5;
			RainFreq = 3;
			MaxAliens = 4;
			MaxFish = 8;
			AlienFireFreq = 32;
			AlienFreq = 20;
			MaxBubbles = 6;
			BubbleGoodFreq = 4;
			BubblePopFreq = 400;
			AlienMaxSpeed = 8;
			BubbleMinPopHeight = 200;

			AI = 0;
			ToughMode = 0;
			return;

		}

		// tough mode
		if (GameMode == GAME && (PlayMode >= PM_MEDIUM || Score >= 50000)) {

			// From Medium up, or past 50000 points: 110 seconds after the last hazard a warning
			// names the next, at 120 it starts and lasts 50 + seconds / 60 calls of this method,
			// and the formulas run 300 seconds ahead, so a new Medium game starts with
			// HitsRequired 5 + 300 / 40 = 12, then 13 with the Medium extra.
			if (ToughModeCnt > 0) { // Tough mode currently on

				ToughModeCnt--;

				if (ToughModeCnt <= 0) {

					LastMadeReallyTough = iSeconds;

					ToughMode = 0;

				}

			} else if (LastMadeReallyTough + 110 < iSeconds && !ToughModeWarningShown) {

				ToughModeWarningShown = true;
				int iNewMode = calcToughMode(iSeconds + 10);

				int StartX = 645 - ToughModes[iNewMode].length() * 9;
				addMovingText(ScreenWidth, 40, StartX, 40, 10, 500, 0, true, ToughModes[iNewMode], null, true, BigFont);
				AlertSound.play(Volume * 2, -1.0);

			} else if (LastMadeReallyTough + 120 < iSeconds) {

				ToughMode = calcToughMode(iSeconds);

				ToughModeCnt = 50 + iSeconds / 60;
				ToughModeWarningShown = false;

			}
			// For faster increases
			iSeconds += 300;

		} else if (GameMode == GAME && PlayMode == PM_EASY) {

			// Easy advances the effective time in stages: 200 real seconds count as 280, 600 as
			// 740, and past 900 the excess counts half.
			if (iSeconds > 900)
				iSeconds = 900 + (iSeconds - 900) / 2; // 15 mins
			else if (iSeconds > 300)
				iSeconds += 140; // 5 mins
			else if (iSeconds > 120)
				iSeconds += 80; // 2 mins
			else if (iSeconds > 30)
				iSeconds += 40; // 30 seconds

		}

		// Game settings
		BubbleFreq = setLimits(70 + iSeconds / 20, 70, 90);
		// At an effective 280 seconds: BubbleFreq 70 + 14 = 84, HitsRequired 5 + 7 = 12,
		// AlienFireFreq 32 - 18 = 14, MaxAliens 8, AI 3.
		BubbleGoodFreq = setLimits(3 + iSeconds / 450, 3, 5);
		BubbleBadFreq = setLimits(80 - iSeconds / 10, 6, 80);
		BubblePopFreq = setLimits(800 - iSeconds / 6, 500, 800);
		MaxBubbles = 8;
		NextHelpBubble = setLimits(2000 - iSeconds / 3, 1200, 2000);
		BubbleMinPopHeight = setLimits(200 + iSeconds / 5, 100, 385);

		CloudFreq = setLimits(100 - iSeconds / 6, 60, 100);
		RainyCloudFreq = setLimits(2 + iSeconds / 90, 2, 4);
		RainFreq = setLimits(7 - iSeconds / 200, 4, 8);
		MaxClouds = setLimits(1 + iSeconds / 350, 1, 4);
		CloudLevel = setLimits(100 + iSeconds / 20, 100, 150);
		BadRainFreq = setLimits(99 - iSeconds / 10, 4, 100);

		MaxAliens = setLimits(7 + iSeconds / 200, 7, 9);
		HitsRequired = setLimits(5 + iSeconds / 40, 5, 12);
		AlienFireFreq = setLimits(32 - iSeconds / 15, 10, 32);
		AlienFreq = setLimits(50 - iSeconds / 120, 30, 50);
		AlienMaxSpeed = setLimits(6 + iSeconds / 90, 6, 10);
		AI = setLimits(0 + iSeconds / 90, 0, 10);

		MaxFish = (iSeconds < 300 ? 4 : 3);

		// Integer division grows ResupplyFreq in 100-move steps per minute, from 2500 to 3400; 280
		// seconds gives 2900.
		ResupplyFreq = setLimits(2500 + iSeconds / 60 * 100, 2500, 3200 + 200);

		// Further add on stuff depending on the play mode
		if (PlayMode == PM_MEDIUM) {
			// Medium makes power-ups likelier and aliens tougher and smarter, with slower resupply
			// and help.
			BubbleGoodFreq--;
			AI = setLimits(1 + iSeconds / 90, 0, 10);
			HitsRequired++;
			ResupplyFreq += 100;
			NextHelpBubble += 100;

		} else if (PlayMode == PM_HARD) {

			// Hard also makes bad bubbles commoner from the start.
			BubbleGoodFreq = setLimits(3 + iSeconds / 420, 3, 5);
			BubbleBadFreq = setLimits(70 - iSeconds / 10, 4, 80);
			AI = setLimits(2 + iSeconds / 90, 0, 10);
			HitsRequired += 2;
			ResupplyFreq += 200;
			NextHelpBubble += 200;

		}

		// Make adjustments if tough mode is on
		if (ToughMode == 1) { // Bad weather

			// Storm clouds become certain, every cloud turns stormy and RainFreq + 1 makes drops
			// slightly rarer per cloud.
			RainyCloudFreq = 1;
			BadRainFreq = 1;
			RainFreq += 1;
			if (MaxClouds > 1)
				MaxClouds--;

			for (int i = 0; i < NUM_THINGS; i++)
				if (isCloud(i)) {

					ThingType[i] = STORMCLOUD;

				}

		} else if (ToughMode > 1) {

			// Other hazards make bubbles commoner and rewrite the bubbles already in the water:
			// points only (2), empty (3) or bad (4); bubbles in the air keep their type.
			int NormalB = NormalBubbles + setLimits(Seconds / 100, 0, 6);
			if (BubbleFreq > 60)
				BubbleFreq -= 20;

			// Replace the bubbles already in the water
			for (int i = 0; i < NUM_THINGS; i++)
				if (ThingType[i] == BUBBLE && isInWater(i)) {

					if (ToughMode == 2 && ThingSubType[i] < NormalBubbles) {

						ThingSubType[i] = NormalB + rnd(3);

					}

					if (ToughMode == 3 && ThingSubType[i] != 6) {

						ThingSubType[i] = 6;

					}

					if (ToughMode == 4 && ThingSubType[i] != 16) {

						ThingSubType[i] = 16;

					}

				}

		}

	}

	private int calcToughMode(int iSeconds) {

		// Outside play this returns 0, the empty entry of ToughModes.
		int iNewMode = 0;

		if (GameMode == GAME) {

			// One mode a minute of play, 1 to 4 in turn, so the warning made ten seconds
			// before names the mode that then comes.
			iNewMode = 1 + iSeconds / 60 % 4;

		}

		return iNewMode;

	}

	private void calcBonuses() {

		// 35 bubbles or 400 rain drops fill a tank, so 20 bubbles show 20 × 100 / 35 = 57%. With
		// both full, BonusAward rises and picks the reward: double shot, better jets, faster
		// recharging while RechargingFreq is above 30, then 10000 points; counts reset and the
		// gauges drain from 100.
		BubblePct = BubbleCnt * 100 / 35;
		RainPct = RainCnt * 100 / 400;
		if (BubblePct > 100)
			BubblePct = 100;
		if (RainPct > 100)
			RainPct = 100;
		String sAward = "";

		if (BubblePct >= 100 && RainPct >= 100) {

			BonusAward++;

			// The tutorial counts the award, which ends step 6, with no reward.
			if (PlayMode != PM_TUTORIAL) {

				if (BonusAward == 1) {

					sAward = "Extra fire power";
					ShotNumber = 2;
					BubbleTankFull = 30;
					RainTankFull = 350;

				} else if (BonusAward == 2) {

					sAward = "Better jets";
					BetterEngines = true;
					BubbleTankFull = 35;
					RainTankFull = 400;

				} else if (RechargingFreq > 30) {

					sAward = "Faster recharging";
					// Two such rewards take RechargingFreq from 50 to 30 and RechargingPowerFreq
					// from 10 to 8.
					RechargingFreq -= 10;
					RechargingPowerFreq--;
					BubbleTankFull = 35;
					RainTankFull = 400;

				} else {

					sAward = "Bonus 10K";
					Score += 10000;
					BubbleTankFull = 35;
					RainTankFull = 400;

				}

			}

			addMovingText(-50, 40, 110, 40, 10, 200, 0, true, sAward, null, true, BigFont);

			TotalBubbleCnt += BubbleCnt;
			TotalRainCnt += RainCnt;
			BubbleCnt = 0;
			RainCnt = 0;
			DischargeCnt = 100;

		}

	}

	public void getFocus() {

		// Makes the panel visible if needed and asks for focus repeatedly, both ways, so key
		// events reach it.
		if (!isVisible())
			setVisible(true);

		this.requestFocus();
		this.requestFocusInWindow();
		this.requestFocus();

	}

	public void destroy() {

		// Setting EXIT ends the run loop; run calls this after saving settings.
		GameMode = EXIT;
		ThreadAction = NO_ACTION; // stop

		TinySound.shutdown();

	}

	private void drawClouds(Graphics comp) {

		// Every cloud kind uses the first cloud image.
		for (int i = 0; i < NUM_THINGS; i++) {

			if (isCloud(i)) {

				comp.drawImage(CloudImg[0], ThingX[i], ThingY[i], this);

			}

		}

	}

	private void drawBubble(Graphics comp, int iXPos, int iYPos, int iBubbleSubType, boolean bSmall) {

		// bSmall scales the 25 by 25 image into 20 by 20 for the status panel. Subtype 16 is the
		// empty bubble with five sparks whose offset DrawsFiery runs 4, 3, 2, 1 then 0, 1, 2, 3
		// over eight moves.
		if (bSmall)
			comp.drawImage(BubbleImg[iBubbleSubType], iXPos, iYPos, iXPos + 20, iYPos + 20, 0, 0, 25, 25, this);
		else if (iBubbleSubType == 16) {

			comp.drawImage(BubbleImg[6], iXPos, iYPos, this);

			// "firey" effect
			int DrawsFiery = LoopCnt % 4;

			if (LoopCnt % 8 < 4)
				DrawsFiery = 4 - DrawsFiery;

			comp.drawImage(AlertImg, iXPos + 7 + DrawsFiery, iYPos + 9, this);
			comp.drawImage(AlertImg, iXPos + 12 - DrawsFiery, iYPos + 14, this);
			comp.drawImage(AlertImg, iXPos + 16, iYPos + 8 + DrawsFiery, this);
			comp.drawImage(AlertImg, iXPos + 5, iYPos + 13 - DrawsFiery, this);
			comp.drawImage(AlertImg, iXPos + 5 + DrawsFiery, iYPos + 4 + DrawsFiery, this);

		} else
			comp.drawImage(BubbleImg[iBubbleSubType], iXPos, iYPos, this);

	}

	public void drawPauseOptions(Graphics comp) {

		int iButtonStartX = 300;
		int iButtonStartY = 120;
		int iButtonDivider = 40;
		int iButtonEndX = 220;
		int iButtonEndY = iButtonDivider - 5;

		comp.setColor(Color.yellow);

		if (PauseCnt >= 0) {

			// "Get ready" slides from x 740 to -100 as PauseCnt counts 120 down to 0.
			drawShadowText(comp, "Get ready", PauseCnt * 7 - 100, 230, false, BigFont);

		}

		// Options
		if (GameMode == PAUSE) {

			comp.setFont(ScoringFont);
			// The box tracks PauseIndex at 40 pixels per option, in the order of the switch in
			// keyPressed.
			comp.drawRect(iButtonStartX - 10, iButtonStartY + PauseIndex * iButtonDivider + 15, iButtonEndX, iButtonEndY);

			comp.drawString("Volume : " + (int) (Volume * 10), iButtonStartX, iButtonStartY += iButtonDivider);
			comp.drawString("Doh! sounds : " + (AllowDohSounds ? "Yes" : "No"), iButtonStartX, iButtonStartY += iButtonDivider);
			comp.drawString("Input : " + (MameMode ? "MAME" : "PC"), iButtonStartX, iButtonStartY += iButtonDivider);
			comp.drawString("High Scores : " + (LocalHighScores ? "Local" : "Global"), iButtonStartX, iButtonStartY += iButtonDivider);
			comp.drawString("Remember name : " + (RememberName ? "Yes" : "No"), iButtonStartX, iButtonStartY += iButtonDivider);

			drawShadowText(comp, "Seas of Neptune", 240, iButtonStartY += 20, false, MovingFont);
			drawShadowText(comp, "Beta 1.5", 240, iButtonStartY += 20, false, MovingFont);
			drawShadowText(comp, "by Jordan Hale", 240, iButtonStartY += 20, false, MovingFont);
			drawShadowText(comp, "www.game-site.example", 240, iButtonStartY += 20, false, MovingFont);

		}

	}

	// Display related
	private void drawEverything(Graphics comp) {

		if (comp == null)
			return;

		// Painter's order: sky, things, particles, bullets, clouds, name entry and status panels,
		// then the tinted sea over anything below its surface, then moving text, info, pause menu
		// and arrows on top.
		drawSky(comp);
		drawThings(comp);
		drawDroplets(comp);
		drawBullets(comp);
		drawClouds(comp);
		drawGetHighScore(comp);
		drawPlayerInfo(comp);
		drawSea(comp);
		drawMovingText(comp);
		drawOtherInfo(comp);
		drawPauseOptions(comp);
		drawArrows(comp);

	}

    private void drawOtherInfo(Graphics g)
    {	int i,a,y,X,Y;
    	// Title page trophies and difficulty picker during the first 600 moves of the demo cycle,
    	// plus the debug overlay for InfoLevel 1 to 5.
    	String s;
    	X = 20;
    	Y = 90;
    	if (GameMode == PAUSE)
    	{	g.setColor(Color.black);
    		g.drawString("Paused - press P", 360,20);
    	}
    	// Splash screen
    	if (GameMode == SPLASH)
    	{	if ((AbsLoopCnt % SplashTotal) < 600)
    		{  	ArrowY = y = 230;
    			g.drawImage(TitleImg,223,40,this); // Title
    			// Each frame of the title page clears the moving texts and draws the title
    			// directly; with coin play and no credits it asks for credits instead of showing
    			// the picker.
    			if (MameMode && Credits <= 0)
    			{	clearMovingText(false);
    				y = 230;
    				ArrowY = y;
					drawShadowText(g,"Enter Credits",340,y, true, BigFont);
					ArrowDistance = 150;
    			}
    			else
    			{	clearMovingText(false);
    				drawShadowText(g,ShortVersion,570,95,false,OtherFont);
    				y = 135;
    				drawShadowText(g,"Trophies",358,y, true, BigFont);
    				ArrowY = y;
    				ArrowDistance = 90;
    				Image ti;
    				int ts;
    				y = 190;
    				for (int t=0;t<PlayModes.length;t++)
    				{	a = 0;
    					ti = null;
    					s = "";
    					String s2 = "";
    					if (t == PlayMode)
    					{	a = 10;
    					}
    					if (t > 0)
    					{	ts = 0;
    						// Trophy level from the personal best: 30000 gives level 1 and "Next
    						// trophy at 50,000".
    						if (PersonalHigh[t] >= TrophyScore[1]) ts = 1;
    						if (PersonalHigh[t] >= TrophyScore[2]) ts = 2;
    						if (PersonalHigh[t] >= TrophyScore[3]) ts = 3;
    						if (PlayMode == t)
    							ti = TrophyImg[ts];
    						else
    							ti = TrophyTinyImg[ts];
    						s = "Highest score " + String.format("%,d", PersonalHigh[t]);
    						if (ts < 3)
    						{	s2 = ts==0 ? "First" : "Next";
    							s2 += " trophy at " + String.format("%,d",TrophyScore[ts+1]);
    						}
    						else
    							s2 = "";
    					}
    					else
    					{	// Tutorial trophy depends on the number of lives lost
    						// Tutorial trophies: 0 lives lost gives level 3, 2 lost level 1; 3 or
    						// more, including the stored default 4, shows not completed.
    						i = 3 - PersonalHigh[t];
    						if (PersonalHigh[t] >= 3)
    						{	ti = PlayMode == t ? TrophyImg[0] : TrophyTinyImg[0];
    							s = "Not completed";
    						}
    						else
    						{	ti = PlayMode == t ? TrophyImg[i] : TrophyTinyImg[i];
    							s = "Losing " + PersonalHigh[t] + " " + ((PersonalHigh[t] == 1) ? "life" : "lives");
    						}
    					}
    					// The selected mode's trophy is the large image, shifted by 10 pixels,
    					// with arrows and labels beside it.
    					g.drawImage(ti,800/2-20-a,y-(20+a),this);
    					if (t == PlayMode)
    					{	g.drawImage(UpImg,295,y-40-(LoopCnt / 4 % 2 == 0 ? 1 : 0),this);
    						g.drawImage(DownImg,295,y+5+(LoopCnt / 4 % 2 == 0 ? 1 : 0),this);
    						drawShadowText(g,"Difficulty",270, y, true, BigFont);
    						drawShadowText(g,PlayModes[t],800/2+50, y, true, BigFont);
    						drawShadowText(g,s,800/2+70,y+20, true, OtherFont);
    						drawShadowText(g,s2,800/2+70,y+34, true, OtherFont);
    					}
    					y += 60;
    				}
    			}
    		}
    	}
		y = Y;
		// Debug overlays: game values, system values, a 10-pixel grid, the thing table and stored
		// settings.
		if (InfoLevel == 1)
		{	g.setColor(Color.black);
			g.setFont(MovingFont);
			g.drawString("Game Var:",X,y+=20);
			g.drawString("Seconds=" + Seconds,X,y+=20);
			g.drawString("MaxBubbles=" + MaxBubbles,X,y+=20);
			g.drawString("Bubble Freq=" + BubbleFreq + " Good=" + BubbleGoodFreq + " Bad=" + BubbleBadFreq  + " PopFreq=" + BubblePopFreq  + " PopHeight=" + BubbleMinPopHeight,X,y+=20);
			g.drawString("Clouds Max=" + MaxClouds + " Freq=" + CloudFreq + " Level=" + CloudLevel + " Rainy=" + RainyCloudFreq + " Rain=" + RainFreq,X,y+=20);
			g.drawString("MaxAliens=" + MaxAliens,X,y+=20);
			g.drawString("HitsRequired=" + HitsRequired,X,y+=20);
			g.drawString("AlienFireFreq=" + AlienFireFreq,X,y+=20);
			g.drawString("AlienFreq=" + AlienFreq,X,y+=20);
			g.drawString("ResupplyFreq=" + ResupplyFreq,X,y+=20);
			g.drawString("BubbleTankFull=" + BubbleTankFull + " RainTankFull=" + RainTankFull,X,y+=20);
			g.drawString("AI=" + AI,X,y+=20);
		}
		else if (InfoLevel == 2)
		{	g.setColor(Color.black);
			g.setFont(MovingFont);
			g.drawString("System Var:",X,y+=20);
			g.drawString("RememberThing=" + RememberThing,X,y+=20);
			g.drawString("FPS = " + Fps,X,y+=20);
			g.drawString("MPS = " + Mps,X,y+=20);
			g.drawString("WaitTime = " + WaitTime,X,y+=20);
			g.drawString("SeaWidth = " + SeaWidth,X,y+=20);
			g.drawString("LoopCnt = " + LoopCnt + " abs=" + AbsLoopCnt,X,y+=20);
			g.drawString("Seconds = " + Seconds,X,y+=20);
			g.drawString("LowestHighScore = " + LowestHighScore,X,y+=20);
			g.drawString("Tutorial = " + (PlayMode == PM_TUTORIAL ? "y" : "n")+" num=" + TutorialNumber + " cnt=" + TutorialCnt,X,y+=20);
			g.drawString("GameMode = " + GameMode + " Play= " + PlayMode,X,y+=20);
			g.drawString("Volume = " + Volume,X,y+=20);
			g.drawString("SkyDarknessTarget = " + SkyDarknessTarget,X,y+=20);
			g.drawString("Tough mode= " + ToughMode + " cnt=" + ToughModeCnt + " shown=" + (ToughModeWarningShown ? "Y" : "N") + " last=" + LastMadeReallyTough,X,y+=20);
			s = "Ship id=" + ShipId;
			if (ShipId >= 0)
			{	s += " dir=" + ShipDir + " target=" + ShipTarget + " x=" + ThingX[ShipId] + " y=" + ThingY[ShipId];
				s += " xd=" + ThingXd[ShipId] + " yd=" + ThingYd[ShipId];
			}
			g.drawString(s,X,y+=20);
		}
		else if (InfoLevel == 3)
		{	g.setFont(MovingFont);
			for (int x=0;x<ScreenWidth;x+=10)
			{	g.setColor(x % 100 == 0 ? Color.black : Color.gray);
				g.drawLine(x,0,x,ScreenHeight);
				if (x > 0 && x % 100 == 0)
				{	g.setColor(Color.red);
					g.drawString("" + x,x-12,10);
					g.drawString("" + x,10,x+5);
				}
				for (y=0;y<ScreenHeight;y+=10)
				{	g.setColor(y % 100 == 0 ? Color.black : Color.gray);
					g.drawLine(0,y,ScreenWidth,y);
				}
			}
		}
		else if (InfoLevel == 4)
		{	g.setColor(Color.black);
			g.setFont(MovingFont);
			g.drawString("Things:",X,y+=20);
			for (i=0;i<NUM_THINGS;i++)
    			if (ThingType[i] >= 0)
    			{	s = "" + i + ") t=";
    				if (ThingType[i] >= 0)
    					s += NamesOfThings[ThingType[i]];
    				else
    					s += "" + ThingType[i];
    				s += (ThingType[i] == BUBBLE ? " (" + ThingSubType[i] + ")" : "") + " x=" + ThingX[i] + " y=" + ThingY[i];
    				s += " xd=" + ThingXd[i] + " yd=" + ThingYd[i] + " cnt=" + ThingCnt[i];
    				s += " pos=" + ThingScreenSection[i] + " eye=" + ThingStareAt[i];
    				g.drawString(s,X,y+=20);
    			}
		}
		else if (InfoLevel == 5)
		{	g.setColor(Color.black);
			g.setFont(MovingFont);
			g.drawString("Stored settings:",X,y+=20);
		    g.drawString("WaitTime=" + WaitTime,X,y+=20);
		    g.drawString("MameMode=" + (MameMode ? "Y" : "N"),X,y+=20);
			g.drawString("AllowDohSounds=" + (AllowDohSounds ? "Y" : "N"),X,y+=20);
			g.drawString("LocalHighScores=" + (LocalHighScores ? "Y" : "N"),X,y+=20);
		    g.drawString("VolumeInt=" + VolumeInt,X,y+=20);
			g.drawString("PersonalHigh0=" + PersonalHigh[0],X,y+=20);
			g.drawString("PersonalHigh1=" + PersonalHigh[1],X,y+=20);
		    g.drawString("PersonalHigh2=" + PersonalHigh[2],X,y+=20);
		    g.drawString("PersonalHigh3=" + PersonalHigh[3],X,y+=20);
			g.drawString("PlayMode =" + (PlayMode),X,y+=20);
		}
    }

    /**
     * Blinking arrows either side of the current demo page heading, ArrowDistance apart.
     */
    private void drawArrows(Graphics g)
    {	if (GameMode == SPLASH && ArrowY > 0)
    	{	g.drawImage(LeftImg,800/2-ArrowDistance/2-(LoopCnt / 4 % 2 == 0 ? 1 : 0)-22,ArrowY-23,this);
    		g.drawImage(RightImg,800/2+ArrowDistance/2+(LoopCnt / 4 % 2 == 0 ? 1 : 0),ArrowY-23,this);
    	}
    }

	private void drawPlayerInfo(Graphics g)
	{  	int i,x,y;
		// Right panel: three tank gauges, score, resupply timer or pod icon, active power-up, and
		// a freeze or tutorial bar or the play-mode name. Left panel: clock, discharge bar, Earth
		// and the bubble and rain tanks.
		String s;
    	int
    	OldptSize = 0,
    	ChartX=3, XAdj=0, BubbleX,BubbleY,BubbleSep=34;
   		Color Colour = Color.blue;
    	XAdj = 693;
    	y = 3;
     	g.drawImage(BackPlateImg,XAdj,y,this);
    	g.setColor(Color.black);
    	//Status Section
	    g.drawRect(XAdj,y,104,78);            	// Outer border
	    g.drawRect(XAdj+2,y+2,100,74);          // Inner border
	    drawGuage(g,XAdj+5          ,ShipShields, LoopCnt / 6 % 3 != 0 ? HeartImg : Heart1Img);
	    drawGuage(g,XAdj+5+BubbleSep  ,ShipFuel, JetImg[2 + rnd(2)]);
	    drawGuage(g,XAdj+5+BubbleSep*2,ShipAmmo, LaserImg);
	    g.setColor(Colour);
	    g.setFont(ScoringFont);
	    // Score is centred by shifting 5 pixels per digit.
	    int longstring = ("" + Score).length() * 5;
	    g.drawString(String.format("%d", Score), XAdj+52-longstring,y+72);
	    if (ResupplyCnt < 300 && GameMode == GAME)
	    	g.drawImage(RechargeImg,XAdj+73 + (ResupplyCnt < 150 && LoopCnt / 3 % 2 == 0 ? 1 : 0),y+39,this);
	    else
	    if (GameMode == GAME && PlayMode != PM_TUTORIAL)
	    {	// Time until the next resupply as m:ss
	    	// Time to the next resupply at 30 moves per second: ResupplyCnt 2500 gives 83 seconds,
	    	// shown as 1:23.
	    	s = "" + ResupplyCnt / 30;
	    	i = Integer.parseInt(s);
			i /= 60;
			s = String.format("%d",i) + ":" + String.format("%02d",Integer.parseInt(s)%60);
			g.setColor(GrayColour);
			g.setFont(SmallFont);
			g.drawString(s, XAdj+76,y+45);
	    }
	    // Shows the active power-up for subtypes 0 to 5.
	    if (BubbleLastHit >= 0 && BubbleLastHit < NormalBubbles - 1)
    	{	BubbleX = XAdj+9;
    		BubbleY = y+37;
    		drawBubble(g,BubbleX,BubbleY,BubbleLastHit,true);
    	}
	    if (FreezeCnt > 0)
 		{  	OldptSize = 5;
 			// The freeze bar grows to 5 pixels tall over its first moves and shrinks over its
 			// last.
 			if (FreezeCnt > FreezeMax - 5)
 				OldptSize = FreezeMax - FreezeCnt;
 			else if (FreezeCnt < 5)
 				OldptSize = 1 + FreezeCnt;
	        drawBar(XAdj,y,OldptSize,FreezeCnt,FreezeMax,Color.blue);
 		}
 		else
 		if (PlayMode == PM_TUTORIAL && TutorialNumber == 7 && TutorialCnt < 0)
 		{	drawBar(XAdj,y,5,60-Seconds,60,Color.blue);
 		}
 		else
	 		drawShadowText(g,PlayModes[PlayMode], XAdj+PlayModeOffsets[PlayMode]+50-PlayModes[PlayMode].length()*2, 50,false,SmallFont);
    	XAdj = 3;
    	Colour = Color.black;
     	g.drawImage(BackPlateImg,XAdj,y,this);
    	g.setColor(Colour);
    	//Status Section
    	g.drawRect(XAdj,y,104,78);            	// Outer border
	    g.drawRect(XAdj+2,y+2,100,74);          // Inner border
       	x = 38;
    	g.setFont(MovingFont);
	   	g.setColor(Color.gray);
    	g.drawString("" + TimeStr, x,28);
    	// The discharge bar shrinks from both ends over the last 10 steps of the animation.
    	if (DischargeCnt > 10)
    	{	g.setColor(BlueFillColour);
    		g.fillRect(x-10,58,56,4);
    	}
    	else
    	if (DischargeCnt >= 0)
    	{	g.setColor(BlueFillColour);
    		g.fillRect(x-DischargeCnt,58, 56-(10-DischargeCnt)*2, 4);
    	}
    	g.drawImage(EarthImg,XAdj+34,y + 33,this);
       	y -= 5;
    	ChartX += 6;
    	y += 14;
    	g.drawImage(BigTankImg,ChartX,y,this);
    	// Tank heights are 45 or 46 pixels per 100%, showing the DischargeCnt animation while it
    	// runs; 57% bubbles fills 57 × 45 / 100 = 25 pixels of blue.
    	int q = (DischargeCnt > 0 ? DischargeCnt : BubblePct) * 45/100;
    	g.drawImage(SmallBubbleImg,ChartX + 3,y + 30,this);
    	g.setColor(AmberFillColour);
    	g.fillRect(ChartX+2,y+4, 16, 46-q);
    	g.setColor(BlueFillColour);
    	g.fillRect(ChartX+2,y+50-q, 16, q);
    	ChartX += 73;
    	g.drawImage(BigTankImg,ChartX,y,this);
    	q = (DischargeCnt > 0 ? DischargeCnt : RainPct) * 46/100;
    	g.setColor(AmberFillColour);
    	g.fillRect(ChartX+2,y+4, 16, 46-q);
    	g.setColor(BlueFillColour);
    	g.fillRect(ChartX+2,y+50-q, 16, q);
    	g.drawImage(SplashImg[0],ChartX+4,y + 35,this); // Splash  small
    	g.drawImage(SplashImg[0],ChartX+12,y + 41,this); // Splash  small
    	g.drawImage(SplashImg[0],ChartX+10,y + 29,this); // Splash  small
	}

  private void drawBar(int x, int y, int height, int value, int maxValue,
      Color col) {
    // Draws on og whatever Graphics the caller holds; value 30 of 60 gives a bar 18 of 36 pixels
    // wide.
    int w = (value * 36 / maxValue);
    if (w > 36)
      w = 36;
    if (w < 0)
      w = 0;
    og.setColor(Color.white);
    og.fillRect(x + 33, y + 44, 36, height);
    og.setColor(col);
    og.fillRect(x + 33, y + 44, w, height);
  }

  private void drawGuage(Graphics g, int x, int guage, Image img) {
    // Clamps to 0..100 and fills 24 pixels: 50 fills 12 green over 12 amber, red at RedLevel or
    // below, and an empty gauge jitters a pixel. Only the rightmost gauge, past x 750, has its
    // icon rising 0 to 9 pixels in a loop.
    if (guage < 0) {
      guage = 0;
    }
    if (guage > 100) {
      guage = 100;
    }
    // An empty gauge shakes
    if (guage == 0 && LoopCnt / 4 % 2 == 0) {
      x++;
    }
    int fill = guage * 24 / 100;
    g.drawImage(FuelImg, x, 7, this);
    g.setColor(guage <= RedLevel ? RedFillColour : AmberFillColour);
    g.fillRect(x + 2, 11, 24, 24 - fill);
    g.setColor(GreenFillColour);
    g.fillRect(x + 2, 35 - fill, 24, fill);
    if (x > 750) {
      g.drawImage(img, x + 7, 19 - LoopCnt / 4 % 10, this);
    } else {
      g.drawImage(img, x + 7, 19, this);
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Runs on the AWT event thread and changes state the game thread reads next pass. Escape
    // leaves the tutorial or quits; then test keys, the pause menu, name entry, demo keys and
    // finally ship controls are tried in that order.
    int key = e.getKeyCode();

    if (key == KeyEvent.VK_ESCAPE) {
      if (PlayMode == PM_TUTORIAL && ShipId >= 0) {
        PlayMode = PM_EASY;
        TutorialCnt = -1;
        initThings();
        initMovingText();
        GameMode = SPLASH;
        AbsLoopCnt = 0;
      } else {
        GameMode = EXIT;
      }
      return;
    }

    // Test keys cycle the overlay and rotate clouds through plain, rain and storm.
    if (Testing && isInfoButton(key)) {
      InfoLevel = (InfoLevel + 1) % 6;
    } else if (Testing && key == KeyEvent.VK_T) {
      // Cycle the types of the things
      for (int i = 0; i < NUM_THINGS; i++) {
        if (ThingType[i] == STORMCLOUD) {
          ThingType[i] = CLOUD;
        } else if (ThingType[i] == RAINCLOUD) {
          ThingType[i] = STORMCLOUD;
        } else if (ThingType[i] == CLOUD) {
          ThingType[i] = RAINCLOUD;
        }
      }
    } else {
      // Pause menu
      if (GameMode == PAUSE || PauseCnt >= 0) {
        // While the post-pause countdown runs, keys are swallowed.
        if (PauseCnt < 0) {
          if (isPauseButton(key)) {
            // Leaving pause restores the saved mode and starts the 120-move countdown.
            PauseCnt = 120;
            GameMode = OldGameMode;
          } else if (isUpButton(key) && PauseIndex > 0) {
            PauseIndex--;
          } else if (isDownButton(key) && PauseIndex < 4) {
            PauseIndex++;
          } else if (isLeftButton(key) || isRightButton(key)) {
            switch (PauseIndex) {
              case 0:
                if (isLeftButton(key) && VolumeInt > 0) {
                  VolumeInt--;
                }
                if (isRightButton(key) && VolumeInt < 10) {
                  VolumeInt++;
                }
                Volume = VolumeInt / 10.0F;
                break;
              case 1:
                AllowDohSounds = !AllowDohSounds;
                break;
              case 2:
                MameMode = !MameMode;
                break;
              case 3:
                LocalHighScores = !LocalHighScores;
                break;
              case 4:
                RememberName = !RememberName;
                break;
              default:
                break;
            }
          }
        }
        return;
      }

      if (isPauseButton(key)) {
        OldGameMode = GameMode;
        GameMode = PAUSE;
        PauseCnt = -1;
        // Elapsed play time is banked so Seconds skips the pause; run restarts TimeStart when the
        // countdown ends.
        TotalSeconds += (System.currentTimeMillis() - TimeStart) / 1000L;
      } else if (GameMode == HIGH_SCORE) {
        // Entering the high score name
        if (isLeftButton(key)) {
          // Left and right wrap through the 29 cells; up and down move a row of 8, and down stops
          // at End.
          CurrentLetter--;
          if (CurrentLetter < 0) {
            CurrentLetter = MaxLetter;
          }
        } else if (isRightButton(key)) {
          CurrentLetter++;
          if (CurrentLetter > MaxLetter) {
            CurrentLetter = 0;
          }
        } else if (isUpButton(key)) {
          if (CurrentLetter >= 8) {
            CurrentLetter -= 8;
          }
        } else if (isDownButton(key)) {
          if (CurrentLetter <= 23) {
            CurrentLetter += 8;
          }
          if (CurrentLetter > MaxLetter) {
            CurrentLetter = MaxLetter;
          }
        } else if (isFireButton(key)) {
          // Del removes the last character, any other cell but End adds a letter or '_' up to 7
          // characters with a 200 ms sleep after, and End finishes.
          if (CurrentLetter == 27) {
            HighScoreName = HighScoreName.substring(0,
                Math.max(HighScoreName.length() - 1, 0));
          } else if (CurrentLetter != 28 && HighScoreName.length() < 7) {
            if (CurrentLetter < 26) {
              HighScoreName = HighScoreName + (char) ('A' + CurrentLetter);
            } else {
              HighScoreName = HighScoreName + "_";
            }
            try {
              Thread.sleep(200L);
            } catch (InterruptedException ex) {
            }
          } else {
            // Finishing turns '_' back into spaces and trims; a name with no letter is dropped. A
            // kept name requests WRITE_SCORES and jumps the demo to 100 moves before the
            // high-score page.
            HighScoreName = HighScoreName.replace("_", " ");
            HighScoreName = HighScoreName.trim();
            if (!HighScoreName.matches(".*[A-Z].*")) {
              HighScoreName = "";
            }
            GameMode = SPLASH;
            if (HighScoreName.length() > 0) {
              ThreadAction = WRITE_SCORES;
              AbsLoopCnt = 1700;
            } else {
              AbsLoopCnt = SplashTotal - 5;
            }
            clearMovingText(true);
          }
        }
      } else {
        // On the title page, up and down change difficulty and restart the page; the tutorial
        // starts on start; in coin mode coins add credits and a start needs credits; otherwise
        // left and right flip pages and start begins a game.
        if (GameMode == SPLASH) {
          if (isUpButton(key) && AbsLoopCnt % SplashTotal < 600) {
            if (PlayMode > 0) {
              PlayMode--;
              ChangedPlayMode = true;
            }
            initMovingText();
            AbsLoopCnt = 0;
          } else if (isDownButton(key) && AbsLoopCnt % SplashTotal < 600) {
            if (PlayMode < PlayModes.length - 1) {
              PlayMode++;
              ChangedPlayMode = true;
            }
            initMovingText();
            AbsLoopCnt = 0;
          } else if (PlayMode == PM_TUTORIAL && isStartButton(key)) {
            startGame();
            TutorialCnt = 0;
            TutorialNumber = 0;
          } else if (MameMode) {
            if (isCoinsButton(key)) {
              Credits++;
              initMovingText();
              AbsLoopCnt = 0;
              CoinSound.play(Volume);
            } else if (Credits <= 0) {
              initMovingText();
              AbsLoopCnt = 0;
            } else if (isStartButton(key)) {
              Credits--;
              TutorialCnt = -1;
              TutorialNumber = 0;
              startGame();
            }
          } else if (isRightButton(key)) {
            initMovingText();
            AbsLoopCnt = NextSplash;
          } else if (isLeftButton(key)) {
            initMovingText();
            AbsLoopCnt = LastSplash;
          } else if (isStartButton(key)) {
            TutorialCnt = -1;
            TutorialNumber = 0;
            startGame();
          }
          return;
        }
        // A copy, as the game thread sets ShipId to -1 when the ship is gone.
        int ship = ShipId;
        // Left or right set a target speed of 3 unless the ship is already 20 pixels past that
        // edge; fire and thrust set flags moveShip reads, thrust needing fuel.
        if (ship >= 0) {
          if (isLeftButton(key) && ThingX[ship] > -20) {
            LeftPressed = true;
            ShipTarget = -3;
          } else if (isRightButton(key)
              && ThingX[ship] <= ScreenWidth + 20 - ThingWidth[ship]) {
            RightPressed = true;
            ShipTarget = 3;
          } else if (isFireButton(key)) {
            FirePressed = true;
          } else if (isUpButton(key) && ShipFuel > 0) {
            UpPressed = true;
          }
        }
      }
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {
    int key = e.getKeyCode();

    // Releasing one direction falls back to the other if still held, so overlapping presses keep
    // the ship moving.
    if (isLeftButton(key)) {
      LeftPressed = false;
      ShipTarget = RightPressed ? 3 : 0;
    } else if (isRightButton(key)) {
      RightPressed = false;
      ShipTarget = LeftPressed ? -3 : 0;
    } else if (isUpButton(key)) {
      UpPressed = false;
    } else if (isFireButton(key)) {
      FirePressed = false;
    }
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  // Returns x if it is smaller than or the same as upTo.
  // Otherwise, upTo is returned.
  private int setValueUpTo(int x, int upTo) {
    return x <= upTo ? x : upTo;
  }

  private int adjDifficultyValue(int[] array) {
    // Interpolates against the current Score.
    return adjDifficultyValue(array, Score);
  }

  // The array holds pairs of (score, value); the value is interpolated
  // between the pairs that surround the given score.
  private int adjDifficultyValue(int[] array, int score) {
    // With pairs 0→10 and 1000→20, score 500 stops the scan at the second pair and gives 10 + 10 ×
    // 50 / 100 = 15; scores at or below the first pair give its value, beyond the last pair the
    // last value.
    int i = 0;
    int lowScore = 0;
    int lowValue = 0;
    for (; i + 1 < array.length && score >= array[i]; i += 2) {
      lowScore = array[i];
      lowValue = array[i + 1];
    }
    int value;
    if (score <= array[0]) {
      value = array[1];
    } else if (i >= array.length - 1) {
      value = array[array.length - 1];
    } else {
      int highScore = array[i];
      value = lowValue + (array[i + 1] - lowValue)
          * ((score - lowScore) * 100 / (highScore - lowScore)) / 100;
    }
    return value;
  }

  @Override
  public void update(Graphics g) {
    paint(g);
  }

  private int rnd(int limit) {
    // Gives 0 to limit - 1 for a positive limit, 0 for 0 and 0 down to limit + 1 for a negative
    // limit.
    return (int) (Math.random() * limit);
  }

  private boolean notInGame() {
    return GameMode == SPLASH;
  }

  // Key tests
  private boolean isLeftButton(int key) {
    return (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_A);
  }

  private boolean isRightButton(int key) {
    return (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_D);
  }

  private boolean isFireButton(int key) {
    return (key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_SPACE);
  }

  private boolean isUpButton(int key) {
    return (key == KeyEvent.VK_UP || key == KeyEvent.VK_W);
  }

  private boolean isDownButton(int key) {
    return (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_S);
  }

  private boolean isCoinsButton(int key) {
    // Coin keys 5 and 6.
    return (key == KeyEvent.VK_5 || key == KeyEvent.VK_6);
  }

  private boolean isStartButton(int key) {
    // Coin play starts on 1 with credits; otherwise fire keys or Enter start.
    return (MameMode && Credits > 0 && key == KeyEvent.VK_1) ||
        (!MameMode && (key == KeyEvent.VK_CONTROL ||
            key == KeyEvent.VK_SPACE || key == KeyEvent.VK_ENTER));
  }

  private boolean isInfoButton(int key) {
    return (key == KeyEvent.VK_I);
  }

  private boolean isPauseButton(int key) {
    return (key == KeyEvent.VK_P);
  }

  private void initMovingText() {
    // Frees every slot at once, with no fly-away.
    for (int i = 0; i < SceneryCnt.length; i++) {
      SceneryCnt[i] = 0;
    }
  }

  // Start and end positions: -1 for both start coordinates picks a random
  // screen edge to come from; -1 for the end x centres the text.
  private int addMovingText(int x1, int y1, int x2, int y2,
      int totalCnt, int stayCnt, int pauseCnt, boolean bAwayExplosion,
      String s, Image img, boolean bFlash, Font f) {
    int i;

    // length is half the estimated width, 10 pixels per character when flashing and 7 otherwise,
    // so a 10-character flashing line centres at x2 = 400 - 50 = 350.
    int length = s.length() / 2 * (bFlash ? 10 : 7);

    // Centre an image that has no text
    if (x2 == -1 && s.length() == 0 && img != null) {
      // An image with no text is centred by its own width.
      x2 = 400 - ((BufferedImage) img).getWidth() / 2;
    }

    // All four -1 clears the screen fast and rises from below to the middle at y 280.
    if (x1 == -1 && y1 == -1 && x2 == -1 && y2 == -1) {
      clearMovingText(true);
      x2 = 400 - length;
      y2 = 280;
      x1 = x2;
      y1 = ScreenHeight + 20;
    } else if (x1 == -1 && y1 == -1) {
      switch (rnd(4)) {
        case 0:
          x1 = (int) (Math.random() * ScreenWidth);
          y1 = -20;
          break;
        case 1:
          x1 = (int) (Math.random() * ScreenWidth);
          y1 = ScreenHeight;
          break;
        case 2:
          x1 = -20;
          y1 = (int) (Math.random() * ScreenHeight);
          break;
        case 3:
          x1 = ScreenWidth;
          y1 = (int) (Math.random() * ScreenHeight);
          break;
        default:
          break;
      }
    }

    if (x2 == -1 && y2 == -1) {
      y2 = 280;
    }
    if (x1 == -1) {
      // An unset start x estimates centring from the text length.
      x1 = 356 - s.length() * 4;
    }
    if (x2 == -1) {
      x2 = 400 - length;
    }
    // Positions are clamped to 10..780 horizontally.
    if (x1 < 10) {
      x1 = 10;
    }
    if (x1 > 780) {
      x1 = 780;
    }
    if (x2 < 10) {
      x2 = 10;
    }
    if (x2 > 780) {
      x2 = 780;
    }
    if (y2 < 10 && s.length() > 0) {
      y2 = 10;
    }

    // Takes the first free slot. stayCnt counts from the start of travel, so 590 with totalCnt 10
    // rests 580 moves after arriving. Returns 0 when every slot is busy.
    for (i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] == 0) {
        SceneryInitX[i] = x1;
        SceneryInitY[i] = y1;
        SceneryX[i] = x1;
        SceneryY[i] = y1;
        SceneryEndX[i] = x2;
        SceneryEndY[i] = y2;
        SceneryCnt[i] = 1;
        SceneryInitCnt[i] = totalCnt;
        SceneryStayCnt[i] = (stayCnt > totalCnt ? stayCnt - totalCnt : 0);
        SceneryWaitCnt[i] = pauseCnt;
        SceneryStr[i] = s;
        SceneryExplodeAway[i] = bAwayExplosion;
        SceneryImage[i] = img;
        SceneryFlash[i] = bFlash;
        SceneryFont[i] = f;
        return i;
      }
    }

    return 0;
  }

  private void clearMovingText(boolean bVeryFast) {
    // Drops plain items now and sends fly-away items off at once with bVeryFast; otherwise each
    // leaves one move after the previous, its stay counter being one higher.
    int cnt = 0;
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0) {
        if (!SceneryExplodeAway[i]) {
          SceneryCnt[i] = 0;
        } else {
          SceneryCnt[i] = 1;
          SceneryInitCnt[i] = 0;
          SceneryStayCnt[i] = 1 + cnt;
          SceneryWaitCnt[i] = 0;
          SceneryExplodeAway[i] = true;
          if (!bVeryFast) {
            cnt++;
          }
        }
      }
    }
  }

  private boolean stillMovingText() {
    // True while any item's counter is below its travel length.
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0 && SceneryCnt[i] < SceneryInitCnt[i]) {
        return true;
      }
    }
    return false;
  }

  // Updates all moving texts
  private void moveMovingText() {
    // Per item: when the counter reaches travel plus stay the slot frees and a fly-away item
    // launches a copy toward a random edge over 10 moves; waiting counts up; travelling
    // interpolates and clicks on arrival; resting holds the end point and is counted.
    int cnt = 0, x2 = 0, y2 = 0;
    if (GameMode == PAUSE) {
      return;
    }
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0) {
        if (SceneryCnt[i] >= SceneryInitCnt[i] + SceneryStayCnt[i]) {
          SceneryCnt[i] = 0;
          if (SceneryExplodeAway[i] == true) {
            switch (rnd(4)) {
              case 0:
                x2 = (int) (Math.random() * ScreenWidth);
                y2 = -20;
                break;
              case 1:
                x2 = (int) (Math.random() * ScreenWidth);
                y2 = ScreenHeight;
                break;
              case 2:
                x2 = -20;
                y2 = (int) (Math.random() * ScreenHeight);
                break;
              case 3:
                x2 = ScreenWidth;
                y2 = (int) (Math.random() * ScreenHeight);
                break;
              default:
                break;
            }
            addMovingText(SceneryEndX[i], SceneryEndY[i], x2, y2,
                10, 0, 0, false, SceneryStr[i], SceneryImage[i],
                false, SceneryFont[i]);
          }
        } else if (SceneryCnt[i] <= SceneryWaitCnt[i]) {
          SceneryCnt[i]++;
        } else if (SceneryCnt[i] < SceneryInitCnt[i]) {
          // Halfway through a 10-move trip from x 0 to 100 gives 50.
          SceneryX[i] = SceneryInitX[i] + (SceneryEndX[i] -
              SceneryInitX[i]) * SceneryCnt[i] / SceneryInitCnt[i];
          SceneryY[i] = SceneryInitY[i] + (SceneryEndY[i] -
              SceneryInitY[i]) * SceneryCnt[i] / SceneryInitCnt[i];
          SceneryCnt[i]++;

          if (SceneryCnt[i] == SceneryInitCnt[i]) {
            makeClick();
          }
        } else {
          SceneryX[i] = SceneryEndX[i];
          SceneryY[i] = SceneryEndY[i];
          SceneryCnt[i]++;
          cnt++; // Keep count of ones that have reached their end position
        }
      } // End if
    } // End for
    MovingStuffCnt = cnt;
  }

  private void makeClick() {
    // A click at 100 silences move 101 and allows 102; the second test allows a click after
    // AbsLoopCnt jumps back.
    if (LastMadeClick <= AbsLoopCnt - 2 || LastMadeClick > AbsLoopCnt + 2) {
      LastMadeClick = AbsLoopCnt;
      ClickSound.play(Volume);
    }
  }

  private void drawMovingText(Graphics g) {
    // Also ends waiting: when an item's counter reaches its wait count it restarts at 1 with no
    // wait, so travel starts from the beginning; items draw as text when they have a string, else
    // as their image.
    if (GameMode == PAUSE) {
      return;
    }
    g.setFont(MovingFont);
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0) {
        if (SceneryCnt[i] <= SceneryWaitCnt[i]) {
          if (SceneryCnt[i] == SceneryWaitCnt[i]) {
            SceneryCnt[i] = 1;
            SceneryWaitCnt[i] = 0;
          }
        } else if (SceneryStr[i].length() > 0) {
          drawShadowText(g, SceneryStr[i], SceneryX[i], SceneryY[i],
              SceneryFlash[i], SceneryFont[i]);
        } else {
          g.drawImage(SceneryImage[i], SceneryX[i], SceneryY[i], this);
        }
      }
    }
  }

  private void drawShadowText(Graphics g, String s, int x, int y,
      boolean bFlash, Font f) {
    // x -1 centres at 400 minus 9 pixels per two characters. Text gets a grey shadow one pixel
    // down-right; flashing text is blue two frames in three and dark grey otherwise.
    if (x == -1) {
      x = 400 - s.length() / 2 * 9;
    }
    if (bFlash) {
      g.setFont(f);
      g.setColor(Color.gray);
      g.drawString(s, x + 1, y + 1);
      g.setColor(AbsLoopCnt / 2 % 3 != 0 ? Color.blue : Color.darkGray);
      g.drawString(s, x, y);
    } else {
      g.setFont(f);
      g.setColor(Color.gray);
      g.drawString(s, x + 1, y + 1);
      g.setColor(Color.blue);
      g.drawString(s, x, y);
    }
  }
}
