// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCSprite, written from the game's callers.
// Nothing is drawn: a sprite is its texture, the part of it shown, its colour and opacity.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.util.Log;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * A node showing a texture (or a sprite frame of one); its content size is the image's, its anchor the
 * centre.
 */
public class CCSprite extends CCNode implements CCRGBAProtocol {

	protected CCTexture2D texture_;
	protected CCSpriteFrame displayFrame_;
	protected int opacity_ = 255;
	protected ccColor3B color_ = new ccColor3B(255, 255, 255);

	protected CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
		texture_ = new CCTexture2D(0, 0);
	}

	protected CCSprite(CCTexture2D texture) {
		this();
		setTexture(texture);
	}

	/** The whole of an asset image, e.g. "PNG_480x800/menu_bg@2x.png". */
	public static CCSprite sprite(String path) {
		return new CCSprite(CCTextureCache.sharedTextureCache().addImage(path));
	}

	/** With isFrame, the sprite frame of that name from CCSpriteFrameCache; otherwise as sprite(path). */
	public static CCSprite sprite(String name, boolean isFrame) {
		if (!isFrame)
			return sprite(name);
		CCSprite sprite = new CCSprite();
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(name);
		if (frame == null)
			Log.w("cocos2d", "MISSING SPRITE FRAME " + name + "; using an empty sprite");
		else
			sprite.setDisplayFrame(frame);
		return sprite;
	}

	/** A Bitmap's image, cached under key. */
	public static CCSprite sprite(Bitmap bitmap, String key) {
		return new CCSprite(CCTextureCache.sharedTextureCache().addImage(bitmap, key));
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return new CCSprite(texture);
	}

	public static CCSprite sprite(CCSpriteFrame frame) {
		CCSprite sprite = new CCSprite();
		sprite.setDisplayFrame(frame);
		return sprite;
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	/** Shows the whole texture; the content size becomes the texture's. */
	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
		displayFrame_ = null;
		setContentSize(texture.getWidth(), texture.getHeight());
	}

	/** Shows the frame; the content size becomes the frame's original size. A missing (null) frame is skipped. */
	public void setDisplayFrame(CCSpriteFrame frame) {
		if (frame == null)
			return;
		displayFrame_ = frame;
		texture_ = frame.getTexture();
		CGSize size = frame.getOriginalSize();
		setContentSize(size.width, size.height);
	}

	public CCSpriteFrame displayedFrame() {
		return displayFrame_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	public int getOpacity() {
		return opacity_;
	}

	public void setColor(ccColor3B color) {
		color_ = new ccColor3B(color.r, color.g, color.b);
	}

	public ccColor3B getColor() {
		return new ccColor3B(color_.r, color_.g, color_.b);
	}
}
