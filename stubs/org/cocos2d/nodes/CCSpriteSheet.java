// Stand-in for the cocos2d-android engine class CCSpriteSheet: a node holding a texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteSheet extends CCNode {
    private final CCTexture2D texture;

    private CCSpriteSheet(CCTexture2D texture) { this.texture = texture; }

    public static CCSpriteSheet spriteSheet(String path) {
        return new CCSpriteSheet(CCTextureCache.sharedTextureCache().addImage(path));
    }

    public CCTexture2D getTexture() { return texture; }
}
