package com.ixrelin.kiko.scenes;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * This scene has 6 different animations in it. 
 * It calls the doNextStep() function every "delay" seconds to update the animation or scene
 */
public class IntroScene extends CCLayer implements KKButtonProtocol {
	private CCSprite spButton, spButtonRollover;
	private Resources res;
	/**
	 * Steps 0 to 6 show the story, 7 to 16 raise the theme volume, and above 16 the story is over
	 * and the skip button leaves the scene.
	 */
	private int curStep;
	private int idSound;
	/**
	 * Set only by the skip button; once the volume ramp ends, the scene leaves on its own only if
	 * this is true.
	 */
	private boolean doSkip;
	
	/**
	 * Create the scene with the IntroScene as the only child
	 * @return
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();

		CCLayer layer = new IntroScene();

		// add layer as a child to scene
		scene.addChild(layer);

		// return the scene
		return scene;
	}

	/**
	 * IntroScene <br />
	 * Add all pictures in
	 */
	public IntroScene() {
		res = MainActivity.res;
		//Get display size
		CGSize aSize = CCDirector.sharedDirector().displaySize();
		CCSprite aSprite;
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_background) + DisplayManager.resPostf);
		// The background is anchored at its bottom-left corner.
		aSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_background_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_background_ypos)));
		addChild(aSprite);
		
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_cel1) + DisplayManager.resPostf);
		// Cells are anchored at their top-left corner, so the dimension values give that corner.
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_cell1_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_cell1_ypos)));
		addChild(aSprite);
		
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_cel2) + DisplayManager.resPostf);
		// doNextStep finds this cell by this tag to fade it in.
		aSprite.setTag(tags.kkTagCell2.ordinal());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_cell2_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_cell2_ypos)));
		// Cells 2 to 6 start invisible and fade in one per step.
		aSprite.setOpacity(0);
		addChild(aSprite);
		
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_cel3) + DisplayManager.resPostf);
		aSprite.setTag(tags.kkTagCell3.ordinal());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_cell3_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_cell3_ypos)));
		aSprite.setOpacity(0);
		addChild(aSprite);
		
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_cel4) + DisplayManager.resPostf);
		aSprite.setTag(tags.kkTagCell4.ordinal());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_cell4_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_cell4_ypos)));
		aSprite.setOpacity(0);
		addChild(aSprite);
		
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_cel5) + DisplayManager.resPostf);
		aSprite.setTag(tags.kkTagCell5.ordinal());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_cell5_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_cell5_ypos)));
		aSprite.setOpacity(0);
		addChild(aSprite);
		
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.story_cel6) + DisplayManager.resPostf);
		aSprite.setTag(tags.kkTagCell6.ordinal());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.story_cell6_xpos), DisplayManager.factor * res.getDimension(R.dimen.story_cell6_ypos)));
		aSprite.setOpacity(0);
		addChild(aSprite, 0);
		
		KKButton aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.story_button_skip) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.story_button_skip_rollover) + DisplayManager.resPostf, this, 0);
		// Anchor (1,0) placed at (width,0) puts the button in the bottom-right corner of the
		// screen.
		aButton.setAnchorPoint(CGPoint.ccp(1, 0));
		aButton.setPosition(CGPoint.ccp(aSize.width, 0));
		aButton.setTag(tags.kkTagButtonSkip.ordinal());
		// Z order 100 keeps the button above every panel.
		addChild(aButton, 100);
		
		SoundEngine.sharedEngine().preloadEffect(MainActivity.mainActivityContext, R.raw.kiko_story1);
		SoundEngine.sharedEngine().preloadEffect(MainActivity.mainActivityContext, R.raw.kiko_story2);
		SoundEngine.sharedEngine().preloadEffect(MainActivity.mainActivityContext, R.raw.kiko_story3);
		// The theme starts at 0.1 under the narration; the ramp after the last panel raises it
		// again.
		Tools.setBackgroundVolume(0.1f, false);
		Tools.playTheme(MainActivity.applicationContext, false);
		
		//Prepare all vars
		curStep = 0;
		doSkip = false;
		//Schedule for doNextStep() to update this scene
		schedule("doNextStep", 1.0f);
		
		//Set touch enabled
		this.setIsTouchEnabled(true);
	}
	
	/**
	 * Add settings appropriate to the current step <br />
	 * Schedule to call the next step after a certain amount of seconds
	 * @param dt
	 */
	public void doNextStep(float dt) {
		//call func every "delay" seconds to perform next step
		unschedule("doNextStep");
		
		// Each branch advances curStep by one and reschedules with its own delay; unscheduling
		// first stops the previous interval from repeating.
		float delay = 0;
		// Timeline from scene start: sound 1 at 1s, cell 2 at 5s, cell 3 at 9s, sound 2 and cell 4
		// at 12s, sound 3 and cell 5 at 19s, cell 6 at 24.5s, then the ramp.
		if (this.curStep == 0) {
			this.curStep = 1;
			SoundEngine.sharedEngine().playEffect(MainActivity.mainActivityContext, R.raw.kiko_story1);
			delay = 4.0f;
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", delay);
		} else if (this.curStep == 1) {
			this.curStep = 2;
			// The cast relies on the tag set in the constructor.
			CCSprite aSprite = (CCSprite)this.getChildByTag(tags.kkTagCell2.ordinal());
			aSprite.runAction(CCFadeIn.action(1.5f));
			
			delay = 4.0f;
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", delay);
		} else if (this.curStep == 2) {
			this.curStep = 3;
			CCSprite aSprite = (CCSprite)this.getChildByTag(tags.kkTagCell3.ordinal());
			aSprite.runAction(CCFadeIn.action(1.5f));
			
			delay = 3.0f;
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", delay);
		} else if (this.curStep == 3) {
			this.curStep = 4;
			SoundEngine.sharedEngine().playEffect(MainActivity.mainActivityContext, R.raw.kiko_story2);
			
			CCSprite aSprite = (CCSprite)this.getChildByTag(tags.kkTagCell4.ordinal());
			aSprite.runAction(CCFadeIn.action(1.5f));
			
			delay = 7.0f;
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", delay);
		} else if (this.curStep == 4) {
			this.curStep = 5;
			SoundEngine.sharedEngine().playEffect(MainActivity.mainActivityContext, R.raw.kiko_story3);
			
			CCSprite aSprite = (CCSprite)this.getChildByTag(tags.kkTagCell5.ordinal());
			aSprite.runAction(CCFadeIn.action(1.5f));
			
			delay = 5.5f;
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", delay);
		} else if (this.curStep == 5) {
			this.curStep = 6;
			CCSprite aSprite = (CCSprite)this.getChildByTag(tags.kkTagCell6.ordinal());
			aSprite.runAction(CCFadeIn.action(1.5f));
			
			delay = 3.0f;
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", delay);
		} else if (this.curStep == 6) {
			// Step 6 only leads into the volume ramp; the skip button jumps here.
			this.curStep = 7;
			
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", 0.1f);
		} else if (this.curStep >= 7 && this.curStep <= 16) {
			this.curStep ++;
			// curStep is raised before use, so each call adds 0.1, e.g. curStep 8 gives 0.2.
			Tools.setBackgroundVolume((this.curStep - 6) * 0.1f, false);
			
			//schedule next step in "delay" seconds
			this.schedule("doNextStep", 0.1f);
		} else if (this.curStep > 16 && doSkip == true) {
			// Without a skip nothing is rescheduled, so the last panel stays until the button is
			// pressed.
			Tools.replaceScene(0, null, null, null);
		}
	}
	
	/**
	 * Button pressed <br />
	 * Skips the rest of the story; once the story is over, leaves the scene
	 * @param aButton
	 */
	public void touchUpInside(KKButton aButton) {
		//Play a sound
		Tools.playDenshionSound(R.raw.pop_button);
		// The pop sound plays for any button; only the skip tag acts.
		if (aButton.getTag() == tags.kkTagButtonSkip.ordinal()) {
			// Story finished: the button leaves at once.
			if (this.curStep > 16) {
				Tools.replaceScene(0, null, null, null);
			} else {
				//Stop playing the story sounds
				SoundEngine.sharedEngine().stopEffect(MainActivity.mainActivityContext, R.raw.kiko_story1);
				SoundEngine.sharedEngine().stopEffect(MainActivity.mainActivityContext, R.raw.kiko_story2);
				SoundEngine.sharedEngine().stopEffect(MainActivity.mainActivityContext, R.raw.kiko_story3);
				
				// Dropping the pending step means cells not yet shown stay at opacity 0.
				this.unschedule("doNextStep");
				this.doSkip = true;
				// Resetting to 6 sends the next call into the volume ramp, after which doSkip
				// makes it leave, about a second later.
				this.curStep = 6;
				this.schedule("doNextStep", 0.1f);
			}
		}
	}
	
	public void touchBegan(KKButton aButton, MotionEvent event) {
	}
	
	public void touchMoved(KKButton aButton, MotionEvent event) {
	}
	
	public void touchEnded(KKButton aButton, MotionEvent event) {
	}
	
	public boolean ccTouchesBegan(MotionEvent event) {
		// Returns false so the event is not reported as handled here.
		CSLog.d("touch", "ccTouchesBegan in IntroScene");
		//Don't do anything here
		return false;
	}
	
	public boolean ccTouchesEnded(MotionEvent event) {
		CSLog.d("touch", "ccTouchesEnded in IntroScene");
		//Don't do anything here
		return false;
	}
	
	public void didFinishHidingToolbar(KKToolbar aToolbar) {
		
	}
	
	public void didFinishShowingToolbar(KKToolbar aToolbar) {
		
	}
	
	/**
	 * Ordinals serve as node tags; they only need to be distinct, since both setting and lookup go
	 * through ordinal().
	 */
	enum tags {
		kkTagButtonSkip,
		kkTagCell2,
		kkTagCell3,
		kkTagCell4,
		kkTagCell5,
		kkTagCell6;
	}
	
	

}
