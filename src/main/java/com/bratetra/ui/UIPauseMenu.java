/*
 * Builds and drives the in-game pause screen: a fading background, a title, the saved high score
 * of the current level, and four buttons for resume, retry, level select and return to title.
 * setUpMenus creates every node once. show re-enables the buttons, fades the background in and
 * reloads the score from the data manager each time the menu opens, while hide disables the
 * buttons before the base class hides the layer. Each click handler plays the button sound, hides
 * this menu, then hands control to the PuyoponyoQuest singleton or the CCDirector to resume play,
 * rebuild the level or switch scenes.
 */
package com.bratetra.ui;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.engine.UIMenu;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.limited.scene.GameScene;
import com.bratetra.limited.scene.TitleScene;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;

public class UIPauseMenu extends UIMenu
{
	/**
	 * Layout coordinates in base-image units, turned into screen positions by Util.pos; the score
	 * label sits SCORE_DIFF_Y below the high-score image (660 - 22 = 638).
	 */
	private static final float RESUME_X = 320;
	private static final float RESUME_Y = 520;
	private static final float SCORE_X = 320;
	private static final float SCORE_DIFF_Y = 22;
	private static final float LOGO_X = 320;
	private static final float LOGO_Y = 820;
	private static final float RETRY_X = 140;
	private static final float RETRY_Y = 354;
	private static final float EXIT_X = 130;
	private static final float EXIT_Y = 206;
	private static final float SELECT_LEVEL_X = 200;
	private static final float SELECT_LEVEL_Y = 280;
	private static final float HIGH_SCORE_IMG_X = 190;
	private static final float HIGH_SCORE_IMG_Y = 660;
	
	private CCMenuItemImage myResumeBtn;
	private CCMenuItemImage myRetryBtn;
	private CCMenuItemImage myExitBtn;
	private CCMenuItemImage mySelectLevelBtn;
	private CCLabelAtlas myHighScoreText;
	private CCSprite myBG;
	private CCSprite myHighScoreImg;

	@Override
	public void setUpMenus()
	{
		myBG = CCSprite.sprite("3.game/bg_page-hd.png");
		// Centred horizontally and raised by half its own height, so the sprite's bottom edge
		// rests at y = 0.
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2, myBG.getContentSize().height/2));
		addChild(myBG, 2000);
		CCSprite ttl = CCSprite.sprite("3.game/ttl_pause-hd.png");
		ttl.setPosition(Util.pos(LOGO_X, LOGO_Y));
		addChild(ttl, 2000);
		
		myHighScoreImg = CCSprite.sprite("4.gameover/obj_text_highscore-hd.png");
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X, HIGH_SCORE_IMG_Y));
		addChild(myHighScoreImg, 2000);
		
		// Digit atlas: each glyph is a 26x36 cell and the first cell maps to '0', so the string
		// may hold only digits; it starts empty and show fills it.
		myHighScoreText = CCLabelAtlas.label("", "3.game/obj_text_gscore-hd.png", 26, 36, '0');
		myHighScoreText.setPosition(Util.pos(SCORE_X, HIGH_SCORE_IMG_Y-SCORE_DIFF_Y));
		addChild(myHighScoreText, 2000);
		
		myResumeBtn = CCMenuItemImage.item("3.game/btn_pause_resume_off-hd.png", "3.game/btn_pause_resume_on-hd.png", this, "resumeClicked");
		myResumeBtn.setPosition(Util.pos(RESUME_X, RESUME_Y));
		myRetryBtn = CCMenuItemImage.item("3.game/btn_retry_off-hd.png", "3.game/btn_retry_on-hd.png", this, "retryClicked");
		myRetryBtn.setPosition(Util.pos(RETRY_X, RETRY_Y));
		myExitBtn = CCMenuItemImage.item("3.game/btn_home_off-hd.png", "3.game/btn_home_on-hd.png", this, "exitSaveClicked");
		myExitBtn.setPosition(Util.pos(EXIT_X, EXIT_Y));
		mySelectLevelBtn = CCMenuItemImage.item("3.game/btn_selectlevel_off-hd.png", "3.game/btn_selectlevel_on-hd.png", this, "selectLevelClicked");
		mySelectLevelBtn.setPosition(Util.pos(SELECT_LEVEL_X, SELECT_LEVEL_Y));
		CCMenu myMenu = CCMenu.menu(myResumeBtn, myExitBtn, myRetryBtn, mySelectLevelBtn);
		addChild(myMenu, 2000);
		// CCMenu centres itself on screen by default; moving it to the origin makes the item
		// positions set above act as layer coordinates.
		myMenu.setPosition(0,0);
	}
	
	/**
	 * Switches all four buttons together; hide and show call it so a hidden menu no longer reacts
	 * to taps.
	 */
	private void setButtonIsEnable(boolean aIsEnable)
	{
		myExitBtn.setIsEnabled(aIsEnable);
		mySelectLevelBtn.setIsEnabled(aIsEnable);
		myResumeBtn.setIsEnabled(aIsEnable);
		myRetryBtn.setIsEnabled(aIsEnable);
	}
	
	public void retryClicked(Object sender)
	{
		Global.playEff(Global.EFF_BUTTON);
		hide();
	
		// remove the game layer from the game scene. just remove the layer nothing else
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeAllChildren(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeFromParentAndCleanup(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer = null;
		
		// The old game layer is detached and its reference cleared before the level is rebuilt for
		// myCurrQuestLevel, then a 0.5 s fade replaces the running scene.
		CCFadeTransition transAnim = CCFadeTransition.transition(0.5f, GameScene.scene());
		PuyoponyoQuest.getInstance().myGameScene.createGame(PuyoponyoQuest.getInstance().myCurrQuestLevel);
		CCDirector.sharedDirector().replaceScene(transAnim);
	}
	
	public void resumeClicked(Object sender)
	{
		// The layer is fetched first so it can be shown again once the pause menu is hidden, and
		// the game resumes only after both steps.
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		Global.playEff(Global.EFF_BUTTON);
		
		// hide menu of pause
		hide();
		
		//show the game layer again
		gameLayer.show();
		PuyoponyoQuest.getInstance().resume();
	}
	
	public void selectLevelClicked(Object sender)
	{
		hide();
		Global.playEff(Global.EFF_BUTTON);
		PuyoponyoQuest.getInstance().gotoQuestModeMenu();
		
	}
	
	@Override
	public void onExit()
	{
		super.onExit();
	}
	
	public void exitSaveClicked(Object sender)
	{	
		Global.playEff(Global.EFF_BUTTON);
		hide();
		
		// The game scene is cleared before leaving; when isPaidVersion is false the logging system
		// is told house ads may be shown, then a 0.5 s fade switches to the title scene.
		PuyoponyoQuest.getInstance().clearGameScene();
		if(MainData.shareInstance().isPaidVersion() == false)
		{
			PuyoponyoQuest.getInstance().m_loggingSystem.setcanshowHouseAds();
		}
		CCFadeTransition transAnim1 = CCFadeTransition.transition(0.5f, TitleScene.scene());
		CCDirector.sharedDirector().replaceScene(transAnim1);
		
	}
	
	@Override
	public void tick(float aDt) {
		
	}

	@Override
	public void hide()
	{
		// Buttons are disabled before the base hide runs.
		setButtonIsEnable(false);
		super.hide();
	}

	@Override
	public void show()
	{
		setButtonIsEnable(true);
		myExitBtn.setVisible(true);
		mySelectLevelBtn.setVisible(true);
		
		
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		
		// Reset to fully transparent on every opening so the fade-in, lasting half of
		// LEVEL_CLEAR_MENU_DURATION, always starts from nothing.
		myBG.setOpacity(0);
		myBG.runAction(CCSequence.actions(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION/2)));
		
		// set high score text of the current level, padded with zeros (0 -> 000000)
		int highScore = PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_SCORE_"+gameLayer.myCurrQuestLevel, 0);
		String tempHighScore ="";
		// Pads the score to six digits: 42 gets "0000" and shows as 000042; scores of 100000 or
		// more get no prefix and show unchanged.
		if(highScore<10)
			tempHighScore = "00000";
		else if(highScore<100)
			tempHighScore = "0000";
		else if(highScore<1000)
			tempHighScore = "000";
		else if(highScore<10000)
			tempHighScore = "00";
		else if(highScore<100000)
			tempHighScore = "0";
		myHighScoreText.setString(tempHighScore+highScore);
		// The base show runs last, after the buttons and the label are ready.
		super.show();
	}
	
	
}
