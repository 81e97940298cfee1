// Stand-in for the cocos2d-android engine class CCLabelAtlas: text drawn from fixed-size glyphs of a char-map image.
package org.cocos2d.nodes;

import org.cocos2d.types.CGSize;

public class CCLabelAtlas extends CCNode {
    private final int itemWidth, itemHeight;
    private String string;

    private CCLabelAtlas(String text, int w, int h) {
        itemWidth = w;
        itemHeight = h;
        setAnchorPoint(0.5f, 0.5f);
        setString(text);
    }

    /** The char map is loaded (a missing asset fails); glyphs start at startChar. */
    public static CCLabelAtlas label(String text, String charMapFile, int itemWidth, int itemHeight, char startChar) {
        CCTextureCache.sharedTextureCache().addImage(charMapFile);
        return new CCLabelAtlas(text, itemWidth, itemHeight);
    }

    public void setString(String s) {
        string = s;
        setContentSize(CGSize.make(s.length() * itemWidth, itemHeight));
    }

    public String getString() { return string; }
}
