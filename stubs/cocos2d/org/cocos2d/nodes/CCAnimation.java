// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCAnimation, written from the game's callers.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Named list of sprite frames shown one after the other, delay seconds each (CCAnimate plays it).
 */
public class CCAnimation {

	private final String name_;
	private final float delay_;
	private final ArrayList<CCSpriteFrame> frames_;

	protected CCAnimation(String name, float delay, List<CCSpriteFrame> frames) {
		name_ = name;
		delay_ = delay;
		frames_ = new ArrayList<CCSpriteFrame>(frames);
	}

	public static CCAnimation animation(String name, float delay, List<CCSpriteFrame> frames) {
		return new CCAnimation(name, delay, frames);
	}

	public String name() {
		return name_;
	}

	public float delay() {
		return delay_;
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames_;
	}
}
