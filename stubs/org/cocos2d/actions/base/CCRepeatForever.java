// Stand-in for the cocos2d-android engine class CCRepeatForever.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
    private final CCAction inner;

    private CCRepeatForever(CCAction inner) {
        super(Float.POSITIVE_INFINITY);
        this.inner = inner;
    }

    public static CCRepeatForever action(CCAction action) { return new CCRepeatForever(action); }

    @Override public void start(CCNode t) {
        super.start(t);
        inner.start(t);
    }

    @Override public void stop() {
        inner.stop();
        super.stop();
    }

    @Override public float step(float dt) {
        float left = inner.step(dt);
        while (inner.isDone() && target != null) {
            inner.stop();
            inner.start(target);
            if (inner.getDuration() <= 0) break;
            left = inner.step(left);
        }
        return 0;
    }
}
