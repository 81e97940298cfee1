// Stand-in for the cocos2d-android engine's action base: runs over duration seconds (0 for instant actions).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
    protected CCNode target;
    protected final float duration;
    private float elapsed;
    private boolean done;
    private int tag = -1;

    protected CCAction(float duration) { this.duration = duration; }

    public void setTag(int tag) { this.tag = tag; }

    public int getTag() { return tag; }

    public float getDuration() { return duration; }

    /** Also restarts a finished action, so one action object can be run again. */
    public void start(CCNode target) {
        this.target = target;
        elapsed = 0;
        done = false;
    }

    public void stop() { target = null; }

    public boolean isDone() { return done; }

    protected void finish() { done = true; }

    /** Advances by dt seconds; returns the part of dt left over once the action is done. */
    public float step(float dt) {
        if (elapsed + dt >= duration) {
            float left = elapsed + dt - duration;
            elapsed = duration;
            done = true;
            update(1);
            return left;
        }
        elapsed += dt;
        update(elapsed / duration);
        return 0;
    }

    /** t runs from 0 to 1 over the duration. */
    protected void update(float t) {}
}
