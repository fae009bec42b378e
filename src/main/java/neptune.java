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
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.prefs.Preferences;

import kuusisto.tinysound.Sound;
import kuusisto.tinysound.TinySound;

public class neptune extends Panel implements Runnable, KeyListener {
    // general stuff
    static int ScreenWidth = 800;
    static int ScreenHeight = 600;
    boolean MameMode = false;
    public static void main(String[] args) {
        Frame frame = new Frame(device.getDefaultConfiguration());
        frame.setResizable(false);
        ScreenHeight = 600;
        frame.setUndecorated(true);
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // A new TYPE_INT_ARGB image is entirely transparent, so this cursor hides the pointer over
        // the frame.
        frame.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                image,
                new Point(0, 0),
                "blank cursor"
        ));

        OldDisplayMode = device.getDisplayMode();
        DisplayMode newDisplayMode = device.getDisplayMode();
        // Each mode is scored and the highest wins. If no mode beats -100, the current mode read
        // above stays in place. An exact 800x600 mode at 60 Hz and 32 bits scores 100 + 100 + 60 +
        // 50 = 310.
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
            // A mode whose refresh rate is unknown reports 0 and gains nothing here.
            score += displayMode.getRefreshRate();
            if (displayMode.getBitDepth() >= 32)
                score += 50;
            else if (displayMode.getBitDepth() >= 16)
                score *= 25;
            // Picks the highest score
            if (score > bestScore) {
                bestScore = score;
                newDisplayMode = displayMode;
            }
        }
        DisplayMode displayMode = newDisplayMode;
        try {
            if (device.isFullScreenSupported()) {
                device.setFullScreenWindow(frame);
                if (device.isDisplayChangeSupported()) {
                    device.setDisplayMode(displayMode);
                }
            }
        } catch (Exception e) {
            // If going full screen or switching modes throws, the earlier mode is restored and the
            // full-screen window released.
            device.setDisplayMode(OldDisplayMode);
            device.setFullScreenWindow(null);
        }
        // The game size follows the chosen mode whether or not the switch above went through.
        ScreenWidth = displayMode.getWidth();
        ScreenHeight = displayMode.getHeight();

        // The panel is built only after ScreenWidth and ScreenHeight are settled, because instance
        // fields such as SkyColours are sized from them during construction.
        neptune MainCanvas = new neptune();
        MainCanvas.setSize(ScreenWidth, ScreenHeight);
        frame.add(MainCanvas);

        frame.pack();
        frame.setSize(ScreenWidth, ScreenHeight);
        // The frame has to be showing before init, since init calls createImage, which returns
        // null on a component that is not displayable.
        frame.setVisible(true);
        new Window(frame);
        frame.addWindowListener(new FrameListener());
        MainCanvas.init();
        new Thread(new WebIO(), "My Thread");
    }

    // Off screen offscreen pane
    Image OffScreenImage;
    Graphics og; // Off screen graphics
    Graphics g;
    Thread t;
    // Persistent storage
    private static Preferences prefs;
    boolean AllowDohSounds = true;
    float Volume = 1.0f;
    int VolumeInt = 10;
    static boolean LocalHighScores = true;
    boolean RememberName = true;


    int Credits = 0;

    // for game mode
    static final int GAME = 0;
    static final int SPLASH = 1;
    static final int EXIT = 2;
    static final int PAUSE = 3;
    static final int END = 4;
    static final int START = 5;
    static final int HIGH_SCORE = 6;
    static int GameMode = SPLASH;
    int OldGameMode = SPLASH;
    int Started = 1;
    int NumLives = 0;
    int NumAliens = 0;
    int NumBubbles = 0;
    int NumClouds = 0;
    int NumFish = 0;
    int NumAliensInAir = 0;
    int RememberThing = -1;
    static final String Version = "Beta 1.5";
    /**
     * This drops lower-case letters and spaces, so "Beta 1.5" becomes "B1.5".
     */
    static final String ShortVersion = Version.replaceAll("[a-z ]", "");
    boolean Testing = true;
    static URL CodeBase;
    int EndCnt = -1;
    int MaxEndCnt = 250;
    int AliensHit = 0;
    int ResuppliesHit = 0;
    // Loop Count
    static int LoopCnt = 0;
    static int SplashTotal = 2600;
    /**
     * This starts at 2600 - 5 = 2595, five counts short of SplashTotal.
     */
    static int AbsLoopCnt = SplashTotal - 5;
    int Mps = 0; // Moves per second
    int Fps = 0; // Frames per second
    int LastSplash = 2095;
    int NextSplash = 295;
    int LastMadeClick = -100;
    boolean EverythingLoaded = false;
    int FreezeCnt = -1;
    int ClearMovingTextCnt = 0;
    String TimeStr = "00:00";
    long FramesPainted = 0;
    long TotalNumMoves = 0;
    static long TimeStart = System.currentTimeMillis();
    int Seconds = 0;
    int TotalSeconds = 0;
    int PauseIndex = 0;
    int PauseCnt = -1;
    int RedLevel = 20;
    int AmberLevel = 40;
    int NextHelpBubble = 2000;
    /**
     * This starts one full interval before zero, at -2000.
     */
    int HelpBubbleLastGiven = -NextHelpBubble;
    int NextGoodBubble = 0;
    static final int PM_TUTORIAL = 0;
    static final int PM_EASY = 1;
    static final int PM_MEDIUM = 2;
    /**
     * The PM_ values index PlayModes, PlayModeOffsets and PersonalHigh, so those arrays must keep
     * the same length and order.
     */
    static final int PM_HARD = 3;
    static int PlayMode = PM_EASY;
    static boolean ChangedPlayMode = false;
    static String[] PlayModes = new String[]{"Tutorial", "Easy", "Medium", "Hard"};
    static int[] PlayModeOffsets = new int[]{2, -2, -4, 0};
    int LastMadeReallyTough = 0;
    int ToughMode = 0;
    int ToughModeCnt = -1;
    String[] ToughModes = new String[]{"", "Warning bad weather", "Warning no power ups", "Warning Empty bubbles", "Warning Bad bubbles"};
    boolean ToughModeWarningShown = false;
    int TutorialCnt = -1;
    int TutorialNumber = 0;
    int[][] TutorialAimOffsets = new int[][]{new int[]{}, new int[]{}, new int[]{}, new int[]{}, new int[]{}, new int[]{1, 2, 3, 4, 5, 6}, // Docking
    };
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
    static Image[] BubbleImg = new Image[19];
    static Image[] BubbleExpImg = new Image[5];
    static Image[] TrophyImg = new Image[4];
    static Image[] TrophyTinyImg = new Image[4];
    /**
     * There is one score threshold per trophy, matched to TrophyImg and TrophyTinyImg by index.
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
    public static int ThreadAction = READ_SCORES;
    // for the curve
    final int StepsInCurve = 70;
    int CurveRadius = StepsInCurve;
    /**
     * These arrays have two slots more than StepsInCurve. The curve loop takes 70 or 71 steps,
     * depending on float rounding in rad.
     */
    int[] CurveOffsetX = new int[StepsInCurve + 2];
    int[] CurveOffsetY = new int[StepsInCurve + 2];
    float MinSplashLevel = 2.8f;
    int MaxSpeedSplashes = 10;
    int BulletSpeed = 6;
    int FireFreq = 4;
    int RechargeAll = -1;
    int InfoLevel = 0;
    int FreezeMax = 250;
    int ShotNumber = 1;
    int ResupplyCnt = 3000;
    int ReqMps = 30;
    int WaitTime = 12;
    // sea
    int SeaWidth = 3;
    final float SeaLevel = 435;
    final float SeaEffectSpread = 0.025f;
    final float SeaForce = 0.025f;
    final float SeaDampening = 0.03f;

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
    int HitsRequired = 5;
    int AlienMaxSpeed = 6;
    int RechargingFreq = 50;
    int RechargingPowerFreq = 10;
    int ResupplyFreq = 3000;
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
    static int CurrentLetter = 0;
    static int MaxLetter = 28;
    static int GlobalHighScore = 0; // Highest high score
    static int LowestHighScore = MinHighScore; // Lowest High score
    static int GamesPlayed = 0;
    static String HighScoreName = "";
    static boolean KeepHighScoreName = true;
    final int HS_NUM_LET = 8;
    /**
     * This is not final, but the high-score arrays below are sized from it once at class load.
     * Changing it later does not resize them.
     */
    static int HS_NUM_KEPT = 200;
    static final int HS_NUM_SHOW = 20; // Number to show on high score screen
    static String[] HighScoreNames = new String[HS_NUM_KEPT];
    static int[] HighScoreScores = new int[HS_NUM_KEPT];
    static int[] HighScorePos = new int[HS_NUM_KEPT];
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
    final String[] NamesOfThings = new String[]{"Bubble", "Alien", "Ship", "Cloud", "Raincloud", "Fish", "Resupply", "Explode", "Stormcloud"};
    /**
     * All Thing arrays are parallel and indexed by slot. ThingType holds one of BUBBLE to
     * STORMCLOUD, and those values also index NamesOfThings.
     */
    final int NUM_THINGS = 25;
    int[] ThingX = new int[NUM_THINGS];
    int[] ThingY = new int[NUM_THINGS];
    int[] ThingXd = new int[NUM_THINGS];
    int[] ThingYd = new int[NUM_THINGS];
    int[] ThingType = new int[NUM_THINGS];
    int[] ThingSubType = new int[NUM_THINGS];
    int[] ThingCnt = new int[NUM_THINGS];
    int[] ThingWidth = new int[NUM_THINGS];
    int[] ThingHeight = new int[NUM_THINGS];
    int[] ThingHits = new int[NUM_THINGS];
    boolean[] ThingInWater = new boolean[NUM_THINGS];
    boolean[] ThingOnCurve = new boolean[NUM_THINGS];
    int[] ThingImgSeq = new int[NUM_THINGS]; // To make images live
    int[] ThingStareAt = new int[NUM_THINGS]; // To make sub-object follow another object
    int[] ThingScreenSection = new int[NUM_THINGS];
    int BubbleLastHit = -1;
    int NormalBubbles = 7;
    int[] FishXOffsets = new int[]{10, 20, 10};
    int[] FishYOffsets = new int[]{20, 5, 20};
    boolean ShowJets = false;
    boolean ShipJetsOn = false;
    // for controlling the ship
    boolean FirePressed = false;
    boolean UpPressed = false;
    boolean LeftPressed = false;
    boolean RightPressed = false;
    int ShipId = -1;
    int ShipDir = 0; // -1 is left, 0 is centre, 1 is right
    int ShipTarget = 0; // For auto movement
    static int Score = 0;
    static int HighScore = 0;
    static int[] PersonalHigh = new int[PlayModes.length];
    int TotalShots = 0;
    int TotalMisses = 0;
    int TotalFuel = 0;
    int ShipShields = 100;
    int ShipFuel = 100;
    int ShipAmmo = 100;
    int LowestTank = 100;
    int RainCnt = 0;
    int TotalRainCnt = 0;
    int BubbleCnt = 0;
    int TotalBubbleCnt = 0;
    int RainPct = 0;
    int BubblePct = 0;
    int DischargeCnt = 100;
    int BonusAward = 0;
    boolean BetterEngines = false;
    // for the water
    static final int MAX_WIDTH = ScreenWidth + 1;
    static int[] Water = new int[MAX_WIDTH];
    int[] WaterY = new int[MAX_WIDTH];
    float[] WaterVel = new float[MAX_WIDTH];
    float[] leftDeltas = new float[MAX_WIDTH];
    float[] rightDeltas = new float[MAX_WIDTH];
    int[] WaterSliceX = new int[MAX_WIDTH];
    int[] WaterSliceY = new int[MAX_WIDTH];
    int[] WaterSurfaceX = new int[MAX_WIDTH];
    int[] WaterSurfaceY = new int[MAX_WIDTH];
    final int SeaTransparency = 230;
    final Color SeaColour = new Color(0, 10, 255, SeaTransparency);
    final Color SurfaceColour = Color.black;
    int SkyIntervals = 10;
    /**
     * This is sized when the panel is constructed, after main has set ScreenHeight. That gives 600
     * / 10 = 60 bands, or 768 / 10 = 76.
     */
    Color[] SkyColours = new Color[ScreenHeight / SkyIntervals];
    int SkyDarkness = 40;
    int SkyDarknessTarget = 40; // This is the target level
    final int MAX_SPLASH = 60; // used for splashes
    int[] SplashX = new int[MAX_SPLASH];
    int[] SplashY = new int[MAX_SPLASH];
    int[] SplashXd = new int[MAX_SPLASH];
    int[] SplashYd = new int[MAX_SPLASH];
    int[] SplashType = new int[MAX_SPLASH];
    // for bullets
    final int MAX_BULLETS = 50;
    int[] BulletX = new int[MAX_BULLETS];
    int[] BulletY = new int[MAX_BULLETS];
    // full screen
    static GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    static GraphicsDevice device = ge.getDefaultScreenDevice();
    static DisplayMode OldDisplayMode;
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
    int MovingStuffCnt = 0;

    @Override
    public void paint(Graphics g) {
        // This counts every call, including calls that draw nothing.
        FramesPainted++;
        // Nothing is copied to the screen until init has created the off-screen image and og. The
        // else branch only tries to recover og.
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
        // This resets the start time taken at class load, so timing counts from init.
        TimeStart = System.currentTimeMillis();

        // Set code base
        setCodeBase();

        {
            // The panel must be displayable here, or createImage returns null and the next line
            // fails.
            OffScreenImage = createImage(ScreenWidth, ScreenHeight);

            og = OffScreenImage.getGraphics();
            g = getGraphics();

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

            // Each array's length decides which files are loaded. For example, BubbleImg's 19
            // slots mean bubble0.png to bubble18.png.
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
            // Settings are kept under a per-user preferences node named after this class.
            prefs = Preferences.userRoot().node(this.getClass().getName());

            // Create the curve offsets
            float radius = CurveRadius;
            // The step is roughly 3.1 / StepsInCurve, so the sweep from 0 to 3.1 radians, just
            // short of a half turn, takes about 70 steps.
            float step = 0.044285715F;
            int x, y;
            int CurveLastX = 0;
            int CurveLastY = 0;
            int CurveCount = 0;
            // The sweep starts at the angle-0 point, so the first stored offset is 0,0. The centre
            // at 300,300 cancels out because only differences are stored.
            int lx = 300 + (int) radius;
            int ly = 300;
            for (float rad = 0; rad <= 3.1F; rad += step) {
                x = 300 + (int) (radius * Math.cos(rad));
                y = 300 + (int) (radius * Math.sin(rad));
                // These are per-step deltas, not positions. With radius 70 the X deltas add up to
                // -139 (from 370 to 231) and the Y deltas to +2, which is the net move across the
                // curve.
                CurveOffsetX[CurveCount] = x - lx;
                CurveOffsetY[CurveCount] = y - ly;
                CurveCount++;
                lx = x;
                ly = y;
            }

            startEverything();
            // Load up the sounds
            {

                // TinySound has to be initialised before any loadSound call.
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
                // The game thread starts only after all images and sounds are loaded. Keys are
                // wired up after that.
                t = new Thread(this);
                t.start();
            }

            getFocus();
            addKeyListener(this);


        }
    }

}
