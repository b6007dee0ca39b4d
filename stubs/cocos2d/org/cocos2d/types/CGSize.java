// Stand-in for the cocos2d-android engine class org.cocos2d.types.CGSize, written from the game's callers.
package org.cocos2d.types;

/**
 * Mutable size. Every factory returns a new instance.
 */
public class CGSize {
	public float width;
	public float height;

	public CGSize() {
	}

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static CGSize make(float width, float height) {
		return new CGSize(width, height);
	}

	public static CGSize zero() {
		return new CGSize(0, 0);
	}

	@Override
	public String toString() {
		return "<" + width + " x " + height + ">";
	}
}
