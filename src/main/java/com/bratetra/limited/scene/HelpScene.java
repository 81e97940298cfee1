/*
 * Help screen that shows a background, a title, a help-text image and a Home button. onEnter first
 * hides banner and icon ads, then builds the sprites. It picks the Japanese or English text image
 * from MainData.UseJapan. The Home button plays a sound, fades to TitleScene and, in the non-paid
 * version, lets house ads show. setHelp moves the title and background to given coordinates.
 */
package com.bratetra.limited.scene;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;

public class HelpScene extends CCLayer{
	public static HelpScene _instance = null;
	
	public static HelpScene getInstance() {
		return _instance;
	}
	private static final String PATH = "5.helpSence/";
	private static final String GAME_PATH = "3.game/";
	private CCMenuItemImage myHomeBtn;
	
	
	private CCSprite myBG;
	
	
	private static final float HOME_Y = 174;
	private static final float HOME_X = 200;
	private static final float LOGO_X = 320;

	private static final float HELP_TEXT_X = 20;

	private CCSprite myText;
	private CCSprite myHelpTitle;
	
	
	
	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		scene.addChild(new HelpScene());
		return scene;
	}
	public HelpScene(){
		// scaleNode
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);
		// The instance is set in the constructor; scene() keeps no static reference to the scene.
		_instance = this;
	}
	
	public void HomeButtonClicked(Object sender){
		Global.playEff(Global.EFF_BUTTON);
		CCTransitionScene trans = CCFadeTransition.transition(0.5f, TitleScene.scene());
		CCDirector.sharedDirector().replaceScene(trans);
		// House ads are enabled after the scene switch has been requested.
		if(!MainData.shareInstance().isPaidVersion())
			PuyoponyoQuest.getInstance().m_loggingSystem.setcanshowHouseAds();
		
	}
	
	
	@Override
	public void onEnter() {
		// Both ad types are hidden before super.onEnter and before any sprite is built.
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.setHideAds();
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.setHideIconAds();
		super.onEnter();
		
		myBG = CCSprite.sprite(PATH + "bg_help-hd.png");
		// Centres the background horizontally and sets y to half its height, so its bottom edge
		// sits at y 0.
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2, myBG.getContentSize().height/2));
		addChild(myBG, 2000);
		
		myHelpTitle = CCSprite.sprite(PATH + "ttl_help-hd.png");
		myHelpTitle.setPosition(Util.pos(LOGO_X, 830));
		addChild(myHelpTitle, 2000);
		
		
		
		myText = CCSprite.sprite(PATH + "obj_helptext-hd.png");
		myText.setPosition(Util.pos(LOGO_X, 500));
		// The text at z 2001 draws over the background and title at 2000, and the menu at 2100
		// draws over everything.
		addChild(myText, 2001);
		
		// The sprite was created with the Japanese image, so only the English case changes it; the
		// else branch sets the same image again.
		if(!MainData.UseJapan)
			myText.setTexture(CCSprite.sprite(PATH + "obj_helptext_en-hd.png").getTexture());
		else
			myText.setTexture(CCSprite.sprite(PATH + "obj_helptext-hd.png").getTexture());
		
		
		CCMenu menu;
		CCMenuItemImage homeBtn = CCMenuItemImage.item(GAME_PATH + "btn_home_off-hd.png", GAME_PATH + "btn_home_on-hd.png", this, "HomeButtonClicked");
		homeBtn.setPosition(Util.pos(HOME_X, HOME_Y));
		menu = CCMenu.menu(homeBtn);
		addChild(menu, 2100);
		menu.setPosition(0,0);
		
		

	}
	public CCSprite HelpSprite;
	
	public CGPoint HelpPos = Util.pos(240, 447);
	public CGPoint HomeButtonPos = Util.pos(240,130);
	
	/**
	 * Must run after onEnter, because myHelpTitle and myBG are created there. The background goes
	 * 20 units plus half of size below helpy; for example size 100 and helpy 830 give y = 830 - 20
	 * - 50 = 760. size/2 is integer division, so 101 also gives 50.
	 */
	public void setHelp(String text, int size, int helpx, int helpy, boolean isEn){

		myHelpTitle.setPosition(Util.pos(helpx, helpy));
		int background_y = helpy - 20 - size/2;			
		myBG.setPosition(Util.pos(320, background_y));
		
	}
	


}
