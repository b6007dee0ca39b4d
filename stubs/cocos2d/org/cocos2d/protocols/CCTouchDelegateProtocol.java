// Stand-in for the cocos2d-android engine interface org.cocos2d.protocols.CCTouchDelegateProtocol, written from the game's callers.
package org.cocos2d.protocols;

import android.view.MotionEvent;

/**
 * Receiver of the GL view's touches through CCTouchDispatcher. Returning true from ccTouchesBegan claims
 * the touch: its later moves, end or cancel then go to this receiver.
 */
public interface CCTouchDelegateProtocol {
	boolean ccTouchesBegan(MotionEvent event);

	boolean ccTouchesMoved(MotionEvent event);

	boolean ccTouchesEnded(MotionEvent event);

	boolean ccTouchesCancelled(MotionEvent event);
}
