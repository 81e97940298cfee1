// Stand-in for the cocos2d-android engine class CCTexture2D: the asset path and its pixel size, no GL texture.
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

public class CCTexture2D {
    private final String path;
    private final float width, height;

    public CCTexture2D(String path, float width, float height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String path() { return path; }

    public CGSize getContentSize() { return CGSize.make(width, height); }
}
