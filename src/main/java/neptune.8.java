import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;

@SuppressWarnings("unchecked")
public class neptune extends Panel implements Runnable, KeyListener
{	static int ScreenWidth = 800;
	static int ScreenHeight = 600;
	boolean MameMode = false;
	boolean AllowDohSounds = true;
	float Volume = 1.0f;
	int VolumeInt = 10;
	static boolean LocalHighScores = true;
	int Credits = 0;
	static int GameMode = 1;
	int RememberThing = -1;
	/**
	 * Strips lowercase letters and spaces, so "Beta 1.5" becomes "B1.5".
	 */
	final static String ShortVersion = "Beta 1.5".replaceAll("[a-z ]","");
	static int LoopCnt = 0;
	static int SplashTotal = 2600;
	/**
	 * Starts 5 short of a multiple of SplashTotal, so the splash modulo begins at 2595 and reaches
	 * the title phase after five increments.
	 */
	static int AbsLoopCnt = neptune.SplashTotal - 5;
	int Mps = 0;
	int Fps = 0;
	int FreezeCnt = -1;
	String TimeStr = "00:00";
	int Seconds = 0;
	static int PlayMode = 1;
	static String[] PlayModes = {"Tutorial", "Easy", "Medium", "Hard"};
	/**
	 * One entry per PlayModes name, indexed by PlayMode, used to nudge the mode label sideways.
	 */
	static int[] PlayModeOffsets = {2, -2, -4, 0};
	int LastMadeReallyTough = 0;
	int ToughMode = 0;
	int ToughModeCnt = -1;
	boolean ToughModeWarningShown = false;
	int TutorialCnt = -1;
	int TutorialNumber = 0;
	int ArrowY = 0;
	int ArrowDistance = 0;
	static Image BackPlateImg;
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
	static Image[] JetImg = new Image[4];
	static Image[] SplashImg = new Image[3];
	static Image[] TrophyImg = new Image[4];
	static Image[] TrophyTinyImg = new Image[4];
	int[] TrophyScore = {0, 25000, 50000, 100000};
	int InfoLevel = 0;
	int FreezeMax = 250;
	int ResupplyCnt = 3000;
	int WaitTime = 12;
	int SeaWidth = 3;
	int AlienFireFreq = 16;
	int MaxClouds = 3;
	int MaxBubbles = 4;
	int MaxAliens = 7;
	int BubbleFreq = 30;
	int BubblePopFreq = 800;
	int BubbleMinPopHeight = 435;
	int BubbleGoodFreq = 4;
	int BubbleBadFreq = 100;
	int BubbleTankFull = 20;
	int AlienFreq = 40;
	int CloudFreq = 150;
	int CloudLevel = 100;
	int RainyCloudFreq = 450;
	int RainFreq = 4;
	int RainTankFull = 250;
	int HitsRequired = 5;
	int ResupplyFreq = 3000;
	int AI = 0;
	static int LowestHighScore = neptune.MinHighScore;

	final String[] NamesOfThings = {"Bubble", "Alien", "Ship", "Cloud", "Raincloud", "Fish", "Resupply", "Explode",
			"Stormcloud"};

	/**
	 * Parallel arrays of 25 slots. A slot with ThingType >= 0 is in use, and that type indexes
	 * NamesOfThings, so it must stay below 9.
	 */
	int[] ThingX = new int[25];
	int[] ThingY = new int[25];
	int[] ThingXd = new int[25];
	int[] ThingYd = new int[25];
	int[] ThingType = new int[25];
	int[] ThingSubType = new int[25];
	int[] ThingCnt = new int[25];
	int[] ThingStareAt = new int[25];
	int[] ThingScreenSection = new int[25];

	int BubbleLastHit = -1;
	int NormalBubbles = 7;
	int ShipId = -1;
	int ShipDir = 0;
	int ShipTarget = 0;
	static int Score = 0;
	/**
	 * Indexed by PlayMode. Slot 0 counts tutorial lives lost, the rest hold scores.
	 */
	static int[] PersonalHigh = new int[4];
	Font BigFont = new Font("Helvetica", Font.BOLD, 20);
	Font ScoringFont = new Font("Helvetica", Font.BOLD, 18);
	Font MovingFont = new Font("Helvetica", Font.BOLD, 14);
	Font OtherFont = new Font("Helvetica", Font.BOLD, 12);
	Font SmallFont = new Font("Helvetica", Font.BOLD, 10);
	final Color BlueFillColour = new Color(20, 20, 255, 140);
	final Color AmberFillColour = new Color(230,90,20,100);
	final Color GrayColour = new Color(96,96,96);
	int ShipShields = 100;
	int ShipFuel = 100;
	int ShipAmmo = 100;
	int RainPct = 0;
	int BubblePct = 0;
	int DischargeCnt = 100;
	int SkyDarknessTarget = 40;

    private void drawOtherInfo(Graphics g)
    {	int i,a,y,X,Y;
    	String s;
    	X = 20;
    	Y = 90;
    	if (GameMode == 3)
    	{	g.setColor(Color.black);
    		g.drawString("Paused - press P", 360,20);
    	}
    	// Splash screen
    	if (GameMode == 1)
    	{	if ((AbsLoopCnt % SplashTotal) < 600)
    		{  	ArrowY = y = 230;
    			g.drawImage(TitleImg,223,40,this); // Title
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
    					// Highest threshold reached picks the trophy: 60,000 gives 2 and "Next
    					// trophy at 100,000". Index 3 has no next trophy.
    					if (t > 0)
    					{	ts = 0;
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
    						// Tutorial slot holds lives lost, not a score: 0 lost picks trophy 3,
    						// 2 lost picks trophy 1, and 3 or more falls to trophy 0. A negative
    						// value would index past the four images.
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
    					// Selected mode is drawn 10 px further up and left to make room for its
    					// larger trophy image.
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
		// Debug overlays 1 to 5. Each line moves down 20 px from Y=90 before drawing.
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
			g.drawString("Tutorial = " + (PlayMode == 0 ? "y" : "n")+" num=" + TutorialNumber + " cnt=" + TutorialCnt,X,y+=20);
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
			// Grid every 10 px, darker every 100 px. Red labels go along the top and, reusing x as
			// the y position, down the left edge.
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
			for (i=0;i<25;i++)
    			if (ThingType[i] >= 0)
    			{	s = "" + i + ") t=";
    				if (ThingType[i] >= 0)
    					s += NamesOfThings[ThingType[i]];
    				else
    					s += "" + ThingType[i];
    				// Subtype is shown only for type 0, Bubble.
    				s += (ThingType[i] == 0 ? " (" + ThingSubType[i] + ")" : "") + " x=" + ThingX[i] + " y=" + ThingY[i];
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

    private void drawArrows(Graphics g)
    {	if (GameMode == 1 && ArrowY > 0)
    	{	g.drawImage(LeftImg,800/2-ArrowDistance/2-(LoopCnt / 4 % 2 == 0 ? 1 : 0)-22,ArrowY-23,this);
    		g.drawImage(RightImg,800/2+ArrowDistance/2+(LoopCnt / 4 % 2 == 0 ? 1 : 0),ArrowY-23,this);
    	}
    }

	private void drawPlayerInfo(Graphics g)
	{  	int i,x,y;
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
	    // Heart uses HeartImg for two of every three 6-loop periods.
	    drawGuage(g,XAdj+5          ,ShipShields, LoopCnt / 6 % 3 != 0 ? HeartImg : Heart1Img);
	    drawGuage(g,XAdj+5+BubbleSep  ,ShipFuel, JetImg[2 + rnd(2)]);
	    drawGuage(g,XAdj+5+BubbleSep*2,ShipAmmo, LaserImg);
	    g.setColor(Colour);
	    g.setFont(ScoringFont);
	    // Shifts the score left 5 px per digit to keep it roughly centred. Score 12345 draws at
	    // XAdj+27.
	    int longstring = ("" + Score).length() * 5;
	    g.drawString(String.format("%d", Score), XAdj+52-longstring,y+72);
	    // Recharge icon appears under 300 and jitters by 1 px once under 150.
	    if (ResupplyCnt < 300 && GameMode == 0)
	    	g.drawImage(RechargeImg,XAdj+73 + (ResupplyCnt < 150 && LoopCnt / 3 % 2 == 0 ? 1 : 0),y+39,this);
	    else
	    if (GameMode == 0 && PlayMode != 0)
	    {	// Time until the next resupply as m:ss
	    	// Counter divided by 30 is whole seconds shown as m:ss, so 3000 gives 100 and "1:40".
	    	s = "" + ResupplyCnt / 30;
	    	i = Integer.parseInt(s);
			i /= 60;
			s = String.format("%d",i) + ":" + String.format("%02d",Integer.parseInt(s)%60);
			g.setColor(GrayColour);
			g.setFont(SmallFont);
			g.drawString(s, XAdj+76,y+45);
	    }
	    // Only bubbles 0 to NormalBubbles-2 are shown as the last hit.
	    if (BubbleLastHit >= 0 && BubbleLastHit < NormalBubbles - 1)
    	{	BubbleX = XAdj+9;
    		BubbleY = y+37;
    		drawBubble(g,BubbleX,BubbleY,BubbleLastHit,true);
    	}
	    if (FreezeCnt > 0)
 		{  	OldptSize = 5;
 			// Thickness ramps over the first and last five counts. With FreezeMax 250, FreezeCnt
 			// 248 gives 2 and FreezeCnt 3 gives 4; otherwise it is 5.
 			if (FreezeCnt > FreezeMax - 5)
 				OldptSize = FreezeMax - FreezeCnt;
 			else if (FreezeCnt < 5)
 				OldptSize = 1 + FreezeCnt;
	        drawBar(XAdj,y,OldptSize,FreezeCnt,FreezeMax,Color.blue);
 		}
 		else
 		if (PlayMode == 0 && TutorialNumber == 7 && TutorialCnt < 0)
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
    	if (DischargeCnt > 10)
    	{	g.setColor(BlueFillColour);
    		g.fillRect(x-10,58,56,4);
    	}
    	else
    	if (DischargeCnt >= 0)
    	{	g.setColor(BlueFillColour);
    		// Bar shrinks 1 px from each side per step: 10 gives x-10 and width 56, 0 gives x and
    		// width 36.
    		g.fillRect(x-DischargeCnt,58, 56-(10-DischargeCnt)*2, 4);
    	}
    	g.drawImage(EarthImg,XAdj+34,y + 33,this);
       	// Net shift is +9, so the tanks start at y=12.
       	y -= 5;
    	ChartX += 6;
    	y += 14;
    	g.drawImage(BigTankImg,ChartX,y,this);
    	// During discharge the counter replaces the tank percentage. Bubble scales to 45 px: 50%
    	// gives q=22, amber 24 px on top, blue 22 px from y+28.
    	int q = (DischargeCnt > 0 ? DischargeCnt : BubblePct) * 45/100;
    	g.drawImage(SmallBubbleImg,ChartX + 3,y + 30,this);
    	g.setColor(AmberFillColour);
    	g.fillRect(ChartX+2,y+4, 16, 46-q);
    	g.setColor(BlueFillColour);
    	g.fillRect(ChartX+2,y+50-q, 16, q);
    	ChartX += 73;
    	g.drawImage(BigTankImg,ChartX,y,this);
    	// Rain scales to 46 px, so 100% fills the tank completely, while the bubble tank keeps 1
    	// px of amber.
    	q = (DischargeCnt > 0 ? DischargeCnt : RainPct) * 46/100;
    	g.setColor(AmberFillColour);
    	g.fillRect(ChartX+2,y+4, 16, 46-q);
    	g.setColor(BlueFillColour);
    	g.fillRect(ChartX+2,y+50-q, 16, q);
    	g.drawImage(SplashImg[0],ChartX+4,y + 35,this); // Splash  small
    	g.drawImage(SplashImg[0],ChartX+12,y + 41,this); // Splash  small
    	g.drawImage(SplashImg[0],ChartX+10,y + 29,this); // Splash  small
	}
}
