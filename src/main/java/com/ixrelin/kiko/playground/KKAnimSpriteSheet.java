/*
 * Builds a sprite sheet from a named frame set in the playground animation resources and shows
 * frame 1 as a still image until started. Once started, it loops frames 1 to count on a single
 * child sprite at the given rate. startAnimation depends on the constructor having registered
 * those frames in the shared frame cache.
 */
package com.ixrelin.kiko.playground;

import com.ixrelin.kiko.tools.DisplayManager;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class KKAnimSpriteSheet extends CCSpriteSheet {
    private CCSprite theSprite;
    private String   theName;
    private int      theCount;
    private float    theRate;


    protected KKAnimSpriteSheet(String fileImage, int capacity) {
        super(fileImage, capacity);

    }

    public KKAnimSpriteSheet(String aName, int aCount, float aRate) {
        // The texture path and capacity come from the name and frame count; the plist on the same
        // base path registers the frames that startAnimation later looks up by name.
        super(DisplayManager.resPref + "Playground/Anims/" + aName + DisplayManager.resPostf, aCount);
        CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
        String plistFile = String.format(DisplayManager.resPref + "Playground/Anims/%s", aName);
        frameCache.addSpriteFrames(plistFile + DisplayManager.plistPost);

        // Frame 1 is the still image, and the sheet copies its size so layout is correct before
        // any animation runs.
        theSprite = CCSprite.sprite(aName + "-1.png", true);
        theName = aName;

        theSprite.setAnchorPoint(CGPoint.ccp(0, 0));
        theSprite.setPosition(CGPoint.ccp(0, 0));
        setContentSize(theSprite.getContentSize());
        addChild(theSprite);

        theCount = aCount;
        theRate = aRate;
    }

    public void startAnimation() {
        String frameName;

        ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
        // Frames are numbered from 1, so a name "walk" with count 3 fetches walk-1.png, walk-2.png
        // and walk-3.png in that order.
        for(int loop = 1; loop <= theCount; loop++) {
            frameName = String.format("%s-%d.png", theName, loop);
            animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(frameName));
        }

        setContentSize(theSprite.getContentSize());
        // theRate is the delay between frames, and the repeat-forever wrapper keeps cycling until
        // stopAnimation clears the sprite's actions.
        CCAction theAnimation = CCRepeatForever.action(CCAnimate.action(CCAnimation.animation("aa", theRate, animFrames), false));
        theSprite.runAction(theAnimation);

    }

    public void stopAnimation() {
        theSprite.stopAllActions();
    }
}
