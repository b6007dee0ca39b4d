// Stand-in for the cocos2d-android engine class CCInstantAction, written from the game's callers.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;

/** An action with no duration: it acts on its first step and is then done. */
public abstract class CCInstantAction extends CCFiniteTimeAction {

	@Override
	public void step(float dt) {
		update(1);
	}

	@Override
	public boolean isDone() {
		return true;
	}
}
