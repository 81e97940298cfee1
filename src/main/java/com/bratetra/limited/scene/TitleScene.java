/*
 * Builds the title menu: an animated background, a logo and a menu of start, sound, help,
 * more-apps, share, result and remove-ads buttons, with ads set up by the app's advertisement
 * manager. The first onEnter reads the saved sound setting, starts the menu music and creates all
 * nodes. Later entries find MAINMENU already set and only refresh the ads. Most button handlers
 * first check m_canTouchAds and do nothing when it is false. Start and help fade to another scene
 * and clear the static _instance. The layer and its scene are kept in static fields for access
 * from elsewhere.
 */
package com.bratetra.limited.scene;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainActivity;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.rankplat.MyRankplat;

import java.util.ArrayList;
import java.util.Locale;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;

public class TitleScene extends CCLayer{
	private CCMenuItemImage myStartButton;
	private CCMenuItemImage HelpButton;
	private CCMenuItemImage ResultButton;
	private CCMenuItemImage SoundOnButton;
	private CCMenuItemImage SoundOffButton;
	private CCMenuItemImage TwitterButton;
	private CCMenuItemImage MoreAppsButton;
	private CCMenuItemImage NoAdsButton;	
	public CCMenu 		MAINMENU;
	private CCSprite myLogo;
	private CCSprite myBG;
    private CCSprite myAnimateBG;
    
	/**
	 * Scales the layer and aligns it to the bottom of the screen, then records it as _instance.
	 */
	public TitleScene() {
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);
		
		_instance = this;
	}

	public static CCScene _scene = null;
	public static CCScene scene() {

		CCScene scene = CCScene.node();
		// Kept so that getScene can return the scene most recently built by this factory.
		_scene = scene;

		CCLayer layer = new TitleScene();
		scene.addChild(layer);
		return scene;
	}	
	
	public static TitleScene _instance = null;
	public static TitleScene getInstance()
	{
		return _instance;
	}
	
	public static CCScene getScene()
	{
		return _scene;
	}	
	private void runBgAnimation()
    {
    	ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
    	
    	// Loads fifteen frames whose names are zero-padded below 10: i=3 gives bg_main03.png and
    	// i=12 gives bg_main12.png. Each frame uses the whole texture rectangle with a zero
    	// offset.
    	for ( int i=1; i<=15; i++ ) {
    		
    		final CCSprite tmpSpr;
    		if ( i < 10 ) {
    			tmpSpr = CCSprite.sprite( "2.home/BG Animation/" + "bg_main0" + i + ".png" );
    		} else {
    			tmpSpr = CCSprite.sprite( "2.home/BG Animation/" + "bg_main" + i + ".png" );
    		}
    		
           	frames.add( CCSpriteFrame.frame(tmpSpr.getTexture(), tmpSpr.getTextureRect(), CGPoint.ccp(0, 0)) );
    	}    	
    	
    	// At 0.15 s per frame, fifteen frames make a 2.25 s loop, which repeats until the sprite
    	// is removed.
    	final CCAnimation anim = CCAnimation.animation("bgAni", 0.15f, frames);    
    	final CCRepeatForever act = CCRepeatForever.action(CCAnimate.action(anim)); 
    	
    	myAnimateBG.runAction(act);	
    }
	
	@Override
	public void onEnter() {
		// These three buttons are hidden after every entry, including the first, so they stay out
		// of view even though they are in the menu.
		onEnterx();
		TwitterButton.setVisible(false);
		ResultButton.setVisible(false);	
		NoAdsButton.setVisible(false);    
	}

	
	public void onEnterx()
	{
		super.onEnter();
			
		// A non-null MAINMENU means the nodes were built on an earlier entry. In that case only
		// the ad placement and visibility are redone, so nothing is added twice.
		if (MAINMENU != null)
		{
			PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.setGravity(Gravity.BOTTOM);
			if ( MainData.shareInstance().isPaidVersion() == false ) 
			{				
				PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.showAds();
				PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.showIconAds();
			} else {
				hideAds();
			}
			return;
		}
		
		// A saved KEY_SOUND of 1 means muted, and any other value turns sound on. The default of 0
		// means a first launch starts with sound on.
		int lsn = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_SOUND", 0);
		if(lsn == 1) 
			MainData.setSoundOff();
		else
			MainData.setSoundOn();

		// Skips restarting the music if the main menu track is already playing, so returning to
		// this scene does not interrupt it.
		if(Global.CURRENT_BGM != Global.BGM_MAIN)
			Global.playMainMenuMusic();	         
        setupBG();
        
		if (MainData.UseJapan)
			myLogo = CCSprite.sprite("2.home/obj_logo_ja-hd.png");
		else
			myLogo = CCSprite.sprite("2.home/obj_logo_en-hd.png");
           
        myLogo.setPosition(Util.pos(320, 830));    
		addChild(myLogo, 2001);

		myStartButton = CCMenuItemImage.item("2.home/btn_start_off-hd.png", "2.home/btn_start_on-hd.png", this, "onStartButton");
		myStartButton.setPosition(Util.pos(320, 640));

		if (MainData.UseJapan)
		{
			NoAdsButton = CCMenuItemImage.item("2.home/btn_removead_off_ja-hd.png", "2.home/btn_removead_off_ja-hd.png", this, "onNoAdsButton");
		}
		else
		{
			NoAdsButton = CCMenuItemImage.item("2.home/btn_removead_off_en-hd.png", "2.home/btn_removead_on_en-hd.png", this, "onNoAdsButton");
		}
		NoAdsButton.setPosition(Util.pos(490, 140));
				
		
		// The remove-ads item is created and placed but disabled, so tapping it does nothing.
		NoAdsButton.setIsEnabled(false);
		// The sound and mute items share one position and both call onSoundButton. The code below
		// keeps exactly one of them visible, based on the saved setting.
		SoundOnButton = CCMenuItemImage.item("2.home/btn_sound_off-hd.png", "2.home/btn_sound_on-hd.png", this, "onSoundButton");
		SoundOnButton.setPosition(Util.pos(580, 640));
		
		SoundOffButton = CCMenuItemImage.item("2.home/btn_mute_off-hd.png", "2.home/btn_mute_on-hd.png", this, "onSoundButton");
		SoundOffButton.setPosition(Util.pos(580, 640));
		
		MoreAppsButton = CCMenuItemImage.item("2.home/btn_more_off-hd.png", "2.home/btn_more_on-hd.png", this, "onMoreAppsButton");
		MoreAppsButton.setPosition(Util.pos(198, 356));
		
		TwitterButton = CCMenuItemImage.item("2.home/btn_share_off-hd.png", "2.home/btn_share_on-hd.png", this, "onTwitterButton");
		TwitterButton.setPosition(Util.pos(580, 540));
		
		ResultButton = CCMenuItemImage.item("2.home/btn_result_off-hd.png", "2.home/btn_result_on-hd.png", this, "onResultButton");
		ResultButton.setPosition(Util.pos(150, 430));		
		
		HelpButton = CCMenuItemImage.item("2.home/btn_help_off-hd.png", "2.home/btn_help_on-hd.png", this, "onHelpButton");
		HelpButton.setPosition(Util.pos(124, 504));		
		
		MAINMENU = CCMenu.menu(myStartButton,SoundOnButton,SoundOffButton,MoreAppsButton,TwitterButton,NoAdsButton,HelpButton, ResultButton);
		addChild(MAINMENU, 2001);
		MAINMENU.setPosition(0, 0);
		
		if ( lsn == 0 )
		{
			SoundOffButton.setVisible(false);
		}
		else
		{
			SoundOnButton.setVisible(false);
		}		
				
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.setGravity(Gravity.BOTTOM);
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.showAds();
		
		PuyoponyoQuest.getInstance().restoreProcs();
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.showIconAds();
		
		// Ads are shown first and then turned off again for the paid version, through hideAds.
		if (MainData.shareInstance().isPaidVersion() )
		{
			hideAds();
		}
		
		// Touches are enabled so that ccTouchesEnded can re-enable the menu.
		setIsTouchEnabled(true);
	}

	/**
	 * Needs NoAdsButton, so it may only run after onEnterx has built the menu.
	 */
	public void hideAds() {
		NoAdsButton.setVisible(false);
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.disableAds();
	}
	

	public void onSoundOnButton(Object sender) {
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
			return;
		
		Global.playEff(Global.EFF_BUTTON);

		MainData.setSoundOff();
		PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SOUND", 1);
		SoundOnButton.setVisible(false);
		SoundOffButton.setVisible(true);
	}

	/**
	 * Toggles based on the current sound flag rather than on which item was tapped. Muting saves 1
	 * and switching sound on saves 0, the values onEnterx reads. The button effect is played only
	 * when switching on, after sound is enabled.
	 */
	public void onSoundButton(Object sender) {
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
			return;
		
		if(MainData.getFlagSound())
		{
			MainData.setSoundOff();
			SoundOnButton.setVisible(false);
			SoundOffButton.setVisible(true);
			Global.muteSound();
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SOUND", 1);
		}	
		else
		{
			MainData.setSoundOn();
			Global.playEff(Global.EFF_BUTTON);
			SoundOnButton.setVisible(true);
			SoundOffButton.setVisible(false);
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SOUND", 0);
			
			Global.unMuteSound();
			Global.playMainMenuMusic();
		}
			
	}
	
	public void onResultButton(Object sender) {
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
			return;
		
		Global.playEff(Global.EFF_BUTTON);
		// Opens the leaderboard service with the main activity as its host.
		MyRankplat.getInstance().showLeaderboard(PuyoponyoQuest.getInstance());
	
	}
	
	public void onTwitterButton(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
				
		// Builds and sends the share intent on the activity's UI thread. A locale starting with
		// "ja" selects the second message. The chooser lets the user pick the app that receives
		// the text.
		PuyoponyoQuest.getInstance().runOnUiThread(new Runnable() { 
		@Override public void run(){
		String message = "Let's play\u300ePuyo Ponyo Quest\u300f\uff01https://play.google.com/store/apps/details?id=com.bratetra.limited";
		if (Locale.getDefault().toString().startsWith("ja")) {
			message = "\u300e\u3077\u3088\u307d\u306b\u3087\u30af\u30a8\u30b9\u30c8\u300f\u304a\u30b9\u30b9\u30e1\u306e\u30d1\u30ba\u30eb\u30a2\u30d7\u30ea\u3067\u3059\uff01"
					+ "https://play.google.com/store/apps/details?id=com.bratetra.limited";
		}

		Intent i = new Intent(Intent.ACTION_SEND);				
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, message);
		PuyoponyoQuest.getInstance().startActivity(Intent.createChooser(i, "Share This App"));

		}});		
	}
		
	public void onContinueButton(Object sender)
	{
		
	}
	
	/**
	 * Unlike the other handlers, it plays the button effect before the m_canTouchAds check, so the
	 * sound plays even when the tap is then ignored.
	 */
	public void onStartButton(Object sender)
	{
		Global.playEff(Global.EFF_BUTTON);
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
			return;
		
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.hideIconAds();
		
		// Clears this layer's children before the transition. The layer is not rebuilt afterwards,
		// because MAINMENU stays set.
		removeAllChildren(true);
		
		if ( PuyoponyoQuest.getInstance().isCheat == true )
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_LEVEL", 140);
		
		CCFadeTransition transitionScene2 = CCFadeTransition.transition(0.5f, QuestGameScene.scene());
		CCDirector.sharedDirector().replaceScene(transitionScene2);
		
		// The game mode is set after replaceScene is called. This is before the new scene runs its
		// onEnter, since the fade transition runs over later frames.
		PuyoponyoQuest.getInstance().myCurrGameMode = Global.GAME_MODE_QUEST;
		
		// Clears the static reference once this layer is being left.
		_instance = null;
		
	}
	
	/**
	 * Only plays the button effect and clears _instance. It starts no scene change.
	 */
	public void onSelectRoomButton(Object sender)
	{
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
			return;
	    
		Global.playEff(Global.EFF_BUTTON);
		_instance = null;
	}
	
	public void onMoreAppsButton(Object sender)
	{
		MainActivity.showOffers();
	}
	
	public void onHelpButton(Object sender)
	{
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
			return;
		
		Global.playEff(Global.EFF_BUTTON);
		
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.hideIconAds();
		
		CCFadeTransition transitionScene = CCFadeTransition.transition(0.5f, HelpScene.scene());
		CCDirector.sharedDirector().replaceScene(transitionScene);
		
		_instance = null;
	}

	public void onNoAdsButton(Object sender)
	{
		Global.playEff(Global.EFF_BUTTON);
		
		MyRankplat.getInstance().setScore(0, 123);
		MyRankplat.getInstance().sendScore(123L, 1L);
	}
	
	
	
	@Override
	public void onExit() {
		super.onExit();
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {

		// When touches on ads are blocked, the end of any touch turns menu touches back on. The
		// event is then passed to the superclass as usual.
		if ( PuyoponyoQuest.getInstance().m_loggingSystem.m_canTouchAds == false )
		{
			MAINMENU.setIsTouchEnabled(true);
		}
		
		return super.ccTouchesEnded(event);
	}

    /** Pause the music of this scene */
    public void pause() {
    	Global.pauseMusic();
    }
    
    /** Resume this scene and resume this scene gameplay */
    public void resume() {
    	schedule("tick");
        show();
    	Global.resumeGameMusic();
    }    
	
	public void show() {

	}
	
	/**
	 * Both sprites are centered horizontally on the base image width, and their y is half their
	 * own height, so their bottom edges sit at the bottom of the layer. The animated sprite is one
	 * level above the static one, and the logo and menu are another level above.
	 */
	public void setupBG()
    {
        myBG = CCSprite.sprite( "2.home/BG Animation/" + "bg_main01bg.png" );
        myBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2, myBG.getContentSize().height/2));
    	addChild(myBG, 2000);
        
        myAnimateBG = CCSprite.sprite( "2.home/BG Animation/" + "bg_main01.png" );
        myAnimateBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2, myAnimateBG.getContentSize().height/2));
        addChild(myAnimateBG, 2001);
        
    	runBgAnimation();
    }
}
