/*
 * Scrolls a content node, supplied by the delegate, inside a fixed-size area, both by touch drags
 * and by timed animations. init must run first: it gets the content node, the touch priority and
 * the drag and release rules from the delegate, and registers this node with the touch dispatcher.
 * A touch that begins inside the visible area is claimed, and drags shift contentOffset through
 * scroll and displayContent. On release the delegate picks a final offset, which update then
 * reaches frame by frame along x only.
 */
package com.ixrelin.kiko.objects;

import android.view.MotionEvent;

import com.ixrelin.kiko.interfaces.KKScrollNodeProtocol;
import com.ixrelin.kiko.tools.CSLog;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class KKScrollNode extends CCNode implements CCTouchDelegateProtocol {
	
	/**
	 * Supplies the content node, the touch settings and the drag and release adjustments; init
	 * sets it, and every touch handler calls into it.
	 */
	KKScrollNodeProtocol delegate;

	private boolean catchTouchEvents;
	private CCNode contentNode;
	/**
	 * initialPosition is where the content node sat when it was handed over, and contentOffset is
	 * subtracted from it to place the node; finalContentOffset is the target that update animates
	 * towards.
	 */
	private CGPoint initialPosition, contentOffset, finalContentOffset;
	private boolean isScrolling, isDragging;
	private CGPoint movePreviousPoint;

	/**
	 * Seconds taken to scroll one full width of this node; update derives its speed from it.
	 */
	private float KK_PAGE_SCROLL_DURATION = 0.7f;
	
	/**
	 * Down time of the touch currently claimed, used as its identity; 0 means no touch is being
	 * tracked.
	 */
	public long activeTouch = 0;
	
	public KKScrollNode () {
		super();
	}
	
	public void init(CGSize aSize, KKScrollNodeProtocol aDelegate) {
		setContentSize(aSize);
		contentOffset = CGPoint.zero();
		finalContentOffset = CGPoint.zero();
		delegate = aDelegate;
		
		catchTouchEvents = false;
		isScrolling = false;
		
		catchTouchEvents = delegate.doNodeCatchTouchEventsForScrollNode(this);
		// Passing true swallows the touches this node claims; onExit removes this registration.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, delegate.getTouchEventsPriorityForScrollNode(this), true);
		
		contentNode = delegate.getContentNodeForScrollNode(this);
		// The content node's own position becomes the origin that every offset is measured from.
		initialPosition = contentNode.getPosition();
		addChild(contentNode);
		
		displayContent();
	}
	
	public void displayContent () {
		contentNode.setPosition(CGPoint.make(initialPosition.x - contentOffset.x, initialPosition.y - contentOffset.y));
	}
	
	// Moves the content horizontally towards finalContentOffset; stops once the remaining distance fits in this frame
	public void update (float deltaTime) {
		float dx;
		boolean stopScheduleX = false;

		// Time the remaining distance would take at one width per KK_PAGE_SCROLL_DURATION; for
		// example, 160 left on a width of 320 gives 160 / 320 * 0.7 = 0.35 s.
		float deltaTimeX = (finalContentOffset.x - contentOffset.x) / getContentSize().width * KK_PAGE_SCROLL_DURATION;

		// When the rest fits in this frame, it snaps exactly onto the target and stops, so floor
		// rounding never leaves a gap.
		if (Math.abs(deltaTimeX) <= deltaTime) {
			dx = finalContentOffset.x - contentOffset.x;

			stopScheduleX = true;
		} else {
			// Moves at a constant width / 0.7 per second: with width 320 and a 0.016 s frame,
			// floor(160 / 0.35 * 0.016) = floor(7.31) = 7.
			dx = (float)Math.floor((finalContentOffset.x - contentOffset.x) / Math.abs(deltaTimeX) * deltaTime);
		}

		if (stopScheduleX) {
			unscheduleUpdate();
			isScrolling = false;
		}
		scroll(dx, 0);
	}
	
	public void scroll(float widthVal, float heightVal) {
		contentOffset = CGPoint.make (contentOffset.x + widthVal, contentOffset.y + heightVal);
		displayContent();
	}
	
	public void scrollTo (CGPoint aPoint) {
		scroll(contentOffset.x - aPoint.x, contentOffset.y - aPoint.y);
	}
	
	/**
	 * Starts an animated scroll by the given amount unless one is already running. The target x is
	 * clamped between 0 and the content node's width, and y is kept at 0 or more.
	 */
	public void animateScrollByWidth(float aWidth, float aHeight) {
		if (!isScrolling) {
			CGPoint finalPoint = CGPoint.make(contentOffset.x, contentOffset.y);
			finalPoint.x = finalPoint.x + aWidth;
			finalPoint.y = finalPoint.y + aHeight;
			if (finalPoint.x < 0)
				finalPoint.x = 0;
			if (finalPoint.y < 0)
				finalPoint.y = 0;
			if (finalPoint.x > contentNode.getContentSize().width)
				finalPoint.x = contentNode.getContentSize().width;
			finalContentOffset = finalPoint;
			isScrolling = true;
			scheduleUpdate(-10);
		}
	}

	public void onExit () {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	
	
	
	public  void beginDrag(MotionEvent event) {
		// Stops any running animation so the finger takes over from the current offset, and sets
		// the target to that offset.
		unscheduleUpdate();	
		movePreviousPoint = convertTouchToNodeSpace(event);
		finalContentOffset = contentOffset;
	}

	public void doDrag (MotionEvent aTouch) {
		if (!isDragging) {
			isDragging = true;
		}
		CGPoint aPoint = convertTouchToNodeSpace(aTouch);
		// The offset grows as the finger moves left or down, so the content follows the finger;
		// the delegate can rewrite either component before it is applied.
		CGSize scrollOffsets = CGSize.make(movePreviousPoint.x - aPoint.x, movePreviousPoint.y - aPoint.y);				 
		movePreviousPoint = aPoint;
		scrollOffsets = delegate.fixDragOffsets(scrollOffsets, this);
		scroll(scrollOffsets.width, scrollOffsets.height);

	}

	public void endDrag (MotionEvent aTouch) {
		isDragging = false;	
		// The delegate chooses where the content settles; update then animates to that point.
		finalContentOffset = delegate.fixFinalPosition(contentOffset, this);
		isScrolling = true;
		scheduleUpdate(-10);
	}
	
	public boolean didTouch(MotionEvent aTouch) {
		boolean didTouch = false;
		
		// Bounds in node space, starting at this node's origin.
		CGRect aRect = CGRect.make(0, 0, contentSize_.width, contentSize_.height);
		
		// A touch only counts if this node and all its ancestors are visible
		CCNode aNode = this;
		while (aNode != null) {
			if (!aNode.getVisible())
				return false;
			aNode = aNode.getParent();
		}
		
		CGPoint nodeSpace= convertTouchToNodeSpace(aTouch);
        if (CGRect.containsPoint(aRect, nodeSpace))
			didTouch = true;
		
		return didTouch;
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		CSLog.d("button on scrolling node", "KKScrollNode ccTouchesBegan");
		// Only one touch is handled at a time, so a second finger is refused while one is tracked.
		if (activeTouch != 0)
			return false;
		CSLog.d("button on scrolling node", "KKScrollNode ccTouchesBegan activeTouch == 0");
		if (!didTouch(event)) {
			CSLog.d("button on scrolling node", "KKScrollNode !didTouch(event)");
			return false;
		}

		// Returning true below claims the touch, so its moves and its end reach this node.
		activeTouch = event.getDownTime();
		delegate.kkScrollNodeBegan(this, event);
		beginDrag(event);

		return true;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		CSLog.d("button on scrolling node", "KKScrollNode ccTouchesMoved");
		// Events from other touches are ignored by matching their down time against the claimed
		// one.
		if (event.getDownTime() == activeTouch) {
			CSLog.d("button on scrolling node", "KKScrollNode event.getDownTime() == activeTouch");
			doDrag(event);
		}
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		CSLog.d("button on scrolling node", "KKScrollNode ccTouchesEnded");
		if (event.getDownTime() == activeTouch) {
			CSLog.d("button on scrolling node", "KKScrollNode ccTouchesEnded event.getDownTime() == activeTouch");
			delegate.kkScrollNodeEnded(this, event);
			endDrag(event);
			// Frees the node for the next touch.
			activeTouch = 0;
		}
		return false;
	}

	// A gesture the system cancels ends as a release does, so the node is free for the next touch.
	public boolean ccTouchesCancelled(MotionEvent event) {
		return ccTouchesEnded(event);
	}

	public CCNode getContentNode() {
		return contentNode;
	}

	public void setContentNode(CCNode contentNode) {
		this.contentNode = contentNode;
	}

}
