/*
 * Runs the play screen of a gem-swapping puzzle. It loads the background, banner images and sprite
 * sheets, turns touches into gem selections and swaps, and drives the clock, score and
 * end-of-level checks on every tick. A GemManager holds the board. The first createGame or
 * continueGame call creates that manager and links it back to this layer, and tick then asks it
 * each frame whether the board is cleared, fallen or fully selected. myStage, the wait flags and
 * myPauseFlag are shared between the touch handlers and tick. Touches only select or swap gems
 * while the stage is STAGE_PLAY, time is left and no pause or wait flag is set.
 */
package com.bratetra.limited.game;

import android.util.Log;
import android.view.MotionEvent;

import com.bratetra.limited.Global;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.engine.GameLayer;
import com.bratetra.ui.UIGameMenu;

import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class MyGameLayer extends GameLayer {

	private static final int HELP_MENU_X = 160;
	private static final int HELP_MENU_Y = 260;

	/**
	 * Seconds that extendTime adds and that addTimeEffect shows. An extend adds ADD_EX on top of
	 * this, so 15 + 17 = 32 seconds.
	 */
	private static final int ADD_TIME = 15;
	private static final int ADD_EX = 17;
	private static final int ADD_DIFF_X = 25;

	private static final String PATH = "3.game/";
	private static final String BubblePath = PATH + "Gem/Bubble/";
	public UIGameMenu myUIGameMenu;

	/**
	 * Stage codes are only compared for equality, so their values need not be in order.
	 */
	public static final int STAGE_PLAY = 2;
	public static final int STAGE_LEVEL_CLEAR = 4;
	public static final int STAGE_PREPARE = 5;
	public static final int STAGE_GAMEOVER = 3;

	public int myGameMode;
	public int myCurrQuestLevel;
	public Gem mySelectedGem;
	public Gem mySelectedGemArtwork;
	public int myLevel;
	public int myChainCount;
	public CCScene myScene;
	/**
	 * Milliseconds left on the clock. The tick takes away delta * 1000, and the compound
	 * assignment casts the result back to long, dropping the fraction: 30000 - 16.6 becomes 29983.
	 * The value is clamped at 0.
	 */
	public long myDurationLeft;
	/**
	 * Milliseconds of play, kept as a float. It grows while the clock runs in every mode, but only
	 * quest mode also counts myDurationLeft down.
	 */
	public float myPlayTime;
	public int myScore;
	/**
	 * Running count of cleared gems. generateSpecialGem uses it up 64 at a time.
	 */
	public int myClearGemCount;

	public int myStage;
	private CCMenuItemImage clearBtn;

		public CCSpriteSheet myPanelNode;
		public CCSpriteSheet myPanelNode2;
		public CCSpriteSheet myGemNode;

		public GemManager myGemManager;

		private CCSpriteSheet gemSheet;
		private CCSprite myLevelUpImg;
		private CCSprite myNoMoreImg;

		private boolean tmpGameOverFlag = false;

		public boolean myPauseFlag;
		public boolean myWaitLevelupFlag;
		private CCSpriteSheet myTBarEffAnimation;
		public boolean myWaitFinishFlag;
		public boolean myWaitHelpFlag = false;
		private CCSpriteSheet gem_Heart;
		private CCSpriteSheet gem_r_King;
		private CCSpriteSheet gem_b;
		private CCSpriteSheet gem_bl;
		private CCSpriteSheet gem_g;
		private CCSpriteSheet gem_lb;
		private CCSpriteSheet gem_o;
		private CCSpriteSheet gem_p;
		private CCSpriteSheet gem_r;
		private CCSpriteSheet gem_v;

		/**
		 * Detaches the gem and panel sheets and drops the manager, so the next createGame or
		 * continueGame builds a new GemManager.
		 */
		@Override
		public void onExit() {
			if (myGemNode != null) {
				myGemNode.removeAllChildren(true);
				myGemNode.removeFromParentAndCleanup(true);
				myGemNode = null;
			}

			if (myPanelNode != null) {
				myPanelNode.removeAllChildren(true);
				myPanelNode.removeFromParentAndCleanup(true);
				myPanelNode = null;
			}

			myGemManager = null;

			super.onExit();
		}

		/**
		 * Built as a field initializer, which runs before the constructor body, so the constructor
		 * can already read its size and place it.
		 */
		private CCSprite myBG = CCSprite.sprite(PATH + "bg_game-hd.png");

		public MyGameLayer() {
			// Centred on the base image width, and lifted by half its height so its bottom edge
			// sits at y = 0.
			myBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2.0f, myBG.getContentSize().height/2));

			addChild(myBG);

			myLevelUpImg = CCSprite.sprite(PATH + "obj_text_clear-hd.png");
			myLevelUpImg.setPosition(Util.pos(320, 480));
			addChild(myLevelUpImg, 2000);
			myLevelUpImg.setVisible(false);

			myNoMoreImg = CCSprite.sprite(PATH + "text_nomore-hd.png");
			myNoMoreImg.setPosition(Util.pos(320, 480));
			addChild(myNoMoreImg, 2000);
			myNoMoreImg.setVisible(false);

			// A tappable copy of the clear banner that starts hidden and fully transparent. Taps
			// call nextLevelClear, which only acts once the fade-in in
			// doProcessCheckQuestLevelFinish has reached full opacity.
			clearBtn = CCMenuItemImage.item(PATH + "obj_text_clear-hd.png",PATH + "obj_text_clear-hd.png", this,"nextLevelClear");
			clearBtn.setPosition(Util.pos(320, 480));
			clearBtn.setVisible(false);
			clearBtn.setOpacity(0);
			CCMenu tmpMenu = CCMenu.menu(clearBtn);
			addChild(tmpMenu, 2000);
			tmpMenu.setPosition(0,0);

			initRes();
		}

		/**
		 * Loads each sheet only while its field is null. Each plist's frames go into the shared
		 * frame cache before the sheet is made, so the frame names are ready for the sprites that
		 * use them. gem_Heart and gem_r_King are loaded but not added as children, while myGemNode
		 * is added at z 2.
		 */
		private void initRes() {
			if( gem_Heart == null){
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_Heart_Animation-hd.plist");
				gem_Heart = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_Heart_Animation-hd.png");
			}
			if( gem_r_King == null){
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames( PATH + "Gem/" + "gem_r_King-hd.plist");
				gem_r_King = CCSpriteSheet.spriteSheet( PATH + "Gem/" + "gem_r_King-hd.png");
			}
			if(myGemNode == null){
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(PATH + "Gem/" + "gem_Animation-hd.plist");
				this.myGemNode = CCSpriteSheet.spriteSheet(PATH + "Gem/" + "gem_Animation-hd.png");
				addChild(myGemNode, 2);
			}
			if( gem_b != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_b_Animation-hd.plist");
				gem_b = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_b_Animation-hd.png");
				addChild(gem_b);
			}
			if( gem_bl != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_bl_Animation-hd.plist");
				gem_bl = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_bl_Animation-hd.png");
				addChild(gem_bl);
			}
			if( gem_g != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_g_Animation-hd.plist");
				gem_g = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_g_Animation-hd.png");
				addChild(gem_g);
			}
			if( gem_lb != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_lb_Animation-hd.plist");
				gem_lb = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_lb_Animation-hd.png");
				addChild(gem_lb);
			}
			if( gem_o != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_o_Animation-hd.plist");
				gem_o = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_o_Animation-hd.png");
				addChild(gem_o);
			}
			if( gem_p != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_p_Animation-hd.plist");
				gem_p = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_p_Animation-hd.png");
				addChild(gem_p);
			}
			if( gem_r != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_r_Animation-hd.plist");
				gem_r = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_r_Animation-hd.png");
				addChild(gem_r);
			}
			if( gem_v != null ){
			}else{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath + "Bubble_v_Animation-hd.plist");
				gem_v = CCSpriteSheet.spriteSheet(BubblePath + "Bubble_v_Animation-hd.png");
				addChild(gem_v);
			}
		}

		/**
		 * Stores the selection, then moves the highlight artwork onto the selected gem's cell or
		 * hides it when the selection is null. If the artwork does not exist yet, only the field
		 * changes.
		 */
		private void setSelectedGem(Gem inSelectedGem) {

			mySelectedGem = inSelectedGem;
			if (mySelectedGemArtwork == null) return;

			if (mySelectedGem != null) {
				mySelectedGemArtwork.show();
				mySelectedGemArtwork.myI = mySelectedGem.myI;
				mySelectedGemArtwork.myJ = mySelectedGem.myJ;
				mySelectedGemArtwork.setPosByIJ(GemManager.START_X, GemManager.START_Y);

			} else {
				mySelectedGemArtwork.hide();
			}

		}

		/**
		 * Only shows the "+N" effect; the clock itself is changed in extendTime. With isExtend
		 * true the label reads 32. The plus sprite and the label both grow from a 0.1 y-scale to
		 * full size, fade out, and are then removed by killSprite and killAddTime.
		 */
		public void addTimeEffect(float inX, float inY, boolean isExtend) {
			//show + label
			myUIGameMenu.runAddtimeEffect();
			
			int addTime = ADD_TIME + (isExtend ? ADD_EX : 0);

			CCSprite tmpPlus = CCSprite.sprite(PATH + "obj_plus-hd.png");
			tmpPlus.setPosition(Util.pos(40.0f + inX, inY));
			addChild(tmpPlus, 2001);
			tmpPlus.setScaleY(0.1f);

			// The atlas is cut into 30x40 glyph cells whose first cell maps to the character '1'.
			CCLabelAtlas l = CCLabelAtlas.label("l", PATH
					+ "obj_plus_time-hd.png", 30, 40, '1');
			// Places the number 20 units right of and 20 units below the plus sprite.
			l.setPosition(tmpPlus.getPosition().x + 20.0f, tmpPlus.getPosition().y
					- 20.0f);
			l.setScaleY(0.1f);
			l.setString("" + addTime);
			addChild(l, 2000);

			tmpPlus.runAction(CCSequence.actions(CCScaleTo.action(0.2f, 1),
					CCFadeOut.action(1.0f),
					CCCallFuncND.action(this, "killSprite", tmpPlus)));
			l.runAction(CCSequence.actions(CCScaleTo.action(0.2f, 1),
					CCFadeOut.action(1.0f),
					CCCallFuncND.action(this, "killAddTime", l)));
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent event) {

			// Only the first pointer is handled; events for other pointers are refused.
			if (event.getActionIndex() != 0) {
				return false;
			}

			CGPoint tmpLocation = CCDirector.sharedDirector().convertToGL(
					CGPoint.ccp(event.getX(), event.getY()));

			if (myPauseFlag) {
				return super.ccTouchesBegan(event);
			}

			if (myWaitFinishFlag) {
				return super.ccTouchesBegan(event);
			}

			if (myWaitLevelupFlag) {
				return super.ccTouchesBegan(event);
			}

			if (myWaitHelpFlag) {
				return super.ccTouchesBegan(event);
			}

			// The gem is looked up before the stage check, so myGemManager must already exist even
			// when the touch is then ignored.
			Gem tmpTouchedObject = myGemManager.getOBjectByTouchSprite(tmpLocation);

			if (myStage != STAGE_PLAY || myDurationLeft <= 0) {
				return true;
			}

			// A first tap selects a gem, or nothing if it lands on empty space. Tapping a
			// different gem tries a swap: on success the selection clears, and on failure the
			// tapped gem (possibly null) becomes the selection. Tapping the selected gem again
			// changes nothing here.
			if (mySelectedGem == null) {

				setSelectedGem(tmpTouchedObject);

			} else if (mySelectedGem != tmpTouchedObject) {

				if (myGemManager.doSwapGem(mySelectedGem, tmpTouchedObject))
					setSelectedGem(null);
				else
					setSelectedGem(tmpTouchedObject);
			}

			return super.ccTouchesBegan(event);
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			if (event.getActionIndex() != 0) {
				return false;
			}

			if (myPauseFlag) {
				return super.ccTouchesEnded(event);
			}

			if (myWaitFinishFlag) {
				return super.ccTouchesEnded(event);
			}

			if (myWaitLevelupFlag) {
				return super.ccTouchesEnded(event);
			}
			

			CGPoint tmpLocation = CCDirector.sharedDirector().convertToUI(CGPoint.ccp(event.getX(), event.getY()));
			Gem tmpTouchedObject = myGemManager.getOBjectByTouchSprite(tmpLocation);

			if (myStage != STAGE_PLAY || myDurationLeft <= 0) {
				return true;
			}

			if (mySelectedGem == null) {
				return super.ccTouchesEnded(event);
			}

			// Releasing over the selected gem fires it if its special type is 10 or more, then
			// clears the selection.
			if (tmpTouchedObject == mySelectedGem) {

				if (mySelectedGem.mySpecialType >= 10) {
					myGemManager.useSpecialGem(tmpTouchedObject.myI, tmpTouchedObject.myJ, false);
					setSelectedGem(null);
				}

			}

			return super.ccTouchesEnded(event);
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			if (event.getActionIndex() != 0) {
				return false;
			}

			if (myPauseFlag) {
				return true;

			}

			if (myWaitFinishFlag) {
				return true;
			}

			if (myWaitLevelupFlag) {
				return true;
			}
			

			CGPoint tmpLocation = CCDirector.sharedDirector().convertToUI(CGPoint.ccp(event.getX(), event.getY()));

			if (myStage != STAGE_PLAY || myDurationLeft <= 0) {
				return true;
			}

			// The drag stays idle while the finger is within ±40 units of the selected gem's
			// centre. Once it leaves, the larger offset picks the neighbour, with ties going
			// vertical. For example, an offset of (+50, +20) picks the cell at myI + 1, and a
			// negative y offset picks myJ - 1.
			if (mySelectedGem != null) {

				tmpLocation = Util.baseLoc(tmpLocation);

				CGPoint tmpGemLocation = CGPoint.make(mySelectedGem.myX, mySelectedGem.myY);

				// still inside the selected gem's 80x80 cell
				if ((tmpGemLocation.x - 80.0f / 2 <= tmpLocation.x && tmpLocation.x <= tmpGemLocation.x + 80.0f / 2)
					&&  (tmpGemLocation.y - 80.0f / 2 <= tmpLocation.y && tmpLocation.y <= tmpGemLocation.y + 80.0f / 2)) {

					return super.ccTouchesMoved(event);
				}

				Gem tmpTouchedObject = null;
				float x_px = tmpLocation.x - tmpGemLocation.x;
				float y_px = tmpLocation.y - tmpGemLocation.y;


				if (Math.abs(y_px) >= Math.abs(x_px)) {
					if (y_px < 0) {
						tmpTouchedObject = myGemManager.getObject(mySelectedGem.myI, mySelectedGem.myJ - 1);
					} else {
						tmpTouchedObject = myGemManager.getObject(mySelectedGem.myI, mySelectedGem.myJ + 1);
					}
				} else {
					if (x_px > 0.0f) { //right
						tmpTouchedObject = myGemManager.getObject(mySelectedGem.myI + 1, mySelectedGem.myJ);
					} else {
						tmpTouchedObject = myGemManager.getObject(mySelectedGem.myI - 1, mySelectedGem.myJ );
					}
				}

				// A neighbour that cannot be selected is passed on as null.
				if (tmpTouchedObject != null) {
					if (tmpTouchedObject.canSelect() == false)
						tmpTouchedObject = null;
				}

				// When the swap fails the selection is kept, so every later move event outside the
				// cell tries again.
				if (myGemManager.doSwapGem(mySelectedGem, tmpTouchedObject)) {
					setSelectedGem(null);

					return super.ccTouchesMoved(event);
				}

			}

			return super.ccTouchesMoved(event);
		}

		/**
		 * Adds a signed amount with no clamp, unlike extendTime.
		 */
		public void changeGameTime(long inChangeTime) {
			myDurationLeft += inChangeTime;
		}

		/**
		 * Resumes on the existing manager. It only resets the board and redraws its background
		 * instead of calling initGameBoard, and it keeps the score and time left. With 60000 ms or
		 * more left, it sets the level-up wait, which freezes the clock and blocks gameplay
		 * touches until doProcessCheckLevelup sees every gem selected.
		 */
		public void continueGame(int inGameMode, int inLevel) {
			myGameMode = inGameMode;
			myCurrQuestLevel = inLevel;
			setSelectedGem(null);

			if (myGemManager == null) {
				myGemManager = new GemManager(inLevel);
			}

			myGemManager.reset();
			myGemManager.myGameLayer = this;
			myGemManager.initBoardBG();
			createSelected();

			myStage = STAGE_PLAY;
			myLevelUpImg.setVisible(false);

			myNoMoreImg.setVisible(false);

			myWaitFinishFlag = false;
			myWaitLevelupFlag = false;
			if (myDurationLeft >= 60000) {
				myWaitLevelupFlag = true;
			}
			resume();
		}

		/**
		 * Sets the quest time first, but startGame then overwrites it for each mode, for example
		 * to 30000 ms in classic mode. The board is built with initGameBoard before reset.
		 */
		public void createGame(int inGameMode, int inLevel) {
			myGameMode = inGameMode;
			myCurrQuestLevel = inLevel;
			myDurationLeft = Global.QUEST_GAME_TIME;
			setSelectedGem(null);

			if (myGemManager == null) {
				myGemManager = new GemManager(inLevel);
			}
			myGemManager.initGameBoard(this);

			myGemManager.reset();
			createSelected();

			startGame();

		}

		/**
		 * Replaces the highlight sprite. The old one gets onExit, and the new one is type 20 at z
		 * 10, hidden on cell (0,0).
		 */
		public void createSelected() {
			if (mySelectedGemArtwork != null) {
				mySelectedGemArtwork.onExit();
			}
			mySelectedGemArtwork = new Gem();
			mySelectedGemArtwork.createSpriteWithType(20);
			mySelectedGemArtwork.addSpriteIn(this, 10);
			mySelectedGemArtwork.setIJ(0, 0);
			mySelectedGemArtwork.setPosByIJ(GemManager.START_X, GemManager.START_Y);
			mySelectedGemArtwork.hide();

		}

		/**
		 * The chain count goes up before scoring, so after a reset the first combine scores at
		 * multiplier 1. Four cells on the third chain score 4 * COMBINE_SCORE_BONUS * 3.
		 */
		public void doCombineCalculation(int inNumberOfAdjacentCells,
				boolean inIsAdjacentComboOnly, int inComboCount) {
			incChainCount();

			incScore(inNumberOfAdjacentCells * Global.COMBINE_SCORE_BONUS * myChainCount);
			
			myClearGemCount += inNumberOfAdjacentCells;
		}


		/**
		 * Leaving STAGE_PLAY stops the board tick and the later checks in tick. The result is
		 * reported as not cleared.
		 */
		public void doGameOver() {

			myStage = STAGE_GAMEOVER;

			PuyoponyoQuest.getInstance().finishGame(myScore, myPlayTime, false);
			myUIGameMenu.myGameOverMenu.show();
		}

		/**
		 * Stores KEY_LEVEL only when the current level is higher than the saved one. The time
		 * bonus is added before finishGame, so the reported score includes it.
		 */
		public void doLevelClear() {
			myGemManager.clearALLEffect();
			
			Log.d("GameLayr", "Load Data");
			int tmpQuestLevel = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_LEVEL", 0);
			Log.d("GameLayr", " End Load Data");
			Log.d("GameLayr", "save Data");
			if( myCurrQuestLevel > tmpQuestLevel ){
				PuyoponyoQuest sPuyoponyoQuest = PuyoponyoQuest.getInstance();
				sPuyoponyoQuest.mDataManager.saveData("KEY_LEVEL",
						myCurrQuestLevel);
			}
			Log.d("GameLayr", "end save Data");

			// bonus score for the remaining seconds
			int tmpSec = (int)(Math.floor(myDurationLeft / 1000));
			float tmpRank = tmpSec * 0.4f;
			int tmpRankPt = (int)(tmpRank * tmpRank);
			myScore += tmpRankPt;

			PuyoponyoQuest.getInstance().finishGame(myScore, myPlayTime, true);
			myUIGameMenu.myLevelClearMenu.setLevel(this);
			myUIGameMenu.myLevelClearMenu.show();
		}

		/**
		 * Empties the board and sets a 2.0 s fill delay, which also holds the clock because
		 * doProcessDurationLeft returns while the delay is above zero. The level then gets 30000
		 * ms. The banner waits 0.15 s, blinks over 1.5 s, holds for 1.0 s and hides after 2.65 s
		 * in all.
		 */
		public void doLevelUp() {

			myWaitLevelupFlag = false;
			myLevel++;


			myGemManager.clearAllGems();
			myGemManager.myFillGemDelayTime = 2.0f;
			resetChainCount();


			myDurationLeft = 30000;
			setSelectedGem(null);

			myLevelUpImg.setOpacity(0);
			myLevelUpImg.setVisible(true);

			final CCSequence tmpSequence = CCSequence.actions(
					CCDelayTime.action(0.15f),
					CCFadeIn.action(0.5f),
					CCFadeOut.action(0.5f),
					CCFadeIn.action(0.5f),
					CCDelayTime.action(1.0f),
					CCHide.action()
					);
			myLevelUpImg.runAction(tmpSequence);
		}

		/**
		 * Empties the board, delays the refill by 1.3 s and resets the chain count. The time left
		 * is not changed.
		 */
		public void doNoMore() {

			myGemManager.clearAllGems();
			myGemManager.myFillGemDelayTime = 1.3f;
			resetChainCount();

			myNoMoreImg.setOpacity(0);
			myNoMoreImg.setVisible(true);

			// The 0.5 s fade and the hold make 1.3 s, matching the fill delay set above.
			final CCSequence tmpSequence = CCSequence.actions(
					CCFadeIn.action(0.5f),
					CCDelayTime.action(1.3f - 0.5f),
					CCHide.action()
					);
			myNoMoreImg.runAction(tmpSequence);

		}

		/**
		 * Ends the game once the manager reports all gems fallen. This runs only while the stage
		 * is STAGE_PLAY.
		 */
		public void doProcessCheckGameOver() {
			if (myStage == STAGE_PLAY) {
				if (myGemManager != null) {
					if ( myGemManager.isALLGemFall() )
					{
						doGameOver();
					}
				}
			}
		}

		public void doProcessCheckLevelup() {
			if (myStage == STAGE_PLAY && myWaitLevelupFlag) {
				if (myGemManager != null) {
					if (myGemManager.isALLGemSelected()) {
						doLevelUp();
					}
				}
			}	
		}

		/**
		 * Quest mode only, in two steps. A cleared board sets myWaitFinishFlag, which freezes the
		 * clock and blocks gameplay touches. Once every gem is also selected, the stage becomes
		 * STAGE_LEVEL_CLEAR and the clear button fades in over 1 s.
		 */
		public void doProcessCheckQuestLevelFinish() {
			if (myGameMode != Global.GAME_MODE_QUEST) {
				return;
			}


			if (myStage == STAGE_PLAY) {
				if (myGemManager != null) {
					if ( myGemManager.isAllClear()) {
						myWaitFinishFlag = true;
						if (myGemManager.isALLGemSelected()) {
							myGemManager.myFillGemDelayTime = 0;
							myWaitFinishFlag = false;
							
							myStage = STAGE_LEVEL_CLEAR;
							
							this.clearBtn.setVisible(true);
							this.clearBtn.setOpacity(0);
							this.clearBtn.runAction(CCFadeIn.action(1.0f));
						}
					}
				}
			}
		}

		/**
		 * The clock runs only once the manager exists, no fill delay is pending and no wait flag
		 * is set. Reaching zero raises the manager's game-over flag.
		 */
		public void doProcessDurationLeft(float delta) {
			if (myDurationLeft <= 0) {
				return;
			}

		if (myGemManager == null ||
				myGemManager.myFillGemDelayTime > 0 ||
				myWaitFinishFlag ||
				myWaitLevelupFlag ||
				myWaitHelpFlag){
			return;
		}
			
			final float tmpDelta = delta * 1000;

			if (myGameMode == Global.GAME_MODE_QUEST) {
				myDurationLeft -= tmpDelta;
			}
			myPlayTime += tmpDelta;

			myDurationLeft = Math.max(0, myDurationLeft);
			if (myDurationLeft <= 0) {
				myGemManager.myGameOverFlag = true;
			}

		}

		/**
		 * Classic mode only. It scans the 8x8 grid for selectable gems whose myType is 10 or more
		 * and stops at the first one for which showSpecialHelp returns true; as written, that is
		 * the first candidate found.
		 */
		public void doProcessShowHelp() {
			if (myGemManager == null) return;
			if (myGameMode != Global.GAME_MODE_CLASSIC) return;

			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					final Gem tmpGem = myGemManager.getObject(x, y);

					if (tmpGem == null) continue;
					if (tmpGem.canSelect() == false) continue;
					if (tmpGem.myType < 10) continue;

					boolean ret = showSpecialHelp(tmpGem.mySpecialType, (int)tmpGem.myX, (int)tmpGem.myY);
					if (ret) {
						return;
					}
				}
			}

		}

		/**
		 * For example, 50000 + 32000 = 82000 ms, which is then capped at QUEST_GAME_TIME.
		 */
		public void extendTime(boolean inIsExtend) {

			if (inIsExtend) {
				myDurationLeft += (ADD_TIME + ADD_EX) * 1000;
			} else {
				myDurationLeft += ADD_TIME * 1000;
			}

			if (myDurationLeft > Global.QUEST_GAME_TIME) {
				myDurationLeft = Global.QUEST_GAME_TIME;
			}
		}

		/**
		 * True only in classic mode, and each true costs 64 cleared gems: a count of 70 returns
		 * true and leaves 6.
		 */
		public boolean generateSpecialGem() {

			if(myGameMode == Global.GAME_MODE_QUEST){
				return false;
			}

			if (myGameMode != Global.GAME_MODE_CLASSIC) {
				return false;
			}

			if (myClearGemCount >= 64) {
				myClearGemCount -= 64;
				return true;
			}

			return false;
		}

		/**
		 * The share of quest time left, where a full clock gives 1.0. Other modes always report 0.
		 */
		public float getTimeLeftPercentage() {
			if (myGameMode == Global.GAME_MODE_QUEST) {
				return ((float)myDurationLeft) / Global.QUEST_GAME_TIME;
			} else {
				return 0.0f;
			}
		}

		/**
		 * Stores 1 under the "helpquest" key.
		 */
		public void handleClearBoard() {
			PuyoponyoQuest sPuyoponyoQuest = PuyoponyoQuest.getInstance();
			sPuyoponyoQuest.mDataManager.saveData("helpquest",
					1);
		}

		/**
		 * Fades the background out over half the level-clear menu duration. show does the reverse,
		 * starting from opacity 0.
		 */
		@Override
		public void hide() {
			myBG.runAction(CCSequence.actions(CCFadeOut.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f)));

		}

		public void incChainCount() {
			myChainCount++;
		}

		public void incScore(int inScore) {
			myScore += inScore;
		}

		public void invisible() {
			setVisible(false);
		}

		public void isvisible() {
			setVisible(true);
		}

		public void killALL() {
			myGemManager.randomKillAType(1, 1, true);
		}

		/**
		 * Called by CCCallFuncND at the end of the label's sequence. data is the label that was
		 * passed when the action was built.
		 */
		public void killAddTime(Object sender, Object data) {
			CCLabelAtlas tmpLabel = (CCLabelAtlas) data;

			if (tmpLabel != null) {
				tmpLabel.stopAllActions();
				tmpLabel.removeFromParentAndCleanup(true);
			}
		}

		/**
		 * The same clean-up as killAddTime, but for the plus sprite.
		 */
		public void killSprite(Object sender, Object data) {
			CCSprite tmpSprite = (CCSprite) data;

			if (tmpSprite != null) {
				tmpSprite.stopAllActions();
				tmpSprite.removeFromParentAndCleanup(true);
			}
		}


		/**
		 * Taps are ignored until the fade-in reaches opacity 255. Disabling the button makes sure
		 * doLevelClear runs only once.
		 */
		public void nextLevelClear(Object sender){
			if(this.clearBtn.getOpacity() >= 255){
				this.clearBtn.setVisible(false);
				this.clearBtn.setIsEnabled(false);
				this.doLevelClear();
			}
		}

		@Override
		public void pause() {
			// With this flag set, tick returns at once and the touch handlers skip game logic.
			myPauseFlag = true;
			Global.pauseMusic();
		}

		public void resetChainCount() {
			myChainCount = 0;
		}

		@Override
		public void resume() {


			myPauseFlag = false;
			show();
			Global.resumeGameMusic();

		}


		@Override
		public void show() {
			myBG.stopAllActions();
			myBG.setOpacity(0);
			myBG.runAction(CCSequence.actions(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f)));
			
		}

		public boolean showSpecialHelp(int inType, int x, int y) {
			return true;
		}

		/**
		 * Classic mode gets 30000 ms and keeps myPlayTime. Quest mode gets QUEST_GAME_TIME, zero
		 * play time and level 25. The time bar sheet is loaded only once and is not added as a
		 * child.
		 */
		public void startGame() {
			myScore =  0;
			myClearGemCount = 0;
			resetChainCount();

			if (myGameMode == Global.GAME_MODE_CLASSIC) {
				myDurationLeft = 30000;
			} else if (myGameMode == Global.GAME_MODE_QUEST) {
				myDurationLeft = Global.QUEST_GAME_TIME;
				myPlayTime = 0;
				myLevel = 25;
			}

			myStage = STAGE_PLAY;
			myLevelUpImg.setVisible(false);

			myNoMoreImg.setVisible(false);

			myWaitFinishFlag = false;
			myWaitLevelupFlag = false;
			myGemManager.enable = true;
			Global.playGameMusic();
			
		
			if( this.myTBarEffAnimation == null ){
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(PATH + "TBarEffect/" + "TBarEffect-hd.plist");
				myTBarEffAnimation = CCSpriteSheet.spriteSheet(PATH + "TBarEffect/" + "TBarEffect-hd.png");
			}

			resume();
		}

		/**
		 * Outside STAGE_PLAY only the effects advance. In play the order matters: the finish check
		 * can set STAGE_LEVEL_CLEAR, and doGameOver sets STAGE_GAMEOVER, and either one makes the
		 * later checks, which all require STAGE_PLAY, skip that frame.
		 */
		@Override
		public void tick(float dt) {
			if( myPauseFlag ){
				return;
			}

			if ( myStage != STAGE_PLAY)  {
				myGemManager.EffectTick(dt);
			} else { 
				myGemManager.tick(dt);
	
				doProcessDurationLeft(dt);
				doProcessCheckQuestLevelFinish();
				doProcessCheckGameOver();
				doProcessCheckLevelup();
				doProcessShowHelp();
	
				// Keeps the highlight on the selected gem's current pixel position, so it follows
				// the gem while it moves.
				if (mySelectedGem != null && mySelectedGemArtwork != null) {
					mySelectedGemArtwork.setPosX(mySelectedGem.myX, mySelectedGem.myY);
				}
			
		}
	}
}
