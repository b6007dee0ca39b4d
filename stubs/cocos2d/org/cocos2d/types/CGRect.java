// Stand-in for the cocos2d-android engine class org.cocos2d.types.CGRect, written from the game's callers.
package org.cocos2d.types;

/**
 * Rectangle given by its bottom-left origin and its size.
 */
public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect(float x, float y, float w, float h) {
		origin = new CGPoint(x, y);
		size = new CGSize(w, h);
	}

	public static CGRect make(float x, float y, float w, float h) {
		return new CGRect(x, y, w, h);
	}

	/**
	 * True when the point lies inside: the left and bottom edges count, the right and top ones do not.
	 */
	public static boolean containsPoint(CGRect aRect, CGPoint aPoint) {
		return aPoint.x >= aRect.origin.x && aPoint.x < aRect.origin.x + aRect.size.width
				&& aPoint.y >= aRect.origin.y && aPoint.y < aRect.origin.y + aRect.size.height;
	}

	@Override
	public String toString() {
		return "[" + origin + " " + size + "]";
	}
}
