// Stand-in for the cocos2d-android engine class org.cocos2d.opengl.CCTexture2D, written from the game's callers.
// Nothing is uploaded or drawn: a texture is its size in pixels and its filtering mode.
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

public class CCTexture2D {

	private final int width_;
	private final int height_;
	private boolean antiAlias_ = true;

	public CCTexture2D(int width, int height) {
		width_ = width;
		height_ = height;
	}

	public int getWidth() {
		return width_;
	}

	public int getHeight() {
		return height_;
	}

	public CGSize getContentSize() {
		return CGSize.make(width_, height_);
	}

	/** Nearest-pixel filtering. */
	public void setAliasTexParameters() {
		antiAlias_ = false;
	}

	/** Linear (smooth) filtering. */
	public void setAntiAliasTexParameters() {
		antiAlias_ = true;
	}

	public boolean isAntiAlias() {
		return antiAlias_;
	}
}
