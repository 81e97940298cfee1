/*
 * A CCMenu that registers at touch priority -128 without swallowing, so other delegates still
 * receive its touches.
 */
package com.bratetra.limited.engine;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenu;

public class UICustomCCMenu extends CCMenu 
{
	public UICustomCCMenu() {
		super();
	}
	
	@Override
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -128, false);
	}
}
