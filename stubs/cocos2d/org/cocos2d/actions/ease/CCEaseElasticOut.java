// Stand-in for the cocos2d-android engine class CCEaseElasticOut, written from the game's callers.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/**
 * Runs an inner action over the same duration with elastic-out timing: it overshoots the end
 * and settles on it, swinging with the given period (in units of the whole duration).
 */
public class CCEaseElasticOut extends CCIntervalAction {

	protected CCIntervalAction other;
	protected float period;

	public static CCEaseElasticOut action(CCIntervalAction action, float period) {
		return new CCEaseElasticOut(action, period);
	}

	protected CCEaseElasticOut(CCIntervalAction action, float p) {
		super(action.getDuration());
		other = action;
		period = p;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		other.startWithTarget(aTarget);
	}

	@Override
	public void update(float t) {
		float newT;
		if (t == 0 || t == 1) {
			newT = t;
		} else {
			float s = period / 4;
			newT = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * (Math.PI * 2) / period) + 1);
		}
		other.update(newT);
	}

	@Override
	public void stop() {
		other.stop();
	}
}
