// Stand-in for the cocos2d-android engine class CCScaleTo, written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Scales the target from its scale at the start to a final scale. */
public class CCScaleTo extends CCIntervalAction {

	protected float endScale;
	protected float startScaleX, startScaleY;

	public static CCScaleTo action(float duration, float scale) {
		return new CCScaleTo(duration, scale);
	}

	protected CCScaleTo(float duration, float scale) {
		super(duration);
		endScale = scale;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		startScaleX = aTarget.getScaleX();
		startScaleY = aTarget.getScaleY();
	}

	@Override
	public void update(float t) {
		target.setScaleX(startScaleX + (endScale - startScaleX) * t);
		target.setScaleY(startScaleY + (endScale - startScaleY) * t);
	}
}
