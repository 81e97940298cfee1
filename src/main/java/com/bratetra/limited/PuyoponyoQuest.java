/*
 * Hosts the game in a full-screen portrait activity: onCreate puts the cocos2d director on a GL
 * surface inside a frame layout, layers an ad system and a hidden web view over it, starts a
 * one-second repeating handler and runs the title scene. Scene switches between title, quest menu
 * and game go through myCurrGameMode, myCurrQuestLevel and the myGameScene and myQuestGameScene
 * references, which the pause, resume, retry and next-level methods read. The repeating tick
 * drives ad processing and shows or hides the web view from the showwebView flag, which setWebView
 * and the back key set. Billing results arrive through mTransactionHandler and switch the app to
 * its paid state.
 */
package com.bratetra.limited;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.BillingSecurity;
import com.android.vending.billing.BillingService;
import com.bratetra.limited.appirater.Appirater;
import com.bratetra.limited.engine.DataManager;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.limited.loggingsystem.LoggingSystem;
import com.bratetra.limited.scene.GameScene;
import com.bratetra.limited.scene.QuestGameScene;
import com.bratetra.limited.scene.TitleScene;
import com.bratetra.ui.UIGameMenu;
import com.rankplat.MyRankplat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCFadeTransition;

public class PuyoponyoQuest extends Activity{
	/**
	 * Set in onCreate and returned by getInstance, so it is null until the first activity is
	 * created and then points to the latest one.
	 */
	private static PuyoponyoQuest _instance = null;
	public static Random m_random = new Random();
	private static int ICONADS_X = 8; 
	private static int ICONADS_Y = 140;
	/**
	 * Static, so onResume can pass the same metrics, filled once in onCreate, to the login call.
	 */
	private static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	protected CCGLSurfaceView mGLSurfaceView;
    public LoggingSystem m_loggingSystem = null; // 로그 및 광고관련 
    public DataManager mDataManager = null; // 데이터 저장용
    ImageView houseView;
    public WebView webView;
    /**
     * The refresh tick reads this each second to show or hide webView; setWebView sets it and the
     * back key clears it, so visibility follows with up to a one-second lag.
     */
    public boolean showwebView = false;
    public int m_adType = 1;
    public boolean isCheat = false;
    FrameLayout fLayout;
    private int loopCount = 0;
    public boolean selfLoop = false;
    
    // 게임모드
    public int	myCurrGameMode;
	
	// 현재 퀘스트 레벨
	public int myCurrQuestLevel;
	
	public QuestGameScene myQuestGameScene;
	public GameScene myGameScene;
	public TitleScene myTitleScene;
	
	public	CCSpriteSheet gem_r;
	public	CCSpriteSheet gem_b;
	public	CCSpriteSheet gem_bl;
	public	CCSpriteSheet gem_lb;
	public	CCSpriteSheet gem_v;
	public	CCSpriteSheet gem_o;
	public	CCSpriteSheet gem_g;
	public	CCSpriteSheet gem_p;
	public	CCSpriteSheet gemSheet;    
	public	CCSpriteSheet gem_Heart; 
	public	CCSpriteSheet gem_r_King; 
	public	CCSpriteSheet animatedBG0;
	public	CCSpriteSheet animatedBG1;
	
	public long m_startAdTime;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Dialog id handled by onCreateDialog; any other id falls through to the rating and ranking
	 * builders.
	 */
	public static final int LoggingSystem_DIALOG_ID = 5;
	
	/**
	 * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES 2.0
	 * or higher; emulator builds, whose fingerprint starts with "generic", are accepted either
	 * way.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am =
			(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000)
		|| (Build.FINGERPRINT.startsWith("generic"));
	}
	
	
    /**
     * Tears down the game layer first, then the scene itself, and nulls both references so later
     * checks against myGameScene see no game.
     */
    public void clearGameScene()
	{
		if (myGameScene != null)
		{
			if (myGameScene.myGameLayer != null)
			{
				myGameScene.myGameLayer.removeAllChildren(true);
				myGameScene.myGameLayer.removeFromParentAndCleanup(true);
				myGameScene.myGameLayer = null;
			}
			
			myGameScene.removeAllChildren(true);
			myGameScene.removeFromParentAndCleanup(true);
			myGameScene = null;
		}
	}
	
	/**
	 * Self-rescheduling tick: each handled message reposts message 0 one second later, so the loop
	 * runs until onDestroy removes the pending message; the field holding it is initialised before
	 * onCreate runs, so onCreate can start it.
	 */
	class PuyoponyoQuestRefreshHandler extends Handler { 
		@Override 
		public void handleMessage(Message msg) 
		{ 
		    // In the paid version ads are turned off on every tick; otherwise the banner, icon and
		    // house ads are advanced, passing the same 1000 that is used as the tick delay.
		    if(MainData.shareInstance().isPaidVersion() == true) 
		    { 
		    	m_loggingSystem.m_advertisementManager.disableAds();
		    } 
		    else 
		    { 
		    	m_loggingSystem.showDialog();
		    	m_loggingSystem.m_advertisementManager.process(1000.f);
                m_loggingSystem.m_advertisementManager.processIcon(1000);
		    	m_loggingSystem.processShowHouseAds();		    	
		    	m_loggingSystem.processDetectHouseAds();
		    	
		    	// While house ads are on screen the title menu ignores touches, and touch comes
		    	// back on the first tick after they close.
		    	if(TitleScene.getInstance() != null)
		    	{
			    	if(TitleScene.getInstance().MAINMENU != null)
			    	{
			    		if(m_loggingSystem.isShowingHouseAds() == true)
			    		{
			    			TitleScene.getInstance().MAINMENU.setIsTouchEnabled(false);
			    		}
			    		else  TitleScene.getInstance().MAINMENU.setIsTouchEnabled(true);
			    	}
		    	}
		    	
		    } 
		    
		    if(showwebView == true) webView.setVisibility(android.view.View.VISIBLE);
		    else webView.setVisibility(android.view.View.INVISIBLE);
		    
			sleep(1000); 
		} 
		
		/**
		 * Removing pending message 0 first keeps at most one tick queued, so calling sleep again
		 * restarts the interval instead of doubling the rate.
		 */
		public void sleep(long delayMillis) 
		{ 
			this.removeMessages(0); 
			sendMessageDelayed(obtainMessage(0), delayMillis); 
		} 
	};
	
	// 출력 후 데이터 업데이트
	public void finishGame(int score_, float playtime_, boolean isOver)
	{
		// Only the quest counter changes: it is read with default 0, incremented and saved, so the
		// first finished quest stores 1.
		if (myCurrGameMode == Global.GAME_MODE_QUEST)
		{
			final int questCount = mDataManager.getData("questcount", 0) +1;
			mDataManager.saveData("questcount", questCount);
		}

	}
	
	/**
	 * Returns null outside quest mode; in quest mode it dereferences myGameScene, which must
	 * exist.
	 */
	public MyGameLayer getCurrGameLayer()
	{
	    if (myCurrGameMode == Global.GAME_MODE_QUEST)
	    	return myGameScene.myGameLayer;

		return null;
	}

	public UIGameMenu getCurrGameMenu()
	{
	    if (myCurrGameMode == Global.GAME_MODE_QUEST)
	    	return myGameScene.myUIGameMenu;
	    
	    return null;
	}
	
	    // 메인메뉴 선택화면
	public void gotoMainMenu()
	{
		// Resets the mode only; no scene is replaced here.
		myCurrGameMode = 0;
	}
	
	// 퀘스트 선택화면
	public void gotoQuestModeMenu()
	{
		// The old game scene's children are cleaned up but the reference is kept; startQuestGame
		// clears it fully later.
		if(myGameScene != null)
		{
			myGameScene.removeAllChildren(true);
			myGameScene.cleanup();
		}
		
		{
			// Fades over 0.5 seconds into a new quest menu scene, then marks quest mode.
			CCScene scene = CCFadeTransition.transition(0.5f, QuestGameScene.scene());
			CCDirector.sharedDirector().replaceScene(scene);			
		}
	    myCurrGameMode = Global.GAME_MODE_QUEST;
	}

	protected void loadRes()
	{
        // Drops all cached sprite frames and any texture no longer in use, so the title starts
        // from an empty frame cache.
        CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
    	CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}
	
	// 다음스테이지 or 시작
	public void nextLevelGame()
	{
	    // Starts the level after the current one, e.g. level 3 leads to startQuestGame(4); outside
	    // quest mode nothing happens.
	    if (myCurrGameMode == Global.GAME_MODE_QUEST)
	    {
			startQuestGame(myCurrQuestLevel+1);			
	    }
		return;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);        
        Global.loadSound(this);
        
        Log.d("HAVE SET!!","YES 1");
        // Fills the shared static metrics; displayHeight is used further down to place the icon
        // ads.
        getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		
		displayWidth = m_displaymetrics.widthPixels;
		displayHeight = m_displaymetrics.heightPixels;
		
		Log.d("HAVE SET!!","YES 2");
        
		// Published before the scenes and the ad system are created, so code they run can reach
		// the activity through getInstance.
		_instance = this;
		
        // 액션바 숨기는 소스
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen, screen-on and portrait are all set before setContentView below, and the
		// title-bar request above must precede it too.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // attach the OpenGL view to a window
        mGLSurfaceView = new CCGLSurfaceView(this);
		// On GL ES 2.0 devices the surface asks for 8-bit RGBA with a 16-bit depth buffer and no
		// stencil.
		if (detectOpenGLES20()) {
			// Enable EGL 2.0
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		}
        
        // A default locale such as ja_JP sets the Japanese flag; every other locale clears it.
        String langString = Locale.getDefault().toString();
        if (langString.startsWith("ja"))
	        MainData.UseJapan	 = true;
        else
        	MainData.UseJapan	 = false;
    	
        loadRes();

        fLayout = new FrameLayout(this);   
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The same params object is shared by the frame, the GL view and later the web view.
        params.gravity = Gravity.FILL;

        fLayout.setLayoutParams(params);
        mGLSurfaceView.setLayoutParams(params);
        fLayout.addView(mGLSurfaceView);

        // add opengl to the window
        setContentView(fLayout);
        
        // attach the openglview to cocos director
        CCDirector.sharedDirector().attachInView(mGLSurfaceView);   
        // Director setup: orientation, hidden FPS counter and a 60 frames-per-second target
        // interval.
        CCDirector.sharedDirector().setDeviceOrientation(1);
        CCDirector.sharedDirector().setDisplayFPS(false);
        CCDirector.sharedDirector().setAnimationInterval(1f/60f);
        
        // 공통적으로 쓰는 전역변수 들 초기화
        Util.setDefinition();
        
		// Util scale and margins are computed just above, after the director is attached, so the
		// title scene and the icon-ad position below use them.
		CCScene scene = TitleScene.scene();
		
		m_loggingSystem = new LoggingSystem();		
		m_loggingSystem.init(fLayout, this);
		mDataManager = new DataManager();
		// Ranking setup with one entry, seeded from the saved high score with default 0.
		MyRankplat.getInstance().init(this);
		
		MyRankplat.getInstance().setCount(1);
		MyRankplat.getInstance().setScore(0, mDataManager.getData("KEY_HIGH_SCORE", 0));
		// Icon ad position in screen pixels: on a 720x1280 screen scaleX and scaleY are 1.125,
		// giving x = 8*1.125 = 9 and y = 1280 - 720*1.125 = 470.
		int posX = (int)(ICONADS_X*Util.scaleX);
        int posY = (int)(displayHeight - 720f*Util.scaleY);
		
        m_loggingSystem.m_advertisementManager.
			setIconAdsPositionTo(posX, posY);
        m_loggingSystem.m_advertisementManager.setGravity(Gravity.BOTTOM);
        // The web view starts hidden on top of the GL view; setWebView loads it and the refresh
        // tick shows it.
        webView = new WebView(this);		
		webView.getSettings().setJavaScriptEnabled(true);
		
		fLayout.addView(webView, params);
		webView.setVisibility(android.view.View.INVISIBLE);
        
		// 인터벌 시작
        mRedrawHandler.sleep(1000);
        // 타이틀로 넘어감
        CCDirector.sharedDirector().runWithScene(scene);
              
    	// The billing service is started and the completion handler registered after the first
    	// scene runs; purchase results then reach mTransactionHandler.
    	Intent serviceIntent = new Intent(this, BillingService.class);
    	startService(serviceIntent);
        
		//Check for complete transaction and process notification and upgrade to Full Version.
    	BillingHelper.setCompletedHandler(mTransactionHandler);
    	        
        // Hardware volume keys adjust the music stream while the activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The rating prompt is set up with the values 1 and 7 and checked on every creation.
        Appirater.getInstance().init(PuyoponyoQuest.this, 1, 7);
        Appirater.getInstance().checkRater();
        
        isCheat = false;
     
	}
	
	/**
	 * Restores earlier purchases once per install: "FIRST_INTALLED" in "myPrefs" defaults to true
	 * and is written false only after a restore was requested, so when billing is unsupported the
	 * restore is tried again on the next call.
	 */
	public void restoreProcs()
	{
		//Check if it a first install
		SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		Boolean firstInstall = prefs.getBoolean("FIRST_INTALLED", true);

		if (BillingHelper.isBillingSupported())
		{
			//Restore previous purchases when it is a first install.
			if (firstInstall)
			{
				BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
				firstInstall = false;

				//Write the flag to shared preferences
				SharedPreferences.Editor editor = getSharedPreferences("myPrefs", MODE_PRIVATE).edit();
				editor.putBoolean("FIRST_INTALLED", firstInstall);
				editor.commit();
			}
		}

	}

    /**
     * Returns the last created activity, or null before onCreate.
     */
    public static PuyoponyoQuest getInstance() 
    {
        return _instance;
    }
    
    /**
     * Like resume, this expects myGameScene and its layer to exist whenever the mode is quest.
     */
    public void pause()
    {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST)
    	{
			myGameScene.myGameLayer.pause();		
    	}
    }

	public void resume()
	{
	    if (myCurrGameMode == Global.GAME_MODE_QUEST)
	    {
			myGameScene.myGameLayer.resume();
			myGameScene.myUIGameMenu.resume();
			if(myQuestGameScene != null)
			{
				// Every non-null quest menu slot below MAX_NUM_STAGE is resumed as well.
				for (int i = 0; i<QuestGameScene.MAX_NUM_STAGE; i++)
				{
					if(myQuestGameScene.myQuestMenu[i] != null )
						myQuestGameScene.myQuestMenu[i].resume();
				}
			}
	    }		
	}
	
    // 레벨 재시작
    public void retryGame()
    {
        if (myCurrGameMode == Global.GAME_MODE_QUEST)
        {
        	// The fade scene is built before createGame replays the current level, then it
        	// replaces the running scene.
        	CCScene scene = CCFadeTransition.transition(0.5f, GameScene.scene());
        	myGameScene.createGame(myCurrQuestLevel);
        	CCDirector.sharedDirector().replaceScene(scene);
        }
        
        return;
    }
	
		
	//Create handler to process Transaction when app is open
	public Handler mTransactionHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (BillingHelper.latestPurchase.isPurchased()) {
				RemoveAd();
				MainData.SetPayedVersion();
				
			}
		}
	};	
	
    /**
     * Debug counter: increments and logs how many times it has been called.
     */
    public void showLoopCount()
    {
    	loopCount++;
    	Log.d("Loop Count!!", "Loop Count: " + loopCount);
    }
    
	/**
	 * Loads a page with the app name and language URL-encoded as query parameters, hides banner
	 * and icon ads, and sets the flag so the next tick shows the view.
	 */
	public void setWebView()
	{
		
		String pn = LoggingSystem.getAppName(this);
		String l = LoggingSystem.getLang();
		try {
			webView.loadUrl("http://promo.example/app/apps.php?pn=" + URLEncoder.encode(pn, "UTF-8") + "&l=" + URLEncoder.encode(l, "UTF-8") + "&os=android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		m_loggingSystem.m_advertisementManager.setHideAds();
		m_loggingSystem.m_advertisementManager.setHideIconAds();
		showwebView = true;		
	}
	
    /**
     * Hides ads only when a title scene instance exists.
     */
    public void RemoveAd()
    {
    	if(TitleScene.getInstance() != null)
    	{
    		TitleScene.getInstance().hideAds();
    	}

    }

	
	/**
	 * Exit confirmation: Exit finishes the activity, Cancel closes the dialog.
	 */
	public void test()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit 100Fusumas?")
			   .setTitle("Notice")
		       .setCancelable(true)
		       .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                PuyoponyoQuest.this.finish();
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Requests the in-app purchase when billing is supported; otherwise shows a dialog that cannot
	 * be dismissed by back and whose only button closes it.
	 */
	public void purchaseProc()
	{
		if (BillingHelper.isBillingSupported()) 
		{
			BillingHelper.requestPurchase(this, "100fusumasitem001");
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Network connection error")
				   .setTitle("Notice")
			       .setCancelable(false)
			       .setNegativeButton("Close", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}		
	}
	
	/**
	 * Opens the given URI with whatever app handles ACTION_VIEW.
	 */
	public void openUru(String url_)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse(url_)); 
		startActivity(intent);		
	}
	
	/**
	 * The level is stored first, then any game and quest menu scenes are torn down; the fade scene
	 * is built before createGame runs on myGameScene, and the switch comes last.
	 */
	public void startQuestGame(int level)
	{
	    myCurrQuestLevel = level;
		if(myGameScene != null) clearGameScene();
		
		if(myQuestGameScene != null)
		{
			myQuestGameScene.removeFromParentAndCleanup(true);
			myQuestGameScene = null;
		}
		
		CCScene scene;
		
		scene = CCFadeTransition.transition(0.5f, GameScene.scene());
		
	    {
			myGameScene.createGame(level);

			CCDirector.sharedDirector().replaceScene(scene);
			
	    }		
	}

    // 백버튼을 눌렀을 때
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed (true is returned); other keys get the default handling.
		boolean result = true;
		
		// 빽버튼을 눌렀을 때
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Closing the web view only clears the flag and restores ads; the next tick hides it.
			if(webView.getVisibility() == android.view.View.VISIBLE)
			{
				showwebView = false;
				m_loggingSystem.m_advertisementManager.setShowAds();
				m_loggingSystem.m_advertisementManager.setShowIconAds();
			}
			else
			{
				
				 // On the title scene the back key offers to quit; Exit finishes the activity and
				 // then ends the process with System.exit.
				 if(CCDirector.sharedDirector().getRunningScene() == TitleScene.getScene())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Are you sure to exit Puyo Ponyo Quest?")
						   .setTitle("Notice")
					       .setCancelable(true)
					       .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                PuyoponyoQuest.this.finish();
					                System.exit(0);
					           }
					       })
					       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					 
				}
				else
				{
					// On any other scene it offers to return to the title; in the free version
					// house ads are re-enabled before fading back.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Do you go back to the Top?")
						   .setTitle("Notice")
					       .setCancelable(true)
					       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           	if(MainData.shareInstance().isPaidVersion() ==false)
					           		PuyoponyoQuest.getInstance().m_loggingSystem.setcanshowHouseAds();
					                CCScene scene = CCFadeTransition.transition(0.5f, TitleScene.scene());
					                CCDirector.sharedDirector().replaceScene(scene);
					           }
					       })
					       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();			
				}
	
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	    
    // Dialog 생성
    @Override
	protected Dialog onCreateDialog(int id)
	{
	    // Id 5 builds the logging dialog from its stored text and link; other ids go to the rating
	    // builder, then to the ranking builder if that gives null, and null is returned if neither
	    // handles the id.
	    Dialog dialog = null;
		switch(id) 
		{
	    case LoggingSystem_DIALOG_ID:
	        dialog = m_loggingSystem.setbuilder(m_loggingSystem.m_dialogadtext, m_loggingSystem.m_dialogadlink, this).create();
	        break;
	    default:
	    	dialog = Appirater.getInstance().setBuilder(id);
	    	if(dialog==null){
	    		// Others
	    		dialog = MyRankplat.getInstance().setBuilder(id);
	    	}
	    	
	    }
	    return dialog;
	}

    /**
     * Removing message 0 stops the refresh loop; then the director is ended and all sprite frames
     * and textures are released.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mRedrawHandler.removeMessages(0);
        CCDirector.sharedDirector().end();
        mGLSurfaceView.destroyDrawingCache();
        CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
        CCTextureCache.sharedTextureCache().removeAllTextures();
    }

    // 이 함수 자체가 인터벌
    private PuyoponyoQuestRefreshHandler mRedrawHandler = new PuyoponyoQuestRefreshHandler();
    
    /**
     * Only logs a warning; nothing is freed here.
     */
    @Override
    public void onLowMemory()
    {
    	super.onLowMemory();
    	Log.d("WARNING", "LOW MEMORY"); 
    }
    
    /**
     * Music pauses only when the "Knock_Sound" preference in "Preferences" is true, which is its
     * default; the director pauses either way.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        	.getBoolean("Knock_Sound", true) == true)
    		Global.pauseMusic();      
        CCDirector.sharedDirector().onPause();
    }

    /**
     * Logs in on every resume with the stored metrics, then resumes the director and the music;
     * the music resume runs even when onPause did not pause it.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
	    {
	        // login
    		m_loggingSystem.login(this, m_displaymetrics);
	    }
        CCDirector.sharedDirector().onResume();
        Global.resumeMusic();
    }
    
    /**
     * The director is paused again on stop; onResume resumes it.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        CCDirector.sharedDirector().onPause();
    }
    
}
