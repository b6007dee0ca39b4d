// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCDirector, written from the game's callers
// and the bootstrap the game's MainActivity uses. Nothing is drawn.
package org.cocos2d.nodes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGSize;

/**
 * Runs one scene at a time and the frame loop: a Handler on the main looper, about 60 frames a second,
 * each frame the scheduler's timers and then the actions, with the real elapsed time (at most 0.1 s).
 */
public class CCDirector {

	private static final long FRAME_MS = 16;
	private static final float MAX_DT = 0.1f;

	private static CCDirector sharedDirector_;

	private View openGLView_;
	private CCScene runningScene_;
	private boolean isPaused_;
	private boolean looping_;
	private long lastFrameMs_;
	private Handler handler_;

	/**
	 * This loop runs on the main looper, so timers, update methods and actions run on the UI
	 * thread. The engine instead ticks them from the GL view's renderer thread, as part of drawing
	 * each frame.
	 */
	private final Runnable frame_ = new Runnable() {
		public void run() {
			if (!looping_)
				return;
			long now = SystemClock.uptimeMillis();
			float dt = Math.min((now - lastFrameMs_) / 1000f, MAX_DT);
			lastFrameMs_ = now;
			handler_.postDelayed(this, FRAME_MS);
			if (!isPaused_)
				mainLoop(dt);
		}
	};

	public static CCDirector sharedDirector() {
		if (sharedDirector_ == null)
			sharedDirector_ = new CCDirector();
		return sharedDirector_;
	}

	/**
	 * Keeps the view: its size is the window size, its context the activity. A new view (a new activity)
	 * ends the previous run and drops its touch delegates and schedules.
	 */
	public void attachInView(View view) {
		if (openGLView_ != null && openGLView_ != view) {
			end();
			CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
			CCScheduler.purgeSharedScheduler();
		}
		openGLView_ = view;
	}

	public View getOpenGLView() {
		return openGLView_;
	}

	/** The activity of the attached view, or null. */
	public Activity getActivity() {
		if (openGLView_ == null)
			return null;
		Context c = openGLView_.getContext();
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity)
				return (Activity) c;
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	/** The view's size, or the display's while the view is not laid out. A new instance each call. */
	public CGSize winSize() {
		if (openGLView_ != null && openGLView_.getWidth() > 0 && openGLView_.getHeight() > 0)
			return CGSize.make(openGLView_.getWidth(), openGLView_.getHeight());
		DisplayMetrics dm = openGLView_ != null
				? openGLView_.getContext().getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	public CGSize displaySize() {
		return winSize();
	}

	public CCScene getRunningScene() {
		return runningScene_;
	}

	/** Makes the scene the running one (it enters) and starts the frame loop. */
	public void runWithScene(CCScene scene) {
		if (runningScene_ != null) {
			replaceScene(scene);
		} else {
			runningScene_ = scene;
			scene.onEnter();
		}
		startAnimation();
	}

	/** The running scene leaves (onExit, then its actions and schedules stop) and the new one enters. */
	public void replaceScene(CCScene scene) {
		CCScene old = runningScene_;
		if (old == null) {
			runWithScene(scene);
			return;
		}
		// The scenes swap at once, inside this call, unlike the engine, which only records the new
		// scene and swaps at the start of the next drawn frame.
		runningScene_ = scene;
		old.onExit();
		old.cleanup();
		scene.onEnter();
	}

	public void pause() {
		isPaused_ = true;
	}

	public void resume() {
		isPaused_ = false;
		lastFrameMs_ = SystemClock.uptimeMillis();
	}

	public boolean isPaused() {
		return isPaused_;
	}

	/** Stops the frame loop; the running scene leaves and is cleaned up. */
	public void end() {
		stopAnimation();
		CCScene old = runningScene_;
		runningScene_ = null;
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		isPaused_ = false;
	}

	private void startAnimation() {
		stopAnimation();
		if (handler_ == null || handler_.getLooper() != Looper.getMainLooper())
			handler_ = new Handler(Looper.getMainLooper());
		looping_ = true;
		lastFrameMs_ = SystemClock.uptimeMillis();
		handler_.postDelayed(frame_, FRAME_MS);
	}

	private void stopAnimation() {
		looping_ = false;
		if (handler_ != null)
			handler_.removeCallbacks(frame_);
	}

	private void mainLoop(float dt) {
		CCScheduler.sharedScheduler().tick(dt);
		CCActionManager.sharedManager().update(dt);
	}
}
