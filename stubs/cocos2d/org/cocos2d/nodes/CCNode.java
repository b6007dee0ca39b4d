// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCNode, written from the game's callers.
// Nothing is drawn; the scene graph, its geometry, the schedules and the actions are real.
package org.cocos2d.nodes;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Scene graph node. Children are kept sorted by z, equal z in the order they were added. Positions are
 * in the parent's space, origin bottom-left; the anchor point is a fraction of the content size.
 */
public class CCNode {

	public static final int kCCNodeTagInvalid = -1;

	protected CGPoint position_ = CGPoint.zero();
	protected CGSize contentSize_ = CGSize.zero();
	protected CGPoint anchorPoint_ = CGPoint.zero();
	protected float scaleX_ = 1;
	protected float scaleY_ = 1;
	protected float rotation_ = 0;
	protected boolean visible_ = true;
	protected int tag_ = kCCNodeTagInvalid;
	protected int zOrder_ = 0;
	protected CCNode parent_;
	protected ArrayList<CCNode> children_ = new ArrayList<CCNode>();
	protected boolean isRunning_ = false;

	public static CCNode node() {
		return new CCNode();
	}

	// ---- children

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_, child.tag_);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag_);
	}

	public void addChild(CCNode child, int z, int tag) {
		child.zOrder_ = z;
		child.tag_ = tag;
		child.parent_ = this;
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).zOrder_ > z)
			i--;
		children_.add(i, child);
		if (isRunning_)
			child.onEnter();
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.contains(child))
			return;
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
		children_.remove(child);
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		CCNode child = getChildByTag(tag);
		if (child != null)
			removeChild(child, cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<CCNode>(children_))
			removeChild(child, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode child : children_)
			if (child.tag_ == tag)
				return child;
		return null;
	}

	/** A copy of the children in drawing order (z, then order of addition); never null. */
	public List<CCNode> getChildren() {
		// This gives a copy, so adding to it or removing from it does not change the node, unlike
		// the engine, whose getChildren returns the node's own list.
		return new ArrayList<CCNode>(children_);
	}

	public CCNode getParent() {
		return parent_;
	}

	public int getZOrder() {
		return zOrder_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public int getTag() {
		return tag_;
	}

	// ---- geometry

	public void setPosition(float x, float y) {
		position_.x = x;
		position_.y = y;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.x = x;
		anchorPoint_.y = y;
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
	}

	public CGPoint getAnchorPointInPixels() {
		return CGPoint.make(anchorPoint_.x * contentSize_.width, anchorPoint_.y * contentSize_.height);
	}

	public void setContentSize(float w, float h) {
		contentSize_.width = w;
		contentSize_.height = h;
	}

	public void setContentSize(CGSize size) {
		setContentSize(size.width, size.height);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setScale(float s) {
		scaleX_ = s;
		scaleY_ = s;
	}

	/** The x scale; a node scaled unevenly has no single scale. */
	public float getScale() {
		return scaleX_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public float getScaleY() {
		return scaleY_;
	}

	/** Degrees, clockwise. */
	public void setRotation(float degrees) {
		rotation_ = degrees;
	}

	public float getRotation() {
		return rotation_;
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public boolean getVisible() {
		return visible_;
	}

	/**
	 * Maps a point from the parent's space into this node's space: undoes the position, the rotation
	 * (clockwise degrees) and the scale, each about the anchor point.
	 */
	public CGPoint parentToNodeSpace(CGPoint p) {
		float x = p.x - position_.x;
		float y = p.y - position_.y;
		if (rotation_ != 0) {
			double r = Math.toRadians(rotation_);
			float c = (float) Math.cos(r), s = (float) Math.sin(r);
			float rx = x * c - y * s;
			float ry = x * s + y * c;
			x = rx;
			y = ry;
		}
		return CGPoint.make(x / scaleX_ + anchorPoint_.x * contentSize_.width,
				y / scaleY_ + anchorPoint_.y * contentSize_.height);
	}

	/** Maps a point in the running scene's (world) space into this node's space. */
	public CGPoint convertToNodeSpace(CGPoint worldPoint) {
		CGPoint p = parent_ == null ? CGPoint.make(worldPoint.x, worldPoint.y) : parent_.convertToNodeSpace(worldPoint);
		return parentToNodeSpace(p);
	}

	/**
	 * The touch (view coordinates, origin top-left) in this node's space, origin bottom-left of the node.
	 * A fresh point each call.
	 */
	public CGPoint convertTouchToNodeSpace(MotionEvent event) {
		int i = event.getActionIndex();
		CGSize win = CCDirector.sharedDirector().winSize();
		return convertToNodeSpace(CGPoint.make(event.getX(i), win.height - event.getY(i)));
	}

	/** As convertTouchToNodeSpace, relative to the anchor point. */
	public CGPoint convertTouchToNodeSpaceAR(MotionEvent event) {
		CGPoint p = convertTouchToNodeSpace(event);
		p.x -= anchorPoint_.x * contentSize_.width;
		p.y -= anchorPoint_.y * contentSize_.height;
		return p;
	}

	// ---- running scene

	public boolean isRunning() {
		return isRunning_;
	}

	/** Called when the node joins the running scene; resumes its actions (schedules run while running). */
	public void onEnter() {
		isRunning_ = true;
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.onEnter();
		CCActionManager.sharedManager().resumeTarget(this);
	}

	/** Called when the node leaves the running scene; pauses its actions and schedules. */
	public void onExit() {
		CCActionManager.sharedManager().pauseTarget(this);
		isRunning_ = false;
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.onExit();
	}

	/** Stops the actions and schedules of this node and of its children. */
	public void cleanup() {
		stopAllActions();
		CCScheduler.sharedScheduler().unscheduleAll(this);
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.cleanup();
	}

	// ---- actions

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning());
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActions(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	// ---- scheduler

	/** Calls public void selector(float dt) every interval seconds (every frame for 0) until unscheduled. */
	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().schedule(selector, this, interval);
	}

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unschedule(selector, this);
	}

	/** Calls update(float) every frame. */
	public void scheduleUpdate() {
		scheduleUpdate(0);
	}

	/** Calls update(float) every frame, lower priorities first. */
	public void scheduleUpdate(int priority) {
		CCScheduler.sharedScheduler().scheduleUpdate(this, priority);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdate(this);
	}

	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAll(this);
	}

	public void update(float dt) {
	}
}
