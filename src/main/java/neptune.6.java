import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;

import kuusisto.tinysound.Sound;

public class neptune extends Panel implements Runnable, KeyListener {
    static int ScreenWidth = 800, ScreenHeight = 600;
    float Volume = 1.0f;

    static int GameMode = 1;
    int EndCnt = -1, AliensHit = 0, ResuppliesHit = 0;
    /**
     * The splash counter starts 5 short of a full cycle.
     */
    static int LoopCnt = 0, SplashTotal = 2600, AbsLoopCnt = SplashTotal - 5;
    int LastSplash = 2095, NextSplash = 295, FreezeCnt = -1;
    long FramesPainted = 0, TotalNumMoves = 0;
    static long TimeStart = System.currentTimeMillis();
    int TotalSeconds = 0;
    /**
     * Starting at -NextHelpBubble lets the first help bubble appear as soon as AbsLoopCnt is
     * positive.
     */
    int AmberLevel = 40, NextHelpBubble = 2000, HelpBubbleLastGiven = -NextHelpBubble;

    static int PlayMode = 1;
    int LastMadeReallyTough = 0, ToughMode = 0;
    boolean ToughModeWarningShown = false; 

    static Image TitleImg, RechargeImg, BubbleImg[] = new Image[19];
    Sound StartSound, WhooshSound;
    int RechargeAll = -1, ShotNumber = 1, ResupplyCnt = 3000;
    int SeaWidth = 3, BubbleTankFull = 20, CloudLevel = 100, RainTankFull = 250, AlienMaxSpeed = 6, 
        RechargingFreq = 50, RechargingPowerFreq = 10, ResupplyFreq = 3000;
    Font BigFont = new Font("Helvetica", Font.BOLD, 20);
    Font MovingFont = new Font("Helvetica", Font.BOLD, 14);
    Font HighScoreFont = new Font("Courier New", Font.BOLD, 14);

    static int GamesPlayed = 0;
    static String[] HighScoreNames = new String[neptune.HS_NUM_KEPT]; 
    static int[]    HighScoreScores =  new int[neptune.HS_NUM_KEPT]; 
    static int[]    HighScorePos =  new int[neptune.HS_NUM_KEPT]; 

    int[] ThingX = new int[25]; 
    int[] ThingY = new int[25]; 
    int[] ThingXd = new int[25]; 
    int[] ThingType = new int[25], ThingWidth = new int[25], ThingHeight = new int[25]; 

    int BubbleLastHit = -1, ShipId = -1, 
        ShipDir = 0, ShipTarget = 0;
    static int Score = 0;
    int ShipShields = 100, ShipFuel = 100, ShipAmmo = 100, LowestTank = 100;
    int RainCnt = 0, BubbleCnt = 0, RainPct = 0, BubblePct = 0, BonusAward = 0;
    boolean BetterEngines = false;

    final static int MAX_WIDTH = neptune.ScreenWidth+1; 
    int[] WaterY = new int[MAX_WIDTH]; 
    float[] WaterVel = new float[MAX_WIDTH], leftDeltas = new float[MAX_WIDTH], 
        rightDeltas = new float[MAX_WIDTH];
    int[] WaterSliceX = new int[MAX_WIDTH], WaterSliceY = new int[MAX_WIDTH],
          WaterSurfaceX = new int[MAX_WIDTH], WaterSurfaceY = new int[MAX_WIDTH];

    final Color SeaColour = new Color(0, 10, 255, 230), SurfaceColour = Color.black;

    int SkyIntervals = 10;
    Color[] SkyColours = new Color[ScreenHeight/SkyIntervals];  

    private void initSea() {
        int n;

        for (int i = 0; i < MAX_WIDTH; i++) {
            WaterY[i] = 435 + rnd(5);
            WaterVel[i] = 0;
            leftDeltas[i] = 0;
            rightDeltas[i] = 0;
        }
        // The bound calls rnd again on every iteration, so the splash count is not fixed by one
        // draw.
        for (n = 0; n < 2 + rnd(3); n++) 
            makeActualSplash(rnd(neptune.ScreenWidth), 2*(3 - rnd(7)), 6+rnd(5));
    }    

    public void moveSea() {
        int i, n, locNumPoints, x=0;
        float   k = 0.03f,
                damp = 0.025f, k1 ;  

        locNumPoints = neptune.ScreenWidth / SeaWidth + 1;

        // In GameMode 3 the heights and polygon arrays keep their last values.
        if (GameMode == 3) return;

        for( i = 0; i <  locNumPoints; i++ ) {
            // Spring toward the rest level 435 with damping. A point below rest (larger y) gets a
            // negative push, so it rises.
            k1 = -damp * (WaterY[i] - 435.0f) - WaterVel[i] * k;
            // The sum is cast back to int, so fractional movement is dropped each frame: height
            // 435 with velocity 0.9 stays 435. Height moves with the old velocity before the
            // spring force is added.
            WaterY[i] += WaterVel[i];
            WaterVel[i] += k1;
        }

        // spread waves out
        for (n = 0; n < 2; n++) {
            // Every delta in a pass is computed from heights before any of them change. Velocity
            // transfers wrap between the two ends; the height transfers below do not.
            for( i = 0; i <  locNumPoints; i++ ) {
                if (i > 0) {
                    leftDeltas[i] = damp * (WaterY[i] - WaterY[i-1]);
                    WaterVel[i-1] += leftDeltas[i];
                } else {
                    leftDeltas[i] = damp * (WaterY[i] - WaterY[ locNumPoints-1]);
                    WaterVel[ locNumPoints-1] += leftDeltas[i];
                }
                if (i < locNumPoints-1) {
                    rightDeltas[i] = damp * (WaterY[i] - WaterY[i+1]);
                    WaterVel[i+1] += rightDeltas[i];
                } else {
                    rightDeltas[i] = damp * (WaterY[i] - WaterY[0]);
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
            x = i * SeaWidth;
            WaterSliceX[i] = x;
            WaterSliceY[i] = WaterY[i];

            WaterSurfaceX[i] = x;
            WaterSurfaceY[i] = WaterY[i];
        }

        // close the polygon along the bottom of the screen
        WaterSliceX[i-1] = neptune.ScreenWidth;
        // The loop left i at locNumPoints, 267 for SeaWidth 3. The last surface point of the fill
        // moves to the right edge (800), then two corners at the screen bottom close the shape, so
        // the fill uses indices 0 to 268. With MAX_WIDTH 801 this fits only while SeaWidth is at
        // least 2.
        WaterSliceX[i] = neptune.ScreenWidth;
        WaterSliceY[i++] = neptune.ScreenHeight;
        WaterSliceX[i] = 0;
        WaterSliceY[i++] = neptune.ScreenHeight;
    }
    private void drawSea(Graphics gDraw) {
        int  locNumPoints = neptune.ScreenWidth / SeaWidth + 1;

        gDraw.setColor(SeaColour);
        // Needs moveSea to have run at least once. The two extra points are the bottom corners it
        // writes.
        gDraw.fillPolygon(WaterSliceX, WaterSliceY, locNumPoints + 2 );

        gDraw.setColor(SurfaceColour);
        gDraw.drawPolyline(WaterSurfaceX, WaterSurfaceY, locNumPoints);
    }
    /**
     * skyShade must not be negative, or blue in the first band exceeds 255 and the Color
     * constructor throws. Red rises 5 per band up to 255 and lowers blue by half its value: with
     * skyShade 0, band 10 is (50, 234, 230).
     */
    private void initSky(int skyShade) {
        int i = 0, r=0, g = 0, b = 0,
            rt = 0, rtStep = 5, gt = 234, bt = 255, skyd = 0;

        // SkyColours was sized for an interval of 10 (60 bands). A smaller interval would overflow
        // it.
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

    private void drawSky(Graphics gDraw) {
        int i, n = 0;

        for (i = 0; i < ScreenHeight; i+= SkyIntervals) {
            gDraw.setColor(SkyColours[n++]);
            // Each rectangle is taller than its band. Drawing top to bottom lets the next band
            // paint over the overlap.
            gDraw.fillRect(0, i, ScreenWidth, i + SkyIntervals);
        }
    }

    private int waterHeight(int i) {
        int n;

        // Negative x clamps to slice 0, but there is no upper clamp: x must stay below MAX_WIDTH *
        // SeaWidth.
        n = i / SeaWidth;
        if (n < 0) n = 0;
        return WaterY[n];
    }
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

        if (LoopCnt % 100 == 0) {
            // Checked only every hundredth loop, and at most once per NextHelpBubble (2000) loops
            // of AbsLoopCnt.
            if (LowestTank <= AmberLevel && HelpBubbleLastGiven + NextHelpBubble < AbsLoopCnt) {
                if (ShipId >= 0) {
                    // help bubble for the emptiest tank
                    locBubbleType = 0;
                    // Ties go to shields, then fuel, then type 0.
                    if (ShipFuel == LowestTank) locBubbleType = 1;
                    if (ShipShields == LowestTank) locBubbleType = 2;

                    if ((locBubbleIdx = addThing(0, locBubbleType, false)) >= 0) {
                        // Placed 400 pixels from the ship, wrapping: a ship at 600 gets a bubble
                        // at 200. HelpBubbleLastGiven changes only when addThing returns a slot,
                        // so a failed add is retried at the next check.
                        ThingX[locBubbleIdx] = (ThingX[ShipId] + 400) % ScreenWidth;
                        HelpBubbleLastGiven = AbsLoopCnt;
                    }
                }
            }
        }
    }

    private void prepareSplashInfo() {
        int xOffsetE1 = 390, yOffsetE1 = 350, xOffsetE2 = 200, yOffsetE2 = 40, 
            frameDelay = 0, splashLoop = 590, n;

        if (GameMode != 1 && GameMode != 5) return; 

        // The cycle repeats every SplashTotal (2600) loops, with screens at 0, 600, 1200, 1800 and
        // 2400. LastSplash and NextSplash are always 5 before the start of the neighbouring
        // screen, e.g. 595 for the screen at 600.
        if (AbsLoopCnt % SplashTotal == 0)  {
            LastSplash = 2395;
            NextSplash = 595;
            // Unlike the other screens, this one plays its sound only in GameMode 1.
            if (GameMode == 1) WhooshSound.play(1 * Volume);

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
            addMovingText(-1, -1, xOffsetE1, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, 
                    "", BubbleImg[0], false, null);
            addMovingText(-1, -1, xOffsetE1 + 40, yOffsetE1 + 15, 10, splashLoop - frameDelay, frameDelay, true, 
                    "Recharge ammo", null, false, MovingFont);

            // Each row adds 5 to frameDelay and subtracts it from the other timing argument, so
            // the pair still sums to 590. The second column continues the delays instead of
            // restarting them.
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
            if (PlayMode == 0) {
                // In PlayMode 0 the high scores screen is skipped: 1800 + 590 moves the counter to
                // 2390, just before the controls screen.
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
                    for (int x = 0; x < 10; x++, n++ ) {
                        // Needs at least 20 high score slots. Entries without a positive score are
                        // skipped, but n still advances so each rank keeps its row. The two timing
                        // arguments, 590 - n and n, always sum to splashLoop.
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
            // Shortened here: 2400 + 195 = 2595, five short of the cycle's end.
            splashLoop = 195;

            clearMovingText(false);
            addMovingText(-1, -30, -1, 40, 0, 5000, 0, false, "", TitleImg, false, null); 

            yOffsetE1 = 160;
            xOffsetE1 = 370;

            addMovingText(-1, -1, 361, yOffsetE1 - 5, 10, splashLoop, frameDelay, true, 
            "Controls", null, true, BigFont);
            ArrowY = yOffsetE1 - 5; ArrowDistance = 100;
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, String.valueOf("Left"),
                    null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, String.valueOf("Right"),
                    null, false, MovingFont);
            yOffsetE1 += yOffsetE2;
            addMovingText(-1, -1, xOffsetE1 + 10, yOffsetE1, 10, splashLoop - frameDelay, frameDelay, true, String.valueOf("Up"),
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

    private boolean isShipDead() {
        // A ship with an empty tank is not dead while RechargeAll is non-negative. startGame sets
        // it to 100.
        return RechargeAll < 0 && (ShipShields <= 0 || ShipFuel <= 0 || ShipAmmo <= 0); 
    }
    private boolean goneOffScreen(int n) {
        // && binds tighter than ||. Past the left edge, a thing counts as gone when stationary or
        // moving left. On the right it must also be moving right and pass isOffScreen, so at
        // exactly ScreenWidth it counts only if off vertically.
        return ThingX[n] + ThingWidth[n] <= 0 && ThingXd[n] <= 0 || 
        ThingX[n] >= ScreenWidth && ThingXd[n] > 0 && isOffScreen(n);
    }
    private boolean isOffScreen(int n) {
        // Touching an edge still counts as on screen.
        return      ThingX[n] + ThingWidth[n] < 0 || ThingX[n] > ScreenWidth || 
                    ThingY[n] + ThingHeight[n] < 0 || ThingY[n] > ScreenHeight;
    }

    private boolean isBubble(int n) { return ThingType[n] == 0;  }
    private boolean isCloud(int n) { return ThingType[n] == 3 || ThingType[n] == 4 || ThingType[n] == 8;  }
    private boolean isAlien(int n) { return ThingType[n] == 1;  }

    private boolean inWater(int x, int y) {
        int n;

        n = x / SeaWidth;
        if (n < 0) n = 0;
        // Screen y grows downward, so greater than the surface height means below it. An x past
        // the array gives false rather than an exception.
        return  n < WaterY.length && n >= 0 && y > WaterY[n];
    }

    private boolean isInWater(int n, int h) {
        int i, x, y, w;

        x = ThingX[n];
        if (x < 0) x = 0;
        // Only aliens, bubbles and the ship are ever reported in water.
        if (isAlien(n) || isBubble(n) || n == ShipId) {
            // h lowers the test point h pixels below the bottom edge, so a positive h reports
            // contact earlier.
            y = ThingY[n] + ThingHeight[n] + h;
            i = x / SeaWidth;
            w = ThingWidth[n] / SeaWidth;
            // test each sea slice under the thing's width
            while(true) {
                // Scans slices from the left edge until one has its surface above the test point.
                // With SeaWidth 3, x 30 and width 9 it checks slices 10, 11 and 12. The first
                // slice is always checked, even for zero width.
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

    int ArrowY = 0, ArrowDistance = 0;

    private void startGame() {
        int locTry = 0;

        TotalSeconds = 0;

        ShipDir = 0; ShipTarget = 0; 

        Score = 0;
        StartSound.play(Volume); 
        GameMode = 0;
        EndCnt = -1;

        TimeStart = System.currentTimeMillis();
        FramesPainted = 0; TotalNumMoves = 0; LoopCnt = 0;
        RainCnt = 0; BubbleCnt = 0; AliensHit = 0; ResuppliesHit = 0;
        RainPct = 0; BubblePct = 0; LastMadeReallyTough = -1; ToughMode = 0; ToughModeWarningShown = false; 

        if (PlayMode == 2) {
            BonusAward = 1; ShotNumber = 2; 
            BubbleTankFull = 30; RainTankFull = 350; 
        } else if (PlayMode == 3) {
            BonusAward = 2; ShotNumber = 2; BetterEngines = true; 
            BubbleTankFull = 35; RainTankFull = 400;
        } else {
            BonusAward = 0; ShotNumber = 1; 
            BubbleTankFull = 20; RainTankFull = 250; }
        RechargingFreq = 50; RechargingPowerFreq = 10; AlienMaxSpeed = 6; 
        CloudLevel = 100;
        BubbleLastHit = -1;
        changeDifficulty(); 
        addThing(2, -1, true);
        ArrowY = 0;
        FreezeCnt = -1;

        // Tanks carry over from the previous game and are only raised to a minimum of 10.
        // RechargeAll 100 keeps the ship from counting as dead meanwhile.
        if (ShipShields < 10) ShipShields = 10;
        if (ShipFuel < 10) ShipFuel = 10;
        if (ShipAmmo < 10) ShipAmmo = 10;
        RechargeAll = 100; ResupplyCnt = ResupplyFreq; 

        clearMovingText(false);

        GamesPlayed++;
        // BetterEngines is true in PlayMode 3 only while changeDifficulty and addThing run above.
        BetterEngines = false;
    }

}
