/*
 * Static helpers that map a 640x960 design layout onto the real window: setDefinition derives
 * centring margins and one uniform scale from the window width, and the other methods convert
 * points and sizes with those shared values. setDefinition must run after the director has a view
 * and before the conversions are used; until then both scales are 1.
 */
package com.bratetra.limited;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class Util {
	// 해상도 정의 -------------------------------- 
	public static int ScreenWidth = (int)CCDirector.sharedDirector().winSize().width;
	public static int ScreenHeight = (int)CCDirector.sharedDirector().winSize().height;	
	
	public static float g_nMargin_x = 0.0f;
	public static float g_nMargin_y = 0.0f;
	
	public static float g_fBaseImageWidth  = 640f;
	public static float g_fBaseImageHeight = 960f;
	
	public static float g_fBaseImageHeight2 = 1136f;
	
	// 연산
	public static float scaleX = 1f;
	public static float scaleY	= 1f;
	public static float scaleX_reverse = 1f;
	public static float scaleY_reverse		= 1f;
	
	public static void setDefinition()
	{ 	
		CGSize size = CCDirector.sharedDirector().winSize();
		// On a 720x1280 window the margins are 40 and 160, and both scales are 720/640 = 1.125
		// with reverse 0.889; the height never affects the scale.
		g_nMargin_x = (size.width - g_fBaseImageWidth)/2.0f;
		g_nMargin_y = (size.height - g_fBaseImageHeight)/2.0f;
		
		scaleX			= size.width/g_fBaseImageWidth;
		scaleX_reverse	= g_fBaseImageWidth/size.width;
		scaleY			= scaleX;
		scaleY_reverse	= scaleX_reverse;
	}
	
	public static void setBottomAlignNode(CCNode node)
	{
		CGSize size = CCDirector.sharedDirector().winSize();		
		// Same 720x1280 case: 960*1.125 = 1080, so y = (1080 - 1280)/2 = -100.
		node.setPosition(0f, (g_fBaseImageHeight*Util.scaleY - size.height)/2.0f);
	}

	public static CGPoint getPos(CCNode node)
	{
		return CGPoint.make(node.getPosition().x - g_nMargin_x, node.getPosition().y - g_nMargin_y);
	}

	public static void setScaleNode(CCNode node)
	{
		if (node != null)
		{
			CGSize size = CCDirector.sharedDirector().winSize();
			// Rewrites the shared scaleX and scaleY but not their reverses.
			if (g_fBaseImageWidth != size.width)
			{
				scaleX	= size.width/g_fBaseImageWidth;
				scaleY	= scaleX;
			}
			node.setScaleX(scaleX);
			node.setScaleY(scaleY);
		}

	}

	// 실제 해상도의 좌표로 변환
	public static CGPoint getGamePoint(CGPoint loc)
	{
		CGPoint point = new CGPoint();
		point.x = loc.x*scaleX;
		point.y = loc.y*scaleY;
		return point;
	}
	
	// 실제 해상도의 좌표를 기준 좌표로 변환
	public static CGPoint baseLoc(CGPoint loc)
	{
		return CGPoint.make(loc.x*scaleX_reverse, loc.y*scaleY_reverse);
	}
	
	public static float getObjectWidth(float width)
	{
		return width*scaleX;
	}
	
	public static float getObjectHeight(float height)
	{
		return height*scaleY;
	}
	

	public static CGPoint pos(float x, float y)
	{
		return CGPoint.make(g_nMargin_x+x, g_nMargin_y+y);
	}

	public static Boolean onTouchSprite(CCSprite m_sprite, CGPoint touchlocation)
	{
		// 터치스프라이트
		// 터치 좌표를 스프라이트내로 변환
		CGPoint touchInSprite = m_sprite.convertToNodeSpace(touchlocation);
		// 스프라이트 rect
		CGRect spriteRect = CGRect.make(0, 0, m_sprite.getContentSize().width,m_sprite.getContentSize().height);
		// 이두 개가 겹치면 터치한 것임
		if(CGRect.containsPoint(spriteRect, touchInSprite) == true)
		{
			return true;
		}
		return false;
	}
	
    /**
     * Returns 0 to randmax-1 by taking a draw of 0 to 99999 modulo randmax, e.g. 73451 % 6 = 5; a
     * randmax of 1 or less gives 0.
     */
    public static int	getRand(int randmax)
    {
    	if (randmax <= 1)
		   return 0;
	   
	   int i = (int)((Math.random() * 100000));
	   return i%randmax;
    }
}
