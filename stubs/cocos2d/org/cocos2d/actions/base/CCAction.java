// Stand-in for the cocos2d-android engine class CCAction, written from the game's callers.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * Base of every action. CCActionManager starts it on a node, steps it once a frame and drops it
 * when isDone() answers true.
 */
public abstract class CCAction {

	protected CCNode target;

	public void startWithTarget(CCNode aTarget) {
		target = aTarget;
	}

	/** Called once a frame with the seconds since the last frame. */
	public abstract void step(float dt);

	/** Applies the action at t, 0 at the start and 1 at the end. */
	public abstract void update(float t);

	public boolean isDone() {
		return true;
	}

	/** Called when the action ends or is removed. The target stays known. */
	public void stop() {
	}

	/**
	 * After stop this still gives the node, while cocos2d's stop clears the target.
	 */
	public CCNode getTarget() {
		return target;
	}
}
