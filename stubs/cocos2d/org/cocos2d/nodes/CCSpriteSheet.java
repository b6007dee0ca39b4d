// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCSpriteSheet, written from the game's callers.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

/**
 * A node holding one texture (an asset image) whose child sprites show frames of it; capacity is only
 * a hint.
 */
public class CCSpriteSheet extends CCNode {

	protected CCTexture2D texture_;

	public CCSpriteSheet(String imagePath, int capacity) {
		texture_ = CCTextureCache.sharedTextureCache().addImage(imagePath);
	}

	public CCTexture2D getTexture() {
		return texture_;
	}
}
