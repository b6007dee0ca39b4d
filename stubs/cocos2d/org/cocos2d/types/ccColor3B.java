// Stand-in for the cocos2d-android engine class org.cocos2d.types.ccColor3B, written from the game's callers.
package org.cocos2d.types;

/**
 * RGB colour, each component 0..255.
 */
public class ccColor3B {
	public int r;
	public int g;
	public int b;

	public ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
