// Stand-in for the cocos2d-android engine class CCSequence, written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * Runs its actions one after the other on the same target. Each one starts where the one
 * before it ended and is finished with update(1) before the next starts.
 */
public class CCSequence extends CCIntervalAction {

	protected CCFiniteTimeAction[] actions;
	protected int current;

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new CCSequence(all);
	}

	protected CCSequence(CCFiniteTimeAction[] all) {
		super(totalDuration(all));
		actions = all;
	}

	private static float totalDuration(CCFiniteTimeAction[] all) {
		float d = 0;
		for (CCFiniteTimeAction a : all)
			d += a.getDuration();
		return d;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		current = -1;
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		if (current < 0) {
			current = 0;
			actions[0].startWithTarget(target);
		}
		float begin = 0;
		for (int i = 0; i < current; i++)
			begin += actions[i].getDuration();
		// Finish every action whose time is over and start the next one.
		while (current < actions.length - 1 && time >= begin + actions[current].getDuration()) {
			actions[current].update(1);
			actions[current].stop();
			begin += actions[current].getDuration();
			current++;
			actions[current].startWithTarget(target);
		}
		float d = actions[current].getDuration();
		actions[current].update(d <= 0 ? 1 : Math.max(0, Math.min(1, (time - begin) / d)));
	}

	@Override
	public void stop() {
		if (current >= 0)
			actions[current].stop();
	}
}
