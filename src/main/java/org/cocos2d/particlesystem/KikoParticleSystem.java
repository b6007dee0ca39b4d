/*
 * Builds a quad particle system from a plist dictionary. node parses the file and reads the
 * particle count first, because the constructor needs it. It then copies the emitter settings,
 * colours, sizes, position and the physics for the chosen mode onto the new system, works out an
 * emission rate, and decodes an embedded image as the texture. Only the keys for the configured
 * emitter mode are read, so keys for the other mode may be absent. A missing or mistyped key
 * aborts the whole build with a RuntimeException that names the plist.
 */
package org.cocos2d.particlesystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.utils.Base64;
import org.cocos2d.utils.PlistParser;

public class KikoParticleSystem extends CCQuadParticleSystem {

	// Constructor
	protected KikoParticleSystem(int totalParticles) {
		// The constructor is protected, so code outside this package builds instances through node
		// or through a subclass.
		super(totalParticles);
	}

	// Creator from plist config
	public static KikoParticleSystem node(String plist) {
		// get particle data from plist file
		HashMap<String, Object> dict = PlistParser.parse(plist);
		// Any failure below is thrown on to the caller, so no null or partly configured system is
		// returned.
		KikoParticleSystem ret = null;
		try {

			// Every numeric key is read through a Double cast. A missing key or a value of another
			// type throws, and the catch below passes it on. maxParticles is truncated, e.g. 99.9
			// becomes 99.
			int totalParticles = (int) ((Double) dict.get("maxParticles")).doubleValue(); 
			ret = new KikoParticleSystem(totalParticles);
			// get angle
			ret.angle = (float) ((Double) dict.get("angle")).doubleValue();
			ret.angleVar = (float) ((Double) dict.get("angleVariance")).doubleValue();

			// duration
			ret.duration = (float) ((Double) dict.get("duration")).doubleValue();

			// blend function
			ret.blendFunc.src = (Integer) dict.get("blendFuncSource");
			// The blend factors are cast to Integer rather than Double, so the plist must store
			// them as integers; a real value here throws a ClassCastException.
			ret.blendFunc.dst = (Integer) dict.get("blendFuncDestination");

			// color
			ret.startColor.r = (float) ((Double) dict.get("startColorRed")).doubleValue();
			// The colour components and their variances are copied as read, with no clamping to
			// any range.
			ret.startColor.g = (float) ((Double) dict.get("startColorGreen")).doubleValue();
			ret.startColor.b = (float) ((Double) dict.get("startColorBlue")).doubleValue();
			ret.startColor.a = (float) ((Double) dict.get("startColorAlpha")).doubleValue();

			ret.startColorVar.r = (float) ((Double) dict.get("startColorVarianceRed")).doubleValue();
			ret.startColorVar.g = (float) ((Double) dict.get("startColorVarianceGreen")).doubleValue();
			ret.startColorVar.b = (float) ((Double) dict.get("startColorVarianceBlue")).doubleValue();
			ret.startColorVar.a = (float) ((Double) dict.get("startColorVarianceAlpha")).doubleValue();

			ret.endColor.r = (float) ((Double) dict.get("finishColorRed")).doubleValue();
			ret.endColor.g = (float) ((Double) dict.get("finishColorGreen")).doubleValue();
			ret.endColor.b =  (float) ((Double) dict.get("finishColorBlue")).doubleValue();
			ret.endColor.a = (float) ((Double) dict.get("finishColorAlpha")).doubleValue();

			ret.endColorVar.r = (float) ((Double) dict.get("finishColorVarianceRed")).doubleValue();
			ret.endColorVar.g = (float) ((Double) dict.get("finishColorVarianceGreen")).doubleValue();
			ret.endColorVar.b = (float) ((Double) dict.get("finishColorVarianceBlue")).doubleValue();
			ret.endColorVar.a = (float) ((Double) dict.get("finishColorVarianceAlpha")).doubleValue();

			// particle size
			ret.startSize = (float) ((Double) dict.get("startParticleSize")).doubleValue();
			ret.startSizeVar = (float) ((Double) dict.get("startParticleSizeVariance")).doubleValue();
			ret.endSize = (float) ((Double) dict.get("finishParticleSize")).doubleValue();
			ret.endSizeVar = (float) ((Double) dict.get("finishParticleSizeVariance")).doubleValue();

			// position
			float x = (float) ((Double) dict.get("sourcePositionx")).doubleValue();
			float y = (float) ((Double) dict.get("sourcePositiony")).doubleValue();
			// The position is written straight into the node's position fields.
			ret.position_.x = x;
			ret.position_.y = y;
			ret.posVar.x = (float) ((Double) dict.get("sourcePositionVariancex")).doubleValue();
			ret.posVar.y = (float) ((Double) dict.get("sourcePositionVariancey")).doubleValue();

			// emitter mode
			ret.emitterMode = (int) ((Double) dict.get("emitterType")).doubleValue();

			// Mode A: Gravity + tangential accel + radial accel
			if (ret.emitterMode == kCCParticleModeGravity) {						
				
				// gravity
				ret.modeA.gravity.x = (float) ((Double) dict.get("gravityx")).doubleValue();
				// Only gravity mode reads these keys; if emitterType matches neither mode, no
				// mode-specific settings are read at all.
				ret.modeA.gravity.y = (float) ((Double) dict.get("gravityy")).doubleValue();

				// speed
				ret.modeA.speed = (float) ((Double) dict.get("speed")).doubleValue();
				ret.modeA.speedVar = (float) ((Double) dict.get("speedVariance")).doubleValue();

				// radial acceleration
				ret.modeA.radialAccel = (float) ((Double) dict.get("radialAcceleration")).doubleValue();
				ret.modeA.radialAccelVar = (float) ((Double) dict.get("radialAccelVariance")).doubleValue();

				// tangential acceleration
				ret.modeA.tangentialAccel = (float) ((Double) dict.get("tangentialAcceleration")).doubleValue();
				ret.modeA.tangentialAccelVar = (float) ((Double) dict.get("tangentialAccelVariance")).doubleValue();
				
			}
			
			// or Mode B: radius movement
			else if (ret.emitterMode == kCCParticleModeRadius) {
				float maxRadius = (float) ((Double) dict.get("maxRadius")).doubleValue();
				float maxRadiusVar = (float) ((Double) dict.get("maxRadiusVariance")).doubleValue();
				float minRadius = (float) ((Double) dict.get("minRadius")).doubleValue();

				// The plist's maxRadius becomes the start radius and minRadius the end radius, so
				// particles move from the larger radius to the smaller one. The end variance is
				// fixed at 0 because no key supplies it.
				ret.modeB.startRadius = maxRadius;
				ret.modeB.startRadiusVar = maxRadiusVar;
				ret.modeB.endRadius = minRadius;
				ret.modeB.endRadiusVar = 0.0f;
				ret.modeB.rotatePerSecond = (float) ((Double) dict.get("rotatePerSecond")).doubleValue();
				ret.modeB.rotatePerSecondVar = (float) ((Double) dict.get("rotatePerSecondVariance")).doubleValue();
			}
						

			// life span
			ret.life = (float) ((Double) dict.get("particleLifespan")).doubleValue();
			// The emission rate set next is the particle count field divided by life. For example,
			// 100 particles with a lifespan of 2 give 50 per second. A lifespan of 0 gives an
			// infinite rate, because float division does not throw.
			ret.lifeVar = (float) ((Double) dict.get("particleLifespanVariance")).doubleValue();

			// emission Rate
			ret.emissionRate = ret.totalParticles / ret.life;

			// texture
			String name = (String) dict.get("textureFileName");
			// The texture image is embedded in the plist as Base64 text. It is decoded to bytes,
			// turned into a Bitmap, and registered in the shared texture cache under
			// textureFileName.
			String cimage = (String) dict.get("textureImageData");
			byte[] chunk = Base64.decode(cimage);
			Bitmap image = BitmapFactory.decodeByteArray(chunk, 0, chunk.length);
			ret.setTexture(CCTextureCache.sharedTextureCache().addImage(image, name));

		} catch (Exception e) {			
			Log.e("error","particle system error");
			// The exception is rethrown with the plist path added and the original cause kept, so
			// the caller can see which file failed and why.
			throw new RuntimeException("particle system error in " + plist, e);
		}
		// ret is never null here, because every failure above leaves through the throw.
		return ret;
	}

}
