/*
 * Shows the game-over screen on top of the running game. setUpMenus builds the background, title,
 * score labels and three buttons once, and show fills in the score from the current game layer,
 * switches to game-over music and enables the buttons. Each button handler plays a click effect
 * and calls hide, which disables every button first. It then leaves for the title scene, a rebuilt
 * game at the current quest level, or the quest level menu. onExit stops the game-over music that
 * show started.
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

public class UIGameOverMenu extends UIMenu
{
	/**
	 * Every position below goes through Util.pos before use, in the same units as
	 * Util.g_fBaseImageWidth, which centres the background.
	 */
	private final static float	LOGO_X							=	320.0f;
	private final static float	LOGO_Y							=	820.0f;
	private final static float	RESUME_X						=	320.0f;
	private final static float	RESUME_Y						=	620.0f;
	private final static float	EXIT_X							=	130.0f;
	private final static float	EXIT_Y							=	206.0f;
	private final static float	RETRY_X							=	140.0f;
	private final static float	RETRY_Y							=	354.0f;
	
	private final static float SCORE_X                          =   320.0f;
	private final static float SCORE_Y                          =   790.0f;
	private final static float HIGH_SCORE_X                     =   320.0f;
	private final static float HIGH_SCORE_Y                     =   710.0f;
	private final static float SCORE_IMG_X                      =   214.0f;
	private final static float SCORE_IMG_Y                      =   680.0f;
	private final static float HIGH_SCORE_IMG_Y                 =   600.0f;
	private final static float HIGH_SCORE_IMG_X                 =   190.0f;
	private final static float HIGH_SCORE_VALUE_BG_X            =   460.0f;
	private final static float HIGH_SCORE_VALUE_BG_Y            =   710.0f;
	private final static float SCORE_VALUE_BG_X                 =   460.0f;
	private final static float SCORE_VALUE_BG_Y                 =   790.0f;
	/**
	 * How far left the score and high score rows move when a new record is shown; e.g. the score
	 * image goes from x 214 to 214 - 60 = 154.
	 */
	private final static float SCORE_DIFF_X                     =   60.0f;
	private final static float SCORE_DIFF_Y                     =   22.0f;
	private final static float NEWRECORD_X                      =   540.0f;
	private final static float NEWRECORD_Y                      =   660.0f;
	private final static float SELECT_LEVEL_X                   =   200.0f;
	private final static float SELECT_LEVEL_Y                   =   280.0f;
	private CCSprite myScoreImg ;
	private CCSprite myHighScoreImg ;
	private CCSprite myBG;
	private int  myScore;
	private CCLabelAtlas myScoreText;
	private CCLabelAtlas myHighScoreText;
	private CCMenuItemImage    	  myExitBtn;
	private CCMenuItemImage    	  mySelectLevelBtn;
	private CCMenuItemImage    	  myRetryBtn;
	private CCSprite             myNewRecordImg;
	/**
	 * Turns all three buttons on or off together, so taps only act between show and hide.
	 */
	private void setButtonIsEnable( boolean isEnable ) {
		myExitBtn.setIsEnabled(isEnable);
		mySelectLevelBtn.setIsEnabled(isEnable);
		myRetryBtn.setIsEnabled(isEnable);
	}
	
	/**
	 * Returns to the title: the menu hides, the game scene is cleared and a 0.5 second fade
	 * replaces the current scene; when isPaidVersion is false the logging system's house-ads flag
	 * is then set.
	 */
	public void exitSaveClicked( Object sender )
	{
		Global.playEff(Global.EFF_BUTTON);

		hide();
		
		PuyoponyoQuest.getInstance().clearGameScene();
		
		CCFadeTransition scene = CCFadeTransition.transition( 0.5f, TitleScene.scene() );
		CCDirector.sharedDirector().replaceScene( scene );
		
		MainData dateData = MainData.shareInstance();
		if(dateData.isPaidVersion() == false)
			PuyoponyoQuest.getInstance().m_loggingSystem.setcanshowHouseAds();
	}
	@Override
	public void hide()
	{
		
		// Buttons are disabled before the base hide so a second tap cannot start another handler
		// while the menu goes away.
		setButtonIsEnable(false);
		super.hide();
		
	}
	@Override
	public void onExit() {
		// Stops the music that show started, whichever handler made the layer leave the scene.
		Global.stopGAMEOVERMusic();
		super.onExit();
	}
	/**
	 * Hides this menu, shows the current game layer again and resumes play; unlike the other
	 * handlers it plays no click effect.
	 */
	public void resumeClicked( Object sender )
	{
		MyGameLayer myGame=PuyoponyoQuest.getInstance().getCurrGameLayer();
		hide();
		myGame.show();
		
		PuyoponyoQuest.getInstance().resume();
		
	}
	
	public void retryClicked( Object sender )
	{		
		Global.playEff(Global.EFF_BUTTON);
		hide();
		
		// The old game layer is emptied, detached with cleanup and the field set to null before
		// createGame builds a new game for myCurrQuestLevel.
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeAllChildren(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeFromParentAndCleanup(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer=null;
		
		// The fade wraps a new GameScene and is created before createGame runs; the scene swap
		// comes last.
		CCFadeTransition scene = CCFadeTransition.transition( 0.5f, GameScene.scene() );
		

		
		PuyoponyoQuest.getInstance().myGameScene.createGame( PuyoponyoQuest.getInstance().myCurrQuestLevel );
		CCDirector.sharedDirector().replaceScene( scene );
		
	}
	public void selectLevelClicked( Object sender )
	{
		Global.playEff(Global.EFF_BUTTON);
		
		hide();
		
		
		PuyoponyoQuest.getInstance().gotoQuestModeMenu();
		
	}
	@Override
	public void setUpMenus()
	{
		// All children use z order 2000; the background is centred horizontally and raised by half
		// its own height.
		myBG     = CCSprite.sprite("3.game/bg_page-hd.png");		
		myBG.setPosition( Util.pos(Util.g_fBaseImageWidth / 2, myBG.getContentSize().height / 2));		
		addChild(myBG,2000);
		CCSprite logo = CCSprite.sprite("4.gameover/ttl_gameover-hd.png");
		logo.setPosition(Util.pos(LOGO_X,LOGO_Y));
		addChild(logo,2000);
		
		
		myScoreImg = CCSprite.sprite("4.gameover/obj_text_score-hd.png");
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X,SCORE_IMG_Y));
		addChild(myScoreImg,2000);
		
		myHighScoreImg = CCSprite.sprite("4.gameover/obj_text_highscore-hd.png");
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X,HIGH_SCORE_IMG_Y));
		addChild(myHighScoreImg,2000);
		
		myNewRecordImg = CCSprite.sprite("4.gameover/obj_newrecord-hd.png");
		myNewRecordImg.setPosition(Util.pos(NEWRECORD_X,NEWRECORD_Y));
		addChild(myNewRecordImg,2000);
		// Starts hidden; show decides whether it appears.
		myNewRecordImg.setVisible(false);
		// Score text
		myScoreText = CCLabelAtlas.label("","3.game/obj_text_gscore-hd.png",
		26,36,'0');
		// Both labels draw digits from the same atlas, in 26 by 36 cells starting at '0', and sit
		// 132 below their nominal Y, e.g. the score label at 790 - 132 = 658.
		myScoreText.setPosition(Util.pos(SCORE_X,SCORE_Y - 132 ));
		addChild(myScoreText,2000);
		
		// High score text
		myHighScoreText = CCLabelAtlas.label("","3.game/obj_text_gscore-hd.png",
				26,36,'0');
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X,HIGH_SCORE_Y - 132));
		addChild(myHighScoreText,2000);
		
		// Retry Button
		myRetryBtn = CCMenuItemImage.item("3.game/btn_retry_off-hd.png", "3.game/btn_retry_on-hd.png", this, "retryClicked");
		myRetryBtn.setPosition(Util.pos(RETRY_X,RETRY_Y));
		
		myExitBtn = CCMenuItemImage.item("3.game/btn_home_off-hd.png", "3.game/btn_home_on-hd.png", this, "exitSaveClicked");
		myExitBtn.setPosition(Util.pos(EXIT_X,EXIT_Y));
		
		// Select Level Button
		mySelectLevelBtn = CCMenuItemImage.item("3.game/btn_selectlevel_off-hd.png", "3.game/btn_selectlevel_on-hd.png", this, "selectLevelClicked");
		mySelectLevelBtn.setPosition(Util.pos(SELECT_LEVEL_X,SELECT_LEVEL_Y));
		
		// A CCMenu starts centred on screen, so moving it to 0,0 lets the item positions set above
		// act as layer coordinates.
		CCMenu myMenu = CCMenu.menu(myExitBtn,myRetryBtn,mySelectLevelBtn);
		addChild(myMenu,2000);
		myMenu.setPosition(0,0);
	}
	@Override
	public void show()
	{
		// Swaps game music for game-over music and fades the background in over half of
		// Global.LEVEL_CLEAR_MENU_DURATION.
		Global.stopGameMusic();
		Global.playGAMEOVERMusic();
		MyGameLayer myGame=PuyoponyoQuest.getInstance().getCurrGameLayer();
		myBG.setOpacity(0);
		myBG.runAction(CCSequence.actions(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2)));
		
		int myScore = myGame.myScore;
		//Convert score to string
		String  scoreStr = "";
		// Pads the score with leading zeros to six digits: 42 falls in the <= 99 case and becomes
		// "0000" + 42 = "000042"; scores above 99999 get no padding.
		if(myScore <= 9){
			scoreStr = "00000";	
		}
		else if(myScore <= 99){
			scoreStr = "0000";
		}
		else if(myScore <= 999){
			scoreStr = "000";
		}
		else if(myScore <= 9999){
			scoreStr = "00";
		}
		else if(myScore <= 99999){
			scoreStr = "0";
		}
		scoreStr+=myScore;
		myScoreText.setString(scoreStr);
		
		String  highScoreStr = "";
		int flag_new_record = 0;
		// In quest mode the high score text becomes the single digit "0" and the new-record image
		// shows whenever the score is above zero; in other modes the text stays empty and the
		// image keeps its previous visibility.
		if(PuyoponyoQuest.getInstance().myCurrGameMode == Global.GAME_MODE_QUEST){
			highScoreStr += 0;
			if(myGame.myScore > 0)
				flag_new_record = 1;
			if(flag_new_record == 1){
				myNewRecordImg.setVisible(true);
			}
			else{
				myNewRecordImg.setVisible(false);
			}
		}
		
		
		myHighScoreText.setString(highScoreStr);
		// flag_new_record is 0 or 1, so the four rows either stay at their base X or all move left
		// by SCORE_DIFF_X.
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X - flag_new_record * SCORE_DIFF_X,HIGH_SCORE_IMG_Y));
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X - flag_new_record * SCORE_DIFF_X,SCORE_IMG_Y));
		myScoreText.setPosition(Util.pos(SCORE_X - flag_new_record * SCORE_DIFF_X,SCORE_Y - 132));
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X - flag_new_record * SCORE_DIFF_X,HIGH_SCORE_Y - 132));
		// Buttons are enabled at once here, while the level-clear menu waits for its star
		// animation.
		setButtonIsEnable(true);
		super.show();
	}
	@Override
	public void tick(float aDelta) { }
	
}
