/*
 * A one-shot burst effect for a gem type, optionally followed by a bubble animation.
 * createSpriteWithType sets the type's frame count and interval, and textureSetup fills the
 * file-name arrays. runAnimation plays the burst once; ableBubble and runBubble, called by name
 * when it ends, switch to 8 bubble frames, and die clears isAlive when those end. Hearts use 7
 * burst frames at 0.1 s and skip the bubble; apples have no sprite and no frames, so nothing
 * plays.
 */
package com.bratetra.limited.game;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;

public class GemEffect extends GameObject{
	private final static float ANIMATE_DURATION = 0.05f;
	private final static float ANIMATE_HEART_DURATION = 0.1f;

	private final static int	NUM_TYPE_BUBBLE = 3;
	
	/**
	 * Sized 8, which covers the largest frame count used here (8 for bubbles).
	 */
	private String[] burstFile;
	private String[] bubbleFile;
	
	public String typeTxt;
	public int myI;
	public int myJ;
	private int numOfFrame;
	private int currentFrame;
	private float frameTimer;
	private Random m_random; 
	public boolean inNormalAnimate; 
	public boolean isAlive;
	private boolean isBubble;
	private int  bubbleType;
	
	public GemEffect(){
		burstFile = new String [8];
		bubbleFile = new String [8];
		m_random = new Random();
	}
	
	private void textureSetup(){
		bubbleType = 0;
		// Fills only the first numOfFrame burst names, e.g. obj_burst_<stem>_1.png to _5.png for
		// the default 5.
		for(int i = 0 ; i < numOfFrame ; i++){
			burstFile[i] = "obj_burst_"+typeTxt+"_"+(i+1)+".png";
		}
		// hearts have no bubble frames
		if(myType != 10){
			if(myType == 37){
				bubbleType = 0 ;
			}
			// bubbleType is 0 here, so each name uses set 1: obj_bubble_<stem>_1_<n>.png for n 1
			// to 8.
			for(int i = 0 ; i < 8 ; i++){
				bubbleFile[i] = "obj_bubble_"+typeTxt+"_"+(bubbleType+1)+"_"+(i+1)+".png";
			}
		}
	}
	public void ableBubble(){
		isBubble = true;
		// Ending the heart here makes runBubble skip it, so a heart is finished once its burst
		// ends.
		if(myType == 10){
			isAlive = false;
			numOfFrame = 0;
		}else{
			numOfFrame = 8;
		}
	}
	public void createSpriteWithType(int _type){
			
		myType = _type;
        
        typeTxt = "error";

        inNormalAnimate = false;
        isAlive = true;
        isBubble = false;
        // Default 5 burst frames at 0.05 s make a 0.25 s burst; the heart's 7 at 0.1 s take 0.7 s.
        numOfFrame = 5;
        currentFrame = 0;
        if(myType != 10){
        	frameTimer = ANIMATE_DURATION;
        } else {
        	frameTimer = ANIMATE_HEART_DURATION;
        }
        bubbleType = 0;
		
		switch (myType) {
		case 1:
			mySprite = CCSprite.sprite("obj_burst_b_1.png",true);
            typeTxt = "b";
			break;
		case 2: 
			mySprite = CCSprite.sprite("obj_burst_bl_1.png",true);
            typeTxt = "bl";
			break;
		case 3: 
			mySprite = CCSprite.sprite("obj_burst_g_1.png",true);
            typeTxt = "g";
			break;
		case 4: 
			mySprite = CCSprite.sprite("obj_burst_lb_1.png",true);
            typeTxt = "lb";
			break;
		case 5:
			mySprite = CCSprite.sprite("obj_burst_o_1.png",true);
            typeTxt = "o";
			break;
		case 6:
			mySprite = CCSprite.sprite("obj_burst_p_1.png",true);
            typeTxt = "p";
			break;
		case 7:
			mySprite = CCSprite.sprite("obj_burst_r_1.png",true);
            typeTxt = "r";
			break;
		case 8:
			mySprite = CCSprite.sprite("obj_burst_v_1.png",true);
            typeTxt = "v";
			break;
		case 11:
			typeTxt = "apple";
            // No sprite is made for apples; numOfFrame 0 keeps runAnimation from touching it.
            numOfFrame = 0;
			break;
		case 10:
			mySprite = CCSprite.sprite("obj_burst_heart_1.png",true);
            typeTxt = "heart";
            numOfFrame = 7;
			break;
        case 37:
                mySprite = CCSprite.sprite("obj_burst_r_king_1.png",true);
                typeTxt = "r_king";
                break;
		}
		
		textureSetup();
	}
    public void die()
    {
    isAlive = false;
    }
    public void move(float x,float y)
    {
    super.setPosX(myX+x,myY+y);
    }
    public void runAnimation()
    {
	    // Runs only before the bubble stage; tag 1 lets runBubble stop this action.
	    if(!isBubble&&numOfFrame!=0){
		    mySprite.stopAllActions();
		    
		    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		    for(int i = 0 ; i < numOfFrame ; i++){
		        
		        frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(burstFile[i]));
		    }
		    CCAnimate ani = CCAnimate.action(CCAnimation.animation("burstAnimate",frameTimer,frames),false);
		    ani.setTag(1);
		    // ableBubble must run before runBubble, which acts only once isBubble is set.
		    mySprite.runAction(CCSequence.actions(ani,CCCallFunc.action(this, "ableBubble"),CCCallFunc.action(this,"runBubble")));
	    }
    }
    public void runBubble()
    {
	    if(isBubble&&isAlive&&numOfFrame!=0){
		    // Stops the burst by its tag.
		    mySprite.stopAction(1);
		    
		    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		    for(int i = 0 ; i < numOfFrame ; i++){
	
		        frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(bubbleFile[i]));
		    }
		    // 8 bubble frames at 0.05 s last 0.4 s, then die clears isAlive.
		    CCAnimate ani = CCAnimate.action(CCAnimation.animation("bubbleAnimate",frameTimer,frames),false);
		    ani.setTag(2);
		    mySprite.runAction(CCSequence.actions(ani,CCCallFunc.action(this, "die")));
	    }
    }
    public void setIJ(int _i,int _j)
    {
    myI = _i;
    myJ = _j;
    }
    public void setNoAnimation()
    {
    inNormalAnimate = false;
    }
    public void setPosByIJ(int offsetI,int offsetJ)
    {
    // Cell spacing of 80 plus offset, through the base setPosX.
    super.setPosX(myI*80+offsetI, myJ*80+offsetJ);
    }
	
	
}
