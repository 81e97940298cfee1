// Stand-in for the cocos2d-android engine class CGPoint.
package org.cocos2d.types;

public class CGPoint {
    public float x, y;

    public CGPoint() {}

    public static CGPoint make(float x, float y) {
        CGPoint p = new CGPoint();
        p.x = x;
        p.y = y;
        return p;
    }

    public static CGPoint ccp(float x, float y) { return make(x, y); }
}
