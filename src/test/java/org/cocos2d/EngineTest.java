package org.cocos2d;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The engine rules the game's touches and timed steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/** Records what it gets; like KKButton, claims a touch only when it starts inside its node. */
	public static class Handler extends CCLayer implements CCTouchDelegateProtocol {
		final String name;
		final ArrayList<String> log;
		final CCNode area;
		int ticks;

		Handler(String name, ArrayList<String> log, CCNode area) {
			this.name = name;
			this.log = log;
			this.area = area;
		}

		public boolean ccTouchesBegan(MotionEvent e) {
			log.add(name + " began");
			return area != null && CGRect.containsPoint(CGRect.make(0, 0, area.getContentSize().width,
					area.getContentSize().height), area.convertTouchToNodeSpace(e));
		}

		public boolean ccTouchesMoved(MotionEvent e) {
			log.add(name + " moved");
			return false;
		}

		public boolean ccTouchesEnded(MotionEvent e) {
			log.add(name + " ended");
			return false;
		}

		/** Like LoadingScene/IntroScene: called by name, stops itself after three calls. */
		public void step(float dt) {
			if (++ticks == 3)
				unschedule("step");
		}
	}

	private View view;
	private CCScene scene;

	@Before
	public void setUp() {
		view = new CCGLSurfaceView(RuntimeEnvironment.getApplication());
		CCDirector.sharedDirector().attachInView(view);
		scene = CCScene.node();
		CCDirector.sharedDirector().runWithScene(scene);
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void lowerPriorityIsAskedFirstAndAClaimedTouchIsHiddenFromTheRest() {
		float h = CCDirector.sharedDirector().winSize().height;
		ArrayList<String> log = new ArrayList<String>();
		// A 40x40 node centred at (50,50) in a parent at (10,20) scaled by 2: it covers x 70..150,
		// y 80..160 measured from the bottom-left of the screen.
		CCNode parent = CCNode.node();
		parent.setPosition(10, 20);
		parent.setScale(2);
		CCNode button = CCNode.node();
		button.setContentSize(40, 40);
		button.setAnchorPoint(0.5f, 0.5f);
		button.setPosition(50, 50);
		parent.addChild(button);
		scene.addChild(parent);
		Handler layer = new Handler("layer", log, null);
		layer.setIsTouchEnabled(true);
		scene.addChild(layer);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(new Handler("late", log, null), 0, true);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(new Handler("button", log, button), -100, true);

		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, h - 90, 0);
		assertEquals(5, button.convertTouchToNodeSpace(e).x, 0.001f);
		assertEquals(5, button.convertTouchToNodeSpace(e).y, 0.001f);
		assertEquals(-15, button.convertTouchToNodeSpaceAR(e).y, 0.001f);

		touch(MotionEvent.ACTION_DOWN, 80, h - 90);
		touch(MotionEvent.ACTION_MOVE, 200, h - 300);
		touch(MotionEvent.ACTION_UP, 200, h - 300);
		assertEquals("[button began, button moved, button ended]", log.toString());

		log.clear();
		touch(MotionEvent.ACTION_DOWN, 60, h - 100);
		touch(MotionEvent.ACTION_UP, 60, h - 100);
		assertEquals("[button began, late began, layer began, layer ended]", log.toString());

		// Leaving the running scene ends a layer's touches.
		log.clear();
		layer.removeFromParentAndCleanup(true);
		touch(MotionEvent.ACTION_DOWN, 60, h - 100);
		assertEquals("[button began, late began]", log.toString());
	}

	@Test
	public void aScheduleCallsItsMethodByNameOnlyWhileTheNodeIsInTheRunningScene() {
		Handler node = new Handler("timer", new ArrayList<String>(), null);
		node.schedule("step", 0.25f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, node.ticks);

		scene.addChild(node);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(1, node.ticks);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(3, node.ticks);
	}
}
