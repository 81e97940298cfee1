/*
 * Base for the game's visual pieces: one sprite plus a type code, a position kept in myX/myY and
 * speed fields used by subclasses. Positions reach the sprite through Util.pos only when a sprite
 * exists. The add, hide, show, removeSprite and setPosX paths skip a null sprite, while the fades,
 * invisible, onExit and setScale expect one.
 */
package com.bratetra.limited.game;

import com.bratetra.limited.Util;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class GameObject {
	public CCSprite mySprite;
	public int myType;
	public float myX;
	public float myY;
	public float mySpeedX; 
	public float mySpeedY; 
	public float myAccY; 
	
	public void addSpriteIn(CCNode layer){
		if(mySprite != null)
			layer.addChild(mySprite);
	}
	public void addSpriteIn(CCNode layer ,int ZOrder){
		if(mySprite != null)
			layer.addChild(mySprite,ZOrder);
	}
	public void fadeIn(float time){
		mySprite.setOpacity(0);
		mySprite.runAction(CCFadeIn.action(time));
	}
	public void fadeOut(float time){
		mySprite.runAction(CCFadeOut.action(time));
		// invisible is looked up by name when the fade ends, so it must stay public under that
		// name.
		mySprite.runAction(CCSequence.actions(
				CCFadeOut.action(time),CCCallFunc.action(this,"invisible")
		));
	}
	public void hide(){
		if(mySprite != null){
			mySprite.setVisible(false);
		}
	}
	public void invisible(){
		mySprite.setVisible(false);
	}
	public void onExit(){
		mySprite.removeSelf();
	}
	public void removeSprite(){
		if(mySprite != null){
			// Cleanup false leaves the sprite's actions in place; clearing the field afterwards
			// turns the later null-guarded calls into no-ops.
			mySprite.removeFromParentAndCleanup(false);
			mySprite = null;
		}
	}
    public void setPosX(float _x,float _y){
        myX = _x;
        myY = _y;
        if(mySprite!=null){
            mySprite.setPosition(Util.pos(myX,myY));
        }
    }
	public void setScale(float scale){
		mySprite.setScale(scale);
	}
	public void show(){
		if(mySprite != null){
			mySprite.setVisible(true);
		}
	}
}
