// Stand-in for the cocos2d-android engine class org.cocos2d.events.CCTouchDispatcher, written from the game's
// callers; CCGLSurfaceView hands it the view's MotionEvents.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Targeted delegates are asked first, by priority (lower first, equal priorities in the order they were
 * added). One that returns true from ccTouchesBegan owns that touch (pointer) for its moves, end and
 * cancel; if it swallows, the others do not see the touch. Standard delegates (touch-enabled layers in
 * the running scene) then get the touches nobody swallowed, until one returns true.
 */
public class CCTouchDispatcher {

	private static CCTouchDispatcher sharedDispatcher_;

	private static class Handler {
		CCTouchDelegateProtocol delegate;
		int priority;
		boolean swallows;
		/** Pointer ids this delegate owns. */
		HashSet<Integer> claimed = new HashSet<Integer>();
	}

	private final ArrayList<Handler> targeted = new ArrayList<Handler>();
	private final ArrayList<Handler> standard = new ArrayList<Handler>();

	public static CCTouchDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null)
			sharedDispatcher_ = new CCTouchDispatcher();
		return sharedDispatcher_;
	}

	public void addTargetedDelegate(CCTouchDelegateProtocol delegate, int priority, boolean swallowsTouches) {
		addHandler(targeted, delegate, priority, swallowsTouches);
	}

	public void addStandardDelegate(CCTouchDelegateProtocol delegate, int priority) {
		addHandler(standard, delegate, priority, false);
	}

	private void addHandler(ArrayList<Handler> list, CCTouchDelegateProtocol delegate, int priority, boolean swallows) {
		removeDelegate(delegate);
		Handler h = new Handler();
		h.delegate = delegate;
		h.priority = priority;
		h.swallows = swallows;
		int i = list.size();
		while (i > 0 && list.get(i - 1).priority > priority)
			i--;
		list.add(i, h);
	}

	/** Unknown delegates are ignored. */
	public void removeDelegate(CCTouchDelegateProtocol delegate) {
		for (Handler h : new ArrayList<Handler>(targeted))
			if (h.delegate == delegate)
				targeted.remove(h);
		for (Handler h : new ArrayList<Handler>(standard))
			if (h.delegate == delegate)
				standard.remove(h);
	}

	public void removeAllDelegates() {
		targeted.clear();
		standard.clear();
	}

	/** Delivers one MotionEvent of the GL view; delegates added or removed meanwhile are safe. */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int pointerId = event.getPointerId(event.getActionIndex());
		ArrayList<Handler> targets = new ArrayList<Handler>(targeted);
		ArrayList<Handler> layers = new ArrayList<Handler>(standard);
		boolean swallowed = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (action == MotionEvent.ACTION_DOWN)
				for (Handler h : targets)
					h.claimed.clear();
			for (Handler h : targets) {
				if (!targeted.contains(h))
					continue;
				if (h.delegate.ccTouchesBegan(event)) {
					h.claimed.add(pointerId);
					if (h.swallows) {
						swallowed = true;
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			boolean allSwallowed = true;
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (!swallowedBy(targets, event.getPointerId(i)))
					allSwallowed = false;
			}
			for (Handler h : targets) {
				if (!h.claimed.isEmpty() && targeted.contains(h))
					h.delegate.ccTouchesMoved(event);
			}
			swallowed = allSwallowed;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			swallowed = swallowedBy(targets, pointerId);
			for (Handler h : targets) {
				boolean owns = action == MotionEvent.ACTION_CANCEL ? !h.claimed.isEmpty() : h.claimed.contains(pointerId);
				if (!owns)
					continue;
				if (action == MotionEvent.ACTION_CANCEL)
					h.claimed.clear();
				else
					h.claimed.remove(pointerId);
				if (!targeted.contains(h))
					continue;
				if (action == MotionEvent.ACTION_CANCEL)
					h.delegate.ccTouchesCancelled(event);
				else
					h.delegate.ccTouchesEnded(event);
			}
			break;
		default:
			return true;
		}

		if (!swallowed) {
			for (Handler h : layers) {
				if (!standard.contains(h))
					continue;
				boolean handled;
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
					handled = h.delegate.ccTouchesBegan(event);
				else if (action == MotionEvent.ACTION_MOVE)
					handled = h.delegate.ccTouchesMoved(event);
				else if (action == MotionEvent.ACTION_CANCEL)
					handled = h.delegate.ccTouchesCancelled(event);
				else
					handled = h.delegate.ccTouchesEnded(event);
				if (handled)
					break;
			}
		}
		return true;
	}

	private static boolean swallowedBy(ArrayList<Handler> targets, int pointerId) {
		for (Handler h : targets)
			if (h.swallows && h.claimed.contains(pointerId))
				return true;
		return false;
	}
}
