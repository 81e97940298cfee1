/*
 * Shows the top-ten rankings for two game modes, normal (hit counts) and time attack (times), on a
 * single layer with two tab buttons. onEnter builds the sprites, menu and thirty text labels, then
 * reads the saved scores from shared preferences into four parallel arrays and fills the labels
 * with the normal ranking. Each tab button swaps which tab sprite and which button are visible,
 * then rewrites the same labels from the arrays for the chosen mode. Rows whose value equals the
 * latest result held in MainData are shown in yellow. The home button fades back to the title
 * scene.
 */
package com.bratetra.limited.scene;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratetra.limited.Global;
import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Layer kept in the static _instance by its constructor, so getInstance returns the most recently
 * built ranking layer, or null before any is built.
 */
public class RankingScene extends CCLayer 
{
	public CCSprite RankingBackground;
	public CCSprite Background;
	public CCSprite NormalTab;
	public CCSprite TimeAttackTab;
	public CCMenuItemImage ButtonHome;
	public CCMenuItemImage ButtonNormal;
	public CCMenuItemImage ButtonTimeAttack;

	public CCMenu RankingMenu;

	// Positions
	public CGPoint HomeButtonPos = Util.pos(240, 100);
	public CGPoint NormalButtonPos = Util.pos(140, 600);
	public CGPoint TimeAttackButtonPos = Util.pos(340, 600);
	public CGPoint RankingBackgroundPos = Util.pos(240, 427);
	public CGPoint NormalTabPos = Util.pos(240, 427);
	public CGPoint TimeAttackTabPos = Util.pos(240, 427);
	public CGPoint RankNumberPos = Util.pos(80, 520);
	public CGPoint RankScorePos = Util.pos(240, 520);
	public CGPoint RankDatePos = Util.pos(250, 520);

	/**
	 * One label per rank row for each column. Both modes reuse these labels, and they stay null
	 * until onEnter creates them.
	 */
	public CCLabel Rank[] = new CCLabel[10];
	public CCLabel Score[] = new CCLabel[10];
	public CCLabel Date[] =  new CCLabel[10];
	/**
	 * Vertical spacing between rows. It is subtracted after Util.pos has converted the first row's
	 * position.
	 */
	public int RowGap = 30;
	
	/**
	 * Parallel arrays: index i holds rank i+1 for its mode. loadRankingData fills them, and the
	 * show methods only read them.
	 */
	public int NormalModeHits[] = new int[10];
	public float TimeAttackTimes[] = new float[10];
	public String NormalModeDateTime[] = new String[10];
	public String TimeAttackModeDateTime[] = new String[10];
	
	public RankingScene() 
	{
		Util.setScaleNode(this);
		
		_instance = this;
	}

	public static CCScene scene() {

		CCScene scene = CCScene.node();

		// The layer's constructor records it as _instance.
		CCLayer layer = new RankingScene();
		scene.addChild(layer);
		return scene;
	}
	
	public static RankingScene _instance = null;
	public static RankingScene getInstance()
	{
		return _instance;
	}
	
	public void ButtonHomeClicked(Object sender)
	{
		CCFadeTransition transitionScene = CCFadeTransition.transition(0.5f, TitleScene.scene());
		CCDirector.sharedDirector().replaceScene(transitionScene);
	}
	
	/**
	 * Keeps the button of the active tab hidden, so only the other mode's button can be tapped. It
	 * relies on onEnter having created these nodes.
	 */
	public void ButtonNormalClicked(Object sender)
	{
		Global.playEffButton();
		ButtonNormal.setVisible(false);
		ButtonTimeAttack.setVisible(true);
		NormalTab.setVisible(true);
		TimeAttackTab.setVisible(false);
		showNormalRanking();
	}
	
	public void ButtonTimeAttackClicked(Object sender)
	{
		Global.playEffButton();
		ButtonNormal.setVisible(true);
		ButtonTimeAttack.setVisible(false);
		NormalTab.setVisible(false);
		TimeAttackTab.setVisible(true);
		showTimeAttackRanking();
	}
	
	/**
	 * Reads ten entries per mode under keys numbered 0 to 9, such as HISCOREHIT0 to HISCOREHIT9. A
	 * key that was never saved gives 0, or the placeholder date string, so every slot is filled
	 * even with no saved scores.
	 */
	public void loadRankingData()
	{
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preference", Context.MODE_PRIVATE);
		
		for(int i = 0; i<10; i++)
		{
			NormalModeHits[i] = pref.getInt(String.format("HISCOREHIT%d", i), 0);
			NormalModeDateTime[i] = pref.getString(String.format("DATETIMEHIT%d", i), "0000/00/00");
			TimeAttackTimes[i] = pref.getFloat(String.format("HISCORETIME%d", i), 0);
			TimeAttackModeDateTime[i] = pref.getString(String.format("DATETIMETIME%d", i), "0000/00/00");
		}
	}
	
	@Override
	public void onEnter()
	{
		// Hides both the banner ads and the icon ads while rankings are shown.
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.setHideAds();
		PuyoponyoQuest.getInstance().m_loggingSystem.m_advertisementManager.setHideIconAds();
		
		super.onEnter();
		
		Background = CCSprite.sprite("bg_game.png");
		Background.setPosition(Util.pos(240, 427));
		addChild(Background, 0);
		
		RankingBackground = CCSprite.sprite("bg_ranking.png");
		RankingBackground.setScale(1.4f);
		RankingBackground.setPosition(RankingBackgroundPos);
		// Z order: the game background is at 0, the ranking panel at 10, the tabs at 100, and the
		// menu and labels at 1000, so the text draws above the panel and tabs.
		addChild(RankingBackground, 10);
		
		if (MainData.UseJapan)
		{
			NormalTab = CCSprite.sprite("tab_ranking_normal.png");
			TimeAttackTab = CCSprite.sprite("tab_ranking_attack.png");
			
			ButtonNormal = CCMenuItemImage.item("btn_ranking_normal_off.png", "btn_ranking_normal_on.png", this, "ButtonNormalClicked");
			ButtonTimeAttack = CCMenuItemImage.item("btn_ranking_attack_off.png", "btn_ranking_attack_on.png", this, "ButtonTimeAttackClicked");
		}
		else
		{
			NormalTab = CCSprite.sprite("tab_ranking_normal_en.png");
			TimeAttackTab = CCSprite.sprite("tab_ranking_attack_en.png");
			
			ButtonNormal = CCMenuItemImage.item("btn_ranking_normal_en_off.png", "btn_ranking_normal_en_on.png", this, "ButtonNormalClicked");
			ButtonTimeAttack = CCMenuItemImage.item("btn_ranking_attack_en_off.png", "btn_ranking_attack_en_on.png", this, "ButtonTimeAttackClicked");
		}
		
		// Tabs and tab buttons use the same 1.4 scale as the ranking panel so that they line up
		// with it.
		NormalTab.setScale(1.4f);
		TimeAttackTab.setScale(1.4f);
		ButtonNormal.setScale(1.4f);
		ButtonTimeAttack.setScale(1.4f);
		
		NormalTab.setPosition(NormalTabPos);
		addChild(NormalTab, 100);
		TimeAttackTab.setPosition(TimeAttackTabPos);
		addChild(TimeAttackTab, 100);
		
		ButtonHome = CCMenuItemImage.item("btn_home_off.png", "btn_home_on.png", this, "ButtonHomeClicked");
		ButtonHome.setPosition(HomeButtonPos);
		
		ButtonNormal.setPosition(NormalButtonPos);
		ButtonTimeAttack.setPosition(TimeAttackButtonPos);
		
		RankingMenu = CCMenu.menu(ButtonHome, ButtonNormal, ButtonTimeAttack);
		addChild(RankingMenu, 1000);
		// Puts the menu at the origin, so the item positions set above act as layer coordinates.
		RankingMenu.setPosition(0, 0);
		
		// Starting state matches the normal tab: its button and the time attack tab are hidden,
		// which agrees with showNormalRanking below.
		ButtonNormal.setVisible(false);
		TimeAttackTab.setVisible(false);
		
		for ( int i=0; i<10; i++ )
		{
			// Row i sits RowGap*i below the first row. For example, row 9 is 30*9 = 270 units
			// lower. Rank and date labels are left-anchored, and score labels are right-anchored
			// so that the numbers line up on their right edge.
			Rank[i] = CCLabel.makeLabel(" ", "DroidSans", 30);
			Rank[i].setAnchorPoint(0, 0.5f);
			Rank[i].setPosition(RankNumberPos.x,RankNumberPos.y-RowGap*i);
			addChild(Rank[i], 1000);
			
			Score[i] = CCLabel.makeLabel(" ", "DroidSans", 30);
			Score[i].setAnchorPoint(1, 0.5f);
			Score[i].setPosition(RankScorePos.x, RankScorePos.y-RowGap*i);
			addChild(Score[i], 1000);
			
			Date[i] = CCLabel.makeLabel(" ", "DroidSans", 30);
			Date[i].setAnchorPoint(0, 0.5f);
			Date[i].setPosition(RankDatePos.x, RankDatePos.y-RowGap*i);
			addChild(Date[i], 1000);
		}
		
		// The labels must exist before the data is shown, because the show methods call methods on
		// every label.
		loadRankingData();
		
		showNormalRanking();
		
	}
	
	/**
	 * Resets all rows to white first, so a highlight left over from the other tab is cleared.
	 */
	public void showNormalRanking()
	{
		for ( int i=0; i<10; i++ )
		{
			Rank[i].setColor(ccColor3B.ccWHITE);
			Score[i].setColor(ccColor3B.ccWHITE);
			Date[i].setColor(ccColor3B.ccWHITE);
		}
		
		for ( int i=0; i<10; i++ )
		{
			Rank[i].setString(String.format("%d", i+1));
			Score[i].setString(String.format("%dHits", NormalModeHits[i]));
			Date[i].setString(NormalModeDateTime[i]);
		}
		
		// A KnockScore of 0 means no highlight. Any row equal to it turns yellow, so if several
		// rows have the same hit count they are all highlighted.
		if (MainData.KnockScore != 0)
		{
			for ( int i=0; i<10; i++ )
			{
				if (MainData.KnockScore == NormalModeHits[i])
				{
					Rank[i].setColor(ccColor3B.ccYELLOW);
					Score[i].setColor(ccColor3B.ccYELLOW);
					Date[i].setColor(ccColor3B.ccYELLOW);
				}
			}
		}
	}
	
	public void showTimeAttackRanking()
	{
		for ( int i=0; i<10; i++ )
		{
			Rank[i].setColor(ccColor3B.ccWHITE);
			Score[i].setColor(ccColor3B.ccWHITE);
			Date[i].setColor(ccColor3B.ccWHITE);
		}
		
		for ( int i=0; i<10; i++ )
		{
			Rank[i].setString(String.format("%d", i+1));
			// The time is rounded to hundredths, then split into whole seconds and hundredths. For
			// example, 12.5 gives sec 12 and msec 50, shown as "12:50", and 12.05 shows "12:05".
			int hundredths = Math.round(TimeAttackTimes[i] * 100);
			// The % 1000 keeps only the last three digits of the seconds. For example, 1234.56 s
			// gives 123456 hundredths and is shown as "234:56".
			int sec = hundredths / 100 % 1000;
			int msec = hundredths % 100;
			Score[i].setString(String.format("%d:%02d", sec, msec));
			Date[i].setString(TimeAttackModeDateTime[i]);
		}
		
		if (MainData.TimeScore != 0)
		{
			for ( int i=0; i<10; i++ )
			{
				// Exact equality is used, so a row is highlighted only when its saved time matches
				// TimeScore exactly. Every matching row turns yellow.
				if (MainData.TimeScore == TimeAttackTimes[i])
				{
					Rank[i].setColor(ccColor3B.ccYELLOW);
					Score[i].setColor(ccColor3B.ccYELLOW);
					Date[i].setColor(ccColor3B.ccYELLOW);
				}
			}
		}
	}
}
