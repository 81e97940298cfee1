/*
 * A jewel piece whose type code maps to a sprite and a frame-name stem used as
 * jewel_<stem>_<n>.png. Each tick first runs processMove, which slides the gem toward a swap
 * partner or lets it fall toward its target row, then processDisappear, which counts down the 0.15
 * s combine timer set by combine(). The gem is at rest when its current, target and swap positions
 * coincide and no swap is pending (swap indices -1, -1); canSelect and canCombine test that. Type
 * 37 also keeps a combo request count shown on a child label.
 */
package com.bratetra.limited.game;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.ccColor3B;

public class Gem extends GameObject{
	private String typeTxt;
	CCAnimate normalAction;
    public boolean inNormalAnimate; 
    public boolean isReady = false;
    /**
     * Used by type 37 only: set to 10 to 19 at creation and lowered by reduceRequest.
     */
    public int     comboRequest;

    public float myTargetX;
    public float myTargetY;

    public float mySwapX;
    public float mySwapY;

    public float mySwapSpeed;

    public float myCombineTime;
    public boolean myNeedCheckCombinationFlag;
    public boolean myStartCombine;

    public int myI;
    public int myJ;
    /**
     * -1, -1 means no swap; ints start at 0, so reset() must run before the first tick or the gem
     * reads as swapping toward cell (0, 0).
     */
    public int mySwapI;
    public int mySwapJ;

    public int mySpecialType;
    public boolean isAlive;

    private CCLabel ComboText;
    
    private void runNormal()
    
    {
    // Shows frame 1, the resting image after the one-shot animation.
    CCSpriteFrame frame1 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("jewel_"+typeTxt+"_1.png");
    mySprite.setDisplayFrame(frame1);
    }

    private void setupAnimation()
    {
    int numOfFrame = 7;
    // Builds the one-shot animation once and keeps it in normalAction; the select marker (type 20)
    // gets none. Types above 7 have 6 frames and the rest 7, at 0.15 s each, so about 0.9 or 1.05
    // s.
    if(myType!=20&&normalAction==null){
        // set normal animation
        if(myType>7){
            numOfFrame = 6;
        }
        mySprite.stopAllActions();
        mySprite.setOpacity(255);
        
        ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
        for(int i = 0 ; i < numOfFrame ; i++){
            String file = "jewel_"+typeTxt+"_"+(i+1)+".png";
            frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(file));
        }
        normalAction = CCAnimate.action(CCAnimation.animation("gemAnimate_"+typeTxt,0.15f,frames),true);
        
    }

    }
    public boolean canCombine()
    {	
        // Exact float compares work because arrivals snap the position through setPosX. The timer
        // test admits a gem not yet combining, one whose combine has started, or one where
        // combine() was just called.
        return (myTargetY == myY)&&
            (myTargetX == myX)&&
            (mySwapY == myY)&& 
            (mySwapX == myX)&&
            (mySwapI==-1)&&(mySwapJ==-1)  &&
            (myCombineTime == 0||myStartCombine||(0.15f)==myCombineTime);
    }
    public boolean canSelect()
    {	
        // Unlike canCombine, any positive combine timer blocks selection; a spent timer below zero
        // does not.
        return (myTargetY == myY)&&
            (myTargetX == myX)&&
            (mySwapY == myY)&&
            (mySwapX == myX)&&
            (mySwapI==-1)&&(mySwapJ==-1)&&
            !(myCombineTime>0);
    }
    public void combine()
    {
        // processDisappear counts this down and clears myStartCombine on its first pass.
        myCombineTime = 0.15f; 
        myNeedCheckCombinationFlag = false;
        myStartCombine = true;
    }
    public void createSpriteWithType(int _type){
		
		myType = _type;
        
        mySpecialType = myType;
        typeTxt = "error";

        inNormalAnimate = false;
        isAlive = true;
		
		switch (myType) {
		case 1:
			mySprite = CCSprite.sprite("jewel_b_1.png",true);
            typeTxt = "b";
			break;
		case 2: 
			mySprite = CCSprite.sprite("jewel_bl_1.png",true);
            typeTxt = "bl";
			break;
		case 3: 
			mySprite = CCSprite.sprite("jewel_g_1.png",true);
            typeTxt = "g";
			break;
		case 4: 
			mySprite = CCSprite.sprite("jewel_lb_1.png",true);
            typeTxt = "lb";
			break;
		case 5:
			mySprite = CCSprite.sprite("jewel_o_1.png",true);
            typeTxt = "o";
			break;
		case 6:
			mySprite = CCSprite.sprite("jewel_p_1.png",true);
            typeTxt = "p";
			break;
		case 7:
			mySprite = CCSprite.sprite("jewel_r_1.png",true);
            typeTxt = "r";
			break;
		case 8:
			mySprite = CCSprite.sprite("jewel_v_1.png",true);
            typeTxt = "v";
			break;
		case 11:
			mySprite = CCSprite.sprite("jewel_apple_1.png",true);
			typeTxt = "apple";
			break;
		case 10:
			mySprite = CCSprite.sprite("jewel_heart_1.png",true);
            typeTxt = "heart";
			break;
        case 37:
            mySprite = CCSprite.sprite("jewel_r_king_1.png",true);
            typeTxt = "r_king";
            // Math.random() is below 1, so this is 10 to 19.
            comboRequest = (int) ((Math.random()*10)+10);
    		ComboText = CCLabel.makeLabel("X", "Arial", 24.0f);
    		ComboText.setColor(ccColor3B.ccBLACK);
    		// Placed relative to the gem's own content size and added as its child, so the count
    		// moves with the gem and draws above its frames at z 2001.
    		ComboText.setPosition(mySprite.getContentSize().width/2, mySprite.getContentSize().height/2-24);
    		mySprite.addChild(ComboText,2001);
    		
    		ComboText.setString(""+comboRequest);
            break;
		case 20:
			mySprite = CCSprite.sprite("jewel_select.png",true);
			typeTxt = "select";
			break;
		}
		isReady = true;
        // Needs typeTxt and mySprite from the switch above.
        setupAnimation();
	}
    public boolean isSwapFinished()
    {
    // No pending swap counts as not finished; flooring lets positions within the same whole unit
    // count as arrived.
    if((mySwapI==-1)&&(mySwapJ==-1)){
        return  false;
    }else if(
            Math.floor(mySwapY)==Math.floor(myY)&&
            Math.floor(mySwapX)==Math.floor(myX)){
        return true;
    }else{
        return false;
    }
    }
    public void move(float x,float y)
    {
    // Uses the base setPosX: the override would reset the target and swap points to the current
    // position and stop the motion after one step.
    super.setPosX(myX+x,myY+y);
    }
    public void moveTo(float x,float y)
    {
    myTargetX = x;
    myTargetY = y;
    // Fall speed starts at 200 and processMove adds 6000 per second.
    mySpeedY = 200;
    myNeedCheckCombinationFlag = true;
    }
    public boolean processDisappear(float dt)
    {
    	boolean result = false;
    	
    // A nonzero timer means combining. Once the timer reaches zero or below it keeps decreasing,
    // and the method keeps returning true each tick until reset() zeroes it.
    if(myCombineTime!=0){
    	myStartCombine = false;
        myCombineTime = myCombineTime - dt;
        isAlive = false;
        mySprite.setVisible(false);
        mySprite.stopAllActions();
		
        // Scale follows the remaining fraction: 0.075 left gives 0.5.
        setScale(myCombineTime/0.15f);
		
    	// With dt 0.05 the timer goes 0.10, 0.05 and about 0, so true comes after three or four
    	// ticks depending on float rounding.
    	if(myCombineTime <=0){
    		result = true;
    	}
    }
    	return result;
    }

    public void processMove(float dt)
    {
        //swap process 
    if(mySwapI!=-1||mySwapJ!=-1){
        float dis = mySwapX-myX;
        if(myX!=mySwapX){
            if(dis>0){
                move(mySwapSpeed*dt,0);
            }else{
                move((-1)*mySwapSpeed*dt,0);
            }
            // Landed or passed: the remaining distance has changed sign or reached zero, so snap
            // onto the swap point.
            if((dis>=0&&(mySwapX-myX)<=0)||(dis<=0&&(mySwapX-myX)>=0)){
                setPosX(mySwapX,myY);
                // Indices clear here only when myI already equals the swap column; otherwise the
                // last branch clears them on the next tick, once both coordinates match.
                if(mySwapI==myI){
                    mySwapI=-1;
                    mySwapJ=-1;
                }
            }
            // Swap speed starts at 100 from swapTo and grows by 2000 per second.
            mySwapSpeed = mySwapSpeed+2000*dt;
            return;
        }
        if(myY!=mySwapY){
            float disY = mySwapY-myY;
            if(disY>0){
                move(0,mySwapSpeed*dt);
            }else{
                move(0,(-1)*mySwapSpeed*dt);
            }
            if((disY>=0&&(mySwapY-myY)<=0)||(disY<=0&&(mySwapY-myY)>=0)){
                setPosX(myX,mySwapY);
                // Same rule for rows, using myJ.
                if(mySwapJ==myJ){
                    mySwapI=-1;
                    mySwapJ=-1;
                }
            }
            mySwapSpeed = mySwapSpeed+2000*dt;
            return;
        }
        // Both coordinates already match the swap point.
        mySwapI=-1;
        mySwapJ=-1;
        return;
    }

    // y  move process
    if(myY!=myTargetY){
        
        // Falling always goes toward smaller y; with speed 200 and dt 1/60 the first step is about
        // 3.3 units and the speed then becomes 300.
        move(0,(-1)*mySpeedY*dt);

        // Snaps on reaching or passing the target, so a target above the gem is reached in one
        // tick.
        if(myY<=myTargetY){
            setPosX(myX,myTargetY);
        }
        mySpeedY = mySpeedY+6000*dt;
    }
    }
    public void reduceRequest()
    {
    	// Only type 37 gets a label at creation; for other types only the count changes.
    	comboRequest--;
    	
    	if(ComboText!=null){
    		ComboText.setString(""+comboRequest);
    	}
    }
    public void reset()
    {
    // Puts the gem at no swap and no combine.
    mySwapI=-1;
    mySwapJ=-1;
    
    myCombineTime = 0;
    }
    public void runAnimation()
    {
        int numOfFrame = 7;
    // Skipped for the select marker and once the gem is combining, since processDisappear clears
    // isAlive.
    if(myType!=20&&isAlive){
        inNormalAnimate = true;
        // set normal animation
        if(normalAction==null){
        if(myType>7){
            numOfFrame = 6;
        }
        mySprite.stopAllActions();
        mySprite.setOpacity(255);
        ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
        for(int i = 0 ; i < numOfFrame ; i++){
            String file = "jewel_"+typeTxt+"_"+(i+1)+".png";
            frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(file));
        }
        normalAction = CCAnimate.action(CCAnimation.animation("gemAnimate_"+typeTxt,0.15f,frames),true);
        
        }
        // setNoAnimation is called by name when the frames end; it clears inNormalAnimate and
        // shows frame 1.
        mySprite.runAction(CCSequence.actions(normalAction,CCCallFunc.action(this,"setNoAnimation")));
    }

    }
    
    public void runKingAnimation()
    {
        int numOfFrame = 7;
        // Only types above 30, of which type 37 is created here; always 7 frames, repeated
        // forever, and the new action replaces normalAction.
        if(myType>30&&isAlive){
           

            // set normal animation
            mySprite.stopAllActions();
            mySprite.setOpacity(255);
            ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
            for(int i = 0 ; i < numOfFrame ; i++){
                String file = "jewel_"+typeTxt+"_"+(i+1)+".png";
                frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(file));
            }
            
            normalAction = CCAnimate.action(CCAnimation.animation("gem_R_KingAnimate_"+typeTxt,0.15f,frames),true);
           
            CCRepeatForever forever = CCRepeatForever.action(normalAction);
            normalAction.setTag(23);
            mySprite.runAction(forever);
        }

    }
    
    public void runSpecialAnimation()
    {
    	mySprite.stopAllActions();
        ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
        // Always 6 frames whatever the type, looping until stopAllActions.
        for(int i = 0 ; i < 6 ; i++){
            String file = "jewel_"+typeTxt+"_"+(i+1)+".png";
            frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(file));
        }
        
        CCRepeatForever forever = CCRepeatForever.action(CCAnimate.action(CCAnimation.animation("SpecialAnimate",0.15f,frames),true)); 
        mySprite.runAction(forever);
    }
    public void setIJ(int _i,int _j)
    {
    myI = _i;
    myJ = _j;
    }

    public void setNoAnimation()
    {
    inNormalAnimate = false;
    runNormal();
    }
    public void setPosByIJ(int offsetI,int offsetJ)
    {
    // Goes through the override, so the gem lands at rest at its cell: i 3 with offset 40 gives x
    // 280.
    setPosX(myI*80+offsetI, myJ*80+offsetJ);
    }
    @Override
    public void setPosX(float _x,float _y)
    {
    // Moving the target and swap points along with the position means a directly placed gem is at
    // rest and processMove leaves it still.
    super.setPosX(_x, _y);
    myTargetX = _x;
    myTargetY = _y;
    mySwapX = _x;
    mySwapY = _y;
    }
    
    public void swapTo(Gem target)
    {
    // Copies the partner's cell and its current position; processMove slides there.
    mySwapI = target.myI;
    mySwapJ = target.myJ;
    mySwapX = target.myX;
    mySwapY = target.myY;
    mySwapSpeed = 100;
    myNeedCheckCombinationFlag = true;
    }
    public boolean tick(float dt)
    {
	// Movement first, then the combine countdown; the result is processDisappear's.
	processMove(dt);
	return processDisappear(dt);
    }
	
}
