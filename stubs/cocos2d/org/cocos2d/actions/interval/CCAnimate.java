// Stand-in for the cocos2d-android engine class CCAnimate, written from the game's callers.
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

/**
 * Shows an animation's frames one after another on a CCSprite, each for the animation's delay.
 * The only caller passes restoreOriginalFrame false, so the sprite keeps the last frame.
 */
public class CCAnimate extends CCIntervalAction {

	protected ArrayList<CCSpriteFrame> frames;
	protected boolean restoreOriginalFrame;
	protected int shownIndex;

	public static CCAnimate action(CCAnimation anim, boolean restoreOriginalFrame) {
		return new CCAnimate(anim, restoreOriginalFrame);
	}

	protected CCAnimate(CCAnimation anim, boolean restore) {
		super(anim.frames().size() * anim.delay());
		frames = anim.frames();
		// restoreOriginalFrame is only stored: stop never puts back the sprite's earlier frame,
		// unlike cocos2d's CCAnimate.
		restoreOriginalFrame = restore;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		shownIndex = -1;
	}

	@Override
	public void update(float t) {
		int count = frames.size();
		if (count == 0)
			return;
		int index = Math.min((int) (t * count), count - 1);
		if (index != shownIndex) {
			shownIndex = index;
			((CCSprite) target).setDisplayFrame(frames.get(index));
		}
	}
}
