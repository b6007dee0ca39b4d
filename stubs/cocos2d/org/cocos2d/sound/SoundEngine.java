// Stand-in for the cocos2d-android engine class SoundEngine, written from the game's callers.
// It keeps the state the game sets (volumes, mute, loaded and playing effects) and plays nothing.
package org.cocos2d.sound;

import java.util.HashSet;

import android.content.Context;

public class SoundEngine {

	private static SoundEngine sharedEngine_;

	private float soundsVolume = 1.0f;
	private float effectsVolume = 1.0f;
	private boolean mute;
	private final HashSet<Integer> loaded = new HashSet<Integer>();
	private final HashSet<Integer> playing = new HashSet<Integer>();

	public static SoundEngine sharedEngine() {
		if (sharedEngine_ == null)
			sharedEngine_ = new SoundEngine();
		return sharedEngine_;
	}

	public void preloadSound(Context ctx, int resId) {
		loaded.add(resId);
	}

	public void preloadEffect(Context ctx, int resId) {
		loaded.add(resId);
	}

	/** A muted engine starts nothing. */
	public void playEffect(Context ctx, int resId) {
		loaded.add(resId);
		if (!mute)
			playing.add(resId);
	}

	public void stopEffect(Context ctx, int resId) {
		playing.remove(resId);
	}

	public void setSoundVolume(float volume) {
		soundsVolume = volume;
	}

	public void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}

	public void mute() {
		mute = true;
	}

	public void unmute() {
		mute = false;
	}

	public float getSoundsVolume() {
		return soundsVolume;
	}

	public float getEffectsVolume() {
		return effectsVolume;
	}

	public boolean isMute() {
		return mute;
	}

	public boolean isPlaying(int resId) {
		return playing.contains(resId);
	}
}
