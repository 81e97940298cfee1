/*
 * Runs the in-game heads-up layer: a time bar, level and score digit labels, pause and help
 * buttons, a help panel made of text labels, and three hidden submenus for pause, game over and
 * level clear. setUpMenus builds all of these and sets setupFlag last, and draw and tick do
 * nothing until it has run. Each frame, draw writes the zero-padded quest level and sizes the time
 * bar from the current game layer's remaining fraction, while tick pads the score and closes help
 * once the stage leaves play. The help and pause handlers share gameFreeze, which they copy into
 * the game layer's myWaitHelpFlag.
 */
package com.bratetra.ui;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.engine.UIMenu;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.limited.scene.GameScene;
import com.lisods.supperzzle.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class UIGameMenu extends UIMenu
{
	/**
	 * True only while the help panel is shown; setHelpVisible sets it, and every caller copies it
	 * into the game layer's myWaitHelpFlag.
	 */
	public boolean gameFreeze;
	/**
	 * Foreground bar that setTimeBar resizes. Its x-scale is given in pixels of the target width,
	 * so a full bar scales by 508.
	 */
	private CCSprite myTimeBar;
	
	private CCSprite helpBG;
	/**
	 * Nine help lines, allocated in setUpMenus and filled by setupHelp; index i shows
	 * R.string.helptext(i+1).
	 */
	private CCLabel []myHelpText;
	/**
	 * Extra help lines that are created only in the non-Japanese layout and set to null otherwise,
	 * so setHelpVisible checks each one for null.
	 */
	private CCLabel additional_1;
	private CCLabel additional_2;
	private CCLabel additional_3;
	private CCLabel additional_4;
	
	/**
	 * Digit atlas whose glyphs are 26 by 36 and start at the character '0'. tick writes a
	 * six-digit score into it, and it also hosts the delayed restart action.
	 */
	private CCLabelAtlas myScore;
	private CCLabelAtlas myNumber;
	
	private CCSprite myTimeBarEffect;
    private CCSpriteSheet myTBarEffAnimation;
    
	public UIPauseMenu myUIPauseMenu;
	public UIGameOverMenu myGameOverMenu;
	public UILevelClearMenu myLevelClearMenu;
	
	/**
	 * Set by pause() and cleared by resume(); while it is set, tick returns at once.
	 */
	private boolean myPauseFlag;
	
	/**
	 * Makes the self-loop restart get scheduled only once for this menu instance.
	 */
	private boolean loopSet = false;

	private static final String PATH = "3.game/"; 
	private static CGSize m_size = CGSize.make( 560, 560 );
	
	/**
	 * Guards draw and tick until setUpMenus has created every node they touch.
	 */
	private boolean setupFlag = false;
	
	private static final float PAUSE_X  = 50;
	private static final float PAUSE_Y  = 874;
	private static final float SCORE_X  = 470;
	private static final float SCORE_Y  = 816;
	
	private static final float LEVEL_X  = 124;
	private static final float LEVEL_Y  = 816;
	
	private static final float HEADER_X = 320;
	private static final float HEADER_Y = 893;
	
	private static final float HELP_X = 590;
	private static final float HELP_Y = 874;
	private static final float HELP_MENU_X = 320;
	private static final float HELP_MENU_Y = 520;
	
	private static final float HELP_TEXT_X = 40;
	
	private static final float TIME_TEXT_X = 50;
	
	private static final float TIME_BAR_BG_X = 364;
	private static final float TIME_BAR_BG_Y = 774;
	
	/**
	 * The bar's left edge sits at x=110 and it is 508 wide at most. For f=0.5 its centre is
	 * 110+127=237 and its width is 254.
	 */
	private static final float TIME_BAR_START_X = 110;
	private static final float TIME_BAR_WIDTH = 508 ;

	/**
	 * Builds the help labels in one of two layouts. The non-Japanese layout uses 22-point text
	 * with 26-pixel rows and inserts four extra lines between groups. The Japanese layout uses
	 * 24-point text with 30-pixel rows in three groups of three, separated by 60-pixel gaps.
	 */
	private void setupHelp()
	{
		if(!MainData.UseJapan)
		{
			for(int i=0; i<9; i++)
			{
				// Each label starts with one placeholder character, which setString replaces later
				// in this method.
				myHelpText[i] = CCLabel.makeLabel("A", "Arial", 22);
			}
			
// 1st , 2nd, 3rd Line
			myHelpText[0].setPosition(Util.pos(HELP_TEXT_X,660));
			myHelpText[1].setPosition(Util.pos(HELP_TEXT_X,634));
			myHelpText[2].setPosition(Util.pos(HELP_TEXT_X,608));
			
// 3a
			additional_1 = CCLabel.makeLabel("A", "Arial", 22);
			additional_1.setPosition(Util.pos(HELP_TEXT_X,582));
			{
				CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext3a);
				String str = (String) t;
				additional_1.setString(str);
			}
			
			addChild(additional_1, 2020);
			additional_1.setColor(new ccColor3B(255, 255, 255));
			additional_1.setAnchorPoint(0.0f, 0.5f);
			additional_1.setVisible(false);
//4 - 5th Line
			myHelpText[3].setPosition(Util.pos(HELP_TEXT_X,530));
			myHelpText[4].setPosition(Util.pos(HELP_TEXT_X,504));
			
// 5a			
			additional_2 = CCLabel.makeLabel("A", "Arial", 22);
			additional_2.setPosition(Util.pos(HELP_TEXT_X,478));
			{
				CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext5a);
				String str = (String) t;
				additional_2.setString(str);
			}
			
			addChild(additional_2, 2020);
			additional_2.setColor(new ccColor3B(255, 255, 255));
			additional_2.setAnchorPoint(0.0f, 0.5f);
			additional_2.setVisible(false);
//6th Line
			myHelpText[5].setPosition(Util.pos(HELP_TEXT_X,452));
						
// 6a
			additional_3 = CCLabel.makeLabel("A", "Arial", 22);
			additional_3.setPosition(Util.pos(HELP_TEXT_X,426));

			{
					CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext6a);
					String str = (String) t;
					additional_3.setString(str);
			}
						
			addChild(additional_3, 2020);
			additional_3.setColor(new ccColor3B(255, 255, 255));
			additional_3.setAnchorPoint(0.0f, 0.5f);
			additional_3.setVisible(false);
					
//7th Line
			myHelpText[6].setPosition(Util.pos(HELP_TEXT_X,374));
			
			myHelpText[7].setPosition(Util.pos(HELP_TEXT_X,348));
			myHelpText[8].setPosition(Util.pos(HELP_TEXT_X,322));
			{
					additional_4 = CCLabel.makeLabel("A", "Arial", 22);
					additional_4.setPosition(Util.pos(HELP_TEXT_X,296));
				{
					CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext9a);
					String str = (String) t;
					additional_4.setString(str);
				}
				
				addChild(additional_4, 2020);
				additional_4.setColor(new ccColor3B(255, 255, 255));
				additional_4.setAnchorPoint(0.0f, 0.5f);
				additional_4.setVisible(false);
			}
			
		}else
		{
			for(int i=0; i<9; i++)
			{
				myHelpText[i] = CCLabel.makeLabel("A", "Arial", 24);
			}
			
			// Cleared so that setHelpVisible skips these lines in this layout.
			additional_1 = null;
			additional_2 = null;
			additional_3 = null;
			additional_4 = null;
				
			// Rows are 30 pixels apart within a group; 584 to 524 leaves a 60-pixel gap before the
			// next group.
			myHelpText[0].setPosition(Util.pos(HELP_TEXT_X,644));
			myHelpText[1].setPosition(Util.pos(HELP_TEXT_X,614));
			myHelpText[2].setPosition(Util.pos(HELP_TEXT_X,584));

			myHelpText[3].setPosition(Util.pos(HELP_TEXT_X,524));
			myHelpText[4].setPosition(Util.pos(HELP_TEXT_X,494));
			myHelpText[5].setPosition(Util.pos(HELP_TEXT_X,464));
		
			myHelpText[6].setPosition(Util.pos(HELP_TEXT_X,404));
			
			myHelpText[7].setPosition(Util.pos(HELP_TEXT_X,374));
			myHelpText[8].setPosition(Util.pos(HELP_TEXT_X,344));
		}
	
		// If a lookup fails, the stack trace is printed and the remaining labels keep their
		// placeholder text, but all nine are still added below.
		try
		{
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext1);
			String str = t.toString();
			myHelpText[0].setString(str);
		}

		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext2);
			String str = t.toString();
			myHelpText[1].setString(str);
		}
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext3);
			String str = t.toString();
			myHelpText[2].setString(str);
		}
		{
		
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext4);
			String str = t.toString();
			myHelpText[3].setString(str);
		}
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext5);
			String str = t.toString();
			myHelpText[4].setString(str);
		}
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext6);
			String str = t.toString();
			myHelpText[5].setString(str);
		}
		
		
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext7);
			String str = t.toString();
			myHelpText[6].setString(str);
		}
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext8);
			String str = t.toString();
			myHelpText[7].setString(str);
		}
		{
			CharSequence t = PuyoponyoQuest.getInstance().getResources().getText(R.string.helptext9);
			String str = t.toString();
			myHelpText[8].setString(str);
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
		// Drawn at z 2020, above helpBG at 2010, and anchored at their left middle so that x=40 is
		// the left edge of the text; hidden until help is opened.
		for(int i=0; i<9; i++)
		{
			addChild(myHelpText[i], 2020);		
			myHelpText[i].setColor(new ccColor3B(255, 255, 255));
			myHelpText[i].setAnchorPoint(0.0f, 0.5f);
			myHelpText[i].setVisible(false);
		}
	}
     
	/**
	 * Called by name from the action sequence in runAddtimeEffect, so renaming it breaks that
	 * callback.
	 */
	public void disableAddTimeEffect(){
        myTimeBarEffect.setVisible(false);
}
		
	/**
	 * Redraws the level and time bar each frame once setup is complete.
	 */
	public void draw( GL10 gl ){
		if (setupFlag == true){ // process it when the menuLayer setup is completed
			super.draw( gl );
			
			MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
			String levelNum = "000";
			
			if(PuyoponyoQuest.getInstance().myCurrGameMode == Global.GAME_MODE_QUEST) {
				// Pads the level to three digits: 7 gives "007" and 42 gives "042". Values of 100
				// or more are shown as they are. Outside quest mode the label reads "000".
				int lVal = PuyoponyoQuest.getInstance().myCurrQuestLevel;
				String prStr = "";
				if(lVal <= 9){
					prStr = "00";				
				} else if(lVal <= 99){
					prStr = "0";
				}
				levelNum = prStr + lVal;
			}

			myNumber.setString(levelNum);

			// With no current game layer, the time bar keeps its last size.
			if (gameLayer != null){ 
				setTimeBar(gameLayer.getTimeLeftPercentage());
			}
	    }
	}

	/**
	 * Acts only while the game layer is unpaused and in STAGE_PLAY. With isCheat set, it calls
	 * killALL instead of toggling the panel.
	 */
	public void helpClicked( Object sender )
	{
		Global.playEff( Global.EFF_BUTTON );
		
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		
		if( gameLayer.myPauseFlag == false &&
			gameLayer.myStage == MyGameLayer.STAGE_PLAY )
		{
			if (PuyoponyoQuest.getInstance().isCheat) gameLayer.killALL();
			else {
				if( helpBG.getVisible() == true )
				{
					setHelpVisible(false);
				}
				else
				{
					setHelpVisible(true);
				}
			}
				
			if( gameLayer != null ){
				// Passes the new freeze state on so the game layer sees whether help is open.
				gameLayer.myWaitHelpFlag = gameFreeze;
			}				
		}
	}

	public void hide(){
		super.hide();		
	}

	// Opens or closes the help panel; it freezes play while open, and the callers hand gameFreeze
	// on to the layer.
	private void setHelpVisible(boolean visible)
	{
		helpBG.setVisible( visible );
		gameFreeze = visible;
		for(int i=0; i<9; i++)
			myHelpText[i].setVisible(visible);
		if (additional_1 != null) additional_1.setVisible(visible);
		if (additional_2 != null) additional_2.setVisible(visible);
		if (additional_3 != null) additional_3.setVisible(visible);
		if (additional_4 != null) additional_4.setVisible(visible);
	}

	/**
	 * Drops the three submenu references before the base class handles the exit.
	 */
	public void onExit()
	{
		myUIPauseMenu = null;
		myGameOverMenu = null;
		myLevelClearMenu = null;
		
		super.onExit();
	}
	
	/**
	 * Only sets the flag; tick checks it and returns early.
	 */
	public void pause() {
		myPauseFlag = true;
	}
	
	/**
	 * Closes help first, then copies gameFreeze to the layer even when pausing is refused. The
	 * pause only goes ahead while the layer is unpaused and playing; it then pauses the app, shows
	 * the pause submenu and hides the game layer.
	 */
	public void pauseClicked( Object sender ) {
		Global.playEff( Global.EFF_BUTTON );
		
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		
		if( helpBG.getVisible() == true )
		{
			setHelpVisible(false);
		}
		gameLayer.myWaitHelpFlag = gameFreeze;
		
		if( gameLayer.myPauseFlag == false &&
			gameLayer.myStage == MyGameLayer.STAGE_PLAY )
		{
			PuyoponyoQuest.getInstance().pause();

			myUIPauseMenu.show();
			gameLayer.hide();
		}
	}

	/**
	 * Invoked by name from the delayed action in tick. It clears the current scene and wraps a new
	 * GameScene.scene() in a 0.25-second fade. It creates the game for the current quest level and
	 * then asks the director to switch scenes.
	 */
	public void restartGame(){
		PuyoponyoQuest.getInstance().showLoopCount();
		PuyoponyoQuest.getInstance().clearGameScene();

		CCFadeTransition tmpTransition = CCFadeTransition.transition(0.25f, GameScene.scene());
		PuyoponyoQuest.getInstance().myGameScene.createGame(PuyoponyoQuest.getInstance().myCurrQuestLevel);
		CCDirector.sharedDirector().replaceScene(tmpTransition);
	}

	public void resume()
	{
		// Schedules "tick" again by name, then clears the pause flag and shows the menu.
		schedule( "tick" );
		myPauseFlag = false;
		show();
	}
	
	/**
	 * Stopping actions first makes a repeated call restart the flash rather than stack it. Frames
	 * obj_timebar_1 to 7 are read from the shared frame cache at 0.15 seconds each, about 1.05
	 * seconds in all, and disableAddTimeEffect hides the sprite at the end.
	 */
	public void runAddtimeEffect(){
		myTimeBarEffect.stopAllActions();
		myTimeBarEffect.setVisible(true);		
	
	    ArrayList<CCSpriteFrame> tBarframes = new ArrayList<CCSpriteFrame>();
	    for( int i = 0 ; i < 7 ; i++){
	            String name = "obj_timebar_" + (i+1) + "-hd.png";
	            tBarframes.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	    }
	    CCAnimate animate = CCAnimate.action(CCAnimation.animation("tBarAnimate", 0.15f , tBarframes), false);
	    myTimeBarEffect.runAction(CCSequence.actions(
	        animate,              
	        CCCallFunc.action(this, "disableAddTimeEffect")
	    ));
	}
	
	/**
	 * Caps only the top of the range, so 1.3 is treated as 1.0. The position keeps the left edge
	 * fixed at TIME_BAR_START_X while the width changes.
	 */
	public void setTimeBar( float f) {
		f = Math.min(1.0f, f);
		myTimeBar.setScaleX(f * TIME_BAR_WIDTH);
		myTimeBar.setPosition(Util.pos(TIME_BAR_START_X + TIME_BAR_WIDTH * f / 2.0f, TIME_BAR_BG_Y));
	}

	/**
	 * Layering depends on z values: backgrounds at 2000, the bar and submenus at 2001, the flash
	 * at 2003, the help background at 2010 and help text at 2020.
	 */
	public void setUpMenus()
	{
		// Must be allocated before setupHelp fills it.
		myHelpText = new CCLabel[9];
		gameFreeze = false;
		
		myTimeBar = CCSprite.sprite(PATH + "bg_timebar1-hd.png" );
		myTimeBar.setPosition(Util.pos(TIME_BAR_BG_X, TIME_BAR_BG_Y));
		addChild( myTimeBar, 2001);

		CCSprite tTimeBar = CCSprite.sprite(PATH + "bg_timebar2-hd.png" );
		tTimeBar.setPosition(Util.pos(TIME_BAR_BG_X, TIME_BAR_BG_Y));
		addChild( tTimeBar, 2000);

		CCSprite tTimeText = CCSprite.sprite(PATH + "obj_text_head_time-hd.png");
		tTimeText.setPosition(Util.pos(TIME_TEXT_X,778));
		addChild( tTimeText, 2000);

		CCSprite tLevelText = CCSprite.sprite(PATH + "obj_text_head_level-hd.png");
		tLevelText.setPosition(Util.pos(64, LEVEL_Y + 18));
		addChild( tLevelText, 2000);

		CCSprite tScoreText = CCSprite.sprite(PATH + "obj_text_head_scorel-hd.png");
		tScoreText.setPosition(Util.pos(400, LEVEL_Y + 18));
		addChild( tScoreText, 2000);
	
		helpBG = CCSprite.sprite( PATH + "bg_game_help_long-hd.png" );
		helpBG.setPosition( Util.pos( HELP_MENU_X, 480 ));
		addChild( helpBG, 2010);
		helpBG.setVisible( false );

		CCMenuItemImage pauseButton = CCMenuItemImage.item( PATH + "btn_pause_off-hd.png", PATH + "btn_pause_on-hd.png", this,
															"pauseClicked" );
		pauseButton.setPosition( Util.pos( PAUSE_X, 914 ) );

		CCMenuItemImage helpButton = CCMenuItemImage.item( PATH + "btn_ghelp_off-hd.png", PATH + "btn_ghelp_on-hd.png", this,
				"helpClicked" );
		helpButton.setPosition( Util.pos( HELP_X, 914 ));

		setupHelp();

		myScore = CCLabelAtlas.label( "", PATH + "obj_text_gscore-hd.png", 26, 36, '0' );
		myScore.setPosition(Util.pos( SCORE_X, SCORE_Y ));
		addChild( myScore, 2000 );

		myNumber = CCLabelAtlas.label( "", PATH + "obj_text_gscore-hd.png", 26, 36, '0' );
		myNumber.setPosition(Util.pos( LEVEL_X, LEVEL_Y ));
		addChild( myNumber, 2000 );
		
		CCMenu menu = CCMenu.menu( pauseButton, helpButton);
		addChild( menu, 2000 );
		// At the origin, the item positions set above act as absolute screen positions.
		menu.setPosition( 0, 0 );

		myUIPauseMenu = new UIPauseMenu();
		addChild(myUIPauseMenu, 2001);
		// The submenus are added at once but hidden until the game asks for them.
		myUIPauseMenu.hide();
		
		myGameOverMenu = new UIGameOverMenu();
		addChild(myGameOverMenu, 2001);
		myGameOverMenu.hide();
		
		myLevelClearMenu = new UILevelClearMenu();
		addChild(myLevelClearMenu, 2001);
		myLevelClearMenu.hide();
		
	    // The true argument makes this a frame name looked up in the shared sprite frame cache,
	    // the same cache runAddtimeEffect reads.
	    myTimeBarEffect = CCSprite.sprite("obj_timebar_1-hd.png", true);
	    myTimeBarEffect.setPosition(Util.pos(348,810));

	    addChild(myTimeBarEffect, 2003);
	    myTimeBarEffect.setVisible(false);		
		
		// Set last, so draw and tick only see a fully built layer.
		setupFlag = true;
	}
	


	public void show()
	{
		super.show();
	}
	
	/**
	 * Each tick can schedule the self-loop restart, closes help when the stage is no longer
	 * STAGE_PLAY, and refreshes the score label.
	 */
	public void tick( float f)
	{
		if( myPauseFlag == true || setupFlag == false ) return;
		
		if(PuyoponyoQuest.getInstance().selfLoop && !loopSet){
			loopSet = true;
			// The restart is chained on myScore with a 0.5-second delay; loopSet stops later ticks
			// from scheduling it again.
			myScore.runAction(
				CCSequence.actions(			
					CCDelayTime.action( 0.5f ),					
					CCCallFunc.action( this, "restartGame" )
				));
		}
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		if (gameLayer == null) return;
		
		// if ending is started, hide help layer
		if (gameLayer.myStage != MyGameLayer.STAGE_PLAY){
			if( helpBG.getVisible() == true )
			{
				setHelpVisible(false);
				gameLayer.myWaitHelpFlag = gameFreeze;
			}
		}
		
		// Pads the score to six digits: 5 gives "000005" and 1234 gives "001234". Scores of 100000
		// or more are shown unpadded.
		int sc = gameLayer.myScore;
		
		String sn = "";
		if(sc<=9) sn = "00000";
		else if(sc<=99) sn = "0000";
		else if(sc<=999) sn = "000";
		else if(sc<=9999) sn = "00";
		else if(sc<=99999) sn = "0";
				
		sn += sc;		
		myScore.setString( sn );
	}
}
