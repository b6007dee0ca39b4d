/*
 * A touchable toolbox node. It claims a touch that starts inside its bounds while it and every
 * ancestor are visible, and when that touch ends it reports itself to its delegate.
 * toolboxItemWithImageName builds one from an image, sized so that the hit area matches the image.
 */
package com.ixrelin.kiko.editor;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGRect;

public class KKDraggableObjectToolboxItem extends CCNode implements CCTouchDelegateProtocol{

	KKDraggableObjectToolboxProtocol delegate;
	boolean  inCatchMouseEvents;
	
	public boolean ccTouchesBegan( MotionEvent event )  {
		return didTouch(event);
	}
	
	public boolean ccTouchesMoved( MotionEvent event )  {
		
		
		return false;
	}
	
	 /**
	  * Only touches claimed in ccTouchesBegan arrive here, so the item reports wherever the finger
	  * lifts, even outside its bounds.
	  */
	 public boolean ccTouchesEnded( MotionEvent event ) {
		 delegate.didTouchToolboxItem(this);
		return false;
		 
	 }

	public boolean ccTouchesCancelled( MotionEvent event ) {
		return false;
	}

	
	static KKDraggableObjectToolboxItem toolboxItemWithImageName(String imageName){
		KKDraggableObjectToolboxItem anItem = new KKDraggableObjectToolboxItem();
		 
		CCSprite aSprite = CCSprite.sprite(imageName);
		
		 // Anchoring the sprite's bottom-left corner at (0,0) makes it cover exactly the rectangle
		 // that didTouch tests.
		 aSprite.setAnchorPoint(0, 0);
		 aSprite.setPosition(0, 0);

		 anItem.setContentSize(aSprite.getContentSize());

		 anItem.addChild(aSprite);
		return anItem;
	}
	
	public boolean didTouch(MotionEvent aTouch){
		CGRect aRect;
		// The hit area is in the item's own node space, from the origin to its content size.
		aRect = CGRect.make(0, 0, getContentSize().width, getContentSize().height);
		CCNode aNode=this;
		
		// Just check parents to see if the visible one
		while (aNode != null){
			
			if (aNode.getVisible() == false) {
				return false;
			}
			aNode= aNode.getParent();
			
		}
		
		return CGRect.containsPoint(aRect, this.convertTouchToNodeSpace(aTouch));
	}

	public KKDraggableObjectToolboxProtocol getDelegate() {
		return delegate;
	}
	
	public void setDelegate(KKDraggableObjectToolboxProtocol delegate) {
		this.delegate = delegate;
	}

}
