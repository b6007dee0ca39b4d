// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCSpriteFrameCache, written from the game's
// callers. Reads texture-packer frame plists through org.cocos2d.utils.PlistParser.
package org.cocos2d.nodes;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.PlistParser;

/**
 * Sprite frames by name. A plist has a "frames" dict (name -> frame dict) and, optionally, "metadata"
 * with "format" and "textureFileName" (relative to the plist's folder; without it the plist's path with
 * .plist replaced by .png). Format 0 frames have x, y, width, height (and originalWidth/originalHeight);
 * formats 1 and 2 have frame "{{x,y},{w,h}}", sourceSize "{w,h}" and, in 2, rotated.
 */
public class CCSpriteFrameCache {

	private static CCSpriteFrameCache sharedSpriteFrameCache_;

	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ == null)
			sharedSpriteFrameCache_ = new CCSpriteFrameCache();
		return sharedSpriteFrameCache_;
	}

	@SuppressWarnings("unchecked")
	public void addSpriteFrames(String plistPath) {
		HashMap<String, Object> dict = PlistParser.parse(plistPath);
		if (dict == null || !(dict.get("frames") instanceof Map)) {
			Log.w("cocos2d", "MISSING OR EMPTY FRAME PLIST " + plistPath);
			return;
		}
		Map<String, Object> metadata = (Map<String, Object>) dict.get("metadata");
		String texturePath = null;
		if (metadata != null && metadata.get("textureFileName") != null) {
			int slash = plistPath.lastIndexOf('/');
			texturePath = plistPath.substring(0, slash + 1) + metadata.get("textureFileName");
		} else {
			texturePath = plistPath.replaceAll("\\.plist$", "") + ".png";
		}
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(texturePath);

		Map<String, Object> framesDict = (Map<String, Object>) dict.get("frames");
		for (Map.Entry<String, Object> e : framesDict.entrySet()) {
			Map<String, Object> f = (Map<String, Object>) e.getValue();
			CGRect rect;
			CGSize original;
			if (f.get("frame") != null) {
				float[] r = numbers((String) f.get("frame"));
				boolean rotated = Boolean.TRUE.equals(f.get("rotated"));
				rect = CGRect.make(r[0], r[1], r[2], r[3]);
				if (f.get("sourceSize") != null) {
					float[] s = numbers((String) f.get("sourceSize"));
					original = CGSize.make(s[0], s[1]);
				} else {
					original = rotated ? CGSize.make(r[3], r[2]) : CGSize.make(r[2], r[3]);
				}
			} else {
				rect = CGRect.make(number(f.get("x")), number(f.get("y")), number(f.get("width")), number(f.get("height")));
				if (f.get("originalWidth") != null)
					original = CGSize.make(Math.abs(number(f.get("originalWidth"))), Math.abs(number(f.get("originalHeight"))));
				else
					original = CGSize.make(rect.size.width, rect.size.height);
			}
			// The frame stores only the rect and the original size, with no offset and no rotated
			// flag. The engine's sprite frames carry both, so that trimmed or rotated images are
			// placed and turned correctly.
			frames.put(e.getKey(), new CCSpriteFrame(texture, rect, original));
		}
	}

	/** The frame of that name, or null. */
	public CCSpriteFrame getSpriteFrame(String name) {
		CCSpriteFrame frame = frames.get(name);
		if (frame == null)
			Log.w("cocos2d", "MISSING SPRITE FRAME " + name);
		return frame;
	}

	public void removeSpriteFrames() {
		frames.clear();
	}

	private static float number(Object o) {
		return o == null ? 0 : ((Number) o).floatValue();
	}

	/** The numbers of a string such as "{{1,2},{3,4}}" or "{3,4}", in order. */
	private static float[] numbers(String s) {
		String[] parts = s.replaceAll("[{}\\s]", "").split(",");
		float[] out = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			out[i] = Float.parseFloat(parts[i]);
		return out;
	}
}
