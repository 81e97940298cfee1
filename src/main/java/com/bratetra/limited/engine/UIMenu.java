/*
 * Base menu layer: the constructor records itself as the static instance, turns on touch and
 * schedules tick. onEnter calls the setUpMenus hook for subclasses, and onExit unschedules
 * everything and cleans up.
 */
package com.bratetra.limited.engine;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class UIMenu extends CCLayer {

	public static UIMenu _instance = null;
	public static UIMenu getInstance() {
		return _instance;
	}

	public UIMenu() {
		UIMenu._instance = this;
		this.setIsTouchEnabled(true);
		this.schedule("tick");
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		UIMenu layer = new UIMenu();
		scene.addChild(layer);
		return scene;
	}
	
	public void hide() {
		setVisible(false);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		setUpMenus();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		this.unscheduleAllSelectors();
		this.cleanup();
	}
	
	public void setUpMenus() {
	}
	
	public void show() {
		setVisible(true);
	}

	public void tick(float dt) {
	}
}
