// Stand-in for the cocos2d-android engine class CCDirector: a frame loop on the main Handler, no OpenGL.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static final CCDirector shared = new CCDirector();
    private Activity activity;
    private CGSize winSize = CGSize.make(0, 0);
    private CCScene running;
    private Handler handler;
    private long intervalMs = 17, last;
    private boolean animating;
    private final Set<CCNode> tracked = new LinkedHashSet<>();
    private final Runnable frame = this::mainLoop;

    public static CCDirector sharedDirector() { return shared; }

    /** Keeps the view's activity and the window size; drops whatever an earlier activity left behind. */
    public void attachInView(View view) {
        stopAnimation();
        activity = (Activity) view.getContext();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        winSize = CGSize.make(m.widthPixels, m.heightPixels);
        running = null;
        tracked.clear();
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
        handler = new Handler(Looper.getMainLooper());
    }

    public Activity getActivity() { return activity; }

    public CGSize winSize() { return CGSize.make(winSize.width, winSize.height); }

    /**
     * Does nothing in this stub; the engine applies the given device orientation.
     */
    public void setDeviceOrientation(int orientation) {}

    /**
     * Does nothing in this stub; the engine draws a frame-rate counter when show is true.
     */
    public void setDisplayFPS(boolean show) {}

    public void setAnimationInterval(double seconds) {
        intervalMs = Math.max(1, Math.round(seconds * 1000));
    }

    public CGPoint convertToGL(CGPoint p) { return CGPoint.make(p.x, winSize.height - p.y); }

    public CGPoint convertToUI(CGPoint p) { return CGPoint.make(p.x, winSize.height - p.y); }

    public CCScene getRunningScene() { return running; }

    public void runWithScene(CCScene scene) {
        replaceScene(scene);
        startAnimation();
    }

    /** The old scene exits and is cleaned up at once, then the new one (or the transition) enters. */
    public void replaceScene(CCScene scene) {
        CCScene old = running;
        if (old == scene) return;
        // The swap happens during this call, while the engine defers it to its next drawn frame.
        running = scene;
        if (old != null) exitScene(old);
        scene.onEnter();
    }

    private static void exitScene(CCScene s) {
        if (s instanceof CCTransitionScene) {
            CCScene in = ((CCTransitionScene) s).getInScene();
            s.onExit();
            s.cleanup();
            s = in;
        }
        s.onExit();
        s.cleanup();
    }

    public void end() {
        stopAnimation();
        if (running != null) exitScene(running);
        running = null;
        tracked.clear();
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
    }

    public void onPause() { stopAnimation(); }

    public void onResume() { startAnimation(); }

    private void startAnimation() {
        if (animating || handler == null) return;
        animating = true;
        last = SystemClock.uptimeMillis();
        handler.postDelayed(frame, intervalMs);
    }

    private void stopAnimation() {
        animating = false;
        if (handler != null) handler.removeCallbacks(frame);
    }

    void track(CCNode n) { tracked.add(n); }

    private void mainLoop() {
        if (!animating) return;
        long now = SystemClock.uptimeMillis();
        float dt = (now - last) / 1000f;
        last = now;
        handler.postDelayed(frame, intervalMs);
        if (running instanceof CCTransitionScene) {
            CCTransitionScene t = (CCTransitionScene) running;
            if (t.advance(dt)) {
                running = t.getInScene();
                t.onExit();
                t.cleanup();
            }
        }
        ArrayList<CCNode> nodes = new ArrayList<>(tracked);
        for (CCNode n : nodes) if (n.active()) n.stepSelectors(dt);
        for (CCNode n : nodes) if (n.active()) n.stepActions(dt);
        tracked.removeIf(CCNode::idle);
        // The tree is walked with a null GL10 and nothing is drawn, unlike the engine's render
        // pass.
        if (running != null) running.visit(null);
    }
}
