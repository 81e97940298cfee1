// Stand-in for the cocos2d-android engine class CCAnimation: named frames shown delay seconds apart.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class CCAnimation {
    private final List<CCSpriteFrame> frames;
    private final float delay;

    private CCAnimation(float delay, List<CCSpriteFrame> frames) {
        this.delay = delay;
        this.frames = new ArrayList<>(frames);
    }

    public static CCAnimation animation(String name, float delay, List<CCSpriteFrame> frames) {
        return new CCAnimation(delay, frames);
    }

    public List<CCSpriteFrame> getFrames() { return frames; }

    public float getDelay() { return delay; }
}
