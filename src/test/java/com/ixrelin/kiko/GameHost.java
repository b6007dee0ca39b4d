/*
 * Test helpers the Robolectric tests share to drive the game end to end. setUpDevice fakes the
 * sensors, media and memory the game reads. start launches MainActivity on that device, and
 * startMenu first sets preferences so the launch skips the intro. The other helpers read the
 * cocos2d scene graph, advance the main looper, and turn node positions into screen touches sent
 * to the engine's OpenGL view, so a test can tap a node it has found.
 */
package com.ixrelin.kiko;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.tools.Tools;

/** The host's part of a run: the device the game needs, and a player's touches on the engine's view. */
public final class GameHost {
	private GameHost() {
	}

	/** An accelerometer for MenuScene, media info so that MediaPlayer.create gives a player, free memory. */
	public static void setUpDevice() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		// The sensor is added only if missing, so repeated set-up in one test never adds a second
		// accelerometer.
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
			shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		// a long track: a short looping one piles up the shadow player's events and slows long runs
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		setFreeMemory(512);
	}

	/** The free memory the device reports (Tools.replaceScene restarts the activity under 50 MB). */
	public static void setFreeMemory(long megs) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// There are 1048576 bytes per megabyte, so 512 gives 536870912 bytes. The threshold is 64
		// MB and lowMemory follows it, so 63 or less reports low memory.
		mi.availMem = megs * 1048576L;
		mi.threshold = 64 * 1048576L;
		mi.lowMemory = megs < 64;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	/** Starts MainActivity as TapJoySplashActivity does, in a fresh process on the set-up device: a first run opens the intro. */
	public static ActivityController<MainActivity> start() {
		// The static theme player is reset so each start builds its own.
		Tools.mainThemePlayer = null;
		setUpDevice();
		// setup runs create, start, post-create, resume and visible, so the activity is resumed
		// and visible when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static MainActivity startMain() {
		return start().get();
	}

	/** A later run (the first run's defaults saved, player 1): MainActivity opens the menu. */
	public static ActivityController<MainActivity> startMenu() {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes at once, before start launches MainActivity.
		app.getSharedPreferences(app.getString(R.string.KikoPrefs), Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.firstRun), false).putInt(app.getString(R.string.active_user), 1).commit();
		return start();
	}

	/** Lets the game run for the given time on the main looper (frames, schedules, actions). */
	public static void run(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static CCNode runningLayer() {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		// The first child of the running scene is taken as the game layer. The result is null when
		// no scene runs or the scene has no children.
		return scene == null || scene.getChildren() == null || scene.getChildren().isEmpty() ? null : scene.getChildren().get(0);
	}

	/** The first node under root (depth first) of the class with the tag. */
	public static <T extends CCNode> T find(CCNode root, Class<T> type, int tag) {
		if (root == null || root.getChildren() == null)
			return null;
		for (CCNode n : root.getChildren()) {
			// A match needs both the class and the tag. Each child's subtree is searched before
			// the next sibling, so a match deep in the first child wins over a later direct child.
			if (type.isInstance(n) && n.getTag() == tag)
				return type.cast(n);
			T found = find(n, type, tag);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A scene's tag by its name (the scenes keep their tag enums to themselves). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int tag(Class<?> scene, String name) {
		try {
			// Looks up the nested enum named tags, so a scene's tag values follow that enum's
			// declaration order. An unknown class fails with an AssertionError, and an unknown
			// name throws IllegalArgumentException from Enum.valueOf.
			return Enum.valueOf((Class) Class.forName(scene.getName() + "$tags"), name).ordinal();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper while background work (tasks, requests) goes on, until done. */
	public static void waitFor(BooleanSupplier done) {
		// Runs at most 500 rounds of a 10 ms sleep, about 5 s, each followed by the main looper's
		// due tasks. If done is still false after that, the test fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * A server on this machine, on the port (0: any free one), that takes connections and answers nothing; closing it,
	 * by the test or after 10 s at the latest, resets them.
	 */
	public static ServerSocket silentServer(int port) throws IOException {
		// Backlog 5, bound to the loopback address only. Nothing calls accept, so connections wait
		// in the backlog and never get a reply.
		ServerSocket silent = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		// A daemon timer closes the socket after 10000 ms, so a test that forgets it does not keep
		// the port, and the timer thread does not keep the JVM alive.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				try {
					silent.close();
				} catch (IOException e) {
				}
			}
		}, 10000);
		return silent;
	}

	/** The screen point (origin top-left) of a node's centre. */
	public static CGPoint screenPointOf(CCNode node) {
		// Starts at the centre in the node's own space. For each ancestor it removes the anchor
		// offset, scales, and adds the position, ending in GL coordinates with the origin
		// bottom-left. Example: a 100x40 node anchored at its centre at (200,300), under an
		// unscaled parent at the origin with zero anchor, gives (200,300).
		float x = node.getContentSize().width / 2, y = node.getContentSize().height / 2;
		for (CCNode n = node; n != null; n = n.getParent()) {
			x = (x - n.getAnchorPoint().x * n.getContentSize().width) * n.getScaleX() + n.getPosition().x;
			y = (y - n.getAnchorPoint().y * n.getContentSize().height) * n.getScaleY() + n.getPosition().y;
		}
		// The y flip turns GL coordinates into the view's top-left origin; with a window 480 high,
		// y 300 becomes 180.
		return CGPoint.ccp(x, CCDirector.sharedDirector().winSize().height - y);
	}

	public static void tap(CCNode node) {
		CGPoint p = screenPointOf(node);
		// A tap is a drag of zero length, so it also sends four moves at the same point.
		drag(p.x, p.y, p.x, p.y);
	}

	/** A finger put down at (x1,y1), moved to (x2,y2) and lifted; screen coordinates, origin top-left. */
	public static void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		send(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Sends four moves 20 ms apart at quarter steps. From (0,0) to (100,40) they land at
		// (25,10), (50,20), (75,30) and (100,40).
		for (int i = 1; i <= 4; i++) {
			send(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		send(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		// The event times are computed, not waited for. run(50) then lets the engine handle what
		// the touches queued.
		run(50);
	}

	/** A finger put down at (x,y) without moving, then lifted (ACTION_UP) or taken back by the system (ACTION_CANCEL). */
	public static void press(float x, float y, int end) {
		long down = SystemClock.uptimeMillis();
		send(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		send(MotionEvent.obtain(down, down + 50, end, x, y, 0));
		run(50);
	}

	private static void send(MotionEvent e) {
		// Each event goes straight to the engine's view and is recycled after dispatch, since each
		// one is obtained fresh.
		CCDirector.sharedDirector().getOpenGLView().dispatchTouchEvent(e);
		e.recycle();
	}
}
