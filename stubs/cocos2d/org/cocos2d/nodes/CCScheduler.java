// Stand-in for the cocos2d-android engine's scheduler (org.cocos2d.nodes.CCScheduler), written from the game's
// callers: CCNode.schedule/unschedule/scheduleUpdate; CCDirector's frame loop calls tick(dt).
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Timers call public void name(float) on a node by reflection; update entries call update(float) each
 * frame, lower priority first. Nothing runs for a node that is not in the running scene.
 */
public class CCScheduler {

	private static CCScheduler sharedScheduler_;

	private static class Timer {
		CCNode target;
		String selector;
		Method method;
		float interval;
		float elapsed;
		boolean removed;
	}

	private static class UpdateEntry {
		CCNode target;
		int priority;
		boolean removed;
	}

	private final ArrayList<Timer> timers = new ArrayList<Timer>();
	private final ArrayList<UpdateEntry> updates = new ArrayList<UpdateEntry>();

	public static CCScheduler sharedScheduler() {
		if (sharedScheduler_ == null)
			sharedScheduler_ = new CCScheduler();
		return sharedScheduler_;
	}

	/** Drops every timer and update entry (a new engine run). */
	public static void purgeSharedScheduler() {
		sharedScheduler_ = null;
	}

	public void schedule(String selector, CCNode target, float interval) {
		Method method;
		try {
			method = target.getClass().getMethod(selector, float.class);
			method.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no public void " + selector + "(float) on " + target.getClass().getName());
		}
		unschedule(selector, target);
		Timer t = new Timer();
		t.target = target;
		t.selector = selector;
		t.method = method;
		t.interval = interval;
		timers.add(t);
	}

	public void unschedule(String selector, CCNode target) {
		for (Timer t : new ArrayList<Timer>(timers)) {
			if (t.target == target && t.selector.equals(selector)) {
				t.removed = true;
				timers.remove(t);
			}
		}
	}

	public void scheduleUpdate(CCNode target, int priority) {
		unscheduleUpdate(target);
		UpdateEntry u = new UpdateEntry();
		u.target = target;
		u.priority = priority;
		int i = updates.size();
		while (i > 0 && updates.get(i - 1).priority > priority)
			i--;
		updates.add(i, u);
	}

	public void unscheduleUpdate(CCNode target) {
		for (UpdateEntry u : new ArrayList<UpdateEntry>(updates)) {
			if (u.target == target) {
				u.removed = true;
				updates.remove(u);
			}
		}
	}

	public void unscheduleAll(CCNode target) {
		for (Timer t : new ArrayList<Timer>(timers))
			if (t.target == target)
				unschedule(t.selector, target);
		unscheduleUpdate(target);
	}

	/** One frame: the update entries, then the timers that are due. */
	public void tick(float dt) {
		for (UpdateEntry u : new ArrayList<UpdateEntry>(updates)) {
			if (!u.removed && u.target.isRunning())
				u.target.update(dt);
		}
		for (Timer t : new ArrayList<Timer>(timers)) {
			if (t.removed || !t.target.isRunning())
				continue;
			t.elapsed += dt;
			if (t.elapsed >= t.interval) {
				float elapsed = t.elapsed;
				t.elapsed = 0;
				invoke(t, elapsed);
			}
		}
	}

	private static void invoke(Timer t, float dt) {
		call(t.method, t.target, dt);
	}

	/** Calls a game method found by name, letting what it throws pass unwrapped. */
	public static void call(Method method, Object target, Object... args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
