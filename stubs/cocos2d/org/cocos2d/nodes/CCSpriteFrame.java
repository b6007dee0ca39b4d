// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCSpriteFrame, written from the game's callers.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * A rectangle of a texture; originalSize is the untrimmed size a sprite showing the frame takes.
 */
public class CCSpriteFrame {

	private final CCTexture2D texture_;
	private final CGRect rect_;
	private final CGSize originalSize_;

	public CCSpriteFrame(CCTexture2D texture, CGRect rect, CGSize originalSize) {
		texture_ = texture;
		rect_ = rect;
		originalSize_ = originalSize;
	}

	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGSize originalSize) {
		return new CCSpriteFrame(texture, rect, originalSize);
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	public CGRect getRect() {
		return CGRect.make(rect_.origin.x, rect_.origin.y, rect_.size.width, rect_.size.height);
	}

	public CGSize getOriginalSize() {
		return CGSize.make(originalSize_.width, originalSize_.height);
	}
}
