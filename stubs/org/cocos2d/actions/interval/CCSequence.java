// Stand-in for the cocos2d-android engine class CCSequence: runs its actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
    private final CCAction[] actions;
    private int index;
    private boolean begun;

    private CCSequence(CCAction[] actions, float d) {
        super(d);
        this.actions = actions;
    }

    public static CCSequence actions(CCAction... actions) {
        float d = 0;
        for (CCAction a : actions) d += a.getDuration();
        return new CCSequence(actions, d);
    }

    @Override public void start(CCNode t) {
        super.start(t);
        index = 0;
        begun = false;
    }

    @Override public void stop() {
        if (begun && index < actions.length) actions[index].stop();
        begun = false;
        super.stop();
    }

    @Override public float step(float dt) {
        while (index < actions.length) {
            CCAction a = actions[index];
            if (!begun) {
                a.start(target);
                begun = true;
            }
            dt = a.step(dt);
            if (target == null || !a.isDone()) return 0; // still running, or stopped from a callback
            begun = false;
            index++;
            a.stop();
        }
        finish();
        return dt;
    }
}
