// Stand-in for the cocos2d-android engine class CCCallFunc, written from the game's callers.
package org.cocos2d.actions.instant;

import java.lang.reflect.Method;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCScheduler;

/**
 * Calls a method with no parameters, found by name, on any object (the object need not be the
 * node the action runs on). It calls once per start.
 */
public class CCCallFunc extends CCInstantAction {

	protected Object targetCallback;
	protected String selector;
	protected boolean called;

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	protected CCCallFunc(Object t, String s) {
		targetCallback = t;
		selector = s;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		called = false;
	}

	@Override
	public void update(float t) {
		if (called)
			return;
		called = true;
		// The call is made on the first update here, while cocos2d's CCCallFunc calls execute from
		// startWithTarget.
		execute();
	}

	public void execute() {
		CCScheduler.call(findMethod(targetCallback.getClass(), selector), targetCallback);
	}

	private static Method findMethod(Class<?> c, String name) {
		try {
			return c.getMethod(name);
		} catch (NoSuchMethodException e) {
			for (Class<?> k = c; k != null; k = k.getSuperclass()) {
				try {
					Method m = k.getDeclaredMethod(name);
					m.setAccessible(true);
					return m;
				} catch (NoSuchMethodException ignored) {
				}
			}
			throw new RuntimeException("CCCallFunc: no method " + name + "() on " + c.getName());
		}
	}
}
