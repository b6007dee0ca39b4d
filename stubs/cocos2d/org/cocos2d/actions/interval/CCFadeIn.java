// Stand-in for the cocos2d-android engine class CCFadeIn, written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/** Fades a CCRGBAProtocol target's opacity from 0 to 255. */
public class CCFadeIn extends CCIntervalAction {

	public static CCFadeIn action(float duration) {
		return new CCFadeIn(duration);
	}

	protected CCFadeIn(float duration) {
		super(duration);
	}

	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (255 * t));
	}
}
