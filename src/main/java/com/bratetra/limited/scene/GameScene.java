/*
 * Layer for the quest game screen that owns the game menu UI and the game layer. scene() builds
 * the scene and stores this layer both in the static instance and on PuyoponyoQuest, so scene()
 * must run before getInstance() or createGame. createGame tears down any earlier game, stops menu
 * music and frees unused textures, then adds a new menu and game layer and starts the game. onExit
 * releases both.
 */
package com.bratetra.limited.scene;

import android.util.Log;

import com.bratetra.limited.Global;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.ui.UIGameMenu;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCTextureCache;

public class GameScene extends CCLayer{
	public static GameScene _instance = null;
	public static GameScene getInstance(){
		return _instance;
	}

	public static CCScene _scene = null;
	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		_scene = scene;
		// Each call replaces the singleton, so getInstance returns only the newest layer.
		_instance =  new GameScene();
		PuyoponyoQuest.getInstance().myGameScene = _instance;
		scene.addChild(_instance);
		return scene;
	}
	
	public UIGameMenu myUIGameMenu;
	public MyGameLayer myGameLayer;

	public GameScene()
	{
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);
	}
	
	public void hide(){
		setVisible(false);
	}
	
	public void createGame(int difficulty){

		 Log.d("TESTING","TESTING GameScene");
		
		 if(myGameLayer != null)
		 {
			 myGameLayer.removeAllChildren(true);
			 // Clears this layer's own children too, which removes the previous UIGameMenu before
			 // a new one is added.
			 removeAllChildren(true);
			 myGameLayer.removeFromParentAndCleanup(true);
			 myGameLayer = null;
		 }
		 
		
		 Global.stopMainMenuMusic();
		 // Runs after the old game layer is cleaned up, so textures that only it held can be
		 // released.
		 CCTextureCache.sharedTextureCache().removeUnusedTextures();
		 
			myUIGameMenu = new UIGameMenu();
			// The menu sits at z 2000, above the game layer, which is added at the default z.
			addChild(myUIGameMenu, 2000);

			
			if(myGameLayer == null){
				myGameLayer = new MyGameLayer();
				Log.d("hihi","HAVE create layer!!");
				
			}
			else{
				myGameLayer.removeAllChildren(true);
				myGameLayer.removeFromParentAndCleanup(true);
				myGameLayer = new MyGameLayer();
		        
			}
			addChild(myGameLayer);
			// The menu reference is set before createGame runs, so the layer already holds it
			// during setup.
			myGameLayer.myUIGameMenu = myUIGameMenu;
			myGameLayer.createGame(Global.GAME_MODE_QUEST, difficulty);
			
			myUIGameMenu.resumeSchedulerAndActions();

			myGameLayer.show();
			
	}
	
	
	public void createMenu(){
		

		
	}
	
	@Override
	public void onExit() {
		if(myGameLayer != null)
		 {
			 myGameLayer.removeAllChildren(true);
			 myGameLayer.removeFromParentAndCleanup(true);
			 myGameLayer = null;
		}
		
        myUIGameMenu = null;
			// Only _scene is cleared; _instance still points at this layer after exit.
			_scene = null;

		super.onExit();
		
	}
	
}
