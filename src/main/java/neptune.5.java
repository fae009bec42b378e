import java.awt.Font;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;

import kuusisto.tinysound.Sound;

public class neptune extends Panel implements Runnable, KeyListener {

  static int ScreenWidth = 800;
  static int ScreenHeight = 600;
  float Volume = 1f;
  static int GameMode = 1;
  int NumLives = 0;
  int NumAliens = 0;
  int NumAliensInAir = 0;
  int EndCnt = -1;
  int MaxEndCnt = 250;
  int AliensHit = 0;
  int ResuppliesHit = 0;
  static int LoopCnt = 0;
  static int SplashTotal = 2600;
  static int AbsLoopCnt = SplashTotal - 5;
  int FreezeCnt = -1;
  int Seconds = 0;
  static int PlayMode = 1;
  int TutorialCnt = -1;
  int TutorialNumber = 0;
  static Image TitleImg;      // Title text
  Sound DeadSound;
  Sound AlienHitSound;
  Sound ResupplySound;
  Sound JetSound;
  Sound DamageSeaSound;
  Sound DamageDropsSound;
  int CurveRadius = 70;
  int FireFreq = 4;
  int RechargeAll = -1;
  int ShotNumber = 1;
  int SeaWidth = 3;            // width in pixels of each sea sub-section
  int MaxAliens = 7;           // maximum aliens in waves
  int HitsRequired = 5;        // number of hits needed to kill an alien
  int AlienMaxSpeed = 6;
  int RechargingFreq = 50;
  int RechargingPowerFreq = 10;
  int AI = 0;                  // Artificial Intelligence level for aliens
  Font BigFont = new Font("Helvetica", Font.BOLD, 20);
  static int MinHighScore = 10000;           // a score must beat this to register as a high score
  static int LowestHighScore = MinHighScore; // keep track of lowest to be tested against the current score
  int[] ThingX = new int[25];
  int[] ThingY = new int[25];
  int[] ThingXd = new int[25];
  int[] ThingYd = new int[25];
  int[] ThingType = new int[25];    // -1 nothing
  int[] ThingSubType = new int[25];
  int[] ThingCnt = new int[25];
  int[] ThingWidth = new int[25];
  int[] ThingHeight = new int[25];
  int[] ThingHits = new int[25];
  boolean[] ThingOnCurve = new boolean[25];
  int[] ThingImgSeq = new int[25];
  int[] ThingStareAt = new int[25];       // alien this one stares at, -1 none
  int[] ThingScreenSection = new int[25]; // each screen section is 100 by 100 pixels
  int BubbleLastHit = -1;
  boolean ShowJets = false;       // used to control ship jets
  boolean ShipJetsOn = false;
  boolean FirePressed = false;
  boolean UpPressed = false;
  int ShipId = -1;                // index of the player's ship, -1 when none
  int ShipDir = 0;
  int ShipTarget = 0;
  static int Score = 0;           // the current score
  static int HighScore = 0;       // the current game high score
  static int[] PersonalHigh = new int[4];
  int TotalShots = 0;             // players total shots fired in this game
  int TotalMisses = 0;            // players total shots missing their objective
  int TotalFuel = 0;              // total jet fuel burnt in this game
  int ShipShields = 100;          // player's ship stats
  int ShipFuel = 100;
  int ShipAmmo = 100;
  int RainCnt = 0;                // number of drops hit
  boolean BetterEngines = false;
  float[] WaterVel = new float[MAX_WIDTH];
  int[] SplashX = new int[60];
  int[] SplashY = new int[60];
  int[] SplashType = new int[60];

  private void decideNewPath(int i) {
  // works out what a thing is going to do and starts it doing it
    int debug = 0;
    boolean curve = false;
    int dist = 70;

    if (!isAlien(i)) {
      return;
    }

    // Finishing a curve reverses vertical direction. This must come before the branches below,
    // because they all test the sign of ThingYd.
    if (ThingOnCurve[i]) {
      ThingYd[i] = -ThingYd[i];
    }
    ThingImgSeq[i] = 0;

    // too deep: remove thing or turn it back up
    if (ThingY[i] > 700) {
      // Surplus aliens are removed here, and only when deeper than 700.
      if (NumAliens > MaxAliens) {
        destroyThing(i, false);
        NumAliens--;
        return;
      }
      if (debug != 0) {
        System.out.println("too deep x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      ThingYd[i] = -ThingYd[i];
      // Turns back up to stop 530 plus rnd(20) pixels down, e.g. Y=720 with rnd giving 5 climbs
      // 185.
      dist = ThingY[i] - (530 + rnd(20));
    } else if ((ThingX[i] < 0) || (ThingX[i] > ScreenWidth)) {
      if (debug != 0) {
        System.out.println("off side x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if ((NumAliens > MaxAliens) && (ThingYd[i] > 0)) {
      dist = 720 - ThingY[i];
    } else if (((GameMode == 1) || (GameMode == 6) || (GameMode == 4)) && (ThingYd[i] > 0) && ((NumAliensInAir > 2) || (rnd(4) == 0))) {
      dist = 720 - ThingY[i];
      // NumAliensInAir goes down when an alien dives and up when it climbs from below 500 toward
      // 150.
      NumAliensInAir--;
      ThingImgSeq[i] = 3;
    } else if ((ThingY[i] > 550) && (ThingYd[i] > 0)) {
      if (debug != 0) {
        System.out.println("little too deep x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if (((GameMode == 1) && (ThingYd[i] < 0) && (NumAliensInAir < 2) && (ThingY[i] > 500))
            || ((GameMode == 0) && (ThingYd[i] < 0) && (NumAliensInAir <= MaxAliens / 2) && (ThingY[i] > 500))) {
      dist = ThingY[i] - 150;
      NumAliensInAir++;
    } else if ((ThingY[i] > 435 + CurveRadius) && ((rnd(3) != 0) || (GameMode == 1))) {
      if (debug != 0) {
        System.out.println("in sea x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if ((AI >= 4) && (((ThingHits[i] * 100) / HitsRequired) <= 20) && (ThingYd[i] > 0) && (rnd(12 - AI) == 0)) {
      dist = 550 - ThingY[i] + rnd(20);
      ThingImgSeq[i] = 3;
    } else if (GameMode == 1) {
      curve = true;
    } else if ((ThingY[i] < 200) && (ThingYd[i] < 0)) {
      if (debug != 0) {
        System.out.println("curve at top x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      curve = true;
    } else if ((ThingY[i] < 300) && (ThingYd[i] > 0)) {
      if (debug != 0) {
        System.out.println("back down middle x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      dist = ((rnd(3) == 0) ? 500 : 300) - ThingY[i];
    } else if ((ThingY[i] > 400) && (rnd(3) == 0) && (ThingYd[i] < 0)) {
      if (debug != 0) {
        System.out.println("up middle x=" + ThingX[i] + " y=" + ThingY[i]);
      }
      dist = ThingY[i] - 300;
    } else if ((rnd(2) == 0) && (ThingYd[i] < 0)) {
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
      ThingOnCurve[i] = true;
      // Near either edge the curve always turns inward, whatever the AI level.
      if (ThingX[i] < CurveRadius) {
        ThingXd[i] = 1;
      } else if (ThingX[i] > ScreenWidth - CurveRadius) {
        ThingXd[i] = -1;
      } else if (AI >= 2) {
        if (ShipId < 0) {
          ThingXd[i] = (rnd(2) == 0) ? 1 : -1;
        } else if ((rnd(12 - AI) == 0) && !isInWater(i)) {
          // Steers toward the player's ship. Only done when not in water.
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
      // Curves move one pixel per step in each axis, keeping the vertical sign, for a fixed 70
      // steps.
      ThingYd[i] = (ThingYd[i] < 0) ? -1 : 1;
      ThingCnt[i] = 70;
    } else {
      ThingOnCurve[i] = false;
      ThingXd[i] = 0;
      // Starts at ±2 and is only multiplied, so it is never zero and the division below cannot
      // fail.
      ThingYd[i] = (ThingYd[i] < 0) ? -2 : 2;
      if ((GameMode == 1) || (GameMode == 5)) {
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

      // Clamp after multiplying, e.g. 2*4 = 8 becomes 6 with AlienMaxSpeed 6.
      if (ThingYd[i] > AlienMaxSpeed) {
        ThingYd[i] = AlienMaxSpeed;
      } else if (ThingYd[i] < -AlienMaxSpeed) {
        ThingYd[i] = -AlienMaxSpeed;
      }

      // Steps needed to cover dist, e.g. dist 300 at speed 6 gives 50.
      ThingCnt[i] = dist / Math.abs(ThingYd[i]);
    }
  }

  private void stareAtEachOther() {
  // pairs up aliens in the same screen section so they stare at each other
    int i, j;

    // Every live thing's section and partner are reset first, so the pairing pass below never sees
    // a partner left from the last call.
    for (i = 0; i < 25; i++) {
      if (ThingType[i] >= 0) {
        // Section number is column*10 + row, e.g. x=350, y=420 gives 3*10+4 = 34. Rows are unique
        // only while y stays under 1000.
        ThingScreenSection[i] = (ThingX[i] / 100) * 10 + (ThingY[i] / 100);
        ThingStareAt[i] = -1;
      }
    }
    for (i = 0; i < 25; i++) {
      if (ThingType[i] == 1) {
        // Only later slots are scanned, and the search stops at the first partner, so each alien
        // gets at most one partner per call.
        for (j = i + 1; j < 25; j++) {
          if (ThingScreenSection[i] == ThingScreenSection[j]) {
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

  private void moveShip() {
  // controls the keys and moves the player's ship
    int direction = 0; // for water simulation
    int waterWidth = 0;

    if ((GameMode != 0) && (GameMode != 4)) {
      return;
    }

    if (ShipId < 0) {
      return;
    }

    // flying straight up off the screen
    if (((PlayMode == 0) && (TutorialNumber >= TutorialAims.length)) || (TutorialCnt > 0)) {
      ThingY[ShipId] -= 4;
      ThingYd[ShipId] = 0;
      ShipDir = 0;
      ShipTarget = 0;
      if (ThingY[ShipId] + ThingHeight[ShipId] < 0) {
        destroyThing(ShipId, false);
        ShipId = -1;
        changeDifficulty();
        if ((PlayMode != 0) || (TutorialNumber >= TutorialAims.length)) {
          AbsLoopCnt = SplashTotal - 5;
          Seconds = 0;
          changeDifficulty();
          GameMode = 1;
        }
      }
      return;
    }

    // blow up ship yet?
    if (isShipDead()) {
      // First call after death (GameMode not yet 4) builds the end screen. Later calls count
      // EndCnt down.
      ShipDir = 0;
      ShipTarget = 0;
      ShowJets = false;
      NumLives++;
      if (GameMode != 4) {
        int x = 320;
        int y = 160;

        int dy = 30;
        String shipString = "";
        int shipTimeout = MaxEndCnt;
        addExplosion(ShipId);
        changeDifficulty();
        DeadSound.play(Volume);
        initMovingText();
        // Only shortens a freeze already running.
        if (FreezeCnt > 0) {
          FreezeCnt = 20;
        }
        addMovingText(-30, y, -1, y, 10, shipTimeout, 10, true, ((ShipShields <= 0) ? "Shields expired" : ((ShipFuel <= 0) ? "Jet fuel expired" : "Ammo expired")), null, true, BigFont);
        y += dy;
        if (PlayMode != 0) { // show game stats
          // Shown as mm:ss, e.g. 125 seconds gives "02:05".
          shipString = "Time " + String.format("%02d", Seconds / 60) + ":" + String.format("%02d", Seconds % 60);
          addMovingText(ScreenWidth, y, -1, y, 10, shipTimeout, 30, true, shipString, null, true, BigFont);
          y += dy;
          if (TotalShots > 0) {
            // Guarded by TotalShots > 0. E.g. 40 shots with 10 misses shows 75%.
            addMovingText(-30, y, -1, y, 10, shipTimeout, 50, true, "Accuracy " + (((TotalShots - TotalMisses) * 100) / TotalShots) + "%", null, true, BigFont);
            y += dy;
          }
          // E.g. 30 fuel units over 60 seconds shows 5L/min.
          shipString = "Fuel " + TotalFuel * 10 / Seconds + "L/min";
          addMovingText(ScreenWidth, y, -1, y, 10, shipTimeout, 70, true, shipString, null, true, BigFont);
          y += dy;
          if (Score > PersonalHigh[PlayMode]) {
            addMovingText(-30, y, -1, y, 10, shipTimeout, 90, true, "Personal High", null, true, BigFont);
          }
          addMovingText(-1, -30, -1, 40, 10, 5000, 120, false, "", TitleImg, false, null);
          for (int i = 0; i < 25; i++) {
            if (ThingType[i] == 0) {
              ThingSubType[i] = 6;
            }
          }
        } else {
          shipTimeout = 100;
        }

        GameMode = 4;
        EndCnt = shipTimeout; // how long to wait until next level/game
      } else {
        EndCnt--;
        if (EndCnt < 0) {
          LoopCnt = 5;
          clearMovingText(true);
          destroyThing(ShipId, false);
          ShipId = -1;
          changeDifficulty();
          AbsLoopCnt = SplashTotal - 190;
          // Personal high is stored before the high-score test, which must beat both
          // LowestHighScore and MinHighScore.
          if ((PlayMode != 0) && (Score > PersonalHigh[PlayMode])) {
            PersonalHigh[PlayMode] = Score;
          }
          if (PlayMode == 0) {
            TutorialCnt = 10;
          } else if ((Score > LowestHighScore) && (Score > MinHighScore)) {
            LoopCnt = 0;
            AbsLoopCnt = 0;
            HighScore = Score;
            GameMode = 6;
          } else {
            GameMode = 1;
            addMovingText(-1, -30, -1, 40, 10, 5000, 0, false, "", TitleImg, false, null);
          }
          return;
        }
      }

      // moving ship when dead
      if ((ThingY[ShipId] <= 0) && (ThingYd[ShipId] < 0)) {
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

    // One shot every FireFreq calls, e.g. every 4th. No ammo is spent while RechargeAll runs.
    if ((FirePressed) && ((LoopCnt % FireFreq) == 0) && (ShipAmmo > 0)) {
      addBullet(ShotNumber);
      TotalShots++;
      if (RechargeAll < 0) {
        ShipAmmo--;
      }
    }

    // use power for jet boosters
    if (((ShowJets) && ((LoopCnt % 7) == 0) || (ShipJetsOn) && ((LoopCnt % 2) == 0)) && (RechargeAll < 0)) {
      ShipFuel--;
      TotalFuel++;
      JetSound.play(1 * Volume);
    }

    if ((LoopCnt % 2) == 0) { // control upwards movement so jet booster dies and only when fuel left

      // Thrust is rarer near the top, e.g. Y=250 gives 3, so only every 3rd call. From Y 500 to
      // 599 it gives 0, which is forced to 1 to avoid a zero divisor.
      int boost = 5 - (ThingY[ShipId] / 100);
      if (boost == 0) {
        boost = 1;
      }
      // No thrust within 100 pixels of the top.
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
        if (inWater(ThingX[ShipId], ThingY[ShipId] + ThingHeight[ShipId])) {
          direction = 2;
        }
        // One water cell per SeaWidth pixels under the ship, e.g. x=301 with SeaWidth 3 hits cell
        // 100. Off-screen columns are skipped.
        for (int x = ThingX[ShipId]; x < ThingX[ShipId] + ThingWidth[ShipId]; x += SeaWidth) {
          if ((x >= 0) && (x < ScreenWidth)) {
            WaterVel[x / SeaWidth] += direction;
          }
        }
      }
    }

    // move left and right
    if ((ShipDir != 0) || (ShipTarget != 0)) {
      // ShipDir eases toward ShipTarget by 1 per call. With the jet on it jumps straight to the
      // target.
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
    if (((LoopCnt % RechargingFreq) == 0) && (GameMode == 0)) {
      // A stat at 0 never recovers here. BetterEngines doubles fuel regain.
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
      if (GameMode == 0) {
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

  private void detectHits() {
    if ((ShipId >= 0) && !isShipDead()) {
      for (int i = 0; i < 60; i++) {
        // Inclusive box test. SplashY -1 marks a splash as used, and the >= 0 test skips it
        // afterwards.
        if ((SplashY[i] >= 0) && (SplashY[i] >= ThingY[ShipId]) && (SplashY[i] <= ThingY[ShipId] + ThingHeight[ShipId])) {
          if ((SplashX[i] >= ThingX[ShipId]) && (SplashX[i] <= ThingX[ShipId] + ThingWidth[ShipId])) {
            if (SplashType[i] == 0) {
              RainCnt++;
              // 25 points per drop, doubled when BubbleLastHit is 3, quadrupled when 4.
              Score = Score + (25 * ((BubbleLastHit == 3) ? 2 : 1) * ((BubbleLastHit == 4) ? 4 : 1));
              SplashY[i] = -1;
              makeClick();
            } else if (SplashType[i] == 1) {
              if (RechargeAll < 0) {
                ShipShields -= 4;
              }
              SplashY[i] = -1;
              // Only taken when above 2, so this never brings the score below 1.
              if (Score > 2) {
                Score -= 2;
              }
              DamageDropsSound.play(Volume);
            }
          }
        }
      }

      for (int i = 0; i < 25; i++) {
        // Strict overlap: things only touching the ship's edge do not count.
        if (((ThingType[i] == 0) || (ThingType[i] == 1) || (ThingType[i] == 6)) &&
                (ThingY[i] + ThingHeight[i] > ThingY[ShipId]) && (ThingY[i] < ThingY[ShipId] + ThingHeight[ShipId])) {
          if ((ThingX[i] + ThingWidth[i] > ThingX[ShipId]) && (ThingX[i] < ThingX[ShipId] + ThingWidth[ShipId])) {
            if (ThingType[i] == 0) {
              if (RechargeAll < 0) {
                ShipShields--;
              }
              destroyThing(i, false);
            } else if (ThingType[i] == 1) {
              AliensHit++;
              if (RechargeAll < 0) {
                ShipShields -= 18;
              }
              AlienHitSound.play(Volume);
              destroyThing(i, false);
            } else if (ThingType[i] == 6) {
              ResuppliesHit++;
              ResupplySound.play(Volume);
              // Starts a full recharge and clears the last bubble bonus.
              RechargeAll = 100;
              BubbleLastHit = -1;
              destroyThing(i, false);
            }
          }
        }
      }

      // Costs 2 shields each call while the ship is in water, unless recharging.
      if (isInWater(ShipId) && (RechargeAll < 0)) {
        ShipShields -= 2;
        DamageSeaSound.play(Volume);
      }
    }
  }
}
