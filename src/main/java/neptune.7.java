import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;

import kuusisto.tinysound.Sound;
import kuusisto.tinysound.TinySound;

public class neptune extends Panel implements Runnable, KeyListener {

	// Display related
	static int ScreenWidth = 800;

	// Sound related
	boolean MameMode = false;
	boolean AllowDohSounds = true;

	// Pause mode options
	float Volume = 1.0f;
	static boolean LocalHighScores = true;
	boolean RememberName = true;

	// Game mode: 0 = game, 1 = intro screen, 3 = options
	static int GameMode = 1;

	// Timing stuff
	static int LoopCnt = 0;
	static long TimeStart = System.currentTimeMillis();
	int Seconds = 0, TotalSeconds = 0, PauseIndex = 0, PauseCnt = -1, NextHelpBubble = 2000;

	// Play mode
	static int PlayMode = 1;

	// tough mode
	int LastMadeReallyTough = 0;
	int ToughMode = 0;
	int ToughModeCnt = -1;
	String[] ToughModes = { "", "Warning bad weather", "Warning no power ups", "Warning Empty bubbles",
			"Warning Bad bubbles" };
	boolean ToughModeWarningShown = false;

	// Images
	static Image AlertImg;
	static Image[] CloudImg = new Image[2];
	static Image[] BubbleImg = new Image[19];

	Sound AlertSound;

	// thread control
	public static int ThreadAction = 0;

	// Difficulty settings
	int ShotNumber = 1, AlienFireFreq = 16, MaxClouds = 3, MaxBubbles = 4, MaxAliens = 7, MaxFish = 8;
	int BubbleFreq = 30, BubblePopFreq = 800, BubbleMinPopHeight = 435;
	int BubbleGoodFreq = 4, BubbleBadFreq = 100, BubbleTankFull = 20;
	int AlienFreq = 40, CloudFreq = 150, CloudLevel = 100, RainyCloudFreq = 450;
	int RainFreq = 4, BadRainFreq = 99, RainTankFull = 250;
	int HitsRequired = 5, AlienMaxSpeed = 6, RechargingFreq = 50, RechargingPowerFreq = 10;
	int ResupplyFreq = 3000;
	int AI = 0;

	Font BigFont = new Font("Helvetica", Font.BOLD, 20), ScoringFont = new Font("Helvetica", Font.BOLD, 18);
	Font MovingFont = new Font("Helvetica", Font.BOLD, 14);

	// Board objects
	int[] ThingX = new int[25];
	int[] ThingY = new int[25];

	int[] ThingType = new int[25], ThingSubType = new int[25];

	int NormalBubbles = 7;
	static int Score = 0;

	int RainCnt = 0, TotalRainCnt = 0, BubbleCnt = 0, TotalBubbleCnt = 0, RainPct = 0, BubblePct = 0;
	int DischargeCnt = 100;
	int BonusAward = 0;
	boolean BetterEngines = false;

	private void changeDifficulty() {

		// Seconds counts play time: TotalSeconds carried over plus whole seconds since TimeStart.
		Seconds = TotalSeconds + (int) ((System.currentTimeMillis() - TimeStart) / 1000);
		int iSeconds = Seconds;

		if (GameMode == 1) { // intro screen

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
		if (GameMode == 0 && (PlayMode >= 2 || Score >= 50000)) {

			// ToughModeCnt counts calls, not seconds; when it runs out, LastMadeReallyTough
			// restarts the 110/120 second wait.
			if (ToughModeCnt > 0) { // Tough mode currently on

				ToughModeCnt--;

				if (ToughModeCnt <= 0) {

					LastMadeReallyTough = iSeconds;

					ToughMode = 0;

				}

			} else if (LastMadeReallyTough + 110 < iSeconds && !ToughModeWarningShown) {

				ToughModeWarningShown = true;
				int iNewMode = calcToughMode(iSeconds + 10);

				// Ends the text near x 645 at about 9 pixels per character; "Warning no power ups"
				// (20 chars) starts at 465.
				int StartX = 645 - ToughModes[iNewMode].length() * 9;
				addMovingText(ScreenWidth, 40, StartX, 40, 10, 500, 0, true, ToughModes[iNewMode], null, true, BigFont);
				// Plays at twice the option volume, panned fully left.
				AlertSound.play(Volume * 2, -1.0);

			} else if (LastMadeReallyTough + 120 < iSeconds) {

				ToughMode = calcToughMode(iSeconds);

				// At 600 seconds a tough mode lasts 50 + 10 = 60 calls.
				ToughModeCnt = 50 + iSeconds / 60;
				ToughModeWarningShown = false;

			}
			// For faster increases
			iSeconds += 300;

		} else if (GameMode == 0 && PlayMode == 1) {

			// Stretches early play and slows it after 15 minutes: 200 seconds count as 280, 1000
			// as 950.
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

		// The division comes first, so this rises in steps of 100 per whole minute: 125 seconds
		// gives 2700.
		ResupplyFreq = setLimits(2500 + iSeconds / 60 * 100, 2500, 3200 + 200);

		// Further add on stuff depending on the play mode
		if (PlayMode == 2) {
			BubbleGoodFreq--;
			AI = setLimits(1 + iSeconds / 90, 0, 10);
			HitsRequired++;
			ResupplyFreq += 100;
			NextHelpBubble += 100;

		} else if (PlayMode == 3) {

			BubbleGoodFreq = setLimits(3 + iSeconds / 420, 3, 5);
			BubbleBadFreq = setLimits(70 - iSeconds / 10, 4, 80);
			AI = setLimits(2 + iSeconds / 90, 0, 10);
			HitsRequired += 2;
			ResupplyFreq += 200;
			NextHelpBubble += 200;

		}

		// Make adjustments if tough mode is on
		if (ToughMode == 1) { // Bad weather

			RainyCloudFreq = 1;
			BadRainFreq = 1;
			RainFreq += 1;
			if (MaxClouds > 1)
				MaxClouds--;

			// Existing clouds are turned into type 8 at once instead of waiting for new ones.
			for (int i = 0; i < 25; i++)
				if (isCloud(i)) {

					ThingType[i] = 8;

				}

		} else if (ToughMode > 1) {

			// Uses real Seconds, not the adjusted iSeconds.
			int NormalB = NormalBubbles + setLimits(Seconds / 100, 0, 6);
			if (BubbleFreq > 60)
				BubbleFreq -= 20;

			// Replace the bubbles already in the water
			for (int i = 0; i < 25; i++)
				if (ThingType[i] == 0 && isInWater(i)) {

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

		int iNewMode = 0;

		if (GameMode == 0) {

		}

		return iNewMode;

	}

	private void calcBonuses() {

		// 35 bubbles or 400 raindrops make 100%; 20 bubbles give 57%.
		BubblePct = BubbleCnt * 100 / 35;
		RainPct = RainCnt * 100 / 400;
		if (BubblePct > 100)
			BubblePct = 100;
		if (RainPct > 100)
			RainPct = 100;
		String sAward = "";

		// Both tanks must be full. The counts reset afterwards, so each award needs a fresh 35
		// bubbles and 400 drops.
		if (BubblePct >= 100 && RainPct >= 100) {

			BonusAward++;

			if (PlayMode != 0) {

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

		if (!isVisible())
			setVisible(true);

		// A hidden component cannot take focus, so it is made visible first.
		this.requestFocus();
		this.requestFocusInWindow();
		this.requestFocus();

	}

	public void destroy() {

		GameMode = 2;
		ThreadAction = 2; // stop

		TinySound.shutdown();

	}

	private void drawClouds(Graphics comp) {

		for (int i = 0; i < 25; i++) {

			if (isCloud(i)) {

				comp.drawImage(CloudImg[0], ThingX[i], ThingY[i], this);

			}

		}

	}

	private void drawBubble(Graphics comp, int iXPos, int iYPos, int iBubbleSubType, boolean bSmall) {

		if (bSmall)
			comp.drawImage(BubbleImg[iBubbleSubType], iXPos, iYPos, iXPos + 20, iYPos + 20, 0, 0, 25, 25, this);
		else if (iBubbleSubType == 16) {

			comp.drawImage(BubbleImg[6], iXPos, iYPos, this);

			// "firey" effect
			int DrawsFiery = LoopCnt % 4;

			// Over 8 frames the offset runs 4,3,2,1,0,1,2,3, so the images move back and forth
			// rather than jumping from 3 to 0.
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

			// Slides in from the left as PauseCnt rises, 7 pixels per count.
			drawShadowText(comp, "Get ready", PauseCnt * 7 - 100, 230, false, BigFont);

		}

		// Options
		if (GameMode == 3) {

			comp.setFont(ScoringFont);
			// The box for index 0 spans y 135 to 170, around the first option's baseline at 160.
			// The y is advanced before each line is drawn.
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

		// Paint order: each call draws over the ones before it, so the sea covers player info and
		// the pause options and arrows end up on top.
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

}
