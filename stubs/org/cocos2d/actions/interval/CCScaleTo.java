// Stand-in for the cocos2d-android engine class CCScaleTo.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCAction {
    private final float end;
    private float startX, startY;

    private CCScaleTo(float d, float s) {
        super(d);
        end = s;
    }

    public static CCScaleTo action(float d, float s) { return new CCScaleTo(d, s); }

    @Override public void start(CCNode t) {
        super.start(t);
        startX = t.getScaleX();
        startY = t.getScaleY();
    }

    @Override protected void update(float t) {
        target.setScaleX(startX + (end - startX) * t);
        target.setScaleY(startY + (end - startY) * t);
    }
}
