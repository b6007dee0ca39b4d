// Stand-in for the cocos2d-android engine class CCRotateBy, written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Turns the target by an angle in degrees from its rotation at the start. */
public class CCRotateBy extends CCIntervalAction {

	protected float angle;
	protected float startAngle;

	public static CCRotateBy action(float duration, float degrees) {
		return new CCRotateBy(duration, degrees);
	}

	protected CCRotateBy(float duration, float degrees) {
		super(duration);
		angle = degrees;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		startAngle = aTarget.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + angle * t);
	}
}
