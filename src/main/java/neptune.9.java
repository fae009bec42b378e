import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import kuusisto.tinysound.Sound;

@SuppressWarnings("serial")
public class neptune extends Panel implements Runnable, KeyListener {

  // Screen size
  static int             ScreenWidth = 800, ScreenHeight = 600;

  Graphics      og;
  Thread        t;

  // Mame
  boolean                MameMode = false, AllowDohSounds = true;
  float                  Volume = (float) 1.0;
  int                    VolumeInt = 10;
  static boolean         LocalHighScores = true;
  boolean                RememberName = true;
  int                    Credits = 0;

  // Game settings....
  static int             GameMode = 1;
  int                    OldGameMode = GameMode;
  boolean                Testing = true;
  static int             LoopCnt = 0;
  /**
   * AbsLoopCnt starts five ticks before the end of the splash cycle.
   */
  static int             SplashTotal = 2600, AbsLoopCnt = SplashTotal - 5;
  int                    LastSplash = 2095, NextSplash = 295,
                             LastMadeClick = -100;
  static long            TimeStart = System.currentTimeMillis();
  int                    TotalSeconds = 0, PauseIndex = 0, PauseCnt = -1,
                             RedLevel = 20;

  // Tutorials...
  static int             PlayMode = 1;
  static boolean         ChangedPlayMode = false;
  static String[]        PlayModes = { "Tutorial", "Easy", "Medium", "Hard" };
  int                    TutorialCnt = -1, TutorialNumber = 0;

  // Images, sounds and colours....
  static Image           FuelImg;
  Sound                  ClickSound, CoinSound;
  public static int      ThreadAction = 0;
  int                    InfoLevel = 0;
  final Color            AmberFillColour = new Color(230, 90, 20, 100),
                             RedFillColour = new Color(255, 20, 20, 100),
                             GreenFillColour = new Color(20, 255, 20, 100);

  // For writing text that moves around the screen...
  Font                   MovingFont = new Font("Helvetica", Font.BOLD, 14);

  // For entering the high score name.
  static int             CurrentLetter = 0, MaxLetter = 28;
  static String          HighScoreName = "";

  // For the things...
  int[]                  ThingX = new int[25],
                         ThingType = new int[25], ThingWidth = new int[25];

  // For the Ship
  boolean                FirePressed = false, UpPressed = false,
                             LeftPressed = false, RightPressed = false;
  int                    ShipId = -1, ShipTarget = 0;
  static int             Score = 0;
  int                    ShipFuel = 100;

  // Moving Text
  int[]                  SceneryInitX = new int[65], SceneryInitY = new int[65],
                             SceneryEndX = new int[65],
                             SceneryEndY = new int[65], SceneryX = new int[65],
                             SceneryY = new int[65], SceneryCnt = new int[65],
                             SceneryInitCnt = new int[65],
                             SceneryStayCnt = new int[65],
                             SceneryWaitCnt = new int[65];
  String[]               SceneryStr = new String[65];
  Image[]                SceneryImage = new Image[65];
  boolean[]              SceneryExplodeAway = new boolean[65],
                             SceneryFlash = new boolean[65];
  Font[]                 SceneryFont = new Font[65];
  int                    MovingStuffCnt = 0;

  private void drawBar(int x, int y, int height, int value, int maxValue,
      Color col) {
    // Scales value onto a 36-pixel bar, clamped both ways: 50 of 100 gives 18. maxValue must not
    // be zero.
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
    if (guage < 0) {
      guage = 0;
    }
    if (guage > 100) {
      guage = 100;
    }
    // An empty gauge shakes
    if (guage == 0 && LoopCnt / 4 % 2 == 0) {
      // Shifted one pixel for four ticks out of every eight.
      x++;
    }
    // The gauge is 24 pixels tall: 50 gives 12 green pixels from the bottom, and the empty part
    // above is red at RedLevel or below, amber otherwise.
    int fill = guage * 24 / 100;
    g.drawImage(FuelImg, x, 7, this);
    g.setColor(guage <= RedLevel ? RedFillColour : AmberFillColour);
    g.fillRect(x + 2, 11, 24, 24 - fill);
    g.setColor(GreenFillColour);
    g.fillRect(x + 2, 35 - fill, 24, fill);
    if (x > 750) {
      // Past x 750 the icon bobs up by as much as 9 pixels, stepping every four ticks.
      g.drawImage(img, x + 7, 19 - LoopCnt / 4 % 10, this);
    } else {
      g.drawImage(img, x + 7, 19, this);
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    int key = e.getKeyCode();

    if (key == KeyEvent.VK_ESCAPE) {
      // Escape in the tutorial with a ship leaves it for the Easy title screen; otherwise GameMode
      // becomes 2.
      if (PlayMode == 0 && ShipId >= 0) {
        PlayMode = 1;
        TutorialCnt = -1;
        initThings();
        initMovingText();
        GameMode = 1;
        AbsLoopCnt = 0;
      } else {
        GameMode = 2;
      }
      return;
    }

    if (Testing && isInfoButton(key)) {
      InfoLevel = (InfoLevel + 1) % 6;
    } else if (Testing && key == KeyEvent.VK_T) {
      // Cycle the types of the things
      for (int i = 0; i < 25; i++) {
        // Cycles types 3 to 4 to 8 and back to 3; other types stay as they are.
        if (ThingType[i] == 8) {
          ThingType[i] = 3;
        } else if (ThingType[i] == 4) {
          ThingType[i] = 8;
        } else if (ThingType[i] == 3) {
          ThingType[i] = 4;
        }
      }
    } else {
      // Pause menu
      if (GameMode == 3 || PauseCnt >= 0) {
        // While PauseCnt is 0 or more every key is swallowed here; resuming sets it to 120.
        if (PauseCnt < 0) {
          if (isPauseButton(key)) {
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
                // VolumeInt 0 to 10 maps to 0.0 to 1.0, so 7 gives 0.7.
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
        GameMode = 3;
        PauseCnt = -1;
        // Adds the whole seconds elapsed since TimeStart on pausing.
        TotalSeconds += (System.currentTimeMillis() - TimeStart) / 1000L;
      } else if (GameMode == 6) {
        // Entering the high score name
        if (isLeftButton(key)) {
          // Left and right wrap around between 0 and MaxLetter.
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
          // The letters sit in rows of eight, so up and down move a whole row; down clamps to 28.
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
          // Codes 0 to 25 are A to Z, 26 is an underscore, 27 deletes and 28 finishes. Once the
          // name holds seven characters, any choice but delete finishes it.
          if (CurrentLetter == 27 && HighScoreName.length() > 0) {
            HighScoreName = HighScoreName.substring(0,
                HighScoreName.length() - 1);
          } else if (CurrentLetter != 28 && HighScoreName.length() < 7) {
            if (CurrentLetter < 26) {
              HighScoreName = HighScoreName + (char) ('A' + CurrentLetter);
            } else {
              HighScoreName = HighScoreName + "_";
            }
            // The sleep runs on the thread delivering key events, so it holds up further key
            // handling for 200 ms.
            try {
              Thread.sleep(200L);
            } catch (InterruptedException ex) {
            }
          } else {
            // Underscores become spaces and are trimmed; a name without a letter is dropped and
            // ThreadAction is left as it is.
            HighScoreName = HighScoreName.replace("_", " ");
            HighScoreName = HighScoreName.trim();
            if (!HighScoreName.matches(".*[A-Z].*")) {
              HighScoreName = "";
            }
            GameMode = 1;
            if (HighScoreName.length() > 0) {
              ThreadAction = 1;
              AbsLoopCnt = 1700;
            } else {
              AbsLoopCnt = SplashTotal - 5;
            }
            clearMovingText(true);
          }
        }
      } else {
        if (GameMode == 1) {
          // Play mode can be changed only during the first 600 ticks of each splash cycle, and
          // changing it restarts the cycle.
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
          } else if (PlayMode == 0 && isStartButton(key)) {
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
          } else if (isFireButton(key)) {
            TutorialCnt = -1;
            TutorialNumber = 0;
            startGame();
          }
          return;
        }
        if (ShipId >= 0) {
          // The ship can be steered only while it is within 20 pixels beyond either screen edge.
          if (isLeftButton(key) && ThingX[ShipId] > -20) {
            LeftPressed = true;
            ShipTarget = -3;
          } else if (isRightButton(key)
              && ThingX[ShipId] <= ScreenWidth + 20 - ThingWidth[ShipId]) {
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

    if (isLeftButton(key)) {
      LeftPressed = false;
      // Releasing one direction falls back to the other if it is still held.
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
    return adjDifficultyValue(array, Score);
  }

  // The array holds pairs of (score, value); the value is interpolated
  // between the pairs that surround the given score.
  private int adjDifficultyValue(int[] array, int score) {
    int i = 0;
    int lowScore = 0;
    int lowValue = 0;
    // Walks the (score, value) pairs while the score has reached them, leaving i on the first pair
    // above the score; the array must hold an even count of ascending scores.
    for (; i + 1 < array.length && score >= array[i]; i += 2) {
      lowScore = array[i];
      lowValue = array[i + 1];
    }
    int value;
    // At or below the first score the first value is used, and past the last pair the last value.
    if (score <= array[0]) {
      value = array[1];
    } else if (i >= array.length - 1) {
      value = array[array.length - 1];
    } else {
      int highScore = array[i];
      // The fraction is taken in whole percent first, so values move in 1% steps: for {0, 10,
      // 1000, 50} and score 500 this gives 10 + 40 * 50 / 100 = 30.
      value = lowValue + (array[i + 1] - lowValue)
          * ((score - lowScore) * 100 / (highScore - lowScore)) / 100;
    }
    return value;
  }

  @Override
  public void update(Graphics g) {
    // Calls paint directly, skipping the default clearing of the background before each frame.
    paint(g);
  }

  private int rnd(int limit) {
    // Returns 0 to limit - 1.
    return (int) (Math.random() * limit);
  }

  private boolean notInGame() {
    // Only GameMode 1 counts as out of the game.
    return GameMode == 1;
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
    return (key == KeyEvent.VK_5 || key == KeyEvent.VK_6);
  }

  private boolean isStartButton(int key) {
    // In MameMode starting needs a credit and key 1; otherwise fire or Enter starts.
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

    // Rough half-width of the text, wider for flashing text: 12 characters give 6 * 7 = 42, so x2
    // = 358 centres it near x 400.
    int length = s.length() / 2 * (bFlash ? 10 : 7);

    // Centre an image that has no text
    if (x2 == -1 && s.length() == 0 && img != null) {
      // The image must be a BufferedImage for its width to be read.
      x2 = 400 - ((BufferedImage) img).getWidth() / 2;
    }

    // All four set to -1 clears the other texts and raises this one from below the screen to y
    // 280.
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
      x1 = 356 - s.length() * 4;
    }
    if (x2 == -1) {
      x2 = 400 - length;
    }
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
        // stayCnt counts from the start of travel, so only the excess is held at the end: stayCnt
        // 100 with totalCnt 40 holds for 60 ticks.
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

    // Returns 0 both for slot 0 and when all 65 slots are busy, in which case nothing is added.
    return 0;
  }

  private void clearMovingText(boolean bVeryFast) {
    int cnt = 0;
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0) {
        if (!SceneryExplodeAway[i]) {
          SceneryCnt[i] = 0;
        } else {
          // Exploding items are set to expire on the next move passes; unless bVeryFast, each one
          // lasts a tick longer than the one before, so they leave in turn.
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
    for (int i = 0; i < SceneryCnt.length; i++) {
      // True while any item's count is still below its travel length.
      if (SceneryCnt[i] > 0 && SceneryCnt[i] < SceneryInitCnt[i]) {
        return true;
      }
    }
    return false;
  }

  // Updates all moving texts
  private void moveMovingText() {
    int cnt = 0, x2 = 0, y2 = 0;
    if (GameMode == 3) {
      return;
    }
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0) {
        // Each slot runs through wait, travel and hold phases, and is freed once its count reaches
        // travel plus stay ticks.
        if (SceneryCnt[i] >= SceneryInitCnt[i] + SceneryStayCnt[i]) {
          SceneryCnt[i] = 0;
          // The slot is freed before re-adding so the 10-tick flight off screen can reuse it; the
          // copy does not explode, so it never comes back.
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
          // Linear step from start to end: start 0, end 100, 10 travel ticks and count 5 give 50.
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
    // At most one click plays within two ticks of the last: with the last at 100, tick 101 stays
    // silent and tick 102 clicks.
    if (LastMadeClick <= AbsLoopCnt - 2 || LastMadeClick > AbsLoopCnt + 2) {
      LastMadeClick = AbsLoopCnt;
      ClickSound.play(Volume);
    }
  }

  private void drawMovingText(Graphics g) {
    if (GameMode == 3) {
      return;
    }
    g.setFont(MovingFont);
    for (int i = 0; i < SceneryCnt.length; i++) {
      if (SceneryCnt[i] > 0) {
        if (SceneryCnt[i] <= SceneryWaitCnt[i]) {
          // Once the wait is over, the count restarts at 1 here in the drawing pass, so travel in
          // moveMovingText begins from the start position.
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
    if (x == -1) {
      x = 400 - s.length() / 2 * 9;
    }
    if (bFlash) {
      g.setFont(f);
      g.setColor(Color.gray);
      // The grey copy one pixel down and right is the shadow.
      g.drawString(s, x + 1, y + 1);
      // Flashing text is blue for two of every three 2-tick steps and dark grey for the third.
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
