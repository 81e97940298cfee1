// Stand-in for the cocos2d-android engine class CCRotateTo: turns linearly from the current angle to the given one.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCAction {
    private final float end;
    private float from;

    private CCRotateTo(float d, float angle) {
        super(d);
        end = angle;
    }

    public static CCRotateTo action(float d, float angle) { return new CCRotateTo(d, angle); }

    @Override public void start(CCNode t) {
        super.start(t);
        from = t.getRotation();
    }

    @Override protected void update(float t) { target.setRotation(from + (end - from) * t); }
}
