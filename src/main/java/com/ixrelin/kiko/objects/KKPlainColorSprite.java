package com.ixrelin.kiko.objects;

import org.cocos2d.types.CGPoint;

/**
 * Holds red, green, blue and opacity values as plain ints, with init and set assigning all four in
 * the same way. It extends no cocos2d node, so it cannot be added to a scene.
 */
public class KKPlainColorSprite {

	private int redColor;
	private int greenColor;
	private int blueColor;
	private int opacity;
	
	public void init (int theRedColor, int theGreenColor, int theBlueColor, int theOpacityValue) {
		redColor   = theRedColor;
		greenColor = theGreenColor;
		blueColor  = theBlueColor;
		opacity    = theOpacityValue;
	}
	
	/**
	 * No range is checked, so values outside 0 to 255 are kept as given.
	 */
	public void set (int theRedColor, int theGreenColor, int theBlueColor, int theOpacityValue) {
		redColor   = theRedColor;
		greenColor = theGreenColor;
		blueColor  = theBlueColor;
		opacity    = theOpacityValue;
	}
	
	// Drawing is not implemented; this does nothing
	public void ccDrawFilledRect(CGPoint aPoint1, CGPoint aPoint2, int redColor, int greenColor, int blueColor, int opacityValue) {
		
	}
}
