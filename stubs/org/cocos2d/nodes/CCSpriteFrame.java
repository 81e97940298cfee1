// Stand-in for the cocos2d-android engine class CCSpriteFrame.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
    private final CCTexture2D texture;
    private final CGRect rect;
    private final String name;

    CCSpriteFrame(CCTexture2D texture, CGRect rect, String name) {
        this.texture = texture;
        this.rect = rect;
        this.name = name;
    }

    /** The offset only moves the drawn image in the engine; nothing is drawn here. */
    public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
        return new CCSpriteFrame(texture, rect, null);
    }

    public CCTexture2D getTexture() { return texture; }

    public CGRect getRect() { return CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height); }

    /** The frame's name in its sprite-sheet plist, or null. */
    public String name() { return name; }
}
