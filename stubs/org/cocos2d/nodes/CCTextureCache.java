// Stand-in for the cocos2d-android engine class CCTextureCache: reads each PNG asset's size from its header.
package org.cocos2d.nodes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
    private static final CCTextureCache shared = new CCTextureCache();
    private final Map<String, CCTexture2D> textures = new HashMap<>();

    public static CCTextureCache sharedTextureCache() { return shared; }

    public CCTexture2D addImage(String path) {
        CCTexture2D t = textures.get(path);
        if (t != null) return t;
        byte[] h = new byte[24];
        try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
            new DataInputStream(in).readFully(h);
        } catch (IOException e) {
            throw new RuntimeException("cannot load texture asset " + path, e);
        }
        if ((h[0] & 0xff) != 0x89 || h[1] != 'P' || h[2] != 'N' || h[3] != 'G')
            throw new RuntimeException("texture asset is not a PNG: " + path);
        t = new CCTexture2D(path, be(h, 16), be(h, 20));
        textures.put(path, t);
        return t;
    }

    private static int be(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    /** Use is not counted here, so every cached texture counts as unused; sprites keep theirs. */
    public void removeUnusedTextures() { textures.clear(); }

    public void removeAllTextures() { textures.clear(); }
}
