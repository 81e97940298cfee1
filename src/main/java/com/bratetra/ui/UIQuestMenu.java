/*
 * Shows one page of up to 20 quest levels as a grid of buttons inside a scrolling page menu, and
 * links it to its neighbouring pages. setStartQuestNo rebuilds the page from saved progress:
 * cleared levels get a button and a star badge, the next playable level gets a button and the
 * pointer sprite, and the rest get closed buttons with no target. customShow points the next and
 * previous page menus at the adjacent 20-level blocks, wrapping around at 140. tick keeps the
 * background's page marker in step, and stageBtnClicked maps a tapped button back to a level
 * number and starts that game.
 */
package com.bratetra.ui;

import com.bratetra.limited.Global;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.engine.UICustomCCMenu;
import com.bratetra.limited.engine.UIScrollMenu;
import com.bratetra.limited.scene.QuestGameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class UIQuestMenu extends UIScrollMenu
{
	public static final int BUTTON_BG_Z = 50;
	public static final int BUTTON_Z = 100;
	
	public static final int STAGE_X = 500;
	public static final int STAGE_Y = 800;
	public static final int STAGE_SPACE = 110;
	
	public static final int STAGE_BUTTON_X = 120;
	public static final int STAGE_BUTTON_Y = 726;
	public static final int STAGE_BUTTON_HEIGHT = 118;
	public static final int STAGE_BUTTON_WIDTH = 132;

	public static final String PATH = "1.select/";

	private int myStartQuestNo;
	private CCSprite myStageLabel;
	private UICustomCCMenu myStageMenu;
	private List<CCMenuItemImage> myStageArray;
	private boolean myPauseFlag;
	
	/**
	 * One badge per grid slot, reused across pages; starTex holds the three badge textures,
	 * indexed by a star count of 0, 1 or 2.
	 */
	private CCSprite[] myClearStar = new CCSprite[20];
	private CCTexture2D[] starTex = new CCTexture2D[3];

	private CCSprite myCurrentPointer;	
	public UIQuestMenu()
	{
		super();
	}

	@Override
	public void tick(float aDt)
	{
		// While paused it returns before the base tick as well.
		if (myPauseFlag)
			return;
    	// Start level to page number: level 41 gives (40 / 20) + 1 = 3.
    	int currentPage = (myStartQuestNo - 1) / 20 + 1;
		if (isCurrentMenu){
			QuestGameScene.getInstance().myUIRoomSelectBackground.setStageNo(currentPage);
		}
		super.tick(aDt);
	}
	
	@Override
    public void onEnter()
	{
		super.onEnter();
		setIsTouchEnabled(false);
		
		myCurrentPointer = CCSprite.sprite(PATH+"obj_on-hd.png");
		addChild(myCurrentPointer, BUTTON_Z);
		myCurrentPointer.setVisible(false);
		
	}
	
	@Override
	public void onExit()
	{
		super.onExit();
		
		myStageArray = null;
		
		// Stops tick until resume schedules it again.
		unscheduleAllSelectors();
	}
	
	@Override
	public void setUpMenus()
	{	
		super.setUpMenus();
		myStageArray = new ArrayList<CCMenuItemImage>();
		for(int i=0; i<20; i++)
		{
			myClearStar[i] = CCSprite.sprite(PATH+"obj_clear01-hd.png");
			addChild(myClearStar[i], 2002);
			myClearStar[i].setVisible(false);
		}
		for(int i=0; i<3; i++)
			starTex[i] = CCTextureCache.sharedTextureCache().addImage(PATH+"obj_clear0"+(i+1)+"-hd.png");
	}
	
	public void resume()
	{
		// Reschedules tick, clears the pause flag and shows the menu.
		schedule("tick");
		myPauseFlag = false;
		show();
	}
	
	public void pause()
	{
		myPauseFlag = true;
	}

	public void clearMenu()
	{
		// Removes the page label and the button menu with their children, and empties the button
		// list so the next build starts blank; the null checks let it run before any page exists.
		if(myStageLabel!=null)
			myStageLabel.removeFromParentAndCleanup(true);
		myStageLabel = null;
		if(myStageMenu!=null){
			myStageMenu.removeAllChildren(true);
			myStageMenu.removeFromParentAndCleanup(true);
			myStageMenu = null;
		}
		if(myStageArray!=null)
			myStageArray.clear();
	}
	
	public void setStartQuestNo(int aPageNo){
		// Rebuilds only when the start level changes; a value of 0 clears the page and leaves an
		// empty button menu.
		if(aPageNo!=myStartQuestNo){
			myStartQuestNo = aPageNo;
			if(aPageNo!=0)
			{
				clearMenu();
				
				// Levels below unlockLevel are drawn as cleared and unlockLevel itself as
				// playable; the cap of 141 draws every level up to 140 as cleared.
				int unlockLevel = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_LEVEL", 0) + 1;
				
				if(unlockLevel != aPageNo)
					myCurrentPointer.setVisible(false);
				
				if(unlockLevel > 140)
					unlockLevel = 140 + 1;
				// Page label image name: levels 21 to 40 give stage02.
				String levelNo = "stage0"+(((aPageNo-1)/20)+1);
				myStageLabel = CCSprite.sprite(PATH+levelNo+"-hd.png");
				myStageLabel.setPosition(Util.pos(STAGE_X, STAGE_Y));
				addChild(myStageLabel);
				int startX = STAGE_BUTTON_X;
				int startY = STAGE_BUTTON_Y;
				int arrayNo = 0;
				// cleared levels
	    		for(int i=aPageNo; i<=Math.min(Math.min(unlockLevel-1, aPageNo+20-1), 140); i++){
	    			// One point per saved score star and per saved time star; the clamp below
	    			// keeps the index inside starTex.
	    			int starScore = PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_STAR_SCORE_"+i, 0);
	    			int starTime = PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_STAR_TIME_"+i, 0);
	    			int numberofStar = 0;
	    			if(starScore==1)
	    				numberofStar++;
	    			if(starTime==1)
	    				numberofStar++;
	    			if(numberofStar>2) numberofStar = 2;
	    			if(numberofStar<0) numberofStar = 0;
	    			levelNo = "level_";
	    			// Pads level numbers to three digits in file names: 7 gives level_007 and 42
	    			// gives level_042.
	    			if(i<10)
	    				levelNo = "level_00";
	    			else if(i<100)
	    				levelNo = "level_0";
	    			
	    			CCMenuItemImage button = CCMenuItemImage.item(PATH+levelNo+i+"_off-hd.png", PATH+levelNo+i+"_on-hd.png", this, "stageBtnClicked");
					button.setPosition(Util.pos(startX, startY));
					
					myClearStar[arrayNo].setTexture(starTex[numberofStar]);
					myClearStar[arrayNo].setPosition(Util.pos(startX, startY));
					myClearStar[arrayNo].setVisible(true);
		    		arrayNo++;
		    		// The next slot's position comes from this level's number: level i occupies
		    		// slot (i-1)%20, so the next one is slot i%20, in column i%4 and row (i%20)/4.
		    		// On page 1, after level 4 the next button goes to x 120, y 726 - 118 = 608;
		    		// after level 20 it wraps back to the top left.
		    		int onBtn = i%20;
		    		startX = STAGE_BUTTON_X + STAGE_BUTTON_WIDTH*(i%4);
					startY = STAGE_BUTTON_Y - STAGE_BUTTON_HEIGHT*(onBtn/4);
					myStageArray.add(button);
	    		}
	    		// the current (newest unlocked) level, marked with the pointer
	    		if(unlockLevel>=aPageNo && unlockLevel<=Math.min(aPageNo+20-1, 140)){
	    			levelNo = "level_00";
	    			if(unlockLevel>99)
	    				levelNo = "level_";
	    			else if(unlockLevel>9)
	    				levelNo = "level_0";
	    			CCMenuItemImage on = CCMenuItemImage.item(PATH+levelNo+unlockLevel+"_off-hd.png", PATH+levelNo+unlockLevel+"_on-hd.png", this, "stageBtnClicked");
					on.setPosition(Util.pos(startX, startY));
					// The playable level gets the pointer instead of a badge.
					myCurrentPointer.setVisible(true);
					myCurrentPointer.setPosition(Util.pos(startX, startY));
					
					myClearStar[arrayNo].setPosition(Util.pos(startX, startY));
					myClearStar[arrayNo].setVisible(false);
		    		arrayNo++;
		    		int onBtn = unlockLevel%20;
		    		startX = STAGE_BUTTON_X + STAGE_BUTTON_WIDTH*(unlockLevel%4);
					startY = STAGE_BUTTON_Y - STAGE_BUTTON_HEIGHT*(onBtn/4);
					myStageArray.add(on);
	    		}
	    		// Steps past the playable level so the locked loop begins after it; when
	    		// unlockLevel was capped at 141 the locked loop draws nothing.
	    		unlockLevel++;
	    		// locked levels
	    		for(int i=Math.max(aPageNo, unlockLevel); i<=Math.min(aPageNo+20-1, 140); i++){
	    			// Created without a target, so tapping a closed level calls no handler.
	    			CCMenuItemImage close = CCMenuItemImage.item(PATH+"level_close-hd.png", PATH+"level_close-hd.png");
					close.setPosition(Util.pos(startX, startY));
					
					myClearStar[arrayNo].setPosition(Util.pos(startX, startY));
					myClearStar[arrayNo].setVisible(false);
		    		arrayNo++;
					
					int onBtn = i%20;
		    		startX = STAGE_BUTTON_X + STAGE_BUTTON_WIDTH*(i%4);
					startY = STAGE_BUTTON_Y - STAGE_BUTTON_HEIGHT*(onBtn/4);
					myStageArray.add(close);
	    		}
			}
			else {
					clearMenu();
			}
			
			// A new menu is built whenever the start level changes, holding every button in level
			// order; stageBtnClicked depends on that order.
			myStageMenu = new UICustomCCMenu();
    		for(int i=0; i<myStageArray.size(); i++){
    			myStageMenu.addChild(myStageArray.get(i));
    		}
    		addChild(myStageMenu);
    		myStageMenu.setPosition(0,0);
			
		}
		
	}
	
	public void customShow()
    {
    	int preLevel;
    	int nextLevel;
    	
    	if(nextMenu != null)
    	{
    		// Wraps forward: a start of 121 gives 141, so the next page starts at 1.
    		nextLevel = myStartQuestNo+20;
	    	if(nextLevel>140) 
	    		nextLevel = 1;
	    	
	    	((UIQuestMenu)nextMenu).setStartQuestNo(nextLevel);
	    	
	    	// The previous page is set only when it is a different menu from the next one, so no
	    	// menu gets two start levels.
	    	if(prevMenu != nextMenu)
	    	{
	    		preLevel=myStartQuestNo-20;
		    	// Wraps backward: a start of 1 gives -19, so the previous page starts at 7*20 - 20
		    	// + 1 = 121.
		    	if(preLevel<1)
		    		preLevel = UIQuestBackground.MAX_NUM_STAGE*20-20+1;
		    	
		    	((UIQuestMenu)prevMenu).setStartQuestNo(preLevel);
	    	}
    	}
    }
	
	public void stageBtnClicked(Object sender)
	{
		// ignore the click while the page is being scrolled
		if (myTotalTime - myClickTime > 0.5f || Math.abs(myX) > 20.0f)
			return;
		
	    Global.playEff(Global.EFF_BUTTON);
	    
	    // The button's index plus the page start gives the level: the third button on the page
	    // starting at 21 is level 23. num stays 0 if the sender isn't in the list.
	    int num = 0;
	    for(int i=0; i<myStageArray.size(); i++){
	    	if (sender.equals(myStageArray.get(i))){
	    		num = myStartQuestNo+i;
	    		break;
	    	}
	    }
	    	
	    // Starts a game only for levels up to the playable one, and never above 140.
	    if (num != 0 && (num <= Math.min(PuyoponyoQuest.getInstance().mDataManager.getData("KEY_LEVEL", 0) + 1, 140)))
	    {
	    	QuestGameScene.getInstance().gotoGame(num);
	    }
	    else
	    {
	    	return;
	    }
	}
}
