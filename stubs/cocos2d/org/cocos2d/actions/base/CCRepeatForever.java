// Stand-in for the cocos2d-android engine class CCRepeatForever, written from the game's callers.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/** Restarts its inner action each time it ends; it never ends by itself. */
public class CCRepeatForever extends CCAction {

	protected CCIntervalAction other;

	public static CCRepeatForever action(CCIntervalAction action) {
		return new CCRepeatForever(action);
	}

	protected CCRepeatForever(CCIntervalAction action) {
		other = action;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		other.startWithTarget(aTarget);
	}

	@Override
	public void step(float dt) {
		other.step(dt);
		if (other.isDone()) {
			// The time past the end carries over into the next round.
			float over = other.getElapsed() - other.getDuration();
			other.stop();
			other.startWithTarget(target);
			other.step(0);
			if (over > 0)
				other.step(over);
		}
	}

	@Override
	public void update(float t) {
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void stop() {
		other.stop();
	}
}
