/*
 * Runs a full-screen AWT arcade game where a ship over a wavy sea shoots bubbles and aliens,
 * catches rain, and keeps its shields, fuel and ammo up. main picks a display mode, sizes the
 * panel and calls init, which builds the back buffer, loads images and starts the thread whose run
 * loop sleeps, paints, then alternately spawns and moves or tests hits, and redraws. That thread
 * and the AWT key handlers share all state through fields. Things, droplets, bullets and moving
 * text live in slot arrays, where a -1 type or y, or a 0 count, marks a free slot. The sea is a
 * row of spring columns that moveSea advances and that inWater and thingInWater read, and GameMode
 * switches the loop between the attract pages, play, pause and exit.
 */
import java.awt.Color;
import java.awt.Cursor;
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
import java.io.IOException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Serves both as the Runnable for the game thread and as its own KeyListener.
 */
public class test extends Panel implements Runnable, KeyListener {

	// Graphics/Window/Control Variables
	static int ScreenWidth = 800;
	/**
	 * Start at 800x600, the size main scores display modes against, and are overwritten with the
	 * chosen mode's size before the panel is built.
	 */
	static int ScreenHeight = 600;
	/**
	 * init sets up OffScreenImage, og and g before the thread starts, because run paints through g
	 * and drawEverything draws through og from the first loop.
	 */
	Image OffScreenImage; // backbuffer image
	Graphics og, g; // graphics for backbuffer, for screen
	Thread t; // All game action
	final int GAME = 0;
	final int SPLASH = 1;
	final int EXIT = 2;
	final int PAUSE = 3;
	/**
	 * Written by the key thread and read by the game thread; starting in SPLASH shows the attract
	 * pages first.
	 */
	int GameMode = SPLASH;
	// Keeps track of what to do after a pause
	int OldGameMode = SPLASH;
	/**
	 * Any nonzero value lets paint copy the back buffer to the screen once og exists.
	 */
	int Started = 1;

	int NumAliens = 0;
	int NumBubbles = 0;
	int NumClouds = 0;
	int NumAliensInAir = 0;
	/**
	 * A thing type that addThing could not place because every slot was taken, or -1; destroyThing
	 * retries it as soon as a slot frees.
	 */
	int RememberThing = -1;
	final String Version = "Beta 1.0";

	static URL CodeBase;

	// Timers
	static int LoopCnt = 0;
	/**
	 * Unlike LoopCnt, which restarts at 0 on each game start and game over, this keeps counting
	 * across games, so the attract pages keyed to it keep cycling; only the arrow keys on the
	 * attract screen move it.
	 */
	static int AbsLoopCnt = 0;
	/**
	 * AbsLoopCnt values that the left and right keys jump to. prepareSplashInfo sets them 5 loops
	 * before the previous or next page trigger, so that page appears 5 loops after the jump.
	 */
	int LastSplash = 1195;
	int NextSplash = 195;
	/**
	 * Starts far in the past so the first makeClick is never throttled.
	 */
	int LastMadeClick = -100;
	boolean MakeClickSound = true;
	int FreezeCnt = -1; // counts how long ice bubble still active
	int ClearMovingTextCnt = 0;
	String TimeStr = "00:00";
	long FramesPainted = 0;
	long TotalNumMoves = 0;
	static long TimeStart = System.currentTimeMillis();
	long TimeStartProgram = System.currentTimeMillis();
	long TimeEnd = System.currentTimeMillis();
	int Seconds = 0;
	/**
	 * drawOtherInfo lowers the title one pixel per frame from -80 to 40, and prepareSplashInfo
	 * shows no page until it arrives.
	 */
	int TitleY = -80;

	// Images
	static Image AlienImg;
	static Image ShipImg;
	static Image CockpitImg;
	static Image BackPlateImg;
	static Image FuelImg;
	static Image BigTankImg;
	static Image SmallBubbleImg;
	static Image LaserImg;
	static Image HeartImg;
	static Image LeftImg;
	static Image RightImg;
	static Image TitleImg;
	static Image RechargeImg;

	/**
	 * init fills each array from numbered files, so each length sets how many files are read.
	 * SplashType indexes SplashImg (0 to 2), bubble subtype indexes BubbleImg (0 to 15) and
	 * explosion frame indexes BubbleExpImg (0 to 4).
	 */
	static Image[] JetImg = new Image[4];
	static Image[] CloudImg = new Image[2];
	static Image[] SplashImg = new Image[3];
	static Image[] BubbleImg = new Image[16];
	static Image[] BubbleExpImg = new Image[5];

	// Drawing a curve positions
	final int StepsInCurve = 70;
	/**
	 * Also used by decideNewPath as the margin from each screen side within which a curving alien
	 * is turned inward. The offset arrays get 2 spare entries because the float angle loop in init
	 * can produce one more step than StepsInCurve.
	 */
	int CurveRadius = StepsInCurve;
	int CurveOffsetX[] = new int[StepsInCurve + 2];
	int CurveOffsetY[] = new int[StepsInCurve + 2];

	// Game Stuff
	float MinSplashLevel = 2.8F;
	/**
	 * Fastest downward speed, in pixels per move, that moveDroplets lets a droplet reach.
	 */
	int MaxSpeedSplashes = 10;
	int BulletSpeed = 6;
	int FireFreq = 4;
	/**
	 * Loops between resupply spawns in play, counted down by RechargeCnt. While RechargeAll is 0
	 * or more, damage, fuel and ammo use are skipped and every meter refills each loop.
	 * RechargingFreq sets how many loops pass between the single-meter top-ups picked by
	 * BubbleLastHit.
	 */
	int RechargeFreq = 3000;
	int RechargeCnt = RechargeFreq;
	int RechargeAll = -1;
	int RechargingFreq = 10;

	int InfoLevel = 0;
	/**
	 * Counted down in moveThings, which runs on even loops only, so 250 moves last about 500
	 * loops.
	 */
	int FreezeMax = 250; // how long freeze lasts
	int ShotNumber = 1;

	// AI Variables
	int AlienFireFreq = 16;
	/**
	 * Spawn tuning that changeDifficulty overwrites from elapsed seconds. Each Freq is a 1-in-N
	 * chance, so a higher value means rarer. Each Max caps a live count that moveThings recounts.
	 */
	int MaxClouds = 3;
	int MaxBubbles = 4;
	int MaxAliens = 7;
	int BubbleFreq = 30; // freq made
	int BubbleGoodFreq = 4;
	int AlienFreq = 40;
	int CloudFreq = 150;
	int RainyCloudFreq = 3;
	int RainFreq = 4;
	int HitsRequired = 5;
	int AI = 0;

	Font BigFont = new Font("Helvetica", Font.BOLD, 20);
	Font ScoringFont = new Font("Helvetica", Font.BOLD, 18);
	Font MovingFont = new Font("Helvetica", Font.BOLD, 14);
	Font OtherFont = new Font("Helvetica", Font.PLAIN, 12);

	// constants defining each thing in the game
	final int BUBBLE = 0;
	/**
	 * Codes stored in ThingType, where -1 marks a free slot. All types share the NUM_THINGS slots.
	 */
	final int ALIEN = 1;
	final int SHIP = 2;
	final int CLOUD = 3;
	final int RAINCLOUD = 4;
	final int FISH = 5;
	final int RESUPPLY = 6;
	final int EXPLODE = 7;
	final int NUM_THINGS = 25;

	// Properties of each thing in the game
	int ThingX[] = new int[NUM_THINGS];
	/**
	 * Per-slot position, per-move velocity, type, subtype, counter, size, remaining alien hits,
	 * last water state and curve flag. ThingCnt holds the path steps left for an alien and the
	 * frame number for an explosion.
	 */
	int ThingY[] = new int[NUM_THINGS];
	int ThingXd[] = new int[NUM_THINGS];
	int ThingYd[] = new int[NUM_THINGS];
	int ThingType[] = new int[NUM_THINGS];
	int ThingSubType[] = new int[NUM_THINGS];
	int ThingCnt[] = new int[NUM_THINGS];
	int ThingWidth[] = new int[NUM_THINGS];
	int ThingHeight[] = new int[NUM_THINGS];
	int ThingHits[] = new int[NUM_THINGS];
	boolean ThingInWater[] = new boolean[NUM_THINGS];
	boolean ThingOnCurve[] = new boolean[NUM_THINGS];
	/**
	 * Subtype of the last bubble hit or touched. 0, 1 and 2 pick the meter that moveShip slowly
	 * recharges, 3 and 4 double or quadruple rain points, 5 freezes, and -1 means none; 99 matches
	 * none of these.
	 */
	int BubbleLastHit = 99; // to see how ammo, fuel bonuses work
	/**
	 * Subtypes 7 and up are point bubbles worth (1 + subtype - 7) * 10. Subtype 6 is the one
	 * spawned on the attract screen.
	 */
	int NormalBubbles = 7; // number of no power up bubbles

	boolean ShowJets = false;
	/**
	 * ShipJetsOn is true only while thrust is applied. ShowJets is also set by the water bounce;
	 * it lowers the jet image and costs fuel every 6 loops.
	 */
	boolean ShipJetsOn = false;
	boolean FirePressed = false;
	boolean UpPressed = false;
	int ShipId = -1;
	int ShipDir = 0; // 0 no move, -X or +X ship moving left or right

	int Score = 0; // how well player has been doing
	int ShipShields = 100;
	int ShipFuel = 100;
	int ShipAmmo = 100;
	int RainCnt = 0;
	int BubbleCnt = 0;
	int RainPct = 0; // perent of needed rain for bonus
	int BubblePct = 0; // percent of needed bubbles for big bonus
	/**
	 * While positive, both bonus tanks show this falling count instead of progress. Starting at
	 * 100 makes them drain from full at launch and after each bonus.
	 */
	int DischargeCnt = 100;
	int BonusAward = 0; // how many bonuses gotten this game

	// Sea Variables
	static final int MAX_WIDTH = ScreenWidth + 1;
	/**
	 * MAX_WIDTH is computed once from the initial ScreenWidth of 800, so these arrays hold 801
	 * columns whatever mode main later picks. moveSea simulates only the first ScreenWidth / 3 + 1
	 * of them.
	 */
	static int[] Water = new int[MAX_WIDTH]; // height
	int[] WaterY = new int[MAX_WIDTH]; // current y
	float[] WaterVel = new float[MAX_WIDTH]; // velocity
	float leftDeltas[] = new float[MAX_WIDTH];
	float rightDeltas[] = new float[MAX_WIDTH];

	// Splash Variables for water and bullets
	final int MAX_SPLASH = 50;
	/**
	 * One pool shared by rain, alien shots, debris and title drips; a SplashY of -1 frees a slot.
	 * SplashType 0 scores as rain, 1 costs shields, and 2 is harmless debris that dies at random.
	 */
	int[] SplashX = new int[MAX_SPLASH];
	int[] SplashY = new int[MAX_SPLASH];
	int[] SplashXd = new int[MAX_SPLASH];
	int[] SplashYd = new int[MAX_SPLASH];
	int[] SplashType = new int[MAX_SPLASH];

	// Bullet X,Y tracking
	final int MAX_BULLETS = 50;
	/**
	 * A bullet that rises past the top edge gets a negative y and so frees its own slot.
	 */
	int[] BulletX = new int[MAX_BULLETS];
	int[] BulletY = new int[MAX_BULLETS];

	final int INIT = 0;
	/**
	 * Indexes into VarNames, VarVal and VarInt.
	 */
	final int HEIGHT = 1;
	final int SPREAD = 2;
	final int K = 3;
	final int DAMPENING = 4;
	final int TRANS = 5;
	final int TIME = 6;
	final int REPEAT = 7;
	final int WIDTH = 8;

	String[] VarNames = { "Init", "Height", "Spread", "k", "Dampening",
			"Transparency", "Time", "Repeat", "Width" };
	/**
	 * Tunables: HEIGHT is the rest y of the water surface, SPREAD the neighbour coupling, K the
	 * spring stiffness, DAMPENING the velocity loss, TRANS the water alpha, TIME the sleep per
	 * loop in ms, REPEAT the spreading passes per move and WIDTH the pixels per water column.
	 * Integer entries are cast where they are read.
	 */
	float[] VarVal = { 0f, 435f, 0.025f, 0.0205f, 0.03f, 230f, 12f, 2f, 3f };
	boolean[] VarInt = { true, true, false, false, false, true, true, true,
			true };

	static GraphicsEnvironment ge = GraphicsEnvironment
			.getLocalGraphicsEnvironment();
	static GraphicsDevice device = ge.getDefaultScreenDevice();
	static DisplayMode OldDisplayMode;

	final int NUM_MOVING_ITEMS = 65;
	/**
	 * Animated labels and icons for the attract pages and bonus messages. A SceneryCnt of 0 frees
	 * a slot; otherwise it counts 1-based steps through a wait, a travel of InitCnt steps and a
	 * hold of StayCnt steps. After that the slot ends, or flies off first when ExplodeAway is set.
	 */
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

	/**
	 * Builds an undecorated full-screen frame with a blank cursor and picks the display mode that
	 * scores best against 800x600. It then takes that mode's size as the game size, adds a sized
	 * panel and calls init by hand, which starts the game thread.
	 */
	public static void main(String[] argv) {
		Frame frame = new Frame(device.getDefaultConfiguration());
		frame.setResizable(false);
		ScreenHeight = 600;

		frame.setUndecorated(true);

		BufferedImage cursorImg = new BufferedImage(16, 16,
				BufferedImage.TYPE_INT_ARGB);

		// Create a new blank cursor.
		Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				cursorImg, new Point(0, 0), "blank cursor");

		// Set the blank cursor to the frame.
		frame.setCursor(blankCursor);

		// get original full screen state
		OldDisplayMode = device.getDisplayMode();

		// pick the display mode that best fits the wanted size
		DisplayMode bestMode = device.getDisplayMode();
		DisplayMode[] allArray = device.getDisplayModes();
		int maxScore = -100;
		for (DisplayMode mode : allArray) {
			// For example, 800x600 at 60 Hz and 32 bits scores 100 + 100 + 60 + 50 = 310, while
			// 1024x768 at the same rate scores 18 + 24 + 60 + 50 = 152, so the exact size wins.
			int score = 0;
			if (mode.getWidth() == ScreenWidth)
				score += 100;
			// A larger side earns 40 minus a tenth of the excess, so a close oversize mode still
			// beats a smaller one, which earns nothing for size.
			if (mode.getWidth() > ScreenWidth)
				score += 40 + (ScreenWidth - mode.getWidth()) / 10;
			if (mode.getHeight() == ScreenHeight)
				score += 100;
			if (mode.getHeight() > ScreenHeight)
				score += 40 + (ScreenHeight - mode.getHeight()) / 10;
			// Refresh rate and bit depth then break ties; an unknown refresh rate is reported as 0
			// and adds nothing.
			score += mode.getRefreshRate();
			if (mode.getBitDepth() >= 32)
				score += 50;
			else if (mode.getBitDepth() >= 16)
				score += 25;

			// The strict comparison keeps the first of several equal-scoring modes.
			if (score > maxScore) {
				maxScore = score;
				bestMode = mode;
			}
		}

		try {
			// Full screen is used only where supported, and the mode change only where the device
			// allows display changes.
			if (device.isFullScreenSupported()) {
				device.setFullScreenWindow(frame);
				if (device.isDisplayChangeSupported()) {
					device.setDisplayMode(bestMode);
				}
			}
		} catch (Exception e) {
			// Any failure restores the saved mode and leaves full-screen mode.
			device.setDisplayMode(OldDisplayMode);
			device.setFullScreenWindow(null);
		}

		// The game size comes from bestMode whether or not the mode change took place.
		ScreenWidth = bestMode.getWidth();
		ScreenHeight = bestMode.getHeight();

		System.out.println("main w=" + ScreenWidth + " h=" + ScreenHeight);
		test app = new test();
		app.setSize(ScreenWidth, ScreenHeight);
		frame.add(app);
		frame.pack();
		frame.setSize(ScreenWidth, ScreenHeight);
		frame.setVisible(true);
		new Window(frame);

		frame.addWindowListener(new FrameListener());
		app.init();
	}

	private void setCodeBase() {
		try {
			CodeBase = new URL("http://www.games.example/app/");
		} catch (Exception ex) {
		}
	}

	/**
	 * run calls this each loop with the screen graphics, and AWT calls it through update. Once the
	 * back buffer's graphics exist, it copies the whole buffer in one drawImage. Before that, it
	 * only tries to fetch the missing graphics objects. FramesPainted counts every call for the
	 * FPS readout.
	 */
	public void paint(Graphics mg) {
		FramesPainted++;
		if (mg != null && og != null && (Started != 0)) {
			mg.drawImage(OffScreenImage, 0, 0, this);
			return;
		}
		if (mg == null)
			mg = getGraphics();
		if (OffScreenImage != null)
			og = OffScreenImage.getGraphics();

	}

	/**
	 * The order matters: the back buffer and images are ready before the thread starts, because
	 * run draws and paints from its first loop. Then the thread starts and keyboard input is
	 * hooked up.
	 */
	public void init() {
		int i;
		float a;
		float radius;
		float step;
		int x1, y1;
		int px, py;
		int cnt;

		TimeStart = System.currentTimeMillis();

		setCodeBase();

		OffScreenImage = createImage(ScreenWidth, ScreenHeight);
		og = OffScreenImage.getGraphics();
		g = getGraphics();

		// Images come from the classpath by file name; a failed read logs the error and leaves the
		// field null.
		ShipImg = findImage("ship.png");
		CockpitImg = findImage("cockpit.png");
		AlienImg = findImage("alien.png");
		SmallBubbleImg = findImage("smallBubble.png");
		LaserImg = findImage("laser.png");
		HeartImg = findImage("heart.png");
		LeftImg = findImage("left.png");
		RightImg = findImage("right.png");
		TitleImg = findImage("title.png");
		RechargeImg = findImage("recharge.png");
		FuelImg = findImage("fuel.png");
		BigTankImg = findImage("bigTank.png");
		BackPlateImg = findImage("plate.png");

		for (i = 0; i < SplashImg.length; i++) {
			SplashImg[i] = findImage("splash" + i + ".png");
		}

		for (i = 0; i < JetImg.length; i++) {
			JetImg[i] = findImage("jet" + i + ".png");
		}

		for (i = 0; i < BubbleImg.length; i++) {
			BubbleImg[i] = findImage("bubble" + i + ".png");
		}

		for (i = 0; i < BubbleExpImg.length; i++) {
			BubbleExpImg[i] = findImage("exp" + i + ".png");
		}

		for (i = 0; i < CloudImg.length; i++) {
			CloudImg[i] = findImage("cloud" + i + ".png");
		}

		// Per-step offsets along a half circle, used for curved alien paths
		radius = CurveRadius;
		// The angle advances about 0.044 rad per step across 3.1 rad, just under a half turn.
		step = 3.1F / StepsInCurve;
		px = 300 + (int) radius;
		py = 300;
		cnt = 0;
		for (a = 0f; a <= 3.1F; a += step) {
			x1 = 300 + (int) (radius * Math.cos(a));
			y1 = 300 + (int) (radius * Math.sin(a));
			// The table stores step-to-step differences, not positions, so the 300,300 centre
			// cancels out. The X offsets sum to about -139 and the Y offsets to about 0, so one
			// pass moves an alien roughly 139 px sideways with a 70 px bulge.
			CurveOffsetX[cnt] = x1 - px;
			CurveOffsetY[cnt] = y1 - py;
			cnt++;
			px = x1;
			py = y1;
		}

		// Keys pressed before the listener is added below are not seen.
		t = new Thread(this);
		t.start();
		getFocus();
		addKeyListener(this);
	}

	/**
	 * Returns null when reading fails with an IOException, so later drawImage calls get a null
	 * image.
	 */
	private Image findImage(String name) {
		try {
			return ImageIO.read(getClass().getClassLoader().getResource(name));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void initBullets() {
		int i;
		for (i = 0; i < MAX_BULLETS; i++)
			BulletY[i] = -1;
	}

	/**
	 * Fires from the top centre of the ship. Two bullets start 8 px left of centre and 16 px
	 * apart, which puts them at -8 and +8; a single bullet starts 4 px higher at centre. Bullets
	 * that find no free slot are dropped without notice.
	 */
	private void addBullet(int NumBullets) {
		int i, CurX, CurY;
		if (ShipId < 0)
			return;
		CurX = ThingX[ShipId] + ThingWidth[ShipId] / 2;
		CurY = ThingY[ShipId] - 10;
		if (NumBullets == 2)
			CurX -= 8;
		else
			CurY -= 4;
		for (i = 0; i < MAX_BULLETS; i++) {
			if (BulletY[i] < 0) {
				BulletY[i] = CurY;
				BulletX[i] = CurX;
				CurX += 16;
				NumBullets--;
				if (NumBullets <= 0)
					break;
			}
		}
	}

	/**
	 * Moves every live bullet up and tests it against each bubble, alien and resupply box. Things
	 * are tested in slot order, so a bullet overlapping two things affects the lower-numbered one.
	 */
	private void moveBullets() {
		int i, j;

		if (GameMode == PAUSE)
			return;
		for (i = 0; i < MAX_BULLETS; i++) {
			if (BulletY[i] >= 0) {
				BulletY[i] = BulletY[i] - BulletSpeed;
				for (j = 0; j < NUM_THINGS; j++) {
					if (ThingType[j] >= 0
							&& (ThingType[j] == BUBBLE
									|| ThingType[j] == ALIEN || ThingType[j] == RESUPPLY)) {
						if (BulletY[i] >= ThingY[j]
								&& BulletY[i] <= ThingY[j] + ThingHeight[j]
								&& BulletX[i] >= ThingX[j]
								&& BulletX[i] <= ThingX[j] + ThingWidth[j]) {

							// The first box a bullet touches consumes it.
							BulletY[i] = -1;
							if (ThingType[j] == BUBBLE) {
								BubbleCnt++;
								BubbleLastHit = ThingSubType[j];
								if (BubbleLastHit == 5) {
									FreezeCnt = FreezeMax;
								}

								// A point bubble scores on hit: subtype 9 gives (1 + 9 - 7) * 10 =
								// 30 points. The other subtypes apply their effect through
								// BubbleLastHit.
								if (ThingSubType[j] >= NormalBubbles) {
									Score += (1 + ThingSubType[j] - NormalBubbles) * 10;
									// playsound, explode
									SoundEffect.POP0.play();
								} else {
									SoundEffect.POP1.play();
								}
								// The slot turns into a 5-frame explosion instead of being freed,
								// and moveThings frees it afterwards.
								ThingType[j] = EXPLODE;
								ThingCnt[j] = 0;
								break;
							} else if (ThingType[j] == ALIEN) {
								// Some hits not fatal
								ThingHits[j]--;
								// A hit that leaves the alien alive does not break the loop, but
								// the bullet is already freed.
								if (ThingHits[j] <= 0) {
									SoundEffect.ALIEN_HIT.play();
									addExplosion(j);
									destroyThing(j);
									break;
								}
							} else if (ThingType[j] == RESUPPLY) {
								// A resupply absorbs the bullet and survives; only a sound marks
								// the hit.
								SoundEffect.DOH.play();
								break;
							}
						}
					}
				}
			}
		}
	}

	private void drawBullets(Graphics g) {
		int i;
		for (i = 0; i < MAX_BULLETS; i++) {
			if (BulletY[i] >= 0) {
				g.drawImage(LaserImg, BulletX[i] - 7, BulletY[i], this);
			}
		}
	}

	private void initDroplets() {
		int i;
		for (i = 0; i < MAX_SPLASH; i++)
			SplashY[i] = -1;
	}

	/**
	 * Drops a shot from the bottom centre of thing slot `thing`.
	 */
	private void shootBack(int thing, int SubType) {
		shootBack(ThingX[thing] + ThingWidth[thing] / 2,
				ThingY[thing] + ThingHeight[thing], SubType);
	}

	/**
	 * Uses the first free droplet slot, falling straight down at 1 px per move; moveDroplets then
	 * speeds it up to MaxSpeedSplashes. The shot is lost if the pool is full.
	 */
	private void shootBack(int Xpos, int Ypos, int SubType) {
		int i;
		for (i = 0; i < MAX_SPLASH; i++) {
			if (SplashY[i] < 0) {
				SplashY[i] = Ypos;
				SplashX[i] = Xpos;
				SplashXd[i] = 0;
				SplashYd[i] = 1;
				SplashType[i] = SubType;
				break;
			}
		}
	}

	/**
	 * Scatters debris droplets over a thing's box: 4 for a bubble, 16 for an alien and 8 for a
	 * resupply. Other types add nothing.
	 */
	private void addExplosion(int thing) {
		int x, y;

		x = ThingX[thing];
		y = ThingY[thing];
		int w = ThingWidth[thing];
		int h = ThingHeight[thing];
		int SubType = 0;
		int NumShots = 0;
		if (ThingType[thing] == BUBBLE) {
			NumShots = 4;
			SubType = 2;
		} else if (ThingType[thing] == ALIEN) {
			// Alien debris uses type 0, the rain type, so the ship scores for catching it. Bubble
			// and resupply debris use type 2, which passes through the ship.
			NumShots = 16;
			SubType = 0;
		} else if (ThingType[thing] == RESUPPLY) {
			NumShots = 8;
			SubType = 2;
		} else {
			return;
		}
		for (int k = 0; k < MAX_SPLASH; k++) {
			if (SplashY[k] < 0) {
				// Each piece starts at a random point inside the box, with a speed from -2 to 2 on
				// each axis.
				SplashY[k] = y + rnd(h);
				SplashX[k] = x + rnd(w);
				SplashXd[k] = rnd(3) * (rnd(2) == 0 ? 1 : -1);
				SplashYd[k] = rnd(3) * (rnd(2) == 0 ? 1 : -1);
				SplashType[k] = SubType;
				NumShots--;
				if (NumShots <= 0)
					break;
			}
		}
	}

	/**
	 * Spawns up to NumDrops droplets that burst upward from around (ix, iy), with speeds scaled by
	 * xstart. createSplash and the title drips call it.
	 */
	private void addDroplet(int ix, int iy, float xstart, int NumDrops) {
		int i;
		for (i = 0; i < MAX_SPLASH; i++) {
			if (SplashY[i] < 0) {
				// Start position is jittered from -3 to +5 px on each axis.
				SplashY[i] = iy + 5 - rnd(9);
				SplashX[i] = ix + 5 - rnd(9);
				// xspeed magnitude
				SplashXd[i] = rnd((int) xstart) * (rnd(2) == 0 ? 1 : -1);
				// With xstart 4.2, sideways speed is -3 to 3 and upward speed is 4 to 7, since rnd
				// truncates the float to 4.
				SplashYd[i] = -(Math.abs(rnd((int) xstart)) + 4);
				// offset up,left till speed increases
				if (xstart < 0) {
					// A negative xstart moves the droplet ahead by three moves of its own
					// velocity.
					SplashY[i] += SplashYd[i] * 3;
					SplashX[i] += SplashXd[i] * 3;
				} else if (xstart == 0) {
					// A zero xstart gives a still droplet that falls under gravity alone, as the
					// title drips do.
					SplashXd[i] = 0;
					SplashYd[i] = 0;
				}

				SplashType[i] = 0;
				NumDrops--;
				if (NumDrops <= 0)
					break;
			}
		}
	}

	/**
	 * Runs on even loops only. It moves each droplet, applies gravity and sideways drag, and frees
	 * droplets that land in the sea or leave either side.
	 */
	private void moveDroplets() {
		int i;

		if (GameMode == PAUSE)
			return;
		for (i = 0; i < MAX_SPLASH; i++) {
			if (SplashY[i] >= 0) {
				SplashY[i] += SplashYd[i];
				SplashX[i] += SplashXd[i];
				if (SplashYd[i] < MaxSpeedSplashes)
					SplashYd[i]++;
				// Drag runs on even loops with LoopCnt at 0 or 5 modulo 15, so each case hits once
				// every 30 loops, easing sideways speed by 1 toward zero.
				if (LoopCnt % 15 == 0 && SplashXd[i] > 0)
					SplashXd[i]--;
				if (LoopCnt % 15 == 5 && SplashXd[i] < 0)
					SplashXd[i]++;
				// Kill shot backs randomly
				if (SplashType[i] == 2) {
					// Debris has a 1 in 10 chance per move of disappearing.
					if (rnd(10) == 0) {
						SplashY[i] = -1;
					}
				}
				// A droplet thrown above the top edge gets a negative y, which the pool also
				// treats as free.
				if (inWater(SplashX[i], SplashY[i]) || SplashX[i] < -5
						|| SplashX[i] > ScreenWidth) {
					SplashY[i] = -1;
				}
			}
		}
	}

	private void drawSplash(Graphics g) {
		int i;
		for (i = 0; i < MAX_SPLASH; i++) {
			if (SplashY[i] >= 0) {
				g.drawImage(SplashImg[SplashType[i]], SplashX[i], SplashY[i],
						this);
			}
		}
	}

	/**
	 * Runs on odd loops while a ship exists. It applies droplets and things that overlap the
	 * ship's box to score and meters, and then charges for sitting in the water.
	 */
	private void detectHits() {
		int j;
		int i;

		if (ShipId < 0)
			return;
		// Check for splashes hitting
		for (i = 0; i < MAX_SPLASH; i++) {
			if (SplashY[i] >= 0) {
				if (SplashY[i] >= ThingY[ShipId]
						&& SplashY[i] <= ThingY[ShipId] + ThingHeight[ShipId]
						&& SplashX[i] >= ThingX[ShipId]
						&& SplashX[i] <= ThingX[ShipId] + ThingWidth[ShipId]) {
					// Each raindrop scores 2 points, doubled after a subtype 3 bubble and
					// quadrupled after subtype 4, which gives 8 points.
					if (SplashType[i] == 0) {
						RainCnt++;
						Score += 2 * (BubbleLastHit == 3 ? 2 : 1)
								* (BubbleLastHit == 4 ? 4 : 1);
						SplashY[i] = -1;
						makeClick();
					} else if (SplashType[i] == 1) {
						// An alien shot costs 4 shields unless RechargeAll is running. Type 2
						// debris matches neither branch and stays in flight.
						if (RechargeAll < 0)
							ShipShields -= 4;
						SplashY[i] = -1;
					}
				}
			}
		}

		// Check for things hitting
		for (j = 0; j < NUM_THINGS; j++) {
			// Strict inequalities, so boxes that only share an edge do not collide.
			if ((ThingType[j] == BUBBLE || ThingType[j] == ALIEN || ThingType[j] == RESUPPLY)
					&& ThingY[j] + ThingHeight[j] > ThingY[ShipId]
					&& ThingY[j] < ThingY[ShipId] + ThingHeight[ShipId]
					&& ThingX[j] + ThingWidth[j] > ThingX[ShipId]
					&& ThingX[j] < ThingX[ShipId] + ThingWidth[ShipId]) {
				if (ThingType[j] == BUBBLE) {
					BubbleCnt++;
					BubbleLastHit = ThingSubType[j];
					if (BubbleLastHit == 5) {
						FreezeCnt = FreezeMax;
					}
					if (ThingSubType[j] >= NormalBubbles) {
						Score += (1 + ThingSubType[j] - NormalBubbles) * 10;
						SoundEffect.POP0.play();
					} else
						SoundEffect.POP1.play();
					// Touching a bubble has the same effect as shooting it and costs 1 shield.
					if (RechargeAll < 0)
						ShipShields--;
					ThingType[j] = EXPLODE;
					ThingCnt[j] = 0;
				} else if (ThingType[j] == ALIEN) {
					// Ramming an alien costs 18 shields and destroys it.
					if (RechargeAll < 0)
						ShipShields -= 18;
					SoundEffect.ALIEN_HIT.play();
					addExplosion(j);
					destroyThing(j);
				} else if (ThingType[j] == RESUPPLY) {
					SoundEffect.RESUPPLY.play();
					// Catching a resupply starts 100 loops of protection and full refill. Clearing
					// BubbleLastHit ends any rain multiplier.
					RechargeAll = 100;
					BubbleLastHit = -1; // reset so big points not matter
					addExplosion(j);
					destroyThing(j);
				}
			}
		}

		// Costs 2 shields per check, once every other loop, while any part of the ship is below
		// the surface.
		if (thingInWater(ShipId) && RechargeAll < 0)
			ShipShields -= 2;

	}

	/**
	 * Frees every thing slot; the other per-slot arrays keep stale values until addThing
	 * overwrites them.
	 */
	private void initThings() {
		int i;
		for (i = 0; i < NUM_THINGS; i++) {
			ThingType[i] = -1;
			ThingSubType[i] = -1;
			ThingX[i] = -1;
			ThingY[i] = -1;
			ThingCnt[i] = -1;
		}

	}

	/**
	 * Frees slot i and uses it at once for a remembered spawn. The retry passes TryAgain false, so
	 * if it fails again it is dropped.
	 */
	private void destroyThing(int i) {
		ThingType[i] = -1;
		// need to be sure to try somethings later
		if (RememberThing >= 0) {
			addThing(RememberThing, 0, false);
			RememberThing = -1;
		}
	}

	/**
	 * Places a new thing of the given type in the first free slot and sets its size, start
	 * position and velocity. TryAgain records the type for destroyThing when every slot is taken.
	 */
	private void addThing(int ThingTypeId, int SubTypeId, boolean TryAgain) {
		int i;
		// The caps compare against counts from the last moveThings pass. Ships, fish and
		// resupplies are limited only by free slots.
		if (ThingTypeId == BUBBLE && NumBubbles >= MaxBubbles)
			return;
		if (ThingTypeId == ALIEN && NumAliens >= MaxAliens)
			return;
		if ((ThingTypeId == CLOUD || ThingTypeId == RAINCLOUD)
				&& NumClouds >= MaxClouds)
			return;

		for (i = 0; i < NUM_THINGS; i++) {
			if (ThingType[i] < 0) {
				break;
			}
		}
		if (i >= NUM_THINGS) {
			if (TryAgain)
				RememberThing = ThingTypeId;
			return;
		}
		ThingType[i] = ThingTypeId;
		ThingSubType[i] = SubTypeId;
		// By default a thing starts at the bottom edge moving up 1 px per move; the cases below
		// override this.
		ThingX[i] = rnd(ScreenWidth - 40);
		ThingY[i] = ScreenHeight;
		ThingXd[i] = 0;
		ThingYd[i] = -1;
		ThingCnt[i] = -1;
		switch (ThingType[i]) {
		case BUBBLE: {
			ThingWidth[i] = 25;
			ThingHeight[i] = 25;
			ThingYd[i] = -1;
			ThingX[i] = 50 + rnd(ScreenWidth - 100);
			// Bad bubbles get subtypes from 7, 10 after 180 s or 13 after 500 s, plus 0 to 2. At
			// 200 s a subtype 12 bubble is worth 60 points. Good bubbles are 0 to 2, or after 180
			// s 3 to 5 in one case in four.
			int j = NormalBubbles;
			if (Seconds > 500)
				j += 6;
			else if (Seconds > 180)
				j += 3;
			if (GameMode == SPLASH)
				ThingSubType[i] = 6; // Stupid rotating thing in splash
			else if (rnd(BubbleGoodFreq) == 0) {
				if (Seconds > 180 && rnd(4) == 0)
					ThingSubType[i] = 3 + rnd(3); // Good
				else
					ThingSubType[i] = rnd(3); // Make Good Bubbles
			} else
				ThingSubType[i] = j + rnd(3); // Make Bad Bubbles
		}
			break;
		case ALIEN: {
			ThingWidth[i] = 40;
			ThingHeight[i] = 46;
			ThingXd[i] = 0;
			ThingYd[i] = -1;
			ThingOnCurve[i] = false;
			ThingHits[i] = HitsRequired;
		}
			break;
		case SHIP: {
			ThingWidth[i] = 70;
			ThingHeight[i] = 40;
			ThingX[i] = ScreenWidth / 2 - ThingWidth[i] / 2;
			ThingY[i] = -ThingHeight[i];
			ThingXd[i] = 0;
			ThingYd[i] = 0;
			ShipId = i;
			ShipDir = 0;
		}
			break;
		case CLOUD:
		case RAINCLOUD: {
			// The cast holds because ImageIO.read returns a BufferedImage.
			BufferedImage cloud = (BufferedImage) CloudImg[0];
			ThingWidth[i] = cloud.getWidth();
			ThingHeight[i] = cloud.getHeight();
			ThingY[i] = 100 + rnd(150);
			ThingYd[i] = 0;
			if (rnd(2) == 0) {
				ThingXd[i] = 1;
				ThingX[i] = -(ThingWidth[i] + 10);
			} else {
				ThingXd[i] = -1;
				ThingX[i] = ScreenWidth + 10;
			}
		}
			break;
		case FISH: {
			ThingWidth[i] = 40;
			ThingHeight[i] = 10;
			// Fish swim 30 to 129 px below the rest height of the water and enter from either
			// side.
			ThingY[i] = ((int) VarVal[HEIGHT] + 30) + rnd(100);
			ThingYd[i] = 0;
			if (rnd(2) == 0) {
				ThingXd[i] = 1;
				ThingX[i] = -(ThingWidth[i] - 1);
			} else {
				ThingXd[i] = -1;
				ThingX[i] = ScreenWidth - 1;
			}
		}
			break;
		case RESUPPLY: {
			ThingWidth[i] = 26;
			ThingHeight[i] = 15;
			ThingYd[i] = 0;
			// Resupplies fly higher as time passes: at 100 s with rnd 5 the height is 370 - 105 =
			// 265, and from about 270 s on it clamps to 100.
			ThingY[i] = setLimits(370 - (Seconds + rnd(20)), 100, 400);
			if (rnd(2) == 0) {
				ThingX[i] = ScreenWidth;
				ThingXd[i] = -3;
			} else {
				ThingX[i] = -ThingWidth[i];
				ThingXd[i] = 3;
			}
		}
			break;

		case EXPLODE:
			System.out.println("add explode?");
			break;
		}

		// Recording the water state at spawn keeps moveThings from splashing for a thing that
		// starts in the sea.
		ThingInWater[i] = thingInWater(i);
	}

	/**
	 * Runs on even loops. It recounts bubbles, aliens and clouds for the spawn caps, moves each
	 * thing by its type, frees things that leave, advances explosions and splashes the sea when a
	 * thing crosses the surface.
	 */
	private void moveThings() {
		int i;
		NumAliens = 0;
		NumBubbles = 0;
		NumClouds = 0;
		int NumAliensUp = 0;

		if (GameMode == PAUSE)
			return;
		// When the freeze ends, a subtype 5 BubbleLastHit is cleared, which also removes its panel
		// icon.
		if (FreezeCnt >= 0) {
			FreezeCnt--;
			if (FreezeCnt < 0 && BubbleLastHit == 5)
				BubbleLastHit = -1;
		}

		for (i = 0; i < NUM_THINGS; i++) {
			if (ThingType[i] >= 0) {
				switch (ThingType[i]) {

				case BUBBLE: {
					NumBubbles++;
					// continue also skips the water check below, so frozen things never splash.
					if (FreezeCnt >= 0)
						continue;
					ThingY[i] += ThingYd[i];
					ThingX[i] += ThingXd[i];
					// Kill if no longer shown
					if (ThingY[i] + ThingHeight[i] < 0)
						destroyThing(i);
				}
					break;
				case ALIEN: {
					NumAliens++;
					if (FreezeCnt >= 0)
						continue;
					// Aliens fire only while above y 200 on a curve. At AI 0 any such alien may
					// fire; from AI 1 up, only one within 100 px of the ship horizontally.
					if (ThingY[i] < 200 && ThingOnCurve[i]
							&& rnd(AlienFireFreq) == 0) {
						if (AI == 0
								|| ShipId >= 0
								&& ThingX[i] - 100 < ThingX[ShipId]
								&& ThingX[i] + 100 >= ThingX[ShipId])
							shootBack(i, 1);
					}
					// The count is decremented before use, so on a curve set to 70 the table is
					// read from index 69 down to 0.
					if (ThingCnt[i] <= 0)
						decideNewPath(i);
					ThingCnt[i]--;
					if (!ThingOnCurve[i]) {
						ThingY[i] += ThingYd[i];
					} else {
						// Subtracting the offsets while reading backward moves the alien toward
						// ThingXd, about 139 px per curve. A ThingYd of 1 bulges down first and -1
						// bulges up.
						int dxd = CurveOffsetX[ThingCnt[i]];
						ThingX[i] -= dxd * ThingXd[i];
						int dyd = CurveOffsetY[ThingCnt[i]] * ThingYd[i];
						// Hold depth while straddling the surface instead of moving down
						if (dyd < 0 && inWater(ThingX[i], ThingY[i]
								+ ThingHeight[i])
								&& !inWater(ThingX[i], ThingY[i]
										- (dyd + 10)))
							;
						else
							ThingY[i] -= dyd;
					}
					// Aliens heal one hit every 8 loops while in the water, which is once every 4
					// moves.
					if (thingInWater(i)) {
						if (ThingHits[i] < HitsRequired
								&& LoopCnt % 8 == 0) {
							ThingHits[i]++; // slowly heal
						}
					} else {
						NumAliensUp++;
					}
				}
					break;
				case CLOUD:
				case RAINCLOUD: {
					// The off-screen test runs before the move, so a cloud spawned past an edge
					// and heading inward is kept.
					if (goneOffScreen(i)) {
						destroyThing(i);
						continue;
					} else {
						NumClouds++;
						ThingX[i] += ThingXd[i];
						// Rain falls from 20 to 159 px across the cloud and 80 px below its top.
						if (ThingType[i] == RAINCLOUD && rnd(RainFreq) == 0)
							shootBack(ThingX[i] + 20 + rnd(140),
									ThingY[i] + 80, 0);
					}
				}
					break;
				case FISH: {
					ThingX[i] += ThingXd[i];
					if (goneOffScreen(i)) {
						destroyThing(i);
						continue;
					}
				}
					break;
				case RESUPPLY: {
					if (FreezeCnt >= 0)
						continue;
					// A resupply that crosses the screen uncaught plays the miss sound.
					if (goneOffScreen(i)) {
						// Missed one
						SoundEffect.DOH.play();
						destroyThing(i);
						continue;
					} else {
						ThingX[i] += ThingXd[i];
					}
				}
					break;
				case EXPLODE: {
					// Shows explosion frames 0 to 4, one per move, then frees the slot.
					ThingCnt[i]++;
					if (ThingCnt[i] >= 5)
						ThingType[i] = -1;
				}
					break;
				}
				// Check if in new state of water
				if (i != ShipId
						&& (ThingInWater[i] ^ thingInWater(i))) {
					// The XOR catches a crossing in either direction. thingInWater reports only
					// aliens and bubbles, so only they splash; the ship is left out.
					createSplash(i);
					ThingInWater[i] = !ThingInWater[i];
				}
			}
		}
		// Published for decideNewPath, which limits how many aliens launch into the air.
		NumAliensInAir = NumAliensUp;
	}

	/**
	 * Runs each loop during play. It handles sinking after shields run out, firing, fuel use,
	 * thrust and water buoyancy every other loop, sideways movement, slow meter regeneration and
	 * recharges.
	 */
	private void moveShip() {
		int i;
		int j;
		int WaterSpeed = 0;

		if (GameMode != GAME || ShipId < 0)
			return;
		// With no shields and no protection, the ship falls with gravity up to 10 px per move,
		// then sinks 1 px per loop once in the water, with controls disabled.
		if (RechargeAll < 0 && ShipShields <= 0) {
			if (!thingInWater(ShipId)) {
				if (ThingYd[ShipId] < 10 && LoopCnt % 2 == 0)
					ThingYd[ShipId]++;
				ThingY[ShipId] += ThingYd[ShipId];
			} else {
				// Sink once out of shields
				ThingY[ShipId]++;
				ThingYd[ShipId] = 0;
			}
			ShipDir = 0;
			ShowJets = false;
			// Once the ship drops below the screen, play returns to the attract pages.
			// changeDifficulty runs after the mode change, so it loads the attract settings.
			if (ThingY[ShipId] > ScreenHeight) {
				LoopCnt = 0;
				TitleY = -80;
				GameMode = SPLASH;
				destroyThing(ShipId);
				ShipId = -1;
				changeDifficulty();

				System.out.println("score=" + Score + " time ="
						+ Seconds);
			}
			return;
		}

		// A held fire key shoots every FireFreq loops; each volley costs 1 ammo, even with two
		// bullets.
		if (FirePressed && (LoopCnt % FireFreq) == 0) {
			if (ShipAmmo > 0) {
				addBullet(ShotNumber);
				if (RechargeAll < 0)
					ShipAmmo--;
			}
		}
		// Fuel drains every 6 loops while the jets show, and every loop while thrust is applied.
		if (((ShowJets && LoopCnt % 6 == 0) || ShipJetsOn)
				&& RechargeAll < 0)
			ShipFuel--;

		if (LoopCnt % 2 == 0) {

			// Allow up; thrust applies less often the higher the ship is
			j = 5 - ThingY[ShipId] / 100;
			// Thrust lands less often the higher the ship is. At y 150, j is 4 and thrust applies
			// every 4th loop; at y 450, j is 1 and it applies every other loop.
			if (j == 0)
				j = 1;
			// No thrust at y 100 or above, which acts as a ceiling.
			if (UpPressed && ShipFuel > 0 && ThingY[ShipId] > 100
					&& (LoopCnt % j) == 0) {
				ThingYd[ShipId]--;
				ShowJets = true;
				ShipJetsOn = true;
			} else {
				ShowJets = false;
				ShipJetsOn = false;
			}

			// Water and jet fire adjustment to velocity
			ThingY[ShipId] += ThingYd[ShipId];
			// Out of fuel, the ship sinks an extra pixel per step. Otherwise the nearest water
			// band pushes up hardest: a bottom edge within 10 px of the surface or below it gives
			// -2 per step, down to -10.
			if (ShipFuel <= 0) {
				ThingY[ShipId]++;
				ShowJets = false;
				ShipJetsOn = false;
			} else if (thingInWater(ShipId, 10)) {
				if (ThingYd[ShipId] > -10)
					ThingYd[ShipId] -= 2;
				ShowJets = true;
				WaterSpeed = 3;
			} else if (thingInWater(ShipId, 20)) {
				if (ThingYd[ShipId] > -10)
					ThingYd[ShipId] -= 1;
				ShowJets = true;
				WaterSpeed = 2;
			} else if (thingInWater(ShipId, 40)) {
				if (ThingYd[ShipId] > 7) {
					ThingYd[ShipId] -= 1;
					ShowJets = true;
				} else {
					WaterSpeed = 1;
				}
			} else if (ShowJets) {
				ThingYd[ShipId] -= 1;
				WaterSpeed = 2;
			} else {
				if (ThingYd[ShipId] < 10 && LoopCnt % 2 == 0)
					ThingYd[ShipId]++;
			}
			// Precedence makes this (every 10 loops, pushing and clear of water) or (bottom-left
			// corner under the surface). A ship at the surface stirs the water every other loop.
			if (LoopCnt % 10 == 0 && WaterSpeed != 0
					&& !thingInWater(ShipId)
					|| inWater(ThingX[ShipId], ThingY[ShipId]
							+ ThingHeight[ShipId])) {
				if (inWater(ThingX[ShipId], ThingY[ShipId]
						+ ThingHeight[ShipId]))
					WaterSpeed = 2;
				// Adds WaterSpeed to the velocity of every water column under the ship, stepping
				// one column width at a time.
				for (i = ThingX[ShipId]; i < (ThingX[ShipId] + ThingWidth[ShipId]); i += VarVal[WIDTH])
					if (i < ScreenWidth)
						WaterVel[i / (int) VarVal[WIDTH]] += WaterSpeed;
			}
		}

		// Clamps the ship to the screen and stops it at either edge.
		if (ShipDir != 0) {
			ThingX[ShipId] += ShipDir;
			if (ThingX[ShipId] < 0) {
				ThingX[ShipId] = 0;
				ShipDir = 0;
			} else if (ThingX[ShipId] + ThingWidth[ShipId] > ScreenWidth) {
				ThingX[ShipId] = ScreenWidth - ThingWidth[ShipId];
				ShipDir = 0;
			}
		}

		// Every 50 loops each meter gains 1 point.
		if (LoopCnt % 50 == 0 && GameMode == GAME) {
			if (ShipFuel < 1000)
				ShipFuel++;
			if (ShipAmmo < 100)
				ShipAmmo++;
			if (ShipShields < 100)
				ShipShields++;
		}
		// During RechargeAll, each meter gains 1 point per loop up to 100 while the counter runs
		// out. Otherwise, every RechargingFreq loops, only the meter named by BubbleLastHit 0, 1
		// or 2 gains.
		if ((LoopCnt % RechargingFreq == 0 || RechargeAll >= 0)
				&& GameMode == GAME) {

			if ((BubbleLastHit == 0 || RechargeAll >= 0)
					&& ShipAmmo < 100)
				ShipAmmo++;
			if ((BubbleLastHit == 1 || RechargeAll >= 0)
					&& ShipFuel < 100)
				ShipFuel++;
			if ((BubbleLastHit == 2 || RechargeAll >= 0)
					&& ShipShields < 100)
				ShipShields++;
			if (RechargeAll >= 0)
				RechargeAll--;
		}
	}

	/**
	 * Called when an alien's step count runs out. It checks a priority list of depth, side,
	 * crowding and mode rules and sets either a curve or a straight vertical run. It then sets
	 * ThingXd, ThingYd and the step count for it.
	 */
	private void decideNewPath(int i) {
		boolean debug = false;
		int NewPath = 0;
		int dist = 70;

		if (!isAlien(i))
			return;
		// Reversing at the end of a curve makes consecutive curves alternate between bulging up
		// and down.
		if (ThingOnCurve[i]) {
			ThingYd[i] = -ThingYd[i];
		}
		if (ThingY[i] > 700) {
			// kill
			if (NumAliens > MaxAliens) {
				// When too many aliens are alive, one that has dived deep is removed.
				destroyThing(i);
				NumAliens--;
				return;
			} else {
				if (debug)
					System.out.println("too deep x=" + ThingX[i] + " y="
							+ ThingY[i]);
				// Otherwise it turns back up. From y 720 with rnd 10, dist is 180; at speed 6 that
				// is 30 moves.
				ThingYd[i] = -ThingYd[i];
				dist = ThingY[i] - (530 + rnd(20));
			}
		} else if (ThingX[i] < 0 || ThingX[i] > ScreenWidth) {
			if (debug)
				System.out.println("off side x=" + ThingX[i] + " y="
						+ ThingY[i]);
			// An alien off either side curves, and the edge margins below turn it back inward.
			NewPath = 2;
		} else if (NumAliens > MaxAliens && ThingYd[i] > 0) {
			// With too many aliens, a descending one dives straight to y 720, so the deep rule
			// above removes it.
			NewPath = 0;
			dist = 720 - ThingY[i];
		} else if (ThingY[i] > 550 && ThingYd[i] > 0) {
			if (debug)
				System.out.println("little too deep x=" + ThingX[i]
						+ " y=" + ThingY[i]);
			NewPath = 2;
		} else if (((GameMode == SPLASH && ThingYd[i] < 0 && NumAliensInAir == 0 && ThingY[i] > 500) || (GameMode == GAME
				&& ThingYd[i] < 0
				&& NumAliensInAir <= (MaxAliens / 2) && ThingY[i] > 500))) {
			// Launches a rising alien from the deep straight up to y 150 while few are in the air.
			// Up to MaxAliens / 2 can be in the air during play, and none on the attract screen.
			NewPath = 0;
			dist = ThingY[i] - 150;
			NumAliensInAir++;
		} else if (ThingY[i] > VarVal[HEIGHT] + CurveRadius
				&& (rnd(3) != 0 || GameMode == SPLASH)) {
			if (debug)
				System.out
						.println("in sea x=" + ThingX[i] + " y=" + ThingY[i]);
			// Below the rest height plus 70, aliens usually curve, and on the attract screen they
			// always do.
			NewPath = 2;
		} else if ((GameMode == SPLASH || AI >= 4
				&& ThingHits[i] * 100 / HitsRequired <= 20)
				&& ThingYd[i] > 0 && rnd(10 - AI) == 0) {
			// On the attract screen, or from AI 4 when at or below 20% of its hits, a sinking
			// alien may dive back to about 550. At AI 10, rnd(0) returns 0, so the dive is
			// certain.
			NewPath = 0;
			dist = 550 - ThingY[i] + rnd(20);
		} else if (GameMode == SPLASH)
			NewPath = 2;
		else if (ThingY[i] < 200 && ThingYd[i] < 0) {
			if (debug)
				System.out.println("curve at top x=" + ThingX[i] + " y="
						+ ThingY[i]);
			NewPath = 2;
		} else if (ThingY[i] < 300 && ThingYd[i] > 0) {
			if (debug)
				System.out.println("back down middle x=" + ThingX[i]
						+ " y=" + ThingY[i]);
			NewPath = 0;
			dist = (rnd(3) == 0 ? 500 : 300) - ThingY[i];
		} else if (ThingY[i] > 400 && rnd(3) == 0 && ThingYd[i] < 0) {
			if (debug)
				System.out
						.println("up middle x=" + ThingX[i] + " y=" + ThingY[i]);
			NewPath = 0;
			dist = ThingY[i] - 300;
		} else if (rnd(2) == 0 && ThingYd[i] < 0) {
			if (debug)
				System.out.println("to top x=" + ThingX[i] + " y=" + ThingY[i]);
			NewPath = 0;
			dist = ThingY[i] - (rnd(3) == 0 ? CurveRadius : 150);
		} else {
			if (debug)
				System.out
						.println("curve x=" + ThingX[i] + " y=" + ThingY[i]);
			NewPath = 2;
		}

		// A curve reads the whole offset table over StepsInCurve moves at unit speed on both axes.
		if (NewPath == 2) {
			ThingOnCurve[i] = true;
			// Within 70 px of a side, the curve turns inward. From AI 2, an alien in the air
			// sometimes turns toward the ship; otherwise the side is random.
			if (ThingX[i] < CurveRadius)
				ThingXd[i] = 1; // away from side
			else if (ThingX[i] > ScreenWidth - CurveRadius)
				ThingXd[i] = -1;
			else if (AI >= 2 && ShipId >= 0 && rnd(10 - AI) == 0
					&& !thingInWater(i))
				ThingXd[i] = (ThingX[i] < ThingX[ShipId] ? 1 : -1);
			else
				ThingXd[i] = (rnd(2) == 0 ? 1 : -1);
			// Vertical
			ThingYd[i] = (ThingYd[i] < 0 ? -1 : 1);
			// Period
			ThingCnt[i] = StepsInCurve;
		} else {
			// A straight run moves only vertically.
			ThingOnCurve[i] = false;
			ThingXd[i] = 0;
			// Speed --- can make a lot faster sometimes
			// there is a possbility of hitting player
			ThingYd[i] = (ThingYd[i] < 0 ? -2 : 2);
			// Base speed is 2 in the current direction. In the air on the attract screen it is x4;
			// otherwise it is x4, x3 or x2 with 1 in 5 chance each, and x1 the rest of the time.
			if (GameMode == SPLASH && !thingInWater(i))
				ThingYd[i] *= 4;
			else {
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
				// normal for others
				}
			}

			// dist is a distance in pixels, so this is the frame count to cover it. For
			// example, rising from 550 to 150 at speed 6 gives 400 / 6 = 66 frames. A zero or
			// negative distance gives a count of 0 or less, so a new path is chosen on the next
			// move.
			ThingCnt[i] = dist / Math.abs(ThingYd[i]);
		}
	}

	/**
	 * Disturbs the water columns at a thing's centre when it crosses the surface, and for fast
	 * alien crossings throws droplets and plays a splash sound. The force and spread depend on
	 * type and speed.
	 */
	private void createSplash(int i) {
		int j = (ThingX[i] + ThingWidth[i] / 2) / (int) VarVal[WIDTH]; // water column at the thing's centre
		float StartVel;
		int kmax = 0;
		int droplets = 0;

		StartVel = 0;
		switch (ThingType[i]) {
		case BUBBLE:
			droplets = 0;
			// A bubble breaking the surface lifts its one column by -2.5.
			StartVel = -2.5f;
			kmax = 0;
			break;
		case ALIEN:
			// An alien spreads the push over 7 columns, and the centre gets it three times. An
			// alien falling at 8 gives 5.6 to each neighbour and 16.8 to the centre.
			kmax = 4;
			// Hit harder when going faster
			if (ThingYd[i] < 0)
				StartVel = ThingYd[i] / 4f;
			else
				StartVel = ThingYd[i] * 0.7f;
			// prevent from doing too much for water here
			droplets = 0;
			// Crossing on a curve gives a gentle upward push.
			if (ThingOnCurve[i]) {
				StartVel = -2;
				droplets = 2;
			} else if (ThingYd[i] <= -4) { // slow up entry
				// An alien rising at 4 or faster throws one droplet per unit of speed. With speed
				// -8, StartVel is -2 and the droplets get a spread of 4.
				droplets = -ThingYd[i];
				addDroplet(ThingX[i] + ThingWidth[i] / 2, ThingY[i]
						+ ThingHeight[i], -StartVel * 2, droplets);
				droplets = 0;
			} else if (ThingYd[i] > 1.5f) { // fast entry
				// An alien falling faster than 1.5 throws one droplet per unit of speed.
				droplets = ThingYd[i];
				addDroplet(ThingX[i] + ThingWidth[i] / 2, ThingY[i]
						+ ThingHeight[i], StartVel, droplets);
				droplets = 0;

				if (rnd(2) == 0)
					SoundEffect.SPLASH1.play();
				else
					SoundEffect.SPLASH0.play();
			} else {
				// Slow enough that really come back out
				// and don't change
				StartVel = ThingYd[i] < 0 ? -3.5f : 1.5f;
				// The break leaves only the switch, so the slow push below is still applied.
				kmax = 0;
				SoundEffect.SPLASH2.play();
				break;
			}
			break;

		}
		// The centre column gets the push here, and the loop adds it again to j+0 and j-0.
		WaterVel[j] += StartVel;
		for (int k = 0; k < kmax; k++) {
			if ((j + k) < WaterVel.length)
				WaterVel[j + k] += StartVel;
			if ((j - k) >= 0)
				WaterVel[j - k] += StartVel;
		}

	}

	/**
	 * Reports a thing that has left by the left edge while moving left or still, or fully past the
	 * right edge while moving right. Things spawned just outside an edge and heading inward are
	 * kept.
	 */
	private boolean goneOffScreen(int i) {
		if (ThingX[i] + ThingWidth[i] <= 0 && ThingXd[i] <= 0)
			return (true);
		// Make sure heading right, all the way across, and then off again
		if ((ThingX[i] >= ScreenWidth && ThingXd[i] > 0)) {
			if (isOffScreen(i))
				return (true);
		}

		return (false);
	}

	/**
	 * True once the box lies entirely beyond any screen edge.
	 */
	private boolean isOffScreen(int i) {
		if (ThingX[i] + ThingWidth[i] < 0 || ThingX[i] > ScreenWidth
				|| ThingY[i] + ThingHeight[i] < 0 || ThingY[i] > ScreenHeight)
			return (true);
		return (false);
	}

	private boolean isBubble(int i) {
		return (ThingType[i] == BUBBLE);
	}

	private boolean isCloud(int i) {
		return (ThingType[i] == CLOUD || ThingType[i] == RAINCLOUD);
	}

	private boolean isAlien(int i) {
		return (ThingType[i] == ALIEN);
	}

	private int waterHeight(int x) {
		int i;
		i = x / (int) VarVal[WIDTH];
		return (WaterY[i]);
	}

	private boolean inWater(int x, int y) {
		int i;
		// Maps x to its water column, so x 299 reads column 99. The point counts as wet only
		// strictly below that column's surface, and x outside the columns counts as dry.
		i = x / (int) VarVal[WIDTH];
		return (i < WaterY.length && i >= 0 && y > WaterY[i]);
	}

	/**
	 * Only aliens, bubbles and the ship can be in water. The test passes if the bottom edge plus
	 * WaterLevel is below the surface of any column under the thing. An alien at x 300, 40 px
	 * wide, checks columns 100 to 112; a negative x counts as dry.
	 */
	private boolean thingInWater(int i, int WaterLevel) {
		int j;
		int k;
		if (!isAlien(i) && !isBubble(i) && i != ShipId)
			return (false);
		if (ThingX[i] < 0)
			return (false);
		j = ThingX[i] / (int) VarVal[WIDTH];
		k = ThingWidth[i] / (int) VarVal[WIDTH];
		for (int l = j; l < j + k; l++) {
			if (l < WaterY.length
					&& ThingY[i] + ThingHeight[i] + WaterLevel > WaterY[l])
				return (true);
		}
		return (false);
	}

	private boolean thingInWater(int i) {
		return (thingInWater(i, 0));
	}

	/**
	 * Resets score, counters, bonuses and timers for a new game, then sets the difficulty and adds
	 * the ship.
	 */
	private void startGame() {
		ShipDir = 0;
		Score = 0;
		SoundEffect.START.play();
		GameMode = GAME;
		TimeStart = System.currentTimeMillis();
		FramesPainted = 0;
		TotalNumMoves = 0;
		LoopCnt = 0;
		TitleY = -80;
		RainCnt = 0;
		BubbleCnt = 0;
		RainPct = 0;
		BubblePct = 0;
		BonusAward = 0;
		ShotNumber = 1;
		RechargingFreq = 10;

		// Runs with GameMode already GAME and TimeStart just reset, so Seconds is 0 and the
		// easiest play settings load.
		changeDifficulty();
		// The ship starts centred just above the top edge; TryAgain keeps the request if every
		// slot is taken.
		addThing(SHIP, 0, true);

		// Meters carry over from the last game and are only clamped at zero. The 100-loop
		// RechargeAll below refills them to 100.
		if (ShipShields < 0)
			ShipShields = 0;
		if (ShipFuel < 0)
			ShipFuel = 0;
		if (ShipAmmo < 0)
			ShipAmmo = 0;
		RechargeAll = 100;
		RechargeCnt = RechargeFreq;
		// The 30-call cooldown in clearMovingText may skip this clear.
		clearMovingText(true);
	}

	/**
	 * Recomputes Seconds and sets fixed spawn settings on the attract screen, or settings that
	 * scale with play time and are clamped by setLimits.
	 */
	private void changeDifficulty() {
		Seconds = (int) (System.currentTimeMillis() - TimeStart) / 1000;

		if (GameMode == SPLASH) {
			BubbleFreq = 120;
			CloudFreq = 20;
			MaxClouds = 1;
			RainyCloudFreq = 5;
			RainFreq = 3;
			MaxAliens = 4;
			AlienFireFreq = 32;
			AlienFreq = 20;
			MaxBubbles = 4;
			BubbleGoodFreq = 4;
			AI = 0;
			return;
		}

		// Bubble Freq
		BubbleFreq = setLimits(70 + Seconds / 20, 70, 90);
		BubbleGoodFreq = setLimits(3 + Seconds / 400, 3, 5);
		MaxBubbles = 8;
		CloudFreq = setLimits(100 - Seconds / 5, 60, 100);
		RainyCloudFreq = setLimits(2 + Seconds / 90, 2, 4);
		RainFreq = setLimits(4 + Seconds / 90, 4, 7);
		MaxClouds = setLimits(2 + Seconds / 120, 2, 5);
		MaxAliens = setLimits(7 + Seconds / 200, 7, 9);
		HitsRequired = setLimits(5 + Seconds / 40, 5, 12);
		AlienFireFreq = setLimits(32 - Seconds / 15, 10, 32);
		AlienFreq = setLimits(50 - Seconds / 60, 30, 50);
		AI = setLimits(0 + Seconds / 90, 0, 10);
		RechargeFreq = setLimits(2500 + Seconds / 60 * 100, 2500, 3400);
	}

	/**
	 * Clamps val to the range min to max.
	 */
	private int setLimits(int val, int min, int max) {
		if (val < min)
			return (min);
		if (val > max)
			return (max);
		return (val);
	}

	/**
	 * Starts each column up to 19 px below the rest height with no velocity, so the surface moves
	 * from the first step.
	 */
	private void initSea() {
		for (int i = 0; i < MAX_WIDTH; i++) {
			WaterY[i] = (int) VarVal[HEIGHT] + rnd(20);
			WaterVel[i] = 0;
			leftDeltas[i] = 0;
			rightDeltas[i] = 0;
		}
	}

	/**
	 * Advances the sea one step. Each column acts as a damped spring toward the rest height, then
	 * REPEAT spreading passes pass height differences to neighbours. The ends are linked for
	 * velocity but not for height.
	 */
	public void moveSea() {
		if (GameMode == PAUSE)
			return;

		int i;
		float Force;
		float adjustedHeight;
		int x = ScreenWidth / (int) VarVal[WIDTH] + 1; // number of water columns

		// calculate forces ready for processing
		for (i = 0; i < x; i++) {
			// A column 10 px below rest and at rest gets a force of -0.205 toward the surface. The
			// height moves by the old velocity first, and WaterY is an int, so each move
			// truncates.
			adjustedHeight = WaterY[i] - VarVal[HEIGHT];
			Force = -VarVal[K] * adjustedHeight - WaterVel[i]
					* VarVal[DAMPENING];
			WaterY[i] += WaterVel[i];
			WaterVel[i] += Force;
		}

		// check neighbours heights
		for (int j = 0; j < VarVal[REPEAT]; j++) {
			// A column 10 px below its neighbour adds 0.25 to that neighbour's velocity in each
			// pass.
			for (i = 0; i < x; i++) {
				if (i > 0) {
					leftDeltas[i] = VarVal[SPREAD] * (WaterY[i] - WaterY[i - 1]);
					WaterVel[i - 1] += leftDeltas[i];
				} else {
					leftDeltas[i] = VarVal[SPREAD] * (WaterY[i] - WaterY[x - 1]);
					WaterVel[x - 1] += leftDeltas[i];
				}
				if (i < x - 1) {
					rightDeltas[i] = VarVal[SPREAD] * (WaterY[i] - WaterY[i + 1]);
					WaterVel[i + 1] += rightDeltas[i];
				} else {
					rightDeltas[i] = VarVal[SPREAD] * (WaterY[i] - WaterY[0]);
					WaterVel[0] += rightDeltas[i];
				}
			}
			// Heights change only after all deltas are computed, so a pass reads one snapshot of
			// the heights.
			for (i = 0; i < x; i++) {
				if (i > 0) {
					WaterY[i - 1] += leftDeltas[i];
				}
				if (i < x - 1) {
					WaterY[i + 1] += rightDeltas[i];
				}
			}
		}
	}

	/**
	 * Fills each water column as a quad from the surface line to the screen bottom in translucent
	 * blue, then draws the surface line on top.
	 */
	private void drawSea(Graphics og) {
		int x, y;
		int j = (int) VarVal[WIDTH];
		int i = ScreenWidth / (int) VarVal[WIDTH] + 1;

		// Filled
		og.setColor(new Color(0, 10, 255, (int) VarVal[TRANS]));
		for (x = 0; x < i; x++) {
			og.fillPolygon(new int[] { x * j, (x + 1) * j, (x + 1) * j,
					x * j }, new int[] { WaterY[x], WaterY[x + 1], ScreenHeight,
					ScreenHeight }, 4);
		}

		// Top line
		og.setColor(new Color(0, 0, 0));
		for (x = 0; x < i; x++) {
			og.drawLine(x * j, WaterY[x], (x + 1) * j, WaterY[x + 1]);
		}
	}

	/**
	 * Shows the panel if needed and asks for keyboard focus in several ways, so the key listener
	 * receives events.
	 */
	public void getFocus() {
		if (!isVisible())
			setVisible(true);
		requestFocus();
		requestFocusInWindow();
		requestFocus();
	}

	/**
	 * The run loop checks EXIT and ends the program.
	 */
	public void destroy() {
		GameMode = EXIT;
	}

	/**
	 * Game loop. It resets state once, then loops every TIME ms until EXIT. Each loop paints the
	 * last frame and advances counters and timers. Even loops spawn and move; odd loops test hits.
	 * Every loop then runs the ship, drawing, bullets and labels.
	 */
	public void run() {
		LoopCnt = 0;
		AbsLoopCnt = 0;
		Format formatter = new SimpleDateFormat("H:mm");

		changeDifficulty();
		initSea();
		initThings(); // clears things
		initDroplets(); // resets droplets
		initBullets();
		initMovingText();

		// Repeat over and over until exit game mode
		while (GameMode != EXIT) {
			try {
				Thread.sleep((int) VarVal[TIME]);
			} catch (InterruptedException ex) {
			}
			// Paints the frame drawn on the previous loop.
			paint(g);
			LoopCnt++;
			AbsLoopCnt++;
			TotalNumMoves++;
			// During play a resupply appears every RechargeFreq loops.
			if (GameMode == GAME) {
				if (RechargeCnt > 0)
					RechargeCnt--;
				else {
					RechargeCnt = RechargeFreq;
					addThing(RESUPPLY, 0, true);
				}
			}
			// Spawn settings track elapsed time every 500 loops.
			if (LoopCnt % 500 == 0)
				changeDifficulty();
			prepareSplashInfo();
			calcBonuses();

			// Splitting the work makes spawns and moves run at half the loop rate.
			if (LoopCnt % 2 == 0) {
				if (rnd(BubbleFreq) == 0)
					addThing(BUBBLE, 0, false);
				if (rnd(AlienFreq) == 0)
					addThing(ALIEN, 0, false);

				if (rnd(CloudFreq) == 0) {
					if (rnd(RainyCloudFreq) == 0)
						addThing(RAINCLOUD, 0, false);
					else
						addThing(CLOUD, 0, false);
				}
				// Fish are rarer after the first 800 loops.
				if (rnd(LoopCnt < 800 ? 100 : 500) == 0)
					addThing(FISH, 0, false);
				if (LoopCnt % 4 == 0)
					ShowJets = false;
				moveSea();
				moveThings();
				moveDroplets();
			} else {
				detectHits();
			}

			// Low meters set off a heartbeat: every 70 loops below 30, and every 35 below 15.
			if (GameMode == GAME) {
				if (ShipShields <= 0 && LoopCnt % 12 == 0)
					SoundEffect.DEAD.play();
				else if (((ShipFuel < 30 || ShipAmmo < 30 || ShipShields < 30) && LoopCnt % 70 == 0)
						|| ((ShipFuel < 15 || ShipAmmo < 15 || ShipShields < 15) && LoopCnt % 35 == 0))
					SoundEffect.HEARTBEAT.play();
			}
			moveShip();
			drawEverything(og);
			moveBullets();
			moveMovingText();

			// Refreshes the clock string every 1500 loops, first at loop 9.
			if (LoopCnt % (30 * 50) == 9) {
				TimeStr = formatter.format(new Date());
			}
		}
		destroy();
		System.exit(0);
	}

	/**
	 * Turns caught bubbles and raindrops into percentages of 35 and 400, so 20 bubbles give 57%.
	 * When both reach 100, it grants the next bonus and restarts both counts.
	 */
	private void calcBonuses() {
		BubblePct = BubbleCnt * 100 / 35;
		RainPct = RainCnt * 100 / 400;

		if (BubblePct > 100)
			BubblePct = 100;
		if (RainPct > 100)
			RainPct = 100;
		if (BubblePct >= 100 && RainPct >= 100) {
			String bonus = "";
			BonusAward++;
			if (BonusAward == 1) {
				bonus = "Extra fire power";
				ShotNumber = 2;
			} else if (BonusAward == 2) {
				bonus = "Better recharge";
				RechargingFreq = 5;
			} else {
				bonus = "Bonus 1000";
				Score += 1000;
			}
			// The first bonus is a double shot, the second halves the recharge interval, and every
			// later one is worth 1000 points.
			addMovingText(3, 40, 340, 40, 10, 200, 0, true, bonus, null, true);
			BubbleCnt = 0;
			RainCnt = 0;
			DischargeCnt = 100;
		}
	}

	/**
	 * Plays the attract pages on a 2000-loop cycle of AbsLoopCnt, at 0, 200, 600, 1200 and 1800.
	 * Each page queues its labels and icons and sets the arrow-key jump targets.
	 */
	private void prepareSplashInfo() {
		int StayCnt = 390;
		int CycleCnt = 2000;
		int StartX = 350;
		int StartY = 200;
		int StartYOffset = 40;
		int RandomCnt = 0;

		// Non game screens
		if (GameMode == SPLASH) {
			// Pages wait for the title. It takes 120 frames to arrive, so by then AbsLoopCnt is
			// past 0 and instructions at 200 are the first page shown.
			if ((TitleY >= 40)) {
				if ((AbsLoopCnt) % CycleCnt == 0) {
					// Here left jumps to 1795, which reaches the 1800 page in 5 loops, and right
					// jumps to 195.
					LastSplash = 1795;
					NextSplash = 195;
					StayCnt = 190;
					StartX = 350;
					StartY = 200 + 27;
					addMovingText(-1, -1, StartX + 3, StartY, 10, StayCnt, 0,
							true, "", LeftImg, false);
					addMovingText(-1, -1, StartX + 30, StartY + 23, 10, StayCnt,
							0, true, "Play", null, true);
					addMovingText(-1, -1, StartX + 75, StartY, 10, StayCnt, 0,
							true, "", RightImg, false);
				}
				// instructions
				else if ((AbsLoopCnt) % CycleCnt == 200) {
					LastSplash = CycleCnt - 5;
					NextSplash = 595;

					StartY = 180;
					addMovingText(-1, -1, 358, 112, 10,
							StayCnt, 0, true, "", LeftImg, false);
					addMovingText(-1, -1, 383, 135, 10,
							StayCnt, 0, true, "Aim", null, true);
					addMovingText(-1, -1, 420, 112, 10,
							StayCnt, 0, true, "", RightImg, false);

					// Each later line waits 5 more loops but keeps the same end time, so lines
					// appear one after another and leave together.
					addMovingText(-1, -1, StartX - 49, StartY, 10, StayCnt,
							RandomCnt, true,
							"Collect rain drops for points", null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX - 30, StartY, 10,
							StayCnt - RandomCnt, RandomCnt, true,
							"Bubbles for power ups", null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10,
							StayCnt - RandomCnt, RandomCnt, true,
							"Avoid the rest", null, false);
				} else if ((AbsLoopCnt) % CycleCnt == 600) {
					// Bubble guide
					StartY = 160;
					StartX = 160;
					StayCnt = 590;

					LastSplash = 195;
					NextSplash = 1195;

					addMovingText(-1, -1, StartX + 180, StartY - 48, 10,
							StayCnt, 0, true, "", LeftImg, false);
					addMovingText(-1, -1, StartX + 205, StartY - 48 + 23, 10,
							StayCnt, 0, true, "Bubbles", null, true);
					addMovingText(-1, -1, StartX + 284, StartY - 48, 10,
							StayCnt, 0, true, "", RightImg, false);

					addMovingText(-1, -1, StartX, StartY, 10,
							StayCnt - RandomCnt, RandomCnt, true, "",
							BubbleImg[0], false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10,
							StayCnt - RandomCnt, RandomCnt, true,
							"Recharge ammo", null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", BubbleImg[1],
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true, "Recharge Jets", null,
							false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", BubbleImg[2],
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true, "Recharge shields",
							null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", RechargeImg,
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true,
							"Recharge everything", null, false);
					StartY += StartYOffset;
					// Line 2
					StartX += 340;
					StartY -= StartYOffset * 4;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", BubbleImg[3],
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true, "2 x Rain score",
							null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", BubbleImg[4],
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true, "4 x Rain score",
							null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", BubbleImg[5],
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true, "Freeze", null, false);
					StartY += StartYOffset;
					RandomCnt += 5;
					addMovingText(-1, -1, StartX, StartY, 10, StayCnt
							- RandomCnt, RandomCnt, true, "", BubbleImg[7],
							false);
					addMovingText(-1, -1, StartX + 40, StartY + 15, 10, StayCnt
							- RandomCnt, RandomCnt, true, "Points", null, false);
				}

				// High Scores
				else if ((AbsLoopCnt) % CycleCnt == 1200) {
					int XOffsetRight = 300;
					StartX = 200;
					StartY = 170;
					StartYOffset = 20;
					StayCnt = 590;
					LastSplash = 595;
					NextSplash = 1795;
					addMovingText(-1, -1, 314, 112, 10,
							StayCnt, 0, true, "", LeftImg, false);
					addMovingText(-1, -1, 345, 135, 10,
							StayCnt, 0, true, "High Scores", null, true);
					addMovingText(-1, -1, 465, 112, 10,
							StayCnt, 0, true, "", RightImg, false);

					// Builds 20 rows in two columns, each from a fixed name and a random score.
					for (int col = 0; col < 2; col++) {
						for (int i = 0; i < 10; i++) {
							addMovingText(-1, -1, StartX + col
									* XOffsetRight, StartY + i
									* StartYOffset, 10, StayCnt - RandomCnt,
									RandomCnt, true, String.format("%2d) %10s %6d",
											(col * 10 + i + 1), "fred",
											rnd(5000)), null,
									false);
							RandomCnt++;
						}
					}
				}
				// Controls
				else if ((AbsLoopCnt) % CycleCnt == 1800) {
					StartX = 370;
					StartY = 140;
					StayCnt = 195;
					LastSplash = 1195;
					NextSplash = CycleCnt - 5;
					addMovingText(-1, -1, 340, 112, 10,
							StayCnt, 0, true, "", LeftImg, false);
					addMovingText(-1, -1, 365, 135, 10,
							StayCnt, 0, true, "Controls", null, true);
					addMovingText(-1, -1, 452, 112, 10,
							StayCnt, 0, true, "", RightImg, false);

					addMovingText(-1, -1, StartX + 20, StartY += StartYOffset,
							10, StayCnt - RandomCnt, RandomCnt, true, "Left",
							null, false);
					addMovingText(-1, -1, StartX + 20, StartY += StartYOffset,
							10, StayCnt - RandomCnt, RandomCnt, true, "Right",
							null, false);
					addMovingText(-1, -1, StartX + 20, StartY += StartYOffset,
							10, StayCnt - RandomCnt, RandomCnt, true, "Up",
							null, false);
					addMovingText(-1, -1, StartX + 20, StartY += StartYOffset,
							10, StayCnt - RandomCnt, RandomCnt, true, "Fire",
							null, false);
				}
			}
		}
	}

	/**
	 * Rain clouds and plain clouds share the first cloud image.
	 */
	private void drawClouds(Graphics g) {
		int i;
		for (i = 0; i < NUM_THINGS; i++) {
			if (ThingType[i] >= 0) {
				if (isCloud(i)) {
					g.drawImage(CloudImg[0], ThingX[i], ThingY[i], this);
				}
			}
		}
	}

	/**
	 * The scaled form squeezes the 25x25 image into 20x20 for the panel icon.
	 */
	private void drawBubble(Graphics g, int x, int y, int j, boolean scale) {
		if (scale) {
			g.drawImage(BubbleImg[j], x, y, x + 20, y + 20, 0, 0, 25, 25, this);
		} else
			g.drawImage(BubbleImg[j], x, y, this);
	}

	/**
	 * Draws each live thing by type. At InfoLevel 3 it also labels each one with its slot number.
	 */
	private void drawThings(Graphics g) {
		int i;
		for (i = 0; i < NUM_THINGS; i++) {
			if (ThingType[i] >= 0) {
				switch (ThingType[i]) {
				case BUBBLE:
					drawBubble(g, ThingX[i], ThingY[i], ThingSubType[i], false);
					break;
				case ALIEN: {
					g.drawImage(AlienImg, ThingX[i], ThingY[i], this);
					break;
				}
				case SHIP: {
					// The jets jitter by up to 2 px and sit 6 px lower while ShowJets is set.
					int py = ThingY[i] + (ShowJets ? 26 : 20) + rnd(3);

					// With no fuel, the jets still flicker on about one frame in four.
					if (ShipFuel > 0 || rnd(4) == 0) {
						g.drawImage(JetImg[rnd(2)], ThingX[i] + 6, py, this);
						g.drawImage(JetImg[rnd(2)], ThingX[i] + 50, py,
								this);
					}
					g.drawImage(CockpitImg, ThingX[i] + 22, ThingY[i] - 10,
							this);
					g.drawImage(ShipImg, ThingX[i], ThingY[i], this);
					break;
				}
				case FISH: {
					g.setColor(Color.gray);
					g.fillOval(ThingX[i], ThingY[i], ThingWidth[i],
							ThingHeight[i]);
					break;
				}

				case RESUPPLY: {
					g.drawImage(RechargeImg, ThingX[i], ThingY[i], this);
					break;
				}

				case EXPLODE: {
					// ThingCnt holds the explosion frame, 0 to 4.
					g.drawImage(BubbleExpImg[ThingCnt[i]], ThingX[i], ThingY[i],
							this);
					break;
				}
				}
				if (InfoLevel == 3) {
					g.setColor(Color.red);
					g.drawString("" + i, ThingX[i], ThingY[i]);
				}
			}
		}

	}

	/**
	 * Draws one frame into the back buffer. The sea goes after things, droplets, bullets, clouds
	 * and the meters so its translucent fill tints whatever is below the surface. Moving text and
	 * overlays go on top.
	 */
	private void drawEverything(Graphics og) {
		int j;
		int dht = 20;
		int dctr = 2;
		int bctr = 140; // blue for background

		if (og == null)
			return;

		// Background Sky
		for (j = 0; j < ScreenWidth; j += dht) {

			// Each 20 px band raises the red channel by 2, from 140 toward 254, which lightens the
			// sky.
			og.setColor(new Color(bctr, 234, 255));
			og.fillRect(0, j, ScreenWidth, (j + dht));
			if (bctr < 254)
				bctr += dctr;
		}

		// Draw Thing
		drawThings(og);

		// Splash
		drawSplash(og);

		// Bullets
		drawBullets(og);

		// Clouds
		drawClouds(og);

		// Fuel Level etc.
		drawPlayerInfo(og);

		// Water
		drawSea(og);

		// scrolling text
		drawMovingText(og);

		// Extras
		drawOtherInfo(og);

	}

	/**
	 * Slides in the title with random drips on the attract screen, or shows the pause notice. Then
	 * it draws the debug overlay chosen by InfoLevel.
	 */
	private void drawOtherInfo(Graphics og) {
		int i, j, k;
		int lines = 20;
		long ct;

		if (GameMode == SPLASH) {
			if (TitleY < 40)
				TitleY++;
			og.drawImage(TitleImg, 180, TitleY, this);
			og.setColor(Color.gray);
			og.drawString(Version, 600, TitleY + 70);
			// Drips fall from fixed points under the title, one in 25 frames and one in 20.
			if (rnd(25) == 0)
				switch (rnd(3)) {
				case 0:
					addDroplet(200, TitleY + 45, 0, 1);
					break;
				case 1:
					addDroplet(420, TitleY + 45, 0, 1);
					break;
				case 2:
					addDroplet(500, TitleY + 55, 0, 1);
					break;
				}
			if (rnd(20) == 0) {
				int list[] = { 235, 345, 464, 590 };
				addDroplet(list[rnd(list.length)], TitleY + 48, 0, 1);
			}

		} else if (GameMode == PAUSE) {
			// Draw Pause
			i = 360;
			j = 20;
			lines = 20;
			og.setColor(Color.black);
			og.drawString("Paused - press P", i, j);
		}

		if (InfoLevel == 1) {
			i = 20;
			j = 20;
			og.setColor(Color.black);
			og.drawString("Game Var:", i, j);
			j += lines + lines;
			og.drawString("Seconds=" + Seconds, i, j);
			j += lines;
			og.drawString("BubbleFreq=" + BubbleFreq, i, j);
			j += lines;
			og.drawString("BubbleGoodFreq=" + BubbleGoodFreq, i, j);
			j += lines;
			og.drawString("MaxBubbles=" + MaxBubbles, i, j);
			j += lines;
			og.drawString("CloudFreq=" + CloudFreq, i, j);
			j += lines;
			og.drawString("MaxClouds=" + MaxClouds, i, j);
			j += lines;
			og.drawString("RainyCloudFreq=" + RainyCloudFreq, i, j);
			j += lines;
			og.drawString("RainFreq=" + RainFreq, i, j);
			j += lines;
			og.drawString("MaxAliens=" + MaxAliens, i, j);
			j += lines;
			og.drawString("HitsRequired=" + HitsRequired, i, j);
			j += lines;
			og.drawString("AlienFireFreq=" + AlienFireFreq, i, j);
			j += lines;
			og.drawString("AlienFreq=" + AlienFreq, i, j);
			j += lines;
			og.drawString("AI=" + AI, i, j);
		} else if (InfoLevel == 2) {
			i = 20;
			j = 20;
			lines = 20;
			og.setColor(Color.black);
			og.drawString("System Var:", i, j);
			j += lines;
			for (k = 0; k < VarVal.length; k++) {
				og.drawString(
						"+ " + VarNames[k] + "=" + VarVal[k] + "",
						i, j );
				og.drawString("-", i + 130, j );
				j += lines;
			}

			j += lines;
			og.drawString("  RememberThing=" + RememberThing, i, j);
			j += lines;
			// Frames and moves per second are counted from TimeStart, which resets when a game
			// starts.
			ct = (int) (System.currentTimeMillis() - TimeStart);
			if (ct > 0) {
				og.drawString("  FPS = " + FramesPainted * 1000 / ct, i, j);
				j += lines;
				og.drawString("  MPS = " + TotalNumMoves * 1000 / ct, i, j);
				j += lines;
			}
			String str = "  Ship id=" + ShipId;
			if (ShipId >= 0)
				str += " dir=" + ShipDir + " x=" + ThingX[ShipId] + " y="
						+ ThingY[ShipId] + " xd=" + ThingXd[ShipId] + " yd="
						+ ThingYd[ShipId];

			og.drawString(str, i, j);
			j += lines;
			og.drawString("  LoopCnt = " + LoopCnt, i, j);
			j += lines;
			og.drawString("  Seconds = " + Seconds, i, j);
			j += lines;
		}

		else if (InfoLevel == 3) {

			// Draw Grid
			for (i = 0; i < ScreenWidth; i += 10) {
				og.setColor(i % 100 == 0 ? Color.black : Color.gray);
				og.drawLine(i, 0, i, ScreenHeight);
				if (i > 0 && i % 100 == 0) {
					og.setColor(Color.red);
					og.drawString("" + i, i - 12, 10);
					og.drawString("" + i, 10, i + 5);
				}

				for (j = 0; j < ScreenHeight; j += 10) {
					og.setColor(j % 100 == 0 ? Color.black : Color.gray);
					og.drawLine(0, j, ScreenWidth, j);
				}
			}
		} else if (InfoLevel == 4) {
			i = 20;
			j = 20;
			og.setColor(Color.black);
			og.drawString("Things:", i, j);
			j += lines;
			for (k = 0; k < NUM_THINGS; k++) {
				if (ThingType[k] >= 0) {
					og.drawString(
							"" + k + ") t=" + ThingType[k] + " x="
									+ ThingX[k] + " y=" + ThingY[k] + " xd="
									+ ThingXd[k] + " yd=" + ThingYd[k]
									+ " cnt=" + ThingCnt[k], i,
							j += lines);
				}

			}
		}
	}

	/**
	 * Draws the right panel with the shield, fuel and ammo gauges, score, resupply warning and
	 * last good bubble. It also draws the left panel's two bonus tanks and counts down
	 * DischargeCnt.
	 */
	private void drawPlayerInfo(Graphics og) {
		int i;
		int j;
		int k;

		// Draw Planes that match board overlay
		Image image = BackPlateImg;

		int plateX = 693;
		i = plateX;
		j = 8;
		int w = 104;
		int h = 78;

		og.drawImage(image, i, j, this);
		og.setColor(Color.black);
		og.drawRect(i, j, w, h);
		og.drawRect(i + 2, j + 2, w - 4, h - 4);

		i = i + 5;
		drawGuage(og, i, ShipShields, HeartImg);
		i += 34;
		drawGuage(
				og,
				i,
				ShipFuel,
				JetImg[2 + rnd(2)]);
		i += 34;
		drawGuage(og, i, ShipAmmo, LaserImg);

		int v;
		v = 72;
		og.setColor(Color.blue);
		og.setFont(ScoringFont);
		og.drawString(String.format("%06d", Score), plateX + 24, j + v);
		// The resupply icon shows in the last 300 loops before one spawns, and jitters by 1 px in
		// the last 150.
		if (RechargeCnt < 300 && GameMode == GAME)
			og.drawImage(RechargeImg, plateX + 73
					+ (RechargeCnt < 150 && LoopCnt / 3 % 2 == 0 ? 1 : 0), j
					+ 39, this);

		// Only subtypes 0 to 5 get an icon.
		if (BubbleLastHit >= 0 && BubbleLastHit < NormalBubbles - 1)
			drawBubble(og, plateX + 9, j + v - 35, BubbleLastHit, true);

		// left
		i = 3;
		image = BackPlateImg;
		og.drawImage(image, i, j, this);
		og.setColor(Color.black);
		og.drawRect(i, j, w, h);
		og.drawRect(i + 2, j + 2, w - 4, h - 4);
		i = i + 6;
		j = j + 14;
		image = BigTankImg;
		og.drawImage(image, i, j, this);
		// Tank fill height scales the percentage to 45 px, so 60% fills 27 px. The rain tank uses
		// 46 px.
		k = (DischargeCnt > 0 ? DischargeCnt : BubblePct) * 45 / 100;
		og.drawImage(SmallBubbleImg, i + 3, j + 30, this);
		og.setColor(new Color(230, 90, 20, 100));
		og.fillRect(i + 2, j + 4, 16, 46 - k);
		og.setColor(new Color(20, 20, 255, 140));
		og.fillRect(i + 2, j + 50 - k, 16, k);
		i = i + 73;
		image = BigTankImg;
		og.drawImage(image, i, j, this);
		k = (DischargeCnt > 0 ? DischargeCnt : RainPct) * 46 / 100;
		og.setColor(new Color(230, 90, 20, 100));
		og.fillRect(i + 2, j + 4, 16, 46 - k);
		og.setColor(new Color(20, 20, 255, 180));
		og.fillRect(i + 2, j + 50 - k, 16, k);
		og.drawImage(SplashImg[0], i + 4, j + 35, this);
		og.drawImage(SplashImg[0], i + 12, j + 41, this);
		og.drawImage(SplashImg[0], i + 10, j + 29, this);
		if (DischargeCnt > 0)
			DischargeCnt--;
		og.setFont(MovingFont);
		og.setColor(Color.blue);
		og.drawString("Bonus", 34, 24);
	}

	/**
	 * Draws one vertical gauge for a value clamped to 0 to 100, filled green from the bottom over
	 * a 24 px range. The unfilled part is orange, or red below 10.
	 */
	private void drawGuage(Graphics og, int i, int fuel, Image image) {
		if (fuel < 0)
			fuel = 0;
		if (fuel > 100)
			fuel = 100;
		// A value of 50 fills 12 px green and leaves 12 px orange.
		int k = fuel * 24 / 100;
		og.drawImage(FuelImg, i, 12, this);
		if (fuel < 10)
			og.setColor(new Color(255, 20, 20, 100));
		else
			og.setColor(new Color(230, 90, 20, 100));
		og.fillRect(i + 2, 16, 24, 24 - k);
		og.setColor(new Color(20, 255, 20, 100));
		og.fillRect(i + 2, 40 - k, 24, k);
		og.drawImage(image, i + 7, 24, this);
	}

	/**
	 * Runs on the AWT event thread and sets fields that the game thread reads. Escape, info and
	 * pause work in any mode. On the attract screen, arrows flip pages and fire starts a game.
	 * During play, keys set movement, fire and thrust flags.
	 */
	public void keyPressed(KeyEvent e) {

		int code = e.getKeyCode();
		// A copy, as the game thread sets ShipId to -1 when the ship sinks.
		int ship = ShipId;
		if (code == KeyEvent.VK_ESCAPE) {
			destroy();
			System.exit(0);
		} else if (isInfoButton(code)) {
			InfoLevel++;
			InfoLevel = InfoLevel % 5;
		} else if (GameMode == PAUSE && isPauseButton(code)) {
			// P restores the mode saved when the pause began.
			GameMode = OldGameMode;
		} else if (GameMode != PAUSE) {
			if (isPauseButton(code)) {
				OldGameMode = GameMode;
				GameMode = PAUSE;
			} else if (GameMode == SPLASH) {
				if (isRightButton(code)) {
					initMovingText();
					// Each page arms its neighbours' jump targets, so pressing right again soon
					// after a jump may move no further.
					AbsLoopCnt = NextSplash;
				} else if (isLeftButton(code)) {
					initMovingText();
					AbsLoopCnt = LastSplash;
				} else if (isFireButton(code)) {
					startGame();
				}
			} else if (ship >= 0) {
				// A move starts only when the ship is not already against that edge.
				if (isLeftButton(code) && ThingX[ship] > 0) {
					ShipDir = -2;
				} else if (isRightButton(code)
						&& ThingX[ship] <= ScreenWidth
								- ThingWidth[ship]) {
					ShipDir = 2;
				} else if (isFireButton(code)) {
					FirePressed = true;
				} else if (isUpButton(code)) {
					UpPressed = true;
				}
			}
		}
	}

	/**
	 * Releasing either arrow stops sideways motion, even if the other arrow is still held.
	 */
	public void keyReleased(KeyEvent e) {
		int code = e.getKeyCode();
		if (isLeftButton(code) || isRightButton(code)) {
			ShipDir = 0;
		} else if (isUpButton(code)) {
			UpPressed = false;
		} else if (isFireButton(code)) {
			FirePressed = false;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Skips the default background clear, which would flicker, and copies the buffer straight
	 * away.
	 */
	public void update(Graphics mg) {
		paint(mg);
	}

	private int setValueUpTo(int val, int max) {
		return ((val <= max ? val : max));
	}

	private int adjDifficultyValue(int v[]) {
		return (adjDifficultyValue(v, Score));
	}

	/**
	 * Interpolates a value from a table of ascending (score, value) pairs. For {0,10, 1000,50} and
	 * score 500 it returns 10 + 40 * 50 / 100 = 30. At or below the first score it returns the
	 * first value; at or past the last score it returns the last value.
	 */
	private int adjDifficultyValue(int v[], int score) {
		// setup
		int i;

		int from = 0;
		int fval = 0;
		int to = 0;
		int tval = 0;
		int newval = 0;
		int width = 0;
		int ofs = 0;
		int frac = 0;

		for (i = 0; i + 1 < v.length; i += 2) {
			if (score >= v[i]) {
				from = v[i];
				fval = v[i + 1];
			} else
				break;
		}
		// Clamp to the ends of the table
		if (score <= v[0]) {
			return (v[1]);
		} else if (i >= v.length - 1) {
			return (v[v.length - 1]);
		}

		// Interpolate between the surrounding entries
		to = v[i];
		tval = v[i + 1];
		width = to - from;
		ofs = score - from;
		frac = 100 * ofs / width;
		newval = (fval + (((tval - fval) * frac) / 100));
		return (newval);
	}

	/**
	 * Returns an int from 0 to i-1. rnd(0) returns 0, and a negative bound gives values from 0
	 * down toward it.
	 */
	private int rnd(int i) {
		return (int)(Math.random() * i);
	}

	private boolean notInGame() {
		return (GameMode == SPLASH);
	}

	private boolean isLeftButton(int code) {
		return (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_A);
	}

	private boolean isRightButton(int code) {
		return (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_D);
	}

	private boolean isFireButton(int code) {
		return (code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_SPACE);
	}

	private boolean isUpButton(int code) {
		return (code == KeyEvent.VK_UP || code == KeyEvent.VK_W);
	}

	private boolean isDownButton(int code) {
		return (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_S);
	}

	private boolean isCoinsButton(int key) {
		return (key == KeyEvent.VK_5 || key == KeyEvent.VK_6);
	}

	private boolean isInfoButton(int key) {
		return (key == KeyEvent.VK_I);
	}

	private boolean isPauseButton(int key) {
		return (key == KeyEvent.VK_P);
	}

	private void initMovingText() {
		for (int i = 0; i < SceneryCnt.length; i++) {
			SceneryCnt[i] = 0;
		}
	}

	/**
	 * Queues a label or image in the first free slot and returns its index, or 0 when the pool is
	 * full. -1 coordinates ask for defaults: all four centre the item rising from below, and a -1
	 * start picks a random edge.
	 */
	private int addMovingText(int InitX, int InitY, int EndX, int EndY,
			int NumSteps, int StayCnt, int WaitCnt, boolean ExplodeAway,
			String Str, Image image, boolean Flash) {
		int i;
		int w = 30;
		int h = 30;

		// autocenter
		if (InitX == -1 && InitY == -1 && EndX == -1 && EndY == -1) {
			// A centred item clears the other labels and rises from 20 px below the screen to y
			// 280.
			clearMovingText(true);
			EndX = 356 - Str.length() * 4;
			EndY = 280;
			InitX = EndX;
			InitY = ScreenHeight + 20;
		} else if (InitX == -1 && InitY == -1) {
			switch (rnd(4)) {
			case 0:
				InitX = (rnd(ScreenWidth));
				InitY = (-h + 10);
				break;// top
			case 1:
				InitX = rnd(ScreenWidth);
				InitY = ScreenHeight;
				break;// bot
			case 2:
				InitX = -w + 10;
				InitY = rnd(ScreenHeight);
				break;// left
			case 3:
				InitX = ScreenWidth;
				InitY = rnd(ScreenHeight);
				break;// right
			}
		}
		if (EndX == -1 && EndY == -1)
			EndY = 280;
		// Centring assumes about 8 px per character: "Play" lands at 356 - 16 = 340.
		if (InitX == -1)
			InitX = 356 - Str.length() * 4;

		if (EndX == -1)
			EndX = 356 - Str.length() * 4;

		// Keeps x within 10 to 780 so labels stay on screen.
		if (InitX < 10)
			InitX = 10;
		if (InitX > 780)
			InitX = 780;

		if (EndX < 10)
			EndX = 10;
		if (EndX > 780)
			EndX = 780;
		if (EndY < 10 && Str.length() > 0)
			EndY = 10;

		for (i = 0; i < SceneryCnt.length; i++) {
			if (SceneryCnt[i] == 0) {
				SceneryInitX[i] = InitX;
				SceneryInitY[i] = InitY;
				SceneryX[i] = InitX;
				SceneryY[i] = InitY;
				SceneryEndX[i] = EndX;
				SceneryEndY[i] = EndY;
				SceneryCnt[i] = 1;
				SceneryInitCnt[i] = NumSteps;
				// StayCnt includes the travel time, so 190 with 10 steps holds for 180 steps.
				SceneryStayCnt[i] = StayCnt > NumSteps ? StayCnt - NumSteps : 0;
				SceneryWaitCnt[i] = WaitCnt;
				SceneryStr[i] = Str;
				SceneryExplodeAway[i] = ExplodeAway;
				SceneryImage[i] = image;
				SceneryFlash[i] = Flash;
				return (i);
			}
		}
		return (0);
	}

	/**
	 * Removes current labels, except ones made only of digits or two digits and a percent sign.
	 * Fly-away labels are set to expire one after another instead of vanishing. A 30-call cooldown
	 * follows, and calls made during it do nothing.
	 */
	private void clearMovingText(boolean all) {
		int i;
		int j = 0;

		if (ClearMovingTextCnt > 0) {
			ClearMovingTextCnt--;
			return;
		}
		for (i = 0; i < SceneryCnt.length; i++) {
			if (SceneryCnt[i] > 0
					&& !SceneryStr[i].matches("^[0-9]+$")
					&& !SceneryStr[i].matches("^[0-9][0-9][%]$")) {

				{
					// Labels that don't fly away are dropped at once; the rest end on the next
					// move, 2 steps apart when `all` is false.
					if (!SceneryExplodeAway[i]) {
						SceneryCnt[i] = 0;
					} else {
						SceneryCnt[i] = 1;
						SceneryInitCnt[i] = 0;
						SceneryStayCnt[i] = 1 + j * 2;
						SceneryWaitCnt[i] = 0;
						SceneryExplodeAway[i] = true;
						if (!all)
							j++;
					}
				}
			}
		}
		ClearMovingTextCnt = 30;
	}

	/**
	 * Steps every active label through its wait, travel, hold and expiry phases. It clicks when a
	 * label arrives and starts a fly-away copy when a label with ExplodeAway expires.
	 */
	private void moveMovingText() {
		int i, j;
		int x0, y0, x1 = 0, y1 = 0;

		for (i = 0; i < SceneryCnt.length; i++) {
			if (SceneryCnt[i] > 0) {
				if (SceneryCnt[i] >= SceneryInitCnt[i]
						+ SceneryStayCnt[i]) {
					SceneryCnt[i] = 0;
					if (SceneryExplodeAway[i]) {
						j = 0;
						switch (rnd(4)) {
						case 0:
							x1 = rnd(ScreenWidth);
							y1 = -20;
							break;// top
						case 1:
							x1 = rnd(ScreenWidth);
							y1 = ScreenHeight;
							break;// bot
						case 2:
							x1 = -20;
							y1 = rnd(ScreenHeight);
							break;// left
						case 3:
							x1 = ScreenWidth;
							y1 = rnd(ScreenHeight);
							break;// right
						}
						// The copy travels from the end position to a random point past an edge,
						// using the same step count and no hold.
						addMovingText(SceneryEndX[i], SceneryEndY[i], x1, y1,
								(SceneryInitCnt[i]), 0, j, false,
								SceneryStr[i], SceneryImage[i], false);
					}
				} else if (SceneryCnt[i] <= SceneryWaitCnt[i]) {
					// During the wait the count only rises; drawMovingText restarts it at 1 when
					// it reaches WaitCnt.
					SceneryCnt[i]++;
				} else if (SceneryCnt[i] < SceneryInitCnt[i]) {
					// Linear interpolation by step count: from y 620 to 280 over 10 steps, step 5
					// gives 620 - 340 * 5 / 10 = 450.
					x0 = SceneryInitX[i]
							+ (SceneryEndX[i] - SceneryInitX[i])
							* SceneryCnt[i] / SceneryInitCnt[i];
					y0 = SceneryInitY[i]
							+ (SceneryEndY[i] - SceneryInitY[i])
							* SceneryCnt[i] / SceneryInitCnt[i];
					SceneryX[i] = x0;
					SceneryY[i] = y0;
					SceneryCnt[i]++;
					if (SceneryCnt[i] == SceneryInitCnt[i])
						makeClick();
				} else {
					SceneryX[i] = SceneryEndX[i];
					SceneryY[i] = SceneryEndY[i];
					SceneryCnt[i]++;
				}
			}
		}
	}

	/**
	 * Plays at most one click per 3 loops: after a click at loop 100, loop 102 stays silent and
	 * loop 104 plays.
	 */
	private void makeClick() {
		if (LastMadeClick > AbsLoopCnt - 3 && LastMadeClick <= AbsLoopCnt + 3)
			return;
		LastMadeClick = AbsLoopCnt;
		SoundEffect.CLICK.play();
	}

	/**
	 * Draws active labels with a 1 px gray shadow and images at their current positions. When a
	 * label's wait ends, it restarts the label's count.
	 */
	private void drawMovingText(Graphics og) {
		int i;

		// setup fixed font
		og.setFont(MovingFont);

		for (i = 0; i < SceneryCnt.length; i++) {
			if (SceneryCnt[i] > 0) {
				if (SceneryCnt[i] <= SceneryWaitCnt[i]) {
					// Restart once the wait is over
					if (SceneryCnt[i] == SceneryWaitCnt[i]) {
						SceneryCnt[i] = 1;
						SceneryWaitCnt[i] = 0;
					} // else do nothing. No animation just yet.
				} else if (SceneryStr[i].length() > 0) {
					// Show Moving Text
					if (SceneryFlash[i]) {
						og.setFont(BigFont);
						og.setColor(Color.gray);
						og.drawString(SceneryStr[i], SceneryX[i] + 1,
								SceneryY[i] + 1);
						// A flashing label is blue in two of every three 2-loop phases and dark
						// gray in the third.
						og.setColor((AbsLoopCnt / 2) % 3 != 0 ? Color.blue
								: Color.darkGray);
						og.drawString(SceneryStr[i], SceneryX[i],
								SceneryY[i]);
						og.setFont(MovingFont);
					} else {
						og.setColor(Color.gray);
						og.drawString(SceneryStr[i], SceneryX[i] + 1,
								SceneryY[i] + 1);
						og.setColor(Color.blue);
						og.drawString(SceneryStr[i], SceneryX[i],
								SceneryY[i]);
					}
				} else {
					// Show Moving image
					og.drawImage(SceneryImage[i], SceneryX[i],
							SceneryY[i], this);
				}
			}
		}
	}

}
