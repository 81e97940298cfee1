// Stand-in for the cocos2d-android engine class CCFadeOut: opacity 255 to 0.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCFadeOut extends CCAction {
    private CCFadeOut(float d) { super(d); }

    public static CCFadeOut action(float d) { return new CCFadeOut(d); }

    @Override protected void update(float t) { target.setOpacity((int) (255 * (1 - t))); }
}
