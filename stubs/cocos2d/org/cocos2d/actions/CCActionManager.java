// Stand-in for the cocos2d-android engine class CCActionManager, written from the game's callers.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Keeps the running actions of each node. CCDirector calls update(dt) once a frame; every
 * action of a target that is not paused is stepped, and an action that is done is stopped and
 * dropped. Actions may be added or removed from inside a step (a CCCallFunc often starts the
 * next move).
 */
public class CCActionManager {

	private static class Element {
		final ArrayList<CCAction> actions = new ArrayList<CCAction>();
		boolean paused;
	}

	private static CCActionManager sharedManager_;

	private final LinkedHashMap<CCNode, Element> targets = new LinkedHashMap<CCNode, Element>();

	public static CCActionManager sharedManager() {
		if (sharedManager_ == null)
			sharedManager_ = new CCActionManager();
		return sharedManager_;
	}

	public void addAction(CCAction action, CCNode target, boolean paused) {
		Element element = targets.get(target);
		if (element == null) {
			element = new Element();
			element.paused = paused;
			targets.put(target, element);
		}
		element.actions.add(action);
		action.startWithTarget(target);
	}

	public void removeAllActions(CCNode target) {
		Element element = targets.remove(target);
		if (element != null)
			element.actions.clear();
	}

	public void removeAction(CCAction action) {
		Element element = targets.get(action.getTarget());
		if (element != null) {
			element.actions.remove(action);
			if (element.actions.isEmpty())
				targets.remove(action.getTarget());
		}
	}

	public void pauseTarget(CCNode target) {
		Element element = targets.get(target);
		if (element != null)
			element.paused = true;
	}

	public void resumeTarget(CCNode target) {
		Element element = targets.get(target);
		if (element != null)
			element.paused = false;
	}

	public void update(float dt) {
		for (CCNode target : new ArrayList<CCNode>(targets.keySet())) {
			Element element = targets.get(target);
			if (element == null)
				continue;
			for (CCAction action : new ArrayList<CCAction>(element.actions)) {
				// A step before this one may have paused the target or removed the action.
				if (element.paused || !element.actions.contains(action))
					continue;
				action.step(dt);
				if (action.isDone() && element.actions.remove(action))
					action.stop();
			}
			if (element.actions.isEmpty() && targets.get(target) == element)
				targets.remove(target);
		}
	}
}
