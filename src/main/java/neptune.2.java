import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;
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

@SuppressWarnings("serial")
public class neptune extends Panel implements Runnable, KeyListener{
	static int ScreenWidth = 800;						// width of whole panel
	static int ScreenHeight = 600;					// height of whole panel
	Graphics og, g;									// offscreen graphics, onscreen graphics
	Thread t;										// loop thread
	private static Preferences prefs;
	
	// user settings
	boolean MameMode = false;
	boolean AllowDohSounds = true;	// allow "doh" sounds
	float Volume = 1;
	int VolumeInt = 10;
	static boolean LocalHighScores = true;

	//--------------------------
	static int GameMode = 1;
	int NumBubbles = 0; // number of bubbles

	//--------------------------
	static URL CodeBase;				// base URL of the high score server
	static int LoopCnt=0;				// count of the number of loops the game has completed
	static int SplashTotal = 2600*1;	// total loop count splash screen
	static int AbsLoopCnt = SplashTotal-5;
	int Fps=0, Mps=0;					// frames per second, main loops (movements) per sec
	int FreezeCnt = -1;
	String TimeStr = "00:00";			// current time shown
	long FramesPainted = 0;				// number of frames painted
	long TotalNumMoves =0;
	static long TimeStart = System.currentTimeMillis();
	int PauseCnt = -1; 		// countdown for pause (-1 not paused)
	int RedLevel = 20;
	int AmberLevel=40;
	static int PlayMode = 1;
	int ToughMode = 0;
	static Image TitleImg;
	Sound ShootSound, HeartBeatSound;
	int ResupplyCnt = 3000;

	// AutoTune settings below
	int ReqMps = 30;					// desired main loops (movements) per second
	int WaitTime = 12;					// wait in millisecond between main loops
	int SeaWidth = 3; 					// sea width, raised when running too slowly
	int MaxBubbles = 4;					// max number of bubbles
	int BubbleFreq = 30;				// 1 in n chance of a bubble appearing

	int AlienFreq = 40;					// 1 in n chance of an alien appearing
	int CloudFreq = 150;				// 1 in n chance of a cloud appearing
	int RainyCloudFreq = 450;			// 1 in n chance of a rainy cloud appearing
	int BadRainFreq = 99;				// 1 in n chance of a rainy cloud being a bad one
	int ResupplyFreq = 3000;

	Font BigFont = new Font("Helvetica", Font.BOLD, 20);

	static int MinHighScore = 10000;
	static int CurrentLetter = 0;
	static int GlobalHighScore = 0;
	static int LowestHighScore = MinHighScore;
	static String HighScoreName = "";
	static int HS_NUM_KEPT = 200;
    static String[] HighScoreNames = new String[HS_NUM_KEPT];
    static int[] HighScoreScores = new int[HS_NUM_KEPT];
    static int[] HighScorePos = new int[HS_NUM_KEPT];
    static boolean[] HighScoreSent = new boolean[HS_NUM_KEPT];
	
	int ThingX[] = new int[25];
	int ThingY[] = new int[25];
	int ThingYd[] = new int[25];
	int ThingWidth[] = new int[25];


	boolean ShowJets = false;	// show ship jet propulsion
	int ShipId = -1;
	
	static int HighScore = 0;
	static int[] PersonalHigh = new int[4];
	
	int LowestTank = 100;
	int DischargeCnt = 100;

	int SkyDarkness = 40, SkyDarknessTarget = SkyDarkness;

	int[] BulletX = new int[50];
	int[] BulletY = new int[50];
	
	private void startEverything() {
		initSky(SkyDarkness); // initialise sky
		initSea(); // initialise sea
		initThings();
		initDroplets();
		initBullets();
		initMovingText();
		LoopCnt = 0;
		AbsLoopCnt = SplashTotal-5;
		changeDifficulty();
		GameMode = 5; // splash screen
		addMovingText(-1, -30, -1, 40, 10, 5000, 50, false, "", TitleImg, true, null);
		// Settings are read after the splash is set up, so the tuned WaitTime is replaced by the
		// saved one.
		getSettings();

		/*
		 *  add splash objects
		 */
		for (int i = 0; i < 4; i++) {
			// addThing returns a negative index when it cannot add, so the placement is skipped.
			int k = addThing(0, -1, false); // bubble
			if (k >= 0) {
				ThingY[k] = (ScreenHeight-rnd(120));
				ThingYd[k] = -1; // moving upwards
			}
			k = addThing(1, -1, false); // alien
			if (k >= 0) {
				ThingY[k] = (ScreenHeight+40-rnd(100));
				ThingYd[k] = -1; // moving upwards
				startMovement(k, ThingY[i]-100, false);
			}
			k = addThing(5, -1, false); // swan
			if (k >= 0) {
				ThingX[k] = 100+rnd(ScreenWidth-200);
			}
		}
		addThing(3, -1, false); // cloud
	}


	public void run(){
		int NumMpsPainted=0;
		long l = System.currentTimeMillis();
		SimpleDateFormat sdf;

		sdf = new SimpleDateFormat("HH:mm");

		while (GameMode != 2) {
			long lCurr = System.currentTimeMillis() - l;

			// Once a second the loop rates are measured and WaitTime is tuned towards ReqMps, e.g.
			// 25 loops in 1250 ms gives Mps 20, under 30, so WaitTime drops by one.
			if (lCurr > 1000) {
				Fps = (int) (1000 * FramesPainted / (lCurr));
				Mps = (int) (1000 * NumMpsPainted / (lCurr));

				if (Mps > ReqMps) {
					// too fast! slow down
					WaitTime++;
				} else if (Mps < ReqMps) {
					// too slow!
					if (WaitTime > 1) {
						// WaitTime never goes below 1; once there, a slow machine widens the sea
						// instead, up to 10.
						WaitTime--;
					} else if (SeaWidth < 10) {
						SeaWidth++;
					}
				}
				l = System.currentTimeMillis();
				NumMpsPainted = 0;
				FramesPainted = 0;
			}
			NumMpsPainted++;

			try {
				t.sleep(WaitTime);
			} catch(InterruptedException e){}
			if (PauseCnt >= 0) {
				PauseCnt--;
				// Leaving the pause resets TimeStart, so paused time is not counted.
				if (PauseCnt < 0) {
					TimeStart = System.currentTimeMillis();
				}
			} else if (GameMode != 3) {
				LoopCnt++;
				AbsLoopCnt++;
				TotalNumMoves++;

				moveMovingText();

				if (GameMode == 5) {
					if (!stillMovingText()) {
						GameMode = 1;
					}
				} else if (GameMode==0 && FreezeCnt < 0) {
					// play
					if (ResupplyCnt > 0) {
						ResupplyCnt--;
					} else {
						ResupplyCnt = ResupplyFreq;
						addThing(6, -1, true); // resupply
					}
				}
				if (LoopCnt % 20 == 0) {
					changeDifficulty();
				}
				prepareSplashInfo();
				calcBonuses();
				// Even loops move and spawn things and odd loops only check hits, so each happens
				// at half the loop rate.
				if (LoopCnt % 2 == 0) {
					// things move every second loop, hits are checked on the others
					if (rnd(BubbleFreq) == 0 && NumBubbles < MaxBubbles) {
						addThing(0, -1, false);
					}
					if (rnd(AlienFreq) == 0) {
						addThing(1, -1, false);
					}
					// Swans are likely early on (1 in 100 for the first 800 loops), then rare (1
					// in 500).
					if (rnd(LoopCnt < 800 ? 100 : 500) == 0) {
						// add swan
						addThing(5, -1, false);
					}
					// In ToughMode 1 only type 8 clouds appear; otherwise a rainy cloud is tried
					// first and a plain cloud only when it misses.
					if (ToughMode==1) {
						if (rnd(CloudFreq) == 0) {
							addThing(8, -1, false);
						}
					} else if (rnd(RainyCloudFreq) == 0) {
						boolean badRain = rnd(BadRainFreq) == 0;
						addThing(badRain ? 8 : 4, -1, false);
					} else if (rnd(CloudFreq) == 0) {
						addThing(3, -1, false);
					}
					if (LoopCnt % 4 == 0) {
						ShowJets = false;
					}
					moveSea();
					moveThings();
					moveDroplets();

					// move sky darkness towards its target
					if (SkyDarkness > SkyDarknessTarget) {
						SkyDarkness--;
						initSky(SkyDarkness);
					}
					if (SkyDarkness < SkyDarknessTarget) {
						SkyDarkness++;
						initSky(SkyDarkness);
					}
				} else {
					detectHits();
				}
				if (GameMode == 0) {
					// Below RedLevel the beat comes every 35 loops, below AmberLevel every 70.
					if ((LowestTank < RedLevel && LoopCnt % 35 == 0) ||
						(LowestTank < AmberLevel && LoopCnt % 70 == 0)) {
						// heartbeat warning, louder the lower the tank
						float heartRate = (40.0f - LowestTank) / 4.0f;
						// The volume grows as the tank drops, e.g. LowestTank 20 gives (40-20)/4 =
						// 5.0 times Volume. It stays positive only while LowestTank is under 40,
						// which the AmberLevel test ensures.
						HeartBeatSound.play(heartRate*Volume);
					}
				}

				moveShip();

				if (LoopCnt % 20 == 0) {
					stareAtEachOther();
				}

				moveBullets();
				checkTanks();
				checkTutorial();
			}
			drawEverything(og);
			// count down discharge counter
			if (DischargeCnt > 0) {
				// slow down
				if (LoopCnt % 2 == 0) {
					DischargeCnt--;
				}
			}
			// The clock text is refreshed once every 1500 loops, first at loop 9 so it is set soon
			// after a reset.
			if (LoopCnt % 1500 == 9) {
				TimeStr = sdf.format(new Date());
			}

			paint(g);
		}
		// Settings are saved only when GameMode 2 ends the loop, then the whole JVM exits.
		putSettings();
		destroy();
		System.exit(0);
	}

	private Image findImage(String path) {
		try {
			// Returns null if the image cannot be read.
			return ImageIO.read(getClass().getClassLoader().getResource(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	private void getSettings() {
		// The stored value is ten fields joined by "|". The appended space stops split from
		// dropping an empty last field, and trim removes it again.
		String pref = prefs.get("NEP_settings", "18|0|1|0|10|4|0|0|0|1")+" ";
		String[] pfs = pref.split("[|]");
		// Defaults are set first. A parse failure keeps the fields already read and leaves the
		// rest at these values.
		WaitTime = 18;
		MameMode = false;
		AllowDohSounds = true;
		LocalHighScores = false;
		VolumeInt = 10;
		PersonalHigh[0] = 4;
		PersonalHigh[1] = 0;
		PersonalHigh[2] = 0;
		PersonalHigh[3] = 0;
		PlayMode = 1;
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
				// The modulo keeps a non-negative PlayMode in 0..3.
				PlayMode = Integer.parseInt(pfs[9].trim()) % 4;
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		Volume = VolumeInt / 10.0f;
	}
	
	/**
	 * The field order must match getSettings, or values are read into the wrong settings.
	 */
	private void putSettings() {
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
		try {
			CodeBase = new URL("http://highscores.example/swarm/");
		} catch (Exception q) {}
	}

	public static void writeHighScores(int newscore, String newname) {
		int lvl2=0;
		int lev2 = 0;
		int pntr = 0;
		boolean sent=false;

		if (newscore > 0 && newname.matches(".*[A-Z].*")) {
			sent = true;
		}
		boolean updated;
		
		updated = false;
		
		// Only non-empty names that beat the lowest listed score are recorded.
		if (newscore > LowestHighScore && newname.length() > 0) {
			if (LocalHighScores) {
				updated=false;
				// The first pass finds the name's existing entry. An equal or better stored score
				// leaves the table unchanged.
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
						// This inserts before the first lower score; the last entry falls off the
						// end.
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
					
					for (pntr=0; pntr<HighScoreNames.length; pntr++) {
						HighScoreSent[pntr] = false;
					}
					
					// cycle through the list HighScoreNames.length times
					for (lvl2=0; lvl2<HighScoreNames.length; lvl2++) {
						// go through list, find highest
						lev2 = -1;
						for (pntr=0; pntr<HighScoreNames.length; pntr++) {
							if (!HighScoreSent[pntr] && HighScoreScores[pntr] > 0 && HighScoreNames[pntr].length() > 0) {
								// not been sent previously
								if (lev2 < 0 || HighScoreScores[pntr] > HighScoreScores[lev2]) {
									lev2 = pntr;
								}
							}
						}
						if (lev2 >= 0) {
							total += ""+HighScoreScores[lev2]+"|"+HighScoreNames[lev2]+"@";

							HighScoreSent[lev2] = true;

							// go through again and mark any matching names as
							// sent (leaves highest only for each user)
							for (pntr=0; pntr<HighScoreNames.length; pntr++) {
								if (HighScoreNames[pntr].equals(HighScoreNames[lev2])) {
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
					// The reply is never read and any failure is ignored, so an offline submit is
					// lost silently.
					String query = "hs2.php?g=nep&l="+PlayMode+"&u="+URLEncoder.encode(newname, "UTF-8")+"&s="+newscore;

					URL url = new URL(CodeBase.toString() + query);
					new BufferedReader(new InputStreamReader(url.openStream()));
				} catch (Exception ex) {
					// ignore, probably offline
				}
			}
		}
	}

	public static void readHighScores(int offs) {
		int whl = 0;
		int lev = 0;
		int pntr = 0;
		int wnl = 0;
		String child = "";
		LowestHighScore = MinHighScore;
		GlobalHighScore = 0;
		for (int pntr2=0; pntr2<HighScoreNames.length; pntr2++) {
			HighScoreScores[pntr2] = 0;
			HighScoreNames[pntr2] = "";
		}
		if (LocalHighScores) {
			// Only the first 20 stored entries are loaded, although the arrays still hold 200.
			HS_NUM_KEPT = 20;
			pntr = 0;
			String[] localhigh = prefs.get("NEP_highscores", "").split("@");
			for (String local : localhigh) {
				String[] halves = local.split("[|]");
				if (halves.length == 2) {
					halves[0] = halves[0].trim();
					// Trailing underscores and spaces are cut so padded names compare equal.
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
					
					// Server lines are "position|score|name". The first offs valid lines are
					// skipped for paging.
					String[] chapart = child.trim().split("\\|");
					if (chapart.length == 3) {
						// skip the first offs entries
						if (++wnl > offs) {
							HighScorePos[lev] = Integer.parseInt(chapart[0]);
							HighScoreScores[lev] = Integer.parseInt(chapart[1]);
							HighScoreNames[lev] = chapart[2];
							if (HighScore > 0 && offs == 0 && whl == 0 && HighScoreScores[lev] < HighScore) {
								whl = lev;
							}
							lev++;
						}
					}
				}
			} catch (Exception exc) {
				// dont worry, probably offline
			}
		}
		// LowestHighScore becomes the smallest listed score, but any empty slot resets it to
		// MinHighScore. With only 20 local entries the 200 slots leave it at 10000.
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

	private void drawGetHighScore(Graphics c) {
		int trueX = 0, trueY = 0;
		int startX = 255, startY = 150, sizeX = 40;
		int charX =	0, charY = 0;
		int numX = 8;
		String charChar = "";
		int len = HighScoreName.length();
		
		int endLoop = 4000;
		String testchar = "";
		
		if (GameMode != 6) return;

		// Name entry runs 4000 loops, then returns to GameMode 1.
		if (LoopCnt >= endLoop) {
			GameMode = 1;
			return;
		}
	
		// At loop 5 the keys are spawned once as moving text; highlights are drawn only after loop
		// 35, when they have arrived.
		if (LoopCnt == 5) {
			// start moving text
			addMovingText(305, -10, 345, 65, 10, endLoop, 0, true,
					"Enter name", null, true, BigFont);

			for (int j = 0; j < 29; j++) {
				testchar="";
				// The grid is 8 keys per row, 40 px apart, e.g. j=9 is 'J' at x 295, y 190. Space,
				// Del and End sit together on row 3 at y 270.
				trueX = startX + j % numX * sizeX;
				trueY = startY + j / numX * sizeX;
				if (j < 26) {
					// 65 is 'A', so j 0..25 map to A..Z.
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
				// Seven underscore slots, 26 px apart, show where name letters go.
				addMovingText(-1, -1, charX + j * Gap + 2, charY, 30, endLoop, 0, true, "_", null, true, BigFont);
			}
		} else if (LoopCnt > 35) {
			// display name at trueX,trueY
			c.setFont(BigFont);
			for (int j = 0; j < len; j++) {
				if (j >= HighScoreName.length() ||
					(HighScoreName.charAt(j) < 'A' || HighScoreName.charAt(j) > 'Z')) {
					charChar = "_";
				} else {
					charChar = ""+	HighScoreName.charAt(j);
				}
				// Each letter is drawn twice, 1 px apart, the lighter colour first.
				c.setColor(new Color(245, 245, 125));
				c.drawString(charChar, trueX + j * Gap + 1,	trueY+1);
				c.setColor(new Color(191, 191, 135));
				c.drawString(charChar, trueX + j * Gap, trueY);
			}
		}	
	}

	private void initBullets() {
		
		for (int i = 0; i < 50; i++) {
			// A negative BulletY marks a free slot.
			BulletY[i] = -1; // slot available
		}
	}
	
	private void addBullet(int numbul) {
		if (ShipId < 0) return;
		int bulletX = ThingX[ShipId]+ThingWidth[ShipId]/2;
		int bulletY = ThingY[ShipId]-10;
		
		// A double shot starts 8 px left of centre and the second bullet goes 16 px right. A
		// single shot starts 4 px higher.
		if (numbul == 2) bulletX -= 8;
		else bulletY -= 4;
		for (int i = 0; i<50; i++) {
			if (BulletY[i] < 0) {
				// allocate bullet
				if (numbul == 1) ShootSound.play(Volume);
				BulletY[i] = bulletY;
				BulletX[i] = bulletX;
				bulletX += 16;
				numbul--;
				if (numbul <= 0) break;
			}
		}
	}
}
