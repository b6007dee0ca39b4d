// Stand-in for the cocos2d-android engine class org.cocos2d.layers.CCLayer, written from the game's callers.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * A node the size of the window. With setIsTouchEnabled(true) it is a standard touch delegate while it
 * is in the running scene; the default handlers do nothing and return false.
 */
public class CCLayer extends CCNode implements CCTouchDelegateProtocol {

	private boolean isTouchEnabled_;

	public CCLayer() {
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled_ == enabled)
			return;
		isTouchEnabled_ = enabled;
		if (isRunning()) {
			if (enabled)
				CCTouchDispatcher.sharedDispatcher().addStandardDelegate(this, 0);
			else
				CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	@Override
	public void onEnter() {
		if (isTouchEnabled_)
			CCTouchDispatcher.sharedDispatcher().addStandardDelegate(this, 0);
		super.onEnter();
	}

	@Override
	public void onExit() {
		if (isTouchEnabled_)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
