// Stand-in for the cocos2d-android engine class CCLabel: a text node measured with android.graphics.Paint.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;
import org.cocos2d.types.CGSize;

public class CCLabel extends CCNode {
    private final Paint paint = new Paint();
    private final float fontSize;
    private String string;

    private CCLabel(String text, Typeface typeface, float size) {
        setAnchorPoint(0.5f, 0.5f);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        fontSize = size;
        setString(text);
    }

    /** A font name ending in .ttf is an asset; any other names a system font. */
    public static CCLabel makeLabel(String text, String font, float size) {
        Typeface tf = font.toLowerCase().endsWith(".ttf")
                ? Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), font)
                : Typeface.create(font, Typeface.NORMAL);
        return new CCLabel(text, tf, size);
    }

    public void setString(String s) {
        string = s;
        setContentSize(CGSize.make(paint.measureText(s), fontSize));
    }

    public String getString() { return string; }
}
