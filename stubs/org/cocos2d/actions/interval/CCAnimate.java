// Stand-in for the cocos2d-android engine class CCAnimate: shows an animation's frames one by one on a CCSprite.
package org.cocos2d.actions.interval;

import java.util.List;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCAction {
    private final List<CCSpriteFrame> frames;
    private final boolean restoreOriginalFrame;
    private CCSpriteFrame original;
    private int shown;

    private CCAnimate(CCAnimation a, boolean restore) {
        super(a.getFrames().size() * a.getDelay());
        frames = a.getFrames();
        restoreOriginalFrame = restore;
    }

    public static CCAnimate action(CCAnimation animation) { return action(animation, true); }

    /** With restoreOriginalFrame the sprite shows its earlier frame again when the action stops. */
    public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
        return new CCAnimate(animation, restoreOriginalFrame);
    }

    @Override public void start(CCNode t) {
        super.start(t);
        original = ((CCSprite) t).displayedFrame();
        shown = -1;
    }

    @Override protected void update(float t) {
        int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
        if (i != shown && i >= 0) ((CCSprite) target).setDisplayFrame(frames.get(shown = i));
    }

    @Override public void stop() {
        if (restoreOriginalFrame && target != null) ((CCSprite) target).setDisplayFrame(original);
        super.stop();
    }
}
