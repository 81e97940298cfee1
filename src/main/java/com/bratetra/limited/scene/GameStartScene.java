/*
 * Title screen for quest mode, with New Game and Continue buttons. scene() creates the layer,
 * whose constructor sets _instance. onEnter builds the background, logo, high-score label and a
 * menu whose items call their handlers by method name. Continue is disabled when the saved
 * questcount is 0. New Game resets saved progress, sets quest mode at level 1, builds GameScene,
 * starts its first game, and fades to it.
 */
package com.bratetra.limited.scene;

import com.bratetra.limited.Global;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;

public class GameStartScene extends CCLayer {
	public static GameStartScene _instance = null;
	public static CCScene _scene = null;

	public static GameStartScene getInstance() {
		return _instance;
	}

	public static CCScene getScene() {
		return _scene;
	}

	public static CCScene scene() {
		CCScene scene = CCScene.node();
		_scene = scene;
		scene.addChild(new GameStartScene());
		return scene;
	}

	CCSprite myBG;
	CCSprite myLogo;
	CCSprite myhiScore;
	CCMenuItemImage myNewGameBtn;
	CCMenuItemImage myContinueBtn;

	public GameStartScene() {
		// scaleNode
		Util.setScaleNode(this);
		_instance = this;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		myBG = CCSprite.sprite("3.game/bg_page-hd.png");
		myBG.setPosition(Util.ScreenWidth / 2, Util.ScreenHeight / 2);
		addChild(myBG, 0);

		myLogo = CCSprite.sprite("3.game/title_start-hd.png");
		myLogo.setPosition(Util.pos(Util.g_fBaseImageWidth / 2, 820));
		addChild(myLogo, 100);

		myhiScore = CCSprite.sprite("3.game/obj_text_highscore-hd.png");
		myhiScore.setPosition(Util.pos(210, 650));
		addChild(myhiScore, 100);

		// The selector string must match a public method on this object that takes one Object
		// argument.
		myNewGameBtn = CCMenuItemImage.item("3.game/btn_newgame_off-hd.png",
				"3.game/btn_newgame_on-hd.png", this, "onNewGameButton");
		myNewGameBtn.setPosition(Util.pos(Util.g_fBaseImageWidth / 2, 510));

		// The three images are used for the normal, selected and disabled states, so the third
		// shows when Continue is disabled.
		myContinueBtn = CCMenuItemImage.item("3.game/btn_cont_on_off-hd.png",
				"3.game/btn_cont_on_on-hd.png",
				"3.game/btn_cont_off_off-hd.png", this, "onContinueButton");
		myContinueBtn.setPosition(Util.pos(Util.g_fBaseImageWidth / 2, 370));

		CCMenu menu = CCMenu.menu(myNewGameBtn, myContinueBtn);
		addChild(menu, 100);
		// Putting the menu at the origin makes item positions from Util.pos act as layer
		// coordinates.
		menu.setPosition(0, 0);

		// The default of 0 means a missing questcount key also disables Continue.
		if (PuyoponyoQuest.getInstance().mDataManager.getData("questcount", 0) == 0)
			myContinueBtn.setIsEnabled(false);

	}

	public void onContinueButton(Object sender) {

	}

	public void onNewGameButton(Object sender) {

		Global.playEff(Global.EFF_BUTTON);
		// With questcount reset to 0, Continue starts disabled the next time this screen is
		// entered, unless the value changes meanwhile.
		PuyoponyoQuest.getInstance().mDataManager.saveData("questcount", 0);
		PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SCORE",
				0);
		PuyoponyoQuest.getInstance().myCurrGameMode = Global.GAME_MODE_QUEST;
		PuyoponyoQuest.getInstance().myCurrQuestLevel = 1;
		// GameScene.scene() must run first, because it creates the instance that getInstance
		// returns. The game is then built before the transition starts.
		CCFadeTransition trans = CCFadeTransition.transition(0.5f, GameScene
				.scene());
		GameScene.getInstance().createGame(1);
		CCDirector.sharedDirector().replaceScene(trans);

	}

}
