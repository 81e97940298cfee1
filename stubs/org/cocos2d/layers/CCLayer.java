// Stand-in for the cocos2d-android engine class CCLayer: window-sized node that can receive touches.
package org.cocos2d.layers;

import android.view.MotionEvent;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * This stub has no accelerometer support, unlike the engine's CCLayer, which a layer can also
 * enable to receive accelerometer events.
 */
public class CCLayer extends CCNode {
    private boolean touchEnabled;

    public CCLayer() {
        relativeAnchor = false;
        setAnchorPoint(0.5f, 0.5f);
        setContentSize(CCDirector.sharedDirector().winSize());
    }

    public void setIsTouchEnabled(boolean enabled) {
        if (enabled == touchEnabled) return;
        touchEnabled = enabled;
        if (!isRunning()) return;
        if (enabled) registerWithTouchDispatcher();
        else CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }

    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
    }

    @Override public void onEnter() {
        if (touchEnabled) registerWithTouchDispatcher();
        super.onEnter();
    }

    @Override public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    // standard delegate
    public boolean ccTouchesBegan(MotionEvent event) { return false; }

    public boolean ccTouchesMoved(MotionEvent event) { return false; }

    public boolean ccTouchesEnded(MotionEvent event) { return false; }

    public boolean ccTouchesCancelled(MotionEvent event) { return false; }

    // targeted delegate
    public boolean ccTouchBegan(MotionEvent event) { return false; }

    public void ccTouchMoved(MotionEvent event) {}

    public void ccTouchEnded(MotionEvent event) {}

    public void ccTouchCancelled(MotionEvent event) {}
}
