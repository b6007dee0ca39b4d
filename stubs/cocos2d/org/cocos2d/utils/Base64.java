// Stand-in for the cocos2d-android engine class Base64, written from the game's callers.
// It hands on to java.util.Base64; decoding skips line breaks and other characters outside the
// alphabet (MIME decoder).
package org.cocos2d.utils;

public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
