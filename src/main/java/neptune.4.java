import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import kuusisto.tinysound.Sound;

/**
 * Game panel. Every on-screen object lives in one of 25 slots spread over the parallel Thing*
 * arrays, and a slot is free when its ThingType is below 0.
 */
public class neptune extends Panel implements Runnable, KeyListener {
 
    static int ScreenWidth=800;
    static int ScreenHeight=600;

    float Volume=1.0f;

    static int GameMode=1;

    int NumAliens=0;
    int NumBubbles=0;
    int NumClouds=0;
    int NumFish=0;
    int NumAliensInAir=0;  // set at end of moveThings
    int RememberThing=-1; // type remembered when addThing found no free slot

    static int LoopCnt=0;
    static int AbsLoopCnt=neptune.SplashTotal-5;

    int FreezeCnt=-1;
    int Seconds=0;
    int RedLevel=20;
    int AmberLevel=40;
    int NextGoodBubble=0;

    static int PlayMode=1;
    int ToughMode=0;
    static Image ShipImg,AlertImg,CockpitImg,RechargeImg;

    static Image[] AlienImg=new Image[6];
    static Image[] JetImg=new Image[4];
    static Image[] CloudImg=new Image[2];
    static Image[] SplashImg=new Image[3];
    static Image[] BubbleExpImg=new Image[5]; // anim
	Sound AlertSound;
	Sound Pop2Sound;

    int[] CurveOffsetX=new int[72];
    int[] CurveOffsetY=new int[72];

    int InfoLevel=0; // for debugging

    int AlienFireFreq=16;
    int MaxClouds=3;
    int MaxBubbles=4;
    int MaxAliens=7;
    int MaxFish=8;
    int BubblePopFreq=800;
    int BubbleMinPopHeight=435;
    int BubbleGoodFreq=4;
    int BubbleBadFreq=100;
    int CloudLevel=100;
    int RainFreq=4;
    int HitsRequired=5;
    int AI=0;

    // DATA STRUCTURES
    int[] ThingX=new int[25];
    int[] ThingY=new int[25];
    int[] ThingXd=new int[25];
    int[] ThingYd=new int[25];
    // 0=bubble 1=alien
    // 2=ship 3=cloud 4=storm cloud 5=fish 6=alert
    // 7=bubble burst 8=dark cloud
    int[] ThingType=new int[25];
    int[] ThingSubType=new int[25];
    int[] ThingCnt=new int[25];
    int[] ThingWidth=new int[25];
    int[] ThingHeight=new int[25];
    int[] ThingHits=new int[25];
    boolean[] ThingInWater=new boolean[25];
    boolean[] ThingOnCurve=new boolean[25];
    int[] ThingImgSeq=new int[25];
    int[] ThingStareAt=new int[25];
    int BubbleLastHit=-1;

    int NormalBubbles=7;
    int[] FishXOffsets={10,20,10};
    int[] FishYOffsets={20,5,20};
    boolean ShowJets=false;

    // CURRENT SHIP INFO
    int ShipId=-1;
    int ShipDir=0;
    int ShipTarget=0;
    int ShipShields=100;
    int ShipFuel=100;
    int ShipAmmo=100;

    // lowest tank level, drives the alert light
    int LowestTank=100;
    boolean BetterEngines=false;

    int SkyDarknessTarget=40;

    private int addThing(int type,int subType,boolean cantLimit)
    //------------------
    {
        int i;

        if ((type==0 && NumBubbles>=MaxBubbles) || (type==1 && NumAliens>=MaxAliens) || (type==5 && NumFish>=MaxFish) ||
            ((type==3 || type==4 || type==8) && NumClouds>=MaxClouds)){
            return(-1);
        }

        for (i=0 ; i<25 ; i++){
            if (ThingType[i]<0){
                // DEFAULTS
                ThingType[i]=type;
                ThingSubType[i]=subType;
                ThingX[i]=rnd(ScreenWidth-40);
                ThingY[i]=ScreenHeight;
                ThingXd[i]=0;
                ThingYd[i]=-1;
                ThingCnt[i]=-1;
                ThingStareAt[i]=-1;
                ThingStareAt[i]=-1;
                ThingImgSeq[i]=0;
                // Early in game mode 1, things start partway up the screen. With the default 600
                // height the rise is rnd(165).
                if (GameMode==1 && AbsLoopCnt<50){
                    ThingY[i]-=rnd((int)(ScreenHeight-435.0f));
                }

                switch(ThingType[i]){
                case 0:
                    ThingWidth[i]=25;
                    ThingHeight[i]=25;
                    ThingYd[i]=-1;
                    ThingX[i]=50+rnd(ScreenWidth-100);
                    // Bubble tiers rise with time. For example, Seconds=250 gives 7+2=9, and
                    // normal bubbles then get subtype 9, 10 or 11.
                    int normal=NormalBubbles+setLimits(Seconds/100,0,6);
                    // Subtypes are only varied in game mode 0 or play mode 0 with a ship present
                    // and ToughMode not 3. Every other case gets subtype 6.
                    if (ToughMode!=3 && (GameMode==0 || PlayMode==0) && ShipId>=0){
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
                                    // Cycles 0,1,2, so this branch hands out the three good
                                    // bubbles in turn.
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
                case 1:
                    ThingWidth[i]=40;
                    ThingHeight[i]=46;
                    ThingXd[i]=0;
                    ThingYd[i]=-1;
                    ThingOnCurve[i]=false;
                    ThingHits[i]=HitsRequired;
                    break;
                case 2:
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
                case 3:
                case 4: // storm
                case 8: // dark
                    // All three cloud kinds take their size from CloudImg[0]. The cast needs that
                    // image to be a BufferedImage.
                    BufferedImage BufIm=(BufferedImage)CloudImg[0];
                    ThingWidth[i]=BufIm.getWidth();
                    ThingHeight[i]=BufIm.getHeight();
                    ThingY[i]=100+rnd(CloudLevel);
                    ThingYd[i]=0;
                    if (rnd(2)==0){
                        ThingXd[i]=1;
                        // The cloud starts fully off the edge it drifts away from, with a 10 px
                        // margin.
                        ThingX[i]=-(ThingWidth[i]+10);
                    } else {
                        ThingXd[i]=-1;
                        ThingX[i]=ScreenWidth+10;
                    }
                    break;
                case 5:
                    ThingWidth[i]=40;
                    ThingHeight[i]=10;
                    ThingY[i]=495+rnd(100);
                    ThingYd[i]=0;
                    if (rnd(2)==0){
                        ThingXd[i]=1;
                        // The fish starts with one pixel column on screen. At width 40 that means
                        // X=-39, or X=799 on the right.
                        ThingX[i]=-(ThingWidth[i]-1);
                    } else {
                        ThingXd[i]=-1;
                        ThingX[i]=ScreenWidth-1;
                    }
                    break;
                case 6:
                    ThingWidth[i]=26;
                    ThingHeight[i]=15;
                    ThingYd[i]=0;
                    // Alerts appear higher as Seconds grows. For example, Seconds=100 gives Y of
                    // about 250 to 270, clamped to 100..400.
                    ThingY[i]=370-(Seconds+rnd(20));
                    ThingY[i]=setLimits(ThingY[i],100,400);
                    if (PlayMode==0){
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
                case 7:
                    System.out.println("add explode?");
                    break;
                }
                // Starting this from the real position stops the enter/leave check in moveThings
                // from splashing on the first frame.
                ThingInWater[i]=isInWater(i);
                return(i);
            }
        }
        // A full table is only remembered when the caller asks for it. Per-type caps return -1
        // above without remembering anything.
        if (cantLimit){
            RememberThing=type;
        }
        return(-1);
    }

    private void moveThings()
    //-----------------------
    {
        int i;
        int tmp2;
        int inAir=0;

        if (GameMode==3){
            return;
        }

        // Counts are rebuilt every loop, so the caps in addThing use the previous loop's totals.
        NumAliens=0;
        NumBubbles=0;
        NumClouds=0;
        NumFish=0;
        // Reset to 40 each loop and raised to 60 while any dark cloud exists.
        SkyDarknessTarget=40;

        if (FreezeCnt>=0){
            --FreezeCnt;
            // When the freeze ends, a last hit of bubble 5 is cleared.
            if (FreezeCnt<0){
                if (BubbleLastHit==5){
                    BubbleLastHit=-1;
                }
            }
        }

        // ACTUAL LOOP
        for (i=0 ; i<25 ; i++){
            if (ThingType[i]<0){
                continue;
            }

            switch(ThingType[i]){
            case 0: // BUBBLE
                ++NumBubbles;
                // Frozen things are still counted, but continue also skips the splash check at the
                // end of the loop.
                if (FreezeCnt>=0){
                    continue;
                }

                ThingY[i]+=ThingYd[i];
                ThingX[i]+=ThingXd[i];
                if (ThingY[i]<BubbleMinPopHeight && rnd(BubblePopFreq)==0 && ThingSubType[i]!=17){
                    Pop2Sound.play(Volume);
                    destroyThing(i,true);
                    continue;
                }
                // A bubble is removed once its bottom is more than 5 px above the top edge.
                if (ThingY[i]+ThingHeight[i]+5<0){
                    // check doh sound
                    if (GameMode==0 && 
                      ((ShipAmmo<=AmberLevel && ThingSubType[i]==0) ||
                       (ShipFuel<=AmberLevel && ThingSubType[i]==1) ||
                       (ShipShields<=AmberLevel && ThingSubType[i]==2))){
                        makeDohSound();
                    }
                    destroyThing(i,true);
                }
                break;
            case 1: // ALIEN
                ++NumAliens;
                if (FreezeCnt>=0){
                    continue;
                }
                // SHOOTING
                // NOT nec every loop!
                if (ThingY[i]<200 && ThingOnCurve[i] && rnd(AlienFireFreq)==0 &&
                  (AI==0 || (ShipId>=0 && ThingX[i]-100<ThingX[ShipId] && ThingX[i]+100>=ThingX[ShipId]))){
                    shootBack(i,1);
                }
                // DELAY
                if (ThingCnt[i]<=0){
                    decideNewPath(i);
                }
                --ThingCnt[i];
                // MOVE UP-DOWN OR TO LEFT-RIGHT
                if (!ThingOnCurve[i]){
                    ThingY[i]+=ThingYd[i];
                    // SPLASHES
							if (!isInWater(i) && isInWater(i,120) && ThingYd[i]<-4 && rnd(5)==0){
					  			addDroplet(ThingX[i]+rnd(ThingWidth[i]),ThingY[i]+35,0.0f,1);
							}
                } else {
                    // Curve offsets are indexed by the counter after its decrement, so an alien on
                    // a curve must leave it within 0..71.
                    ThingX[i]-=CurveOffsetX[ThingCnt[i]]*ThingXd[i];
                    // A step that would move the alien down is dropped while its bottom is in
                    // water and the probe point above it is not.
                    if ((tmp2=CurveOffsetY[ThingCnt[i]]*ThingYd[i])<0 && inWater(ThingX[i],ThingY[i]+ThingHeight[i]) && !inWater(ThingX[i],ThingY[i]-(tmp2+10))){
                        // NOT PAST SEA!
                    } else {
                        ThingY[i]-=tmp2;
                    }
                }
                if (!isInWater(i)){
                    ++inAir; // only in air!
                } else {
                    // A submerged alien regains one hit every 8 loops, up to HitsRequired.
                    if (ThingHits[i]<HitsRequired && LoopCnt%8==0){
                    	  ThingHits[i]++;	
                    }
                }
                break;
            case 3: // STORM OR CLOUD
            case 4:
            case 8: // NORMAL OR DARK
                // An off-screen cloud is freed before counting, unlike fish, which are counted
                // first.
                if (goneOffScreen(i)){
                    destroyThing(i,false);
                    continue;
                }
                ++NumClouds;
                ThingX[i]+=ThingXd[i];
                if (ThingType[i]==4 && rnd(RainFreq)==0){
					  	shootBack(ThingX[i]+20+rnd(140),ThingY[i]+80,0);
                    if (rnd(3)==0){
					  	   makeActualSplash(ThingX[i]+rnd(140),2.0f,3);
                    }
                } else if (ThingType[i]==8 && rnd(RainFreq)==0){
					  	shootBack(ThingX[i]+20+rnd(140),ThingY[i]+80,1);
                    if (rnd(3)==0){
					  	   makeActualSplash(ThingX[i]+rnd(140),3.0f,3);
                    }
                }
                if (ThingType[i]==8){
                    SkyDarknessTarget=60;
                }
                break;
            case 5: // FISH
                ++NumFish;
                ThingX[i]+=ThingXd[i];
                if (goneOffScreen(i)){
                    destroyThing(i,false);
                    continue;
                }
                break;
            case 6: // ALERT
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
            case 7:
                // Burst frames 0..4 index BubbleExpImg, and the slot is freed on reaching 5.
                ThingCnt[i]++;
                if (ThingCnt[i]>=5){ // removal frame
                	  ThingType[i]=-1;
                } 
                break;
            } // end switch

            // The ship never triggers surface splashes.
            if (i!=ShipId){
            	   // SPLASH WHEN ENTERING OR LEAVING THE WATER
                if (ThingInWater[i]^isInWater(i)){
                    createSplash(i);
                    ThingInWater[i]=!ThingInWater[i];
                }
            }
        }
        // Only aliens outside the water are counted here.
        NumAliensInAir=inAir;
    }

    private void drawThings(Graphics Gr)
    //----------------------------------
    {
        int i,j,k,m,tmp;
        int LargestEnemy;

        Gr.setColor(Color.red);
        LargestEnemy=0;
        int jetTail=0;
        int Closest=-1;
        for (i=0 ; i<25 ; i++){
            if (ThingType[i]<0){
                continue;
            }
            switch(ThingType[i]){
            case 0:
                drawBubble(Gr,ThingX[i],ThingY[i],ThingSubType[i],false);
                break;
            case 1: // ALIEN
                j=0;
                k=0;
                // Frames run 0,1,2,2,1,0 and advance every 2 loops. Adding i keeps aliens out of
                // step with each other. With ThingImgSeq added the index must stay within the 6
                // AlienImg entries, so ThingImgSeq can be at most 3.
                m=(LoopCnt+i)/2%6;
                if (m>=3){
                    m=5-m;
                }
                m+=ThingImgSeq[i];
                Gr.drawImage(AlienImg[m],ThingX[i],ThingY[i],this);
                if (ThingImgSeq[i]==3){
                    k=2; // look down
                } else if (ThingYd[i]<-4 && !ThingOnCurve[i] && (i%2)==0){
                    k=-2;
                } else if (ThingHits[i]>3){
                    Closest=ShipId;
                    // A live stare target takes priority over the ship.
                    if (ThingStareAt[i]>=0 && ThingType[ThingStareAt[i]]>=0){
                        Closest=ThingStareAt[i];
                    }
                    if (Closest>=0){
	               // A 20 px dead zone keeps the pupils centred when the target is nearly level.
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
            case 2:
                j=ThingY[i]+(ShowJets ? 26 : 20)+rnd(3);
                // With no fuel the jets still flicker on about one frame in four.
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
                if (LowestTank<AmberLevel){
                    // The alert blinks every 4 loops below red and every 8 below amber.
                    tmp=(LowestTank<RedLevel) ? 4 : 8;
                    if ((LoopCnt/tmp)%2==0){
	                     Gr.drawImage(AlertImg,k,m,this);
                    }
                }
                break;
            case 5: // FISH
                // The fin phase is 0..2 and changes every 8 loops. It is offset by slot so fish
                // don't flap together.
                j=(AbsLoopCnt/8+i)%3;
                Gr.setColor(Color.gray);
                Gr.fillOval(ThingX[i],ThingY[i],ThingWidth[i]+((j==0) ? 1 : 0),ThingHeight[i]);
                if (ThingXd[i]>0){
                    // The shared offset arrays are overwritten for each fish. The fin goes on the
                    // trailing side for the direction of travel.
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
                // The eye is drawn at the leading end.
                if (ThingXd[i]>0){
                    Gr.fillRect(ThingX[i]+ThingWidth[i]-8,ThingY[i]+4,2,1);
                } else {
                    Gr.fillRect(ThingX[i]+7,ThingY[i]+4,2,1);
                }
                break;
            case 6: // ALERT
                Gr.drawImage(RechargeImg,ThingX[i],ThingY[i],this);
                break;
            case 7:
                Gr.drawImage(BubbleExpImg[ThingCnt[i]],ThingX[i],ThingY[i],this);
                break;
            } // end switch
            if (InfoLevel==4){
                Gr.setColor(Color.white);
                // Debug overlay showing the slot index.
                Gr.drawString(""+i,ThingX[i],ThingY[i]);
            }
        }
    }

}
