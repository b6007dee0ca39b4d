package com.ixrelin.kiko.editor;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGRect;

/**
 * Claims any touch that starts inside its visible bounds. With swallowing on, that touch never
 * reaches handlers checked after it.
 */
public class KKTouchProtectedNode extends CCNode implements CCTouchDelegateProtocol{

	boolean  inCatchMouseEvents;
	
	public boolean ccTouchesBegan( MotionEvent event )  {
		return didTouch(event);
	}
	
	public boolean ccTouchesMoved( MotionEvent event )  {
		
		
		return false;
	}
	
	 public boolean ccTouchesEnded( MotionEvent event ) {
		return false;
		 
	 }

	public boolean ccTouchesCancelled( MotionEvent event ) {
		return false;
	}

	/**
	 * Nothing is received until this runs, and aPriority sets its place among the dispatcher's
	 * handlers. onExit removes the registration.
	 */
	public void initWithPriority(int aPriority){
	CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, aPriority, true);
	}
	
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	
	public boolean didTouch(MotionEvent aTouch){
		
		CGRect aRect;
		aRect = CGRect.make(0, 0, getContentSize().width, getContentSize().height);
		CCNode aNode=this;
		
		// Just check parents to see if the visible one
		while (aNode != null){
			
			if (aNode.getVisible() == false) {
				return false;
			}
			aNode= aNode.getParent();
		}
		
		// The touch is mapped into local space, where the bounds run from (0,0) to the content
		// size.
		return CGRect.containsPoint(aRect, this.convertTouchToNodeSpace(aTouch));
		
	}

}
