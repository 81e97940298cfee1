// Stand-in for the cocos2d-android engine class CCDelayTime.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCDelayTime extends CCAction {
    private CCDelayTime(float d) { super(d); }

    public static CCDelayTime action(float d) { return new CCDelayTime(d); }
}
