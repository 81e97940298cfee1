// Stand-in for the cocos2d-android engine class CCSprite: a node showing one sprite frame, centred on its content size.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
    private CCSpriteFrame frame;

    protected CCSprite(CCSpriteFrame frame) {
        setAnchorPoint(0.5f, 0.5f);
        setDisplayFrame(frame);
    }

    public static CCSprite sprite(String path) { return sprite(whole(CCTextureCache.sharedTextureCache().addImage(path))); }

    /** With isFrameName the name is looked up in CCSpriteFrameCache, else it is an asset path. */
    public static CCSprite sprite(String name, boolean isFrameName) {
        if (!isFrameName) return sprite(name);
        CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
        if (f == null) throw new RuntimeException("no sprite frame named " + name + " in CCSpriteFrameCache");
        return sprite(f);
    }

    public static CCSprite sprite(CCSpriteFrame frame) { return new CCSprite(frame); }

    private static CCSpriteFrame whole(CCTexture2D t) {
        CGSize s = t.getContentSize();
        return new CCSpriteFrame(t, CGRect.make(0, 0, s.width, s.height), null);
    }

    public void setDisplayFrame(CCSpriteFrame f) {
        if (f == null) throw new NullPointerException("setDisplayFrame(null): a sprite frame was not found");
        frame = f;
        setContentSize(f.getRect().size);
    }

    public CCSpriteFrame displayedFrame() { return frame; }

    /** Shows the whole of the given texture. */
    public void setTexture(CCTexture2D texture) { setDisplayFrame(whole(texture)); }

    public CCTexture2D getTexture() { return frame.getTexture(); }

    public CGRect getTextureRect() { return frame.getRect(); }
}
