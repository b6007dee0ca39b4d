// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCTextureCache, written from the game's callers.
package org.cocos2d.nodes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Textures by key: an asset path (size read from the image file's header through the director's
 * activity) or the key given with a Bitmap. A key already cached returns the cached texture.
 */
public class CCTextureCache {

	private static final String TAG = "cocos2d";

	private static CCTextureCache sharedTextureCache_;

	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		if (sharedTextureCache_ == null)
			sharedTextureCache_ = new CCTextureCache();
		return sharedTextureCache_;
	}

	/** The texture of an asset image; a missing or unreadable asset gives a 0x0 texture, logged. */
	public CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex != null)
			return tex;
		Activity activity = CCDirector.sharedDirector().getActivity();
		if (activity == null) {
			Log.w(TAG, "MISSING ASSET " + path + ": no activity to read assets from; using a 0x0 texture");
			return new CCTexture2D(0, 0);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			InputStream in = activity.getAssets().open(path);
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "MISSING ASSET " + path + ": " + e + "; using a 0x0 texture");
			return new CCTexture2D(0, 0);
		}
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			Log.w(TAG, "UNREADABLE IMAGE ASSET " + path + "; using a 0x0 texture");
			return new CCTexture2D(0, 0);
		}
		tex = new CCTexture2D(opts.outWidth, opts.outHeight);
		textures.put(path, tex);
		return tex;
	}

	/** The texture of a Bitmap, kept under key; if key is cached already, that texture. */
	public CCTexture2D addImage(Bitmap bitmap, String key) {
		CCTexture2D tex = textures.get(key);
		if (tex != null)
			return tex;
		tex = new CCTexture2D(bitmap.getWidth(), bitmap.getHeight());
		textures.put(key, tex);
		return tex;
	}

	/** Absent keys are ignored. */
	public void removeTexture(String key) {
		textures.remove(key);
	}

	public void removeAllTextures() {
		textures.clear();
	}
}
