/*
 * A board cell whose type code picks its panel image. Types 14 and 15 also carry a countdown of 5
 * to 8 that runCounter lowers once per call and addText can show on a label. When the count runs
 * out the cell reports true, draws a fresh count and plays three growing shadow copies 0.2 s
 * apart. Other types start at 0, so each runCounter call on them returns true. The cell is placed
 * at its grid indices times 80 plus an offset.
 */
package com.bratetra.limited.game;

import java.util.Random;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

public class Board extends GameObject{
	
	private Random m_random;
	public boolean isCount;
	public int myI;
	public int myJ;
	public CCLabel displayText;
	public int myFlag;
	private int counter;
	
	/**
	 * Each playShadow is found by name through CCCallFunc, so that method must stay public under
	 * this name; the three copies start at 0, 0.2 and 0.4 s.
	 */
	private void runHVAnimation(){
		mySprite.runAction(CCSequence.actions(CCCallFunc.action(this, "playShadow" ),
				CCDelayTime.action(0.2f),
				CCCallFunc.action(this, "playShadow" ),
				CCDelayTime.action(0.2f),
				CCCallFunc.action(this, "playShadow" )
				));
	}
	
	public void addText(){
		// Only the counting types get a label, and only once; the glyph passed to makeLabel is
		// replaced at once by the current count, placed 4 units above the panel's centre.
		if((myType == 15 || myType == 14) && displayText  == null){
			displayText = CCLabel.makeLabel("X", "Balthazar Regular.ttf", 60);
			displayText.setColor(ccColor3B.ccWHITE);
			displayText.setPosition(mySprite.getPosition().x , mySprite.getPosition().y + 4);
			displayText.setString(""+counter);
		}
	}
	
	/**
	 * Resets the flags, counter and label before picking the sprite, so a reused cell starts with
	 * no count; an unlisted type leaves mySprite as it was.
	 */
	public void createSpriteWithType(int _type){
		myType = _type;
		isCount = true;
		myFlag = 0;
		counter = 0;
		displayText = null;
		m_random = new Random(System.currentTimeMillis());
		switch (myType) {
		case 9: // clear
			mySprite = CCSprite.sprite("panel_clear.png",true);
			break;
		case 10:
			mySprite = CCSprite.sprite("panel_clear.png",true);
			break;
		case 11:
			mySprite = CCSprite.sprite("panel_block.png",true);
			break;
		case 12:
			mySprite = CCSprite.sprite("panel_clear2.png",true);
			break;
		case 13:
			mySprite = CCSprite.sprite("panel_block2.png",true);
			break;
		case 14:
			mySprite = CCSprite.sprite("panel_block_Ver.png",true);
			isCount = false;
			// Math.random() is below 1, so 4*r+5 truncates to 5, 6, 7 or 8.
			counter = (int) ((4*Math.random())+5);
			break;
		case 15:
			mySprite = CCSprite.sprite("panel_block_Hor.png",true);
			isCount = false;
			counter = (int) ((4*Math.random())+5);
			break;
		}
	}
	
	public void destroyShadow(CCSprite obj){
		if(obj!=null)
			obj.removeFromParentAndCleanup(true);
	}

	
	public void fadeOutSpecial(float time){
		// The sprite is held here and handed to the removal callback, so the sprite that started
		// fading is the one removed even if mySprite is replaced later.
		CCSprite target = mySprite;
		
		if(myType == 13){
			// With time 0.25 the spin to -720 degrees takes 1 s and ends in removal, while the
			// scale goes up to 2 and back down to 0.01 in 0.5 s each and the fade takes 0.5 s.
			mySprite.runAction(CCSequence.actions(CCRotateTo.action(time*4f,-720),CCCallFuncND.action(this,"removePreSprite",target)));	// Rotate
			mySprite.runAction(CCSequence.actions(CCScaleTo.action((time*4f)/2, 2),CCScaleTo.action((time*4f)/2, 0.01f)));
			mySprite.runAction(CCFadeOut.action(time*4f/2));
		}else{
			mySprite.runAction(CCSequence.actions(CCFadeOut.action(time), CCCallFuncND.action(this,"removePreSprite",target)));
		}
	}
	public void playShadow(){
		// The copy starts from the frame currently shown, sits above the board at z 201, and fades
		// while growing to 4x over 0.3s, then is removed.
		CCSprite shadow = CCSprite.sprite(mySprite.displayedFrame());
		shadow.setPosition(mySprite.getPosition());
		mySprite.getParent().addChild(shadow,201);
		shadow.setOpacity(128);
		shadow.runAction(CCSequence.actions(CCScaleTo.action(0.3f, 4), CCCallFuncND.action(this, "removePreSprite", shadow)));
		shadow.runAction(CCFadeOut.action(0.3f));
	}
	/**
	 * Matches the two-argument form that CCCallFuncND calls (sender, data); the data must be a
	 * CCSprite.
	 */
	public void removePreSprite(Object r,Object delSprite){
		((CCSprite)delSprite).removeFromParentAndCleanup(true);
	}
	public void reset() {
		myFlag = 0;
	}
	
	public boolean runCounter(){
		
		boolean result = false;
		// The decrement comes before the check, so a counter of 1 fires on this call.
		counter--;
		if(displayText != null ){
			displayText.setString(""+counter);
		}
		
		if(counter<=0){
			result = true;
			if(myType==15||myType==14){
				
				// Only the counting types re-arm; others keep counting below zero and go on
				// returning true.
				counter =  (int) ((4*Math.random())+5);
				runHVAnimation();
			}
		}
		return result;
	}
	public void setIJ(int _i,int _j){
		myI = _i;
		myJ = _j;
	}
	public void setPosByIJ(int offsetI,int offsetJ){
		// Calls the base setPosX; for example i 2 with offset 40 gives x 200.
		super.setPosX(myI*80+offsetI, myJ*80+offsetJ);
	}
	
}
