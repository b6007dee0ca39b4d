// Stand-in for the cocos2d-android engine class org.cocos2d.types.CGPoint, written from the game's callers.
package org.cocos2d.types;

/**
 * Mutable point. Every factory returns a new instance, because callers keep and change the result.
 */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint() {
	}

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint make(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint zero() {
		return new CGPoint(0, 0);
	}

	public static float ccpDistance(CGPoint p1, CGPoint p2) {
		return (float) Math.hypot(p1.x - p2.x, p1.y - p2.y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
