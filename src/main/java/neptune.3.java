import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;

import kuusisto.tinysound.Sound;

public class neptune extends java.awt.Panel
	implements Runnable, KeyListener
{
	static int ScreenWidth = 800;
	static int ScreenHeight = 600;
	
	boolean AllowDohSounds = true;
	float Volume = (float)1.0;

//*****************************************************************************

	static int GameMode = 1;

//*****************************************************************************

	int NumLives = 0;
	int NumAliens = 0;
	int NumBubbles = 0;
	int NumClouds = 0;
	int NumFish = 0;
	int RememberThing = -1;

//***************************************** Game Variables ***********************

	int AliensHit=0;
	int ResuppliesHit=0;
	
	static int LoopCnt=0;
	static int SplashTotal=2600;
	static int AbsLoopCnt=SplashTotal-5;
	int FreezeCnt=-1;
	int Seconds = 0;
	int RedLevel=20;
	
	static int PlayMode=1;//0 tutorial, 1 game
	
	int TutorialCnt = -1;
	int TutorialNumber = 0;
	
	static Image LaserImg;
	static Image[] SplashImg = new Image[3];
	
	Sound Pop0Sound;
	Sound Pop1Sound;
	Sound DohSound;
	Sound Splash0Sound;
	Sound Splash1Sound;
	Sound Splash2Sound;
	Sound AlienHitSound;
	
//*****************************************************************************	

	int MaxSpeedSplashes = 10;
	int BulletSpeed = 6;
	int RechargeAll = -1;
	int FreezeMax = 250;
	int ResupplyCnt = 3000;
	int SeaWidth = 3;
	
	//frequencies
	int MaxAliens = 7;
	int BubbleFreq = 30;
	int BubblePopFreq = 800;
	int NormalBubbles = 7;
	int BubbleGoodFreq = 4;
	int BubbleBadFreq = 100;
	int AlienFreq = 40;
	int RainFreq = 4;
	int ResupplyFreq = 3000;
	
	Font BigFont = new Font("Helvetica", Font.BOLD, 20);
	
	int[] ThingX = new int[25];
	int[] ThingY = new int[25];
	int[] ThingYd = new int[25];
	/**
	 * -1 marks a free slot; types 6 and 7 are also used, and 7 is set by addExplosion on a hit
	 * bubble.
	 */
	int[] ThingType = new int[25];//0 bubble, 1 alien, 2 ship
	int[] ThingSubType = new int[25];
	int[] ThingCnt = new int[25];
	int[] ThingWidth = new int[25];
	int[] ThingHeight = new int[25];
	int[] ThingHits = new int[25];
	boolean[] ThingOnCurve= new boolean[25];

	int BubbleLastHit = -1;
	int ShipId = -1;
	
	static int Score=0;
	static int[] PersonalHigh = new int[4];
	int TotalMisses=0;
	int ShipShields=100;
	int ShipFuel=100;
	int ShipAmmo=100;
	
	int RainCnt=0;
	int BubbleCnt=0;
	int BonusAward=0;
	
	float[] WaterVel = new float[MAX_WIDTH];

//*****************************************************************************

	int[] SplashX = new int[60];
	int[] SplashY = new int[60];
	int[] SplashXd = new int[60];
	int[] SplashYd = new int[60];
	int[] SplashType = new int[60];
	int[] BulletX = new int[50];
	int[] BulletY = new int[50];

	//move bullets and check what they hit
	private void moveBullets()
	{
		if (GameMode==3) return;
		for (int b=0; b<50; b++)
		{
			// A negative BulletY marks a free bullet slot.
			if (BulletY[b]>=0)
			{
				for (int t=0; t<25; t++)
				{
					if (ThingType[t] >= 0 && (ThingType[t]==0 || ThingType[t]==1 || ThingType[t]==6) &&
						BulletY[b] >= ThingY[t] && BulletY[b] <= (ThingY[t]+ThingHeight[t]) &&
						BulletX[b] >= ThingX[t] && BulletX[b] <= (ThingX[t]+ThingWidth[t]))
					{
						// Clearing the bullet first keeps it from moving on, or being counted as a
						// miss, after a hit.
						BulletY[b]=-1;
						if (ThingType[t]==0)
						{
							destroyThing(t,false);
							break;
						}
						if (ThingType[t]!=1)
						{
							if (ThingType[t]==6)
							{
								makeDohSound();
								destroyThing(t,false);
							}
							break;
						}
						// An alien takes as many hits as ThingHits holds; only the last one counts
						// and destroys it.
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
				if (BulletY[b]>=0)
				{
					BulletY[b]-=BulletSpeed;
					// A miss is counted only when the bullet leaves the top of the screen.
					if (BulletY[b]<0) TotalMisses++;
				}
			}
		}
	}
	
	private void drawBullets(Graphics g)
	{
		for (int b=0; b<50; b++)
		{
			if (BulletY[b]>=0)
			{
				g.drawImage(LaserImg,BulletX[b]-7,BulletY[b],this);
			}
		}
	}
	
	//************************** Water Stuff ***********************
	
	private void makeDohSound()
	{
		// The sound plays only in GameMode 0 while a ship exists.
		if (GameMode==0 && ShipId>=0)
		{
			if (AllowDohSounds) DohSound.play(Volume);
		}
	}
	
	
	private void initDroplets()
	{
		for (int d=0; d<60; d++)
		{
			// A negative SplashY marks a free droplet slot, shared by splashes, explosions and
			// shots.
			SplashY[d]=-1;
		}
	}
	
	private void addDroplet(int x, int y, float rate, int num)
	{
		for (int d=0; d<60; d++)
		{
			if (SplashY[d]<0)
			{
				SplashY[d]=y+5-rnd(9);
				SplashX[d]=x+5-rnd(9);
				SplashXd[d]=rnd((int)rate)*(rnd(2)==0? 1:-1);
				SplashYd[d]=-(Math.abs(rnd((int)rate))+4);
				// A negative rate moves the start three steps along its velocity; a zero rate
				// leaves the droplet still.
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
				// At least one droplet is always added, even when num starts at zero or below.
				if (num<=0) break;
			}
		}
	}
	
	private void moveDroplets()
	{
		if (GameMode==3) return;
		for (int d=0; d<60; d++)
		{
			if (SplashY[d]>=0)
			{
				SplashY[d]+=SplashYd[d];
				SplashX[d]+=SplashXd[d];
				// Acts as gravity up to MaxSpeedSplashes; horizontal speed slows by one every 15
				// frames, at different phases for each direction.
				if (SplashYd[d]<MaxSpeedSplashes) SplashYd[d]++;
				if ((LoopCnt%15)==0 && SplashXd[d]>0) SplashXd[d]--;
				if ((LoopCnt%15)==5 && SplashXd[d]<0) SplashXd[d]++;
				if (inWater(SplashX[d],SplashY[d]) || SplashX[d]<-5 || SplashX[d]>ScreenWidth) SplashY[d]=-1;
			}
		}
	}
	
	private void drawDroplets(Graphics g)
	{
		for (int d=0; d<60; d++)
		{
			if (SplashY[d]>=0)
			{
				g.drawImage(SplashImg[SplashType[d]],SplashX[d],SplashY[d],this);
			}
		}
	}
	
	private void addExplosion(int thing)
	{
		int x=ThingX[thing], y=ThingY[thing];
		int w=ThingWidth[thing], h=ThingHeight[thing];
		int num=0, type=0, rate=3;
		if (ThingType[thing]==1) { num=16; type=0; }
		else if (ThingType[thing]==0)
		{
			// From here on a hit bubble is type 7 with its counter reset, even when it makes no
			// droplets.
			ThingType[thing]=7;
			ThingCnt[thing]=0;
			if (ThingSubType[thing]==16 || ThingSubType[thing]==17)
			{
				rate=4; num=8; type=1;
			}
			else return;
		}
		else if (ThingType[thing]==2) { num=20; type=2; rate=5; }
		else return;
		
		for (int d=0; d<60; d++)
		{
			if (SplashY[d]<0)
			{
				SplashY[d]=y+rnd(h);
				SplashX[d]=x+rnd(w);
				SplashXd[d]=rnd(rate)*(rnd(2)==0? 1:-1);
				SplashYd[d]=rnd(rate)*(rnd(2)==0? 1:-1);
				// Type indexes SplashImg, so it must stay from 0 to 2.
				SplashType[d]=type;
				num--;
				if (num<=0) break;
			}
		}
	}
	
	private void shootBack(int thing, int type)
	{
		shootBack(ThingX[thing]+ThingWidth[thing]/2, ThingY[thing]+ThingHeight[thing],type);
	}
	
	private void shootBack(int x, int y, int type)
	{
		for (int d=0; d<60; d++)
		{
			if (SplashY[d]<0)
			{
				SplashY[d]=y;
				SplashX[d]=x;
				SplashXd[d]=0;
				// A shot starts at speed 1 and is sped up by the gravity in moveDroplets; if all
				// 60 slots are in use it is dropped.
				SplashYd[d]=1;
				SplashType[d]=type;
				break;
			}
		}
	}

	//water splash
	private void createSplash(int thing)
	{
		int bwidth = ThingX[thing]+ThingWidth[thing]/2;
		int wave=0;
		float speed=0;
		boolean sound=false;
		float pitch = 0;

		switch (ThingType[thing])
		{
		case 0:
			speed=-(float)2.5;
			wave=0;
			break;
		case 1:
			wave=4;
			if (ThingYd[thing]<0) speed=((float)ThingYd[thing])/(float)4.0;
			else speed=((float)ThingYd[thing])*(float)0.7;
			if (ThingOnCurve[thing])
			{
				speed=-(float)2.0;
			}
			else if (ThingYd[thing]<0)
			{
				// A rising alien throws one droplet per unit of upward speed: Yd=-8 gives speed
				// -2, droplet rate 4 and 8 droplets.
				int droplets = -ThingYd[thing];
				addDroplet(ThingX[thing]+ThingWidth[thing]/2,ThingY[thing]+ThingHeight[thing],-speed*2,droplets);
				if (ThingYd[thing]>-3) pitch=((float)ThingYd[thing])/(float)5.0;
				else pitch=((float)ThingYd[thing])/(float)3.0;
				sound=true;
			}
			else if (ThingYd[thing]>0)
			{
				int droplets = ThingYd[thing];
				addDroplet(ThingX[thing]+ThingWidth[thing]/2,ThingY[thing]+ThingHeight[thing],speed,droplets);
				sound=true;
				if (ThingYd[thing]<3) pitch=((float)ThingYd[thing])/(float)4.0;
				else pitch=(((float)ThingYd[thing])-(float)2.0)/(float)2.0;
			}
			if (sound)
			{
				// Yd=-6 gives pitch -2 and volume 0.67; volume is capped at 1.
				float volume = Math.abs(pitch/(float)3.0);
				if (volume>1) volume=1;
				// Pans from the horizontal position: x=100 gives -0.5, x=700 gives 0.5.
				float panning=(ThingX[thing]-400)/(float)600.0;
				switch (rnd(2))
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
	
	private void makeActualSplash(int posx, float rate, int range)
	{
		int bwidth = posx/SeaWidth;
		// Negative positions are clamped to column 0; only the bwidth+i spread is checked against
		// the array end.
		if (posx<0) bwidth=0;
		WaterVel[bwidth] += rate;
		// The loop starts at i=0, so the centre column gets rate three times in all; with range 4
		// the columns ±1 to ±3 each get it once more.
		for (int i=0; i<range; i++)
		{
			if (bwidth+i<WaterVel.length) WaterVel[bwidth+i] += rate;
			if (bwidth-i>=0) WaterVel[bwidth-i] += rate;
		}
	}

//****************************** TUTORIAL STUFF *******************************

	private void checkTutorial()
	{
		boolean tutoAdd=false;
		boolean killAll=false;
		int midGap=200;
		int distance=40;
		if (PlayMode!=0) return;
		// A non-negative TutorialCnt is the pause between steps; when it runs out, the next step
		// starts or play goes to the full game.
		if (TutorialCnt>=0)
		{
			TutorialCnt--;
			if (TutorialCnt<=0)
			{
				//finished tutorial
				if (TutorialNumber>=TutorialAims.length)
				{
					PlayMode=1;
					GameMode=1;
					TutorialNumber=0;
					LoopCnt=0;
					if (ShipId>=0) destroyThing(ShipId,false);
				}
				else
				{
					initMovingText();
					startGame();
					ShipAmmo=100;
					ShipShields=100;
					ShipFuel=100;
					RechargeAll=-1;
					AbsLoopCnt=0;
					initThings();
					initMovingText();
					addThing(2,-1,true);
					int i=0;
					// Each part of an aim split on '|' goes on its own line, 40 px apart, starting
					// at y=200.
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
								addThing(4,-1,false);
								addThing(1,-1,false);
								addThing(1,-1,false);
								addThing(1,-1,false);
								RainFreq=3;
								NumLives=0;
							break;
							case 1:
								for (i=0; i<3; i++)
								{
									newThing = addThing(0,i,false);
									if (newThing>=0) ThingY[newThing]=ScreenHeight-rnd(80);
								}
								newThing = addThing(0, NormalBubbles,false);
								addThing(1,-1,false);
								addThing(1,-1,false);
								BubbleFreq =200;
							break;
							case 2:
								//6 extras
								for (i=0; i<6; i++)
								{
									newThing = addThing(0,NormalBubbles+rnd(3),false);
									if (newThing>=0) ThingY[newThing]=ScreenHeight-rnd(120);
								}
								ShipAmmo=50;
								ShipShields=50;
								ShipFuel=50;
							break;
							case 3:
								addThing(1,-1,false);
								addThing(1,-1,false);
								addThing(1,-1,false);
								addThing(0, 0,false);
								addThing(0, 1,false);
								addThing(0, 2,false);
								addThing(0,-1,false);
								addThing(0,-1,false);
								ShipAmmo=10;
								ShipShields=40;
								ShipFuel=50;
							break;
							case 4:
								for (i=0; i<4; i++)
								{
									newThing = addThing(0, 16,false);
									if (newThing>=0) ThingY[newThing]=ScreenHeight-rnd(120);
								}
							break;
							case 5:
								ResupplyFreq=700;
								ResupplyCnt=ResupplyFreq;
								addThing(1,-1,false);
								addThing(1,-1,false);
								addThing(1,-1,false);
								addThing(1,-1,false);
								addThing(0,0,false);
								addThing(0,1,false);
								addThing(0,2,false);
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
									addThing(1,-1,false);
							break;
							case 7:
								changeDifficulty();
								ShipAmmo=10;
								ShipShields=20;
								ShipFuel=20;
								for (i=0; i<6; i++)
									addThing(1,-1,false);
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
			switch (TutorialNumber)
			{
				case 0:
					if (AliensHit>=3 && RainCnt>=40) tutoAdd=true;
				break;
				case 1:
					if (BubbleCnt>=4 && BubbleLastHit==2) tutoAdd=true;
				break;
				case 2:
					// Cases 2, 4 and 7 set their frequencies again on every frame until the step
					// is done.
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
					// PersonalHigh[0] keeps the lowest lives count under 4 reached in the
					// tutorial.
					if (NumLives<4 && NumLives<PersonalHigh[0]) PersonalHigh[0]=NumLives;
				}
			}
		}
	}

//******************************** THING STUFF **********************************

	
	private void initThings()
	{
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
	
	private void destroyThing(int t, boolean removeOnly)
	{
		switch (ThingType[t])
		{
		case 1:
		case 6:
			addExplosion(t);
			break;
		case 0:
			// removeOnly skips the score, sounds and effects of popping a bubble.
			if (!removeOnly)
			{
				BubbleCnt++;
				BubbleLastHit = ThingSubType[t];
				// Subtype 5 starts a freeze of FreezeMax frames.
				if (BubbleLastHit==5) FreezeCnt=FreezeMax;
				// Clearing this for 16 and 17 keeps them from meeting the tutorial check on
				// BubbleLastHit.
				if (BubbleLastHit==16 || BubbleLastHit==17) BubbleLastHit=-1;
				if (ThingSubType[t]==17)
				{
					addExplosion(t);
					for (int s=0; s<ThingType.length; s++)
					{
						// A popped 17 sets off every other 16 or 17 bubble above the water;
						// addExplosion turns each of them into type 7.
						if (ThingType[s]==0 && (!isInWater(s)) && (ThingSubType[s]==16 || ThingSubType[s]==17))
							addExplosion(s);
					}
					for (int s=0; s<ThingType.length; s++)
					{
						if ((ThingType[s]==1 || ThingType[s]==6) && (!isInWater(s)))
						{
							addExplosion(s);
							ThingType[s]=-1;
						}
					}
					// This returns before the slot-freeing code below, so RememberThing is not
					// spawned on this path.
					return;
				}
				if ((ShipAmmo<=RedLevel && BubbleLastHit==0 && ThingSubType[t]!=0) ||
					(ShipFuel<=RedLevel && BubbleLastHit==1 && ThingSubType[t]!=1) ||
					(ShipShields<=RedLevel && BubbleLastHit==2 && ThingSubType[t]!=2))
				{
					makeDohSound();
				}
				else if (ThingSubType[t] >= NormalBubbles && ThingSubType[t] < NormalBubbles+9)
				{
					// With NormalBubbles at 7, subtype 7 scores 100 and subtype 15 scores 900.
					Score += (1+ThingSubType[t]-NormalBubbles)*100;
					Pop0Sound.play(Volume);
				}
				else Pop1Sound.play(Volume);
			}
			// addExplosion has already turned the bubble into type 7, so returning here keeps it
			// from being reset to -1.
			addExplosion(t);
			return;
		default:
			break;
		}
		// Only types other than 0 reach this line; it frees the slot so RememberThing can take it.
		ThingType[t]=-1;
		if (RememberThing>=0)
		{
			addThing(RememberThing,-1,false);
			RememberThing=-1;
		}
	}

}
