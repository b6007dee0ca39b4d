// Stand-in for the cocos2d-android engine class CCIntervalAction, written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * An action spread over its duration: each step adds the frame time and applies
 * update(elapsed / duration). The first step after a start counts as time 0.
 */
public abstract class CCIntervalAction extends CCFiniteTimeAction {

	protected float elapsed;
	protected boolean firstTick;

	protected CCIntervalAction(float d) {
		duration = d;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		elapsed = 0;
		firstTick = true;
	}

	@Override
	public void step(float dt) {
		if (firstTick) {
			firstTick = false;
			elapsed = 0;
		} else {
			elapsed += dt;
		}
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	public float getElapsed() {
		return elapsed;
	}
}
