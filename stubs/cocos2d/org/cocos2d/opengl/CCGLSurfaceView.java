// Stand-in for the cocos2d-android engine class org.cocos2d.opengl.CCGLSurfaceView, written from the game's
// bootstrap. A plain SurfaceView: nothing is rendered; its touches go to CCTouchDispatcher.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.cocos2d.events.CCTouchDispatcher;

public class CCGLSurfaceView extends SurfaceView {

	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
		return true;
	}
}
