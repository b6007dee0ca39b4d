/*
 * A sprite button that registers with the shared touch dispatcher when initialised and reports
 * touch phases to a KKButtonProtocol delegate. It claims a touch only if the touch starts inside
 * its bounds and every ancestor is visible. The rollover sprite, if any, shows while the button is
 * pressed. Moves are forwarded once the finger passes a distance threshold, and a release still
 * inside the bounds counts as a tap. The image comes from assets or from a file path, and onExit
 * removes the dispatcher registration.
 */
package com.ixrelin.kiko.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class KKButton extends CCNode implements CCTouchDelegateProtocol {

	private KKButtonProtocol delegate;
	private CCSprite        spButton;
	private CCSprite        spButtonRollover;
    private boolean         drawBorders;
    private final String TAG = getClass().getName();
    
    private CGPoint touchBeganPoint;
    /**
     * Minimum finger travel, scaled by DisplayManager.factor, before moves are forwarded. With a
     * factor of 1.5 the limit is 30 pixels.
     */
    private final float MOVE_THRESHOLD = 20;
    /**
     * Latches once the threshold is passed, so every later move of the same touch is forwarded
     * even if the finger returns near the start. It is reset at each touch start.
     */
    private boolean thresholdSkipped = false;
    
    
	/**
	 * One init overload must run before the button is used, because it creates the sprites and
	 * registers for touches.
	 */
	public void init(String imageName, String rolloverImageName,
					 KKButtonProtocol aDelegate, int aPriority) {
		delegate = null;
		commonInit(imageName, rolloverImageName, aDelegate, aPriority, true, true);
	}
	
	public void init(String imageName, KKButtonProtocol aDelegate, int aPriority) {
		delegate = null;
		commonInit(imageName, null, aDelegate, aPriority, true, true);
	}
	
	public void init(String imageName, KKButtonProtocol aDelegate, int aPriority, boolean fromAssets) {
		delegate = null;
		commonInit(imageName, null, aDelegate, aPriority, true, fromAssets);
	}
	
	/**
	 * Without this, the dispatcher would keep delivering touches to a button that is no longer in
	 * the scene.
	 */
	@Override
	public void onExit () { 
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	
	private void commonInit(String imageName,
					 String rolloverImageName,
					 KKButtonProtocol aDelegate,
					 int aPriority, boolean fixRD, boolean fromAssets) {
		delegate = aDelegate;
		drawBorders = false;
		
		// With fromAssets false, imageName is read as a file path and decoded to a bitmap, and the
		// path also names the sprite's texture.
		if(fromAssets) {
			spButton = CCSprite.sprite(imageName);
		} else {
			File file = new File(imageName);
	        try {
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				spButton = CCSprite.sprite(bitmap, imageName);
			} catch (IOException e) {
				CSLog.d(TAG, e.getMessage());
				// An image that cannot be read gives a blank one-pixel button instead of none.
				spButton = CCSprite.sprite(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "kkbutton_blank");
			}
		}
		
		// The button's size, and so its hit area, follows the normal image. The rollover sprite is
		// drawn at the same origin but is not measured.
		setContentSize(spButton.getContentSize());
		
		spButton.setAnchorPoint(CGPoint.ccp(0,  0));
		spButton.setPosition(CGPoint.ccp(0, 0));
		addChild(spButton);
		
		if (rolloverImageName != null) {
			// With fixRD false, the rollover texture gets aliased sampling, but every init
			// overload passes true. The rollover always loads from assets, whatever fromAssets
			// says.
			if (fixRD) {
				spButtonRollover = CCSprite.sprite(rolloverImageName);
			} else {
				spButtonRollover = CCSprite.sprite(rolloverImageName);
				spButtonRollover.getTexture().setAliasTexParameters();
			}
			
			spButtonRollover.setAnchorPoint(CGPoint.ccp(0,0));
			spButtonRollover.setPosition(CGPoint.ccp(0, 0));
			spButtonRollover.setVisible(false);
			addChild(spButtonRollover);
		} else {
			spButtonRollover = null;
		}
		
		// Registered with touch swallowing, so a touch this button claims is not passed on to
		// handlers after it.
		try {
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, aPriority, true);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}
	
	
	public void doTouch() {
		delegate.touchUpInside(this);
	}
	
	/**
	 * Returns false if this node or any ancestor is hidden. Otherwise it returns whether the
	 * touch, converted to node space, lies in the rectangle from (0,0) to the content size.
	 */
	public boolean isOver(MotionEvent aTouch) {
		CGRect aRect;
		aRect = CGRect.make(0, 0, getContentSize().width, getContentSize().height);
		CCNode aNode =this;
		
		// Just check parents to see if the visible one
		while(aNode != null){

			if(aNode.getVisible() == false) {
				return false;
			}
			aNode = aNode.getParent();
		}
		
		return CGRect.containsPoint(aRect, convertTouchToNodeSpace(aTouch));
	}
	
	/**
	 * Every release restores the normal look and sends touchEnded. touchUpInside follows only when
	 * the release point is still over the button, so dragging off before lifting skips the tap.
	 */
	public boolean ccTouchesEnded(MotionEvent event) {
		CSLog.d("touch", "ccTouchesEnded in KKButton " + getTag());
		CSLog.d("button on scrolling node", "KKButton ccTouchesEnded");
		if(spButtonRollover != null) {
			spButton.setVisible(true);
			spButtonRollover.setVisible(false);
		}
		delegate.touchEnded(this, event);
		if(isOver(event)) {
			doTouch();
			return true;
		}
		return false;
	}
	
	public boolean ccTouchesBegan(MotionEvent event) {
		CSLog.d("touch", "ccTouchesBegan in KKButton " + getTag());
		CSLog.d("button on scrolling node", "KKButton ccTouchesBegan");
		// Returning false leaves the touch to other handlers, and the dispatcher then sends this
		// button no move or end for it.
		if(!isOver(event)){
			CSLog.d("button on scrolling node", "KKButton ccTouchesBegan !(isOver(event))");
			return false;
		}
		
		// Set image to rollover image if exists
		if(spButtonRollover != null) {
			spButton.setVisible(false);
			spButtonRollover.setVisible(true);
		}
		
		delegate.touchBegan(this, event);
		
		// Raw screen coordinates are kept, so the move threshold ignores this node's scale and
		// position.
		touchBeganPoint = CGPoint.make(event.getRawX(),event.getRawY());
		thresholdSkipped = false;
		return true;
	}
	
	public boolean ccTouchesMoved(MotionEvent event) {
		CSLog.d("button on scrolling node", "KKButton ccTouchesMoved");

		// Example: with a factor of 1, a move 15 pixels from the start is ignored, while one 25
		// pixels away is forwarded and latches forwarding.
		if((CGPoint.ccpDistance(touchBeganPoint,CGPoint.make(event.getRawX(),event.getRawY())) > 
				(MOVE_THRESHOLD*DisplayManager.factor)) || thresholdSkipped) {
			delegate.touchMoved(this, event);
			thresholdSkipped = true;
		}
		return false;
	}
	
	// A touch the system takes back ends as a release does, but taps nothing.
	public boolean ccTouchesCancelled(MotionEvent event) {
		if(spButtonRollover != null) {
			spButton.setVisible(true);
			spButtonRollover.setVisible(false);
		}
		delegate.touchEnded(this, event);
		return false;
	}
	
	/**
	 * Switches both textures between aliased and smoothed sampling, skipping a sprite that was not
	 * created.
	 */
	public void setAliasing() {
		if(spButton != null) {
			spButton.getTexture().setAliasTexParameters();
		}
		if(spButtonRollover != null) {
			spButtonRollover.getTexture().setAliasTexParameters();
		}
	}
	
	public void setAntiAliasing() {
		if(spButton != null) {
			spButton.getTexture().setAntiAliasTexParameters();
		}
		if(spButtonRollover != null) {
			spButtonRollover.getTexture().setAntiAliasTexParameters();
		}
	}

}
