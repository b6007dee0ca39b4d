/*
 * A modal dialog node built from two nodes the delegate supplies: a background that sets its size,
 * and a content node that show animates. init registers the dialog with the touch dispatcher.
 * Because ccTouchesBegan claims every touch and touch swallowing is on, handlers after it receive
 * nothing until closeDialog unregisters it and removes it from its parent.
 */
package com.ixrelin.kiko.objects;

import android.view.MotionEvent;

import com.ixrelin.kiko.interfaces.KKDialogProtocol;
import com.ixrelin.kiko.tools.Tools;

import org.cocos2d.actions.ease.CCEaseElasticOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class KKDialog extends CCNode implements CCTouchDelegateProtocol {

	private KKDialogProtocol delegate;
	private CCNode rootNode;
	
	
	public Object init(KKDialogProtocol aDelegate, int aTag, int aPriority) {
		setAnchorPoint(CGPoint.ccp(0, 0));
		setPosition(CGPoint.ccp(0,0));
		setTag(aTag);
		
		delegate = aDelegate;
		
		// The background is requested and added before the content, so the content draws above it.
		CCNode aNode = delegate.getBackgroundForDialog(this);
		setContentSize(aNode.getContentSize());
		
		addChild(aNode);
		// Registration comes before getDialog is called, so the dialog is already catching touches
		// while its content is built.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, aPriority, true);
		
		rootNode = delegate.getDialog(this);
		addChild(rootNode);
		return this;
		
	}
	
	public void doneWithShow() {}
	
	/**
	 * init must have run so that rootNode exists. The content starts at 1.5 times its size and
	 * settles to 1 over one second with an elastic ease of period 0.3. doneWithShow is then called
	 * by its name, so renaming that method breaks the sequence.
	 */
	public void show() {
		Tools.setAntiAliasOnTree(rootNode);
		rootNode.setScale(1.5f);
		rootNode.runAction(CCSequence.actions(
				CCEaseElasticOut.action(CCScaleTo.action(1, 1), 0.3f),
				CCCallFunc.action(this, "doneWithShow")));
		
	}
	
	/**
	 * Unregistering first stops touches at once. Passing true also stops the running actions of
	 * this node and its children.
	 */
	public void closeDialog() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		delegate = null;
		removeFromParentAndCleanup(true);
	}
	public boolean didTouch(MotionEvent event) {
		CGRect aRect;
		aRect = CGRect.make(0, 0, contentSize_.width, contentSize_.height);
		CCNode aNode = this;
		
		while (aNode != null) {
			if (aNode.getVisible() == false)
				return false;
			aNode = aNode.getParent();
		}
		
		return CGRect.containsPoint(aRect, convertTouchToNodeSpace(event));
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public CCNode getRootNode() {
		return rootNode;
	}

	
}
