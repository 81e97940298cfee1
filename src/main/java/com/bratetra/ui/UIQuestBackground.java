/*
 * Draws the fixed backdrop of the quest level-select screen: background, title, animated next and
 * previous arrows, a home button, and a row of page icons with a selection marker. The arrows only
 * forward to QuestGameScene's goNextMenu and goPreMenu, which change the page, and the page menus
 * then call setStageNo to move the marker over the icon for the visible page. hide and show detach
 * and re-attach the button menu, and show restarts the arrow animations. The home button plays the
 * sound, hides the menu and fades to the title scene.
 */
package com.bratetra.ui;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.engine.UIMenu;
import com.bratetra.limited.scene.QuestGameScene;
import com.bratetra.limited.scene.TitleScene;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;


public class UIQuestBackground extends UIMenu
{
	public static final int	STAGE_SELECT_STAGE1_X		= 190;
	public static final int	STAGE_SELECT_STAGE2_X		= 215;
	public static final int	STAGE_SELECT_STAGE3_X		= 240;
	public static final int	STAGE_SELECT_STAGE4_X		= 265;
	public static final int	STAGE_SELECT_STAGE5_X		= 290;
	public static final int	STAGE_SELECT_STAGE1_Y		= 360;
	public static final int	STAGE_SELECT_STAGE2_Y		= 360;
	public static final int	STAGE_SELECT_STAGE3_Y		= 360;
	public static final int	STAGE_SELECT_STAGE4_Y		= 360;
	public static final int	STAGE_SELECT_STAGE5_Y		= 360;

	public static final float	STAGE_SELECT_X				= 324;
	public static final float	STAGE_SELECT_Y				= 190;
	public static final float	STAGE_SPACE					= 30;
	public static final float ARROW_X					= 20;
	public static final float ARROW_Y					= 480;
	
	public static final int HOME_X					= 320;
	public static final int HOME_Y					= 150;

	private CCSprite stageIcon[];
	public CCSprite mySelection;
	private CGPoint selectPos[];
	public int stageNo;
	private CCMenuItemImage myNextArrow;
	private CCMenuItemImage myPreArrow;
	public CCMenu myMenu;
	/**
	 * Number of level pages: 140 levels at 20 per page, rounded up, gives 7; it sizes the icon and
	 * position arrays.
	 */
	public static final int	MAX_NUM_STAGE	= (int)Math.ceil(140 / (float)20);
	int										totalStage;

	public UIQuestBackground()
	{
		// The arrays are allocated here, before setUpMenus fills them.
		super();
		stageIcon = new CCSprite[MAX_NUM_STAGE];
		selectPos = new CGPoint[MAX_NUM_STAGE];
	}

	@Override
	public void setUpMenus()
	{
		super.setUpMenus();
		
		CCSprite bg = CCSprite.sprite("1.select/bg_select-hd.png");
		bg.setPosition(Util.pos(Util.g_fBaseImageWidth/2, Util.g_fBaseImageHeight2/2));
		addChild(bg, 2000);
		
		CCSprite title = CCSprite.sprite("1.select/ttl_select-hd.png");
		title.setPosition(Util.pos(320, 860));
		addChild(title, 2000);
		
		myNextArrow = CCMenuItemImage.item("1.select/obj_next-hd.png", "1.select/obj_next-hd.png", this, "nextClicked");
		myNextArrow.setPosition(Util.pos(Util.g_fBaseImageWidth-ARROW_X, ARROW_Y));
		// Repeats forever: jump 10 units inward, slide back out over 0.6 s, wait 0.1 s, which
		// makes the arrow nudge toward the screen edge.
		myNextArrow.runAction(CCRepeatForever.action(CCSequence.actions(
						CCMoveTo.action(0, Util.pos(Util.g_fBaseImageWidth-ARROW_X-10, ARROW_Y)),
						CCMoveTo.action(.6f, Util.pos(Util.g_fBaseImageWidth-ARROW_X, ARROW_Y)),
						CCDelayTime.action(.1f))));
		myPreArrow = CCMenuItemImage.item("1.select/obj_back-hd.png", "1.select/obj_back-hd.png", this, "preClicked");
		myPreArrow.setPosition(Util.pos(ARROW_X, ARROW_Y));
		myPreArrow.runAction(CCRepeatForever.action(CCSequence.actions(
						CCMoveTo.action(0, Util.pos(ARROW_X+10, ARROW_Y)),
						CCMoveTo.action(.6f, Util.pos(ARROW_X, ARROW_Y)),
						CCDelayTime.action(.1f))));
		
		totalStage = MAX_NUM_STAGE;

		// index of the centre icon, so the page icons are centred on STAGE_SELECT_X
		float startX = (totalStage % 2 == 1) ? 
				(float)Math.floor(totalStage / 2) : 			// odd
					(totalStage / 2 - 1 + 0.5f);			// even
		// With 7 pages startX is 3, so icon i sits at 324 - 90 + 30i: x runs from 234 to 414 and
		// the middle icon lands on 324. An even count would use a half index so the gap between
		// the two middle icons falls on the centre.
		for (int i = 0; i < totalStage; i++)
		{
			stageIcon[i] = CCSprite.sprite("1.select/obj_current_icon-hd.png");
			selectPos[i] = Util.pos(STAGE_SELECT_X - (startX * STAGE_SPACE) + STAGE_SPACE * i, STAGE_SELECT_Y);
			stageIcon[i].setPosition(selectPos[i]);
			addChild(stageIcon[i], 2001);
		}
		// The marker has no position until setStageNo is called.
		mySelection = CCSprite.sprite("1.select/obj_page_icon-hd.png");
		addChild(mySelection, 2000);
		
		CCMenuItemImage homeBtn = CCMenuItemImage.item("3.game/btn_home_off-hd.png", "3.game/btn_home_on-hd.png", this, "homeClicked");
		homeBtn.setPosition(Util.pos(HOME_X, HOME_Y));
		// Moved to the origin because CCMenu centres itself on screen by default.
		myMenu = CCMenu.menu(homeBtn, myNextArrow, myPreArrow);
		myMenu.setPosition(0,0);
		addChild(myMenu, 2000);
		
		
		
	}

	public void setStageNo(int aStageNo)
	{
		// aStageNo is a 1-based page number, so valid values run from 1 to MAX_NUM_STAGE; the
		// marker takes that icon's stored position.
		mySelection.setPosition(selectPos[aStageNo-1]);
	}
	
	public void nextClicked(Object sender)
    {
		Global.playEff(Global.EFF_BUTTON);
				
		 QuestGameScene.getInstance().goNextMenu();
		 return;
    }


	private CGPoint ccp(float x , float y)
	{
		return null;
	}

	public void preClicked(Object sender)
	{
		Global.playEff(Global.EFF_BUTTON);
		    	
	    QuestGameScene.getInstance().goPreMenu();
	    return;
	}   
	 

	@Override
    public void onEnter()
	{
		super.onEnter();
		// Touch handling is switched off for this layer itself; its buttons sit in myMenu.
		setIsTouchEnabled(false);
		
	}
	
	@Override
	public void hide()
	{
		super.hide();
		// Removed without cleanup, so the menu and its items stay intact for show to add back.
		removeChild(myMenu, false);
	}
	
	@Override
	public void show()
	{
		super.show();
		addChild(myMenu);
		// Old arrow actions are stopped first so the repeating moves don't pile up each time the
		// menu is shown again.
		myNextArrow.stopAllActions();
		myNextArrow.runAction(CCRepeatForever.action(CCSequence.actions(
						CCMoveTo.action(0, Util.pos(610, ARROW_Y)),
						CCMoveTo.action(.6f, Util.pos(620, ARROW_Y)),
						CCDelayTime.action(.1f))));
		myPreArrow.stopAllActions();
		myPreArrow.runAction(CCRepeatForever.action(CCSequence.actions(
						CCMoveTo.action(0, Util.pos(ARROW_X+10, ARROW_Y)),
						CCMoveTo.action(.6f, Util.pos(ARROW_X, ARROW_Y)),
						CCDelayTime.action(.1f))));
	}
    
	public void homeClicked(Object sender)
	{
		Global.playEff(Global.EFF_BUTTON);
		hide();
		CCDirector.sharedDirector().replaceScene(TitleScene.scene());
		// Clears the inherited _instance field as the title scene takes over; when isPaidVersion
		// is false, house ads are then allowed.
		_instance = null;
		CCFadeTransition transAnim = CCFadeTransition.transition(0.5f, TitleScene.scene());
		CCDirector.sharedDirector().replaceScene(transAnim);
		
		//check can show the house ads config.
		if(MainData.shareInstance().isPaidVersion() == false)
		{
			PuyoponyoQuest.getInstance().m_loggingSystem.setcanshowHouseAds();
		}
	}


}
