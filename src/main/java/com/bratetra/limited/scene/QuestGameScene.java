/*
 * Quest stage-select screen that pages through MAX_NUM_STAGE menus of 20 quests each and starts a
 * chosen quest through PuyoponyoQuest. onEnter builds the background and menus only while the
 * first slot is empty, starts main music if it is not already playing, then calls gotoQuestMenu.
 * That method numbers the pages, links them in a ring, and opens the page that holds the saved
 * level plus one. goNextMenu and goPreMenu move currPage with wraparound. onExit clears the menu
 * array so the next onEnter rebuilds it.
 */
package com.bratetra.limited.scene;

import android.util.Log;

import com.bratetra.limited.Global;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Util;
import com.bratetra.ui.UIQuestBackground;
import com.bratetra.ui.UIQuestMenu;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class QuestGameScene extends CCLayer{

	public static QuestGameScene _instance = null;

	private static CCScene _scene = null;
	public static final int MAX_NUM_STAGE = UIQuestBackground.MAX_NUM_STAGE;

	public UIQuestBackground myUIRoomSelectBackground;
	public UIQuestMenu myQuestMenu[] = new UIQuestMenu[MAX_NUM_STAGE];
	
	public static QuestGameScene getInstance(){
		return _instance;
	}

	public QuestGameScene(){
		//scaleNode
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);	
		
		_instance = this;
	}

	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		QuestGameScene layer = new QuestGameScene();
		PuyoponyoQuest.getInstance().myQuestGameScene = layer;
		_scene = scene;
		scene.addChild(layer);			
		return scene;
	}
	public void createGame(int stageNo){
		PuyoponyoQuest.getInstance().startQuestGame(stageNo);

	}
	public CCScene getScene(){
		return _scene;
	}
	public void goNextMenu(){
		// currPage is 1-based, so the current menu is index currPage-1. With N pages, moving
		// forward from page N returns to page 1.
		myQuestMenu[currPage-1].gotoNextMenu();
		currPage++;
		if(currPage > MAX_NUM_STAGE)
			currPage = 1;
	}
	public void goPreMenu(){
		// Runs gotoPrevMenu on the current page before the decrement; moving back from page 1 goes
		// to page MAX_NUM_STAGE.
		myQuestMenu[currPage-1].gotoPrevMenu();
		currPage--;
		if(currPage < 1)
			currPage = MAX_NUM_STAGE;
	}
	
	public void gotoCreateGame(int stageNo){
		createGame(stageNo);
	}
	
	/**
	 * Hides every page and the background before the quest starts.
	 */
	public void gotoGame(int stageNo){
		for(int i=0; i<MAX_NUM_STAGE; ++i){
			myQuestMenu[i].hide();
		}	
		myUIRoomSelectBackground.hide();
		
		
		createGame(stageNo);
	}
	
	public void gotoQuestMenu(){
		int level = 140;
		Log.d("QuestGAmeScene","LoadData");
		// The initial 140 is overwritten by the stored value. That value plus one, capped at 140,
		// picks the page to open.
		level = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_LEVEL",0);
		level++;
		if(level > 140) level = 140;
		
		Log.d("QuestGAmeScene","End LoadData");
		if(myUIRoomSelectBackground != null)
			myUIRoomSelectBackground.show();
		for(int i=0; i <MAX_NUM_STAGE; i++){		
			// Clears every start number before the pages are renumbered below.
			myQuestMenu[i].setStartQuestNo(0);	
		}		
		// A single page has no neighbours, so both links stay null.
		if(MAX_NUM_STAGE == 1){
			myQuestMenu[0].prevMenu = null;
			myQuestMenu[0].nextMenu = null;
			myQuestMenu[0].setStartQuestNo(1);
		}
		else{
			// each page holds 20 quests and links to its neighbours in a ring
			for(int i=0; i <MAX_NUM_STAGE; i++){
				// Page i starts at quest i*20+1; for example i=0 gives 1 and i=2 gives 41.
				myQuestMenu[i].setStartQuestNo((i*20)+1);				
				if(i <= MAX_NUM_STAGE - 1){
					int Prev = i-1;
					int Next = i+1;
					// Links wrap, so the first page's previous is the last page and the last
					// page's next is the first.
					if(Prev < 0)  Prev = MAX_NUM_STAGE - 1;
					if(Next > MAX_NUM_STAGE - 1) Next = 0;					
					myQuestMenu[i].prevMenu = myQuestMenu[Prev];
					myQuestMenu[i].nextMenu = myQuestMenu[Next];
				}
			}
		}
		level = level-1;
		// Stored 45 gives level 46, then 45, and 45/20+1 = page 3. Stored 0 gives page 1. Stored
		// 140 is capped to 140, then 139, giving page 7 before clamping.
		currPage = (level / 20) + 1;
		// Clamps when there are fewer pages than the level needs.
		if(currPage > MAX_NUM_STAGE) currPage = MAX_NUM_STAGE;
		gotoRoomSelectPage(currPage);
		myQuestMenu[currPage-1].customShow();
	}

	public void gotoRoomSelectPage(int targetPage){

		// Hides all pages and disables their touch input, then makes only the 1-based target page
		// current.
		for(int i=0; i<MAX_NUM_STAGE; ++i){
			myQuestMenu[i].hide();
			myQuestMenu[i].setIsTouchEnabled(false);
		}
		
		myQuestMenu[targetPage - 1].setCurrentMenu();

		// Resumes scheduling on every page, hidden ones included.
		for(int i=0; i<MAX_NUM_STAGE; ++i) {
			myQuestMenu[i].resumeSchedulerAndActions();
		}
	}

	
	@Override
	public void onEnter() {
		super.onEnter();	
		
		
		// The first slot is null on first entry and after onExit, so the pages are built once per
		// entry.
		if(myQuestMenu[0] == null){
			myUIRoomSelectBackground = new UIQuestBackground();
			addChild(myUIRoomSelectBackground, 2000);
			myUIRoomSelectBackground.hide();
			
			for(int i=0; i<MAX_NUM_STAGE; ++i){
				myQuestMenu[i] = new UIQuestMenu();
				addChild(myQuestMenu[i], 2000);
				myQuestMenu[i].hide();
			}				
			if(Global.CURRENT_BGM != Global.BGM_MAIN)
				Global.playMainMenuMusic();
			gotoQuestMenu();
				
		}
		
	}
	
	@Override
	public void onExit() {
		super.onExit();
		for(int i=0; i<MAX_NUM_STAGE; ++i){
			// Clearing the array makes the next onEnter build new menus.
			myQuestMenu[i] = null;
		}	
		myUIRoomSelectBackground = null;
	
		Global.stopMainMenuMusic();
	}
	
	/**
	 * 1-based index of the shown page, set by gotoQuestMenu. It is 0 until then, so goNextMenu and
	 * goPreMenu need gotoQuestMenu to have run first.
	 */
	int currPage;
}
