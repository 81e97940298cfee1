// Stand-in for the cocos2d-android engine class CCGLSurfaceView: a plain View that passes its touches on.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import org.cocos2d.events.CCTouchDispatcher;

public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) { super(context); }

    /** Nothing is rendered, so the configuration is accepted and not used. */
    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {}

    @Override public boolean onTouchEvent(MotionEvent event) {
        CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
        return true;
    }
}
