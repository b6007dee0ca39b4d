// Stand-in for the cocos2d-android engine class CCMoveBy, written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the target by a delta from where it stands when the action starts. */
public class CCMoveBy extends CCIntervalAction {

	protected float deltaX, deltaY;
	protected float startX, startY;

	public static CCMoveBy action(float duration, CGPoint delta) {
		return new CCMoveBy(duration, delta);
	}

	protected CCMoveBy(float duration, CGPoint delta) {
		super(duration);
		deltaX = delta.x;
		deltaY = delta.y;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		CGPoint p = aTarget.getPosition();
		startX = p.x;
		startY = p.y;
	}

	@Override
	public void update(float t) {
		target.setPosition(startX + deltaX * t, startY + deltaY * t);
	}
}
