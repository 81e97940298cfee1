// Stand-in for the cocos2d-android engine class CCNode (scene graph, scheduler and actions; nothing drawn).
package org.cocos2d.nodes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCNode {
    private final List<CCNode> children = new ArrayList<>();
    private CCNode parent;
    private int zOrder;
    private float x, y, scaleX = 1, scaleY = 1, rotation;
    protected float anchorX, anchorY;
    /** false for layers and scenes: the anchor does not shift their origin. */
    protected boolean relativeAnchor = true;
    private CGSize size = CGSize.make(0, 0);
    private boolean visible = true, running, paused;
    private int opacity = 255;
    private ccColor3B color = ccColor3B.ccWHITE;
    private final Map<String, Method> selectors = new LinkedHashMap<>();
    private final List<CCAction> actions = new ArrayList<>();

    // ---- tree ----
    public void addChild(CCNode child) { addChild(child, child.zOrder); }

    public void addChild(CCNode child, int z) {
        if (child.parent != null) child.parent.removeChild(child, false);
        child.zOrder = z;
        int i = 0;
        while (i < children.size() && children.get(i).zOrder <= z) i++;
        children.add(i, child);
        child.parent = this;
        if (running) child.onEnter();
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || child.parent != this) return;
        if (child.running) child.onExit();
        if (cleanup) child.cleanup();
        children.remove(child);
        child.parent = null;
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode c : new ArrayList<>(children)) removeChild(c, cleanup);
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent != null) parent.removeChild(this, cleanup);
    }

    public void removeSelf() { removeFromParentAndCleanup(true); }

    public CCNode getParent() { return parent; }

    /**
     * Returns a copy, so adding to or removing from the list leaves the tree alone; the engine
     * returns its own child list.
     */
    public List<CCNode> getChildren() { return new ArrayList<>(children); }

    // ---- life cycle ----
    public void onEnter() {
        for (CCNode c : new ArrayList<>(children)) if (c.parent == this) c.onEnter();
        running = true;
        paused = false;
        CCDirector.sharedDirector().track(this);
    }

    public void onExit() {
        running = false;
        for (CCNode c : new ArrayList<>(children)) if (c.parent == this) c.onExit();
    }

    public void cleanup() {
        stopAllActions();
        unscheduleAllSelectors();
        for (CCNode c : new ArrayList<>(children)) c.cleanup();
    }

    public boolean isRunning() { return running; }

    public void visit(GL10 gl) {
        if (!visible) return;
        // The node draws before all of its children, while the engine visits children with
        // negative z before drawing the node; no transform is applied here either.
        draw(gl);
        for (CCNode c : new ArrayList<>(children)) if (c.parent == this) c.visit(gl);
    }

    public void draw(GL10 gl) {}

    // ---- scheduler and actions ----
    public void schedule(String selector) {
        selectors.put(selector, CCCallFunc.method(this, selector, 1));
        CCDirector.sharedDirector().track(this);
    }

    public void unscheduleAllSelectors() { selectors.clear(); }

    public void pauseSchedulerAndActions() { paused = true; }

    public void resumeSchedulerAndActions() { paused = false; }

    public void runAction(CCAction action) {
        action.start(this);
        actions.add(action);
        CCDirector.sharedDirector().track(this);
    }

    public void stopAllActions() {
        List<CCAction> old = new ArrayList<>(actions);
        actions.clear();
        for (CCAction a : old) a.stop();
    }

    public void stopAction(int tag) {
        for (CCAction a : actions)
            if (a.getTag() == tag) {
                actions.remove(a);
                a.stop();
                return;
            }
    }

    boolean active() { return running && !paused; }

    boolean idle() { return !running || (selectors.isEmpty() && actions.isEmpty()); }

    void stepSelectors(float dt) {
        for (Map.Entry<String, Method> e : new ArrayList<>(selectors.entrySet())) {
            if (!active()) return;
            if (selectors.get(e.getKey()) == e.getValue()) CCCallFunc.call(e.getValue(), this, dt);
        }
    }

    void stepActions(float dt) {
        for (CCAction a : new ArrayList<>(actions)) {
            if (!active()) return;
            if (!actions.contains(a)) continue;
            a.step(dt);
            if (a.isDone() && actions.remove(a)) a.stop();
        }
    }

    // ---- properties ----
    public void setPosition(CGPoint p) { setPosition(p.x, p.y); }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public CGPoint getPosition() { return CGPoint.make(x, y); }

    public void setAnchorPoint(float ax, float ay) {
        anchorX = ax;
        anchorY = ay;
    }

    public void setScale(float s) { scaleX = scaleY = s; }

    public void setScaleX(float s) { scaleX = s; }

    public void setScaleY(float s) { scaleY = s; }

    public float getScaleX() { return scaleX; }

    public float getScaleY() { return scaleY; }

    public void setRotation(float r) { rotation = r; }

    public float getRotation() { return rotation; }

    public void setVisible(boolean v) { visible = v; }

    public boolean getVisible() { return visible; }

    public void setContentSize(CGSize s) { size = CGSize.make(s.width, s.height); }

    public CGSize getContentSize() { return CGSize.make(size.width, size.height); }

    public void setOpacity(int o) { opacity = o; }

    public int getOpacity() { return opacity; }

    public void setColor(ccColor3B c) { color = c; }

    public ccColor3B getColor() { return color; }

    // ---- transforms: {a, b, c, d, tx, ty} with x' = a x + c y + tx, y' = b x + d y + ty ----
    private float[] toParent() {
        double r = Math.toRadians(-rotation);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        float a = cos * scaleX, b = sin * scaleX, c = -sin * scaleY, d = cos * scaleY;
        float ax = anchorX * size.width, ay = anchorY * size.height;
        float tx = x - a * ax - c * ay, ty = y - b * ax - d * ay;
        if (!relativeAnchor) {
            tx += ax;
            ty += ay;
        }
        return new float[] {a, b, c, d, tx, ty};
    }

    private float[] toWorld() {
        float[] w = {1, 0, 0, 1, 0, 0};
        for (CCNode n = this; n != null; n = n.parent) {
            float[] p = n.toParent();
            w = new float[] {p[0] * w[0] + p[2] * w[1], p[1] * w[0] + p[3] * w[1],
                    p[0] * w[2] + p[2] * w[3], p[1] * w[2] + p[3] * w[3],
                    p[0] * w[4] + p[2] * w[5] + p[4], p[1] * w[4] + p[3] * w[5] + p[5]};
        }
        return w;
    }

    public CGPoint convertToWorldSpace(float px, float py) {
        float[] w = toWorld();
        return CGPoint.make(w[0] * px + w[2] * py + w[4], w[1] * px + w[3] * py + w[5]);
    }

    public CGPoint convertToNodeSpace(CGPoint p) {
        float[] w = toWorld();
        float det = w[0] * w[3] - w[1] * w[2], dx = p.x - w[4], dy = p.y - w[5];
        return CGPoint.make((w[3] * dx - w[2] * dy) / det, (w[0] * dy - w[1] * dx) / det);
    }
}
