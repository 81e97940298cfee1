/*
 * Shows the level-clear screen. setUpMenus builds the background, score labels, three star sprites
 * and four buttons once, with the buttons disabled. show compares the current game layer's score
 * with the stored best for the level, saves a new best and star flags, and lights one to three
 * stars. It then starts a timed sequence that flies the stars into place and only afterwards
 * enables the buttons, and finally sums all stored level scores and sends the total to MyRankplat.
 * starCount is shared by show, resetStar and runStarAnimation to pick which star moves next.
 */
package com.bratetra.ui;

import android.util.Log;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.engine.UIMenu;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.limited.scene.GameScene;
import com.bratetra.limited.scene.TitleScene;
import com.rankplat.MyRankplat;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;

public class UILevelClearMenu extends UIMenu
{
	private final static String PATH          = "4.gameover/";
	private final static String STAR_PATH      = "6.Clear/";//Không bao gồm file png
	private final static String GAME_PATH      = "3.game/";//Không bao gồm file png

	private final static float	LOGO_X							=	320.0f;
	private final static float	LOGO_Y							=	820.0f;
	private final static float	RESUME_X						=	320.0f;
	private final static float	RESUME_Y						=	620.0f;
	private final static float	EXIT_X							=	130.0f;
	private final static float	EXIT_Y							=	206.0f;
	private final static float	RETRY_X							=	140.0f;
	private final static float	RETRY_Y							=	354.0f;
	private final static float	SCORE_X                          =   320.0f;
	private final static float SCORE_Y                          =   790.0f;
	private final static float HIGH_SCORE_X                     =   320.0f;
	private final static float HIGH_SCORE_Y                     =   710.0f;
	private final static float SCORE_IMG_X                      =   214.0f;
	private final static float SCORE_IMG_Y                      =   680.0f;
	private final static float HIGH_SCORE_IMG_Y                 =   600.0f;
	private final static float HIGH_SCORE_IMG_X                 =   190.0f;
	private final static float SCORE_DIFF_X                     =   60.0f;
	private final static float SCORE_DIFF_Y                     =   22.0f;
	private final static float NEWRECORD_X                      =   540.0f;
	private final static float NEWRECORD_Y                      =   660.0f;
	private final static float SELECT_LEVEL_X                   =   200.0f;
	private final static float SELECT_LEVEL_Y                   =   280.0f;
	private final static float NEXT_LEVEL_X                   =   320.0f;
	private final static float NEXT_LEVEL_Y                   =   490.0f;
	/**
	 * Horizontal gap between star slots; the slots sit at x 230, 320 and 410 before Util.pos.
	 */
	private final static float STAR_X_SPACE                   =   90.f;
	private final static int   NUM_STAR         =    3;

    private CCMenuItemImage    	  myNextBtn;
	private CCMenuItemImage    	  myExitBtn;
	private CCMenuItemImage    	  mySelectLevelBtn;
	private CCMenuItemImage    	  myRetryBtn;
	private CCSprite             myNewRecordImg;
	private CCSprite             myScoreImg;
	private CCSprite             myHighScoreImg;
	private CCSprite             myBG;
	private CCLabelAtlas         myHighScoreText;
	private CCLabelAtlas         myScoreText;
	/**
	 * myStar holds the sprites and starPos their final slot positions, with the same indexes;
	 * setUpMenus fills both.
	 */
	private CCSprite             []myStar = new CCSprite[NUM_STAR];
	private CGPoint[]           starPos = new CGPoint[NUM_STAR];
	
	
	/**
	 * Number of stars moved during the current showing; show sets it to 0 and each
	 * runStarAnimation call adds one.
	 */
	private int                  starCount = 1;
	/** Default Constructor
	 */	
	public UILevelClearMenu() 
	{
		super();
	}
	/**
	 * Puts each star back in its start state: dim texture, rotation 0 and 330 to the right of its
	 * slot, using zero-duration actions. show calls it first, so every showing animates from the
	 * same start.
	 */
	private void resetStar( )
	{
		for( int i = 0; i < NUM_STAR; ++i )
		{
			myStar[i].setTexture(CCSprite.sprite(STAR_PATH +"star1-hd.png").getTexture());
			myStar[i].runAction(CCRotateTo.action(0.f, 0.f ));
			
			CGPoint pos = new CGPoint();
			pos.x = 330.f + starPos[i].x;
			pos.y = starPos[i].y;
			myStar[i].runAction(CCMoveTo.action( 0.f, pos ));	
		}
	}
	/**
	 * Turns all four buttons on or off together.
	 */
	private void setButtonIsEnable( boolean isEnable ) {
		myExitBtn.setIsEnabled(isEnable);
		mySelectLevelBtn.setIsEnabled(isEnable);
		myNextBtn.setIsEnabled(isEnable);
		myRetryBtn.setIsEnabled(isEnable);
	}
	/**
	 * Returns to the title with a 0.5 second fade after clearing the game scene; when
	 * isPaidVersion is false the house-ads flag is set.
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
		
		// Disabling first keeps a second tap from starting another handler while the menu goes
		// away.
		setButtonIsEnable(false);
		super.hide();
		
	}
	
	/**
	 * Hides the menu and lets the game object start the next level.
	 */
	public void nextClicked( Object sender )
	{
		Global.playEff(Global.EFF_BUTTON);
		
		hide();
		
		PuyoponyoQuest.getInstance().nextLevelGame();
	}
	@Override
	public void onExit() {
		Global.stopGAMEOVERMusic();
		super.onExit();
	}
	/**
	 * The old game layer is emptied, detached with cleanup and nulled, then createGame rebuilds at
	 * myCurrQuestLevel before the fading scene swap.
	 */
	public void retryClicked( Object sender )
	{
		
		
		Global.playEff(Global.EFF_BUTTON);
		hide();
		
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeAllChildren(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeFromParentAndCleanup(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer=null;
		
		CCFadeTransition scene = CCFadeTransition.transition( 0.5f, GameScene.scene() );
		

		
		PuyoponyoQuest.getInstance().myGameScene.createGame( PuyoponyoQuest.getInstance().myCurrQuestLevel );
		CCDirector.sharedDirector().replaceScene( scene );
		
	}
	/**
	 * Spins one star to -640 degrees while moving it to its slot, both over 0.25 seconds.
	 * starCount picks the star: 0 gives index 0 (left), 1 gives index 1 (centre), 2 gives index 2
	 * (right), and any other count gives 0, so the three calls after show move left, centre, right
	 * in turn.
	 */
	public void runStarAnimation(){

		int  indexOfStar = 0;
		if(starCount >0){
			if(starCount == 1){
				indexOfStar = 1;
			}else if(starCount == 2)
			{
				indexOfStar = 2;
			}else
			{
				indexOfStar = 0;
			}
		}
		myStar[indexOfStar].runAction(CCRotateTo.action( 0.25f, -640.f ));
		myStar[indexOfStar].runAction(CCMoveTo.action( 0.25f, starPos[indexOfStar] ));		
	    starCount++;
	}
	// Hide the next button from level 140 on
	public void setLevel(MyGameLayer myGame){
		// 140 is also the last level summed into the total score in show.
		if(myGame.myCurrQuestLevel>=140){
			myNextBtn.setVisible(false);
		}else{
			myNextBtn.setVisible(true);
		}
	}
	/**
	 * Hides the menu and opens the quest level menu.
	 */
	public void selectLevelClicked( Object sender )
	{
		Global.playEff(Global.EFF_BUTTON);
		
		hide();
		
		PuyoponyoQuest.getInstance().gotoQuestModeMenu();
		
		
	}
	@Override
	public void setUpMenus()
	{

		myBG     = CCSprite.sprite("3.game/bg_page-hd.png");		
		myBG.setPosition( Util.pos(Util.g_fBaseImageWidth / 2, myBG.getContentSize().height / 2));		
		addChild(myBG,2000);
		CCSprite logo = CCSprite.sprite("4.gameover/ttl_clear-hd.png");
		logo.setPosition(Util.pos(LOGO_X,LOGO_Y));
		addChild(logo,2000);
		
		
		myScoreImg = CCSprite.sprite("4.gameover/obj_text_score-hd.png");
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X,SCORE_IMG_Y));
		addChild(myScoreImg,2000);
		
		myHighScoreImg = CCSprite.sprite("4.gameover/obj_text_highscore-hd.png");
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X,HIGH_SCORE_IMG_Y));
		addChild(myHighScoreImg,2000);
		
		// High score text
		myHighScoreText = CCLabelAtlas.label("",GAME_PATH +"obj_text_gscore-hd.png",
				26,36,'0');
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X,HIGH_SCORE_Y - 132));
		addChild(myHighScoreText,2000);
		
		myNewRecordImg = CCSprite.sprite("4.gameover/obj_newrecord-hd.png");
		myNewRecordImg.setPosition(Util.pos(NEWRECORD_X,NEWRECORD_Y));
		addChild(myNewRecordImg,2000);
		myNewRecordImg.setVisible(false);
		
		// Score text
		myScoreText = CCLabelAtlas.label("",GAME_PATH +"obj_text_gscore-hd.png",
		26,36,'0');
		myScoreText.setPosition(Util.pos(SCORE_X,SCORE_Y - 132 ));
		addChild(myScoreText,2000);
		
		// The slots are left, right and center, STAR_X_SPACE (90) apart, at height 740.
		starPos[0] = Util.pos(320.f - STAR_X_SPACE,740.f);
		starPos[2] = Util.pos(320.f + STAR_X_SPACE,740.f);
		starPos[1] = Util.pos(320.f ,740.f);
		 
		
		// Stars start off to the right and fly into place
		for( int i = 0; i < NUM_STAR; ++i )
		{
			myStar[i] = CCSprite.sprite(STAR_PATH +"star1-hd.png");
			myStar[i].setPosition(330.f + starPos[i].x,starPos[i].y);
			
			// Stars use z order 2001, one above every other child, so they draw over the
			// background.
			addChild(myStar[i],2001);
		}

		//Next Button
		myNextBtn = CCMenuItemImage.item(PATH + "btn_next_off-hd.png", PATH +"btn_next_on-hd.png", this, "nextClicked");
		myNextBtn.setPosition(Util.pos(NEXT_LEVEL_X,474.f));
		
		//Retry Button
		myRetryBtn = CCMenuItemImage.item(GAME_PATH + "btn_retry_off-hd.png", GAME_PATH +"btn_retry_on-hd.png", this, "retryClicked");
		myRetryBtn.setPosition(Util.pos(RETRY_X,RETRY_Y));
		
		myExitBtn = CCMenuItemImage.item(GAME_PATH + "btn_home_off-hd.png", GAME_PATH +"btn_home_on-hd.png", this, "exitSaveClicked");
		myExitBtn.setPosition(Util.pos(EXIT_X,EXIT_Y));
		
		// Select Level Button
		mySelectLevelBtn = CCMenuItemImage.item(GAME_PATH + "btn_selectlevel_off-hd.png", GAME_PATH + "btn_selectlevel_on-hd.png", this, "selectLevelClicked");
		mySelectLevelBtn.setPosition(Util.pos(SELECT_LEVEL_X,SELECT_LEVEL_Y));
		// Buttons start disabled; during show only the last step of the star sequence enables
		// them.
		setButtonIsEnable(false);
		
		
		// A CCMenu starts centred on screen, so placing it at 0,0 makes the item positions layer
		// coordinates.
		CCMenu myMenu = CCMenu.menu(myNextBtn,myExitBtn,myRetryBtn,mySelectLevelBtn);
		addChild(myMenu,2000);
		myMenu.setPosition(0,0);
	}
	/**
	 * Public because the CCCallFunc at the end of the star sequence calls it by name.
	 */
	public void setBtnEnable()
	{
		
		setButtonIsEnable(true);
	}
	@Override
	public void show()
	{
		Global.stopGameMusic();
		Global.playGAMEOVERMusic();
		// starCount is reset and the stars put back before anything else, so the three
		// runStarAnimation calls below pick slots 0, 1 and 2.
		starCount = 0;
		resetStar();
		MyGameLayer myGame=PuyoponyoQuest.getInstance().getCurrGameLayer();
		this.setVisible(true);
		
		
		myBG.setOpacity(0);
		myBG.runAction(CCSequence.actions(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2)));
		
		//Convert score to string
		int score = myGame.myScore;
		String  scoreStr = "";
		// Pads to six digits: 1234 hits the <= 9999 case, giving "00" + 1234 = "001234"; scores
		// above 99999 are shown unpadded.
		if(score <= 9){
			scoreStr = "00000";	
		}
		else if(score <= 99){
			scoreStr = "0000";
		}
		else if(score <= 999){
			scoreStr = "000";
		}
		else if(score <= 9999){
			scoreStr = "00";
		}
		else if(score <= 99999){
			scoreStr = "0";
		}
		scoreStr+=score;
		myScoreText.setString(scoreStr);
		
		String  highScoreStr = "";
		int flag_new_record = 0;
		if(PuyoponyoQuest.getInstance().myCurrGameMode == Global.GAME_MODE_QUEST){
			// The stored best is read under LEVEL_SCORE_ plus the level number, defaulting to 0
			// when nothing was saved, and is padded the same way.
			int hScore = PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_SCORE_" + myGame.myCurrQuestLevel,0);
			
			if(hScore <= 9){
				highScoreStr = "00000";	
			}
			else if(hScore <= 99){
				highScoreStr = "0000";
			}
			else if(hScore <= 999){
				highScoreStr = "000";
			}
			else if(hScore <= 9999){
				highScoreStr = "00";
			}
			else if(hScore <= 99999){
				highScoreStr = "0";
			}
			Log.d("Clear Zero Court", highScoreStr);
			Log.d("Clear HighScroe", hScore+"");
			// Only a strictly higher score is a new record; it is saved under the same key and the
			// high score label shows the new score's padded text. On a tie or a lower score the
			// stored best is shown, e.g. hScore 850 becomes "000850".
			if(myGame.myScore > hScore)
			{
				flag_new_record = 1;
				PuyoponyoQuest.getInstance().mDataManager.saveData("LEVEL_SCORE_" + myGame.myCurrQuestLevel, myGame.myScore);
			}
			if(flag_new_record == 1){
				myNewRecordImg.setVisible(true);
				// The new score is the high score now
				highScoreStr = scoreStr;
			}
			else{
				myNewRecordImg.setVisible(false);
				highScoreStr+=hScore;
			}
		}
		
		
		myHighScoreText.setString(highScoreStr);
		// With a new record every row moves left by 60; otherwise they stay at their base X.
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X - flag_new_record * SCORE_DIFF_X,HIGH_SCORE_IMG_Y));
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X - flag_new_record * SCORE_DIFF_X,SCORE_IMG_Y));
		myScoreText.setPosition(Util.pos(SCORE_X - flag_new_record * SCORE_DIFF_X,SCORE_Y - 132));
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X - flag_new_record * SCORE_DIFF_X,HIGH_SCORE_Y - 132));
		int star = 1;// one star for clearing the level
		// A second star needs a score above Global.STAR_SCORE and another needs myDurationLeft
		// above Global.STAR_TIME; each met condition saves a 1 flag for the level, so star ends
		// between 1 and 3.
		if(myGame.myScore>Global.STAR_SCORE)	{
			star =2;		
			PuyoponyoQuest.getInstance().mDataManager.saveData("LEVEL_STAR_SCORE_" + myGame.myCurrQuestLevel, 1);
		}
		if(myGame.myDurationLeft>Global.STAR_TIME)	{
			star+=1;
			PuyoponyoQuest.getInstance().mDataManager.saveData("LEVEL_STAR_TIME_" + myGame.myCurrQuestLevel, 1);
		}
		// Stars are lit from index 0: with star = 2, myStar[0] (left) and myStar[1] (centre) get
		// the lit texture.
		for( int i = 0; i < star; ++i )
		{
			myStar[i].setTexture(CCSprite.sprite(STAR_PATH +"star2-hd.png").getTexture());
		}
		// The sequence only waits and calls methods: the first star flies after 0.5 s, one more
		// every 0.25 s, and setBtnEnable runs straight after the third, about one second in.
		myStar[0].runAction(CCSequence.actions(CCDelayTime.action(0.5f),
				CCCallFunc.action(this, "runStarAnimation"),
				CCDelayTime.action(0.25f),
				CCCallFunc.action(this, "runStarAnimation"),
				CCDelayTime.action(0.25f),
				CCCallFunc.action(this, "runStarAnimation"),
				CCCallFunc.action(this, "setBtnEnable")));
		/**
		 * Save total score over all levels
		 */
		int totalScore = 0;
		// The sum covers levels 1 to 140 and runs after this level's new best, if any, was saved,
		// so it includes this run.
		for( int i = 1; i <= 140; ++i )
		{
			totalScore += PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_SCORE_" + i,0);
		}
		// The total is stored and sent to leaderboard mode 0 on every showing, even when no score
		// changed.
		PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_HIGH_SCORE", totalScore);
		
		//Rankplat sending score
		MyRankplat.getInstance().setScore(0, totalScore);
		MyRankplat.getInstance().sendScore(totalScore,MyRankplat.RANKPLAT_LEADERBOARD_MODE[0]);
		
		super.show();
	}

	

	@Override
	public void tick(float aDelta) { }
	
}
