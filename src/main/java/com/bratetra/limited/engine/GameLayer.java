/*
 * Base cocos2d layer for the game screen: the constructor records itself as the static instance,
 * turns on touch and schedules tick every frame. pause and resume stop and restart the scheduler
 * and actions and set myPauseFlag, and onEnter clears the flag.
 */
package com.bratetra.limited.engine;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class GameLayer extends CCLayer {
	
	public Boolean myPauseFlag;
	
	public static GameLayer _instance = null;
	/**
	 * Returns the most recently constructed layer, or null before any exists.
	 */
	public static GameLayer getInstance() {
		return _instance;
	}

	public GameLayer() {
		GameLayer._instance = this;
		this.setIsTouchEnabled(true);
		this.schedule("tick");
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		GameLayer layer = new GameLayer();
		scene.addChild(layer);
		return scene;
	}
	
	public void hide() {
		setVisible(false);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		this.myPauseFlag = false;
	}
	
	public void pause() {
		this.pauseSchedulerAndActions();
		this.myPauseFlag = true;
	}
	
	public void resume() {
		this.resumeSchedulerAndActions();
		this.myPauseFlag = false;
	}
	
	public void show() {
		setVisible(true);
	}
	
	public void tick(float dt) {
	}
}
