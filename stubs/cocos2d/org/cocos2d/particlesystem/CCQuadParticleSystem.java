// Stand-in for the cocos2d-android engine class CCQuadParticleSystem, written from the game's
// callers. It keeps the emitter's settings and whether it is emitting; it simulates and draws
// no particles.
package org.cocos2d.particlesystem;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class CCQuadParticleSystem extends CCNode {

	public static final int kCCParticleModeGravity = 0;
	public static final int kCCParticleModeRadius = 1;

	/** Source and destination blend factors. */
	public static class BlendFunc {
		public int src, dst;
	}

	/** A colour with float components 0..1. */
	public static class Color4F {
		public float r, g, b, a;
	}

	/** Settings of the gravity mode. */
	public static class ModeA {
		public CGPoint gravity = CGPoint.zero();
		public float speed, speedVar;
		public float radialAccel, radialAccelVar;
		public float tangentialAccel, tangentialAccelVar;
	}

	/** Settings of the radius mode. */
	public static class ModeB {
		public float startRadius, startRadiusVar;
		public float endRadius, endRadiusVar;
		public float rotatePerSecond, rotatePerSecondVar;
	}

	protected int totalParticles;
	protected float angle, angleVar;
	protected float duration;
	protected BlendFunc blendFunc = new BlendFunc();
	protected Color4F startColor = new Color4F();
	protected Color4F startColorVar = new Color4F();
	protected Color4F endColor = new Color4F();
	protected Color4F endColorVar = new Color4F();
	protected float startSize, startSizeVar;
	protected float endSize, endSizeVar;
	protected CGPoint posVar = CGPoint.zero();
	protected int emitterMode;
	protected ModeA modeA = new ModeA();
	protected ModeB modeB = new ModeB();
	protected float life, lifeVar;
	protected float emissionRate;
	protected CCTexture2D texture;
	protected boolean active = true;

	protected CCQuadParticleSystem(int numberOfParticles) {
		totalParticles = numberOfParticles;
	}

	public void setTexture(CCTexture2D tex) {
		texture = tex;
	}

	/** Stops emitting. */
	public void stopSystem() {
		active = false;
	}

	/** Starts emitting again from the beginning. */
	public void resetSystem() {
		active = true;
	}

	public boolean isActive() {
		return active;
	}
}
