/*
 * Combines a looping sprite-sheet animation with a particle emitter drawn above it; init must run
 * before startAnimation or stopAnimation, which then drive both children together.
 */
package com.ixrelin.kiko.playground;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.particlesystem.KikoParticleSystem;

public class KKAnimKikoSleeping extends CCNode {
	private CCQuadParticleSystem theEmitter;

    private KKAnimSpriteSheet   theAnimSprite;

	public void init(String aName, int aCount, float aRate, String aFileName) {
		KKAnimSpriteSheet anAnimSprite;
		
		anAnimSprite = new KKAnimSpriteSheet(aName, aCount, aRate);
        theAnimSprite = anAnimSprite;
		anAnimSprite.setAnchorPoint(0, 0);
		anAnimSprite.setPosition(0, 0);
		this.addChild(anAnimSprite);

		// The emitter sits at offset (25, 17) from this node's origin at z-order 100, so its
		// particles draw over the sprite sheet added at the default z.
		theEmitter = KikoParticleSystem.node("Emitters/kiko_sleeping.plist");
		theEmitter.setAnchorPoint(0, 0);
		theEmitter.setPosition(25, 17);
		this.addChild(theEmitter, 100);
	}
	
	public void startAnimation() {
        theAnimSprite.startAnimation();

		theEmitter.resetSystem();
	}

	public void stopAnimation() {
        theAnimSprite.stopAnimation();

		theEmitter.stopSystem();
	}
}
