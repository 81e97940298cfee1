// Stand-in for the cocos2d-android engine class CCTransitionScene: enters its scene at once, the director swaps it in after the duration.
package org.cocos2d.transitions;

import javax.microedition.khronos.opengles.GL10;
import org.cocos2d.layers.CCScene;

public class CCTransitionScene extends CCScene {
    private final CCScene inScene;
    private final float duration;
    private float elapsed;

    protected CCTransitionScene(float duration, CCScene scene) {
        this.duration = duration;
        inScene = scene;
    }

    public CCScene getInScene() { return inScene; }

    /** Called by the director each frame; true once the duration has passed. */
    public boolean advance(float dt) { return (elapsed += dt) >= duration; }

    @Override public void onEnter() {
        super.onEnter();
        inScene.onEnter();
    }

    @Override public void visit(GL10 gl) {
        super.visit(gl);
        inScene.visit(gl);
    }
}
