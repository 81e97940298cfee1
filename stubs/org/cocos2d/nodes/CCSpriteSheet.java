// Stand-in for the cocos2d-android engine class CCSpriteSheet: a node whose texture is loaded into the cache.
package org.cocos2d.nodes;

public class CCSpriteSheet extends CCNode {
    public static CCSpriteSheet spriteSheet(String path) {
        CCTextureCache.sharedTextureCache().addImage(path);
        return new CCSpriteSheet();
    }
}
