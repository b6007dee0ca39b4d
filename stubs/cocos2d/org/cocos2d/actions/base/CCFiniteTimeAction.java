// Stand-in for the cocos2d-android engine class CCFiniteTimeAction, written from the game's callers.
package org.cocos2d.actions.base;

/** An action with a known duration in seconds. */
public abstract class CCFiniteTimeAction extends CCAction {

	protected float duration;

	public float getDuration() {
		return duration;
	}
}
