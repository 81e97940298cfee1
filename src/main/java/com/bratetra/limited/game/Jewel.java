/*
 * Holds a sprite with grid indices and a position; setPos stores the position and shows it through
 * Util.pos when a sprite exists.
 */
package com.bratetra.limited.game;

import com.bratetra.limited.Util;

import org.cocos2d.nodes.CCSprite;

public class Jewel {
	public CCSprite	mySprite;
	public int   myI;
	public int   myJ;
	public float   myX;
	public float   myY;
	public void init(int type)
	{
		
	}
	public void setIJ(int i,int j)
	{
	    myI = i;
	    myJ = j;
	}
	public void setPos(float x,float y)
	{
	    myX = x;
	    myY = y;
	    if(mySprite!=null){
	        mySprite.setPosition(Util.pos(myX,myY));
	    }
	}
}
