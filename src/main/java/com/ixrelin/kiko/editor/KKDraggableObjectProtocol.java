/*
 * Callbacks and data a draggable object needs from its owner: touch-phase notifications, a veto on
 * each candidate cell, the nodes it displays, its grid geometry and size, a tuned offset, shadow
 * drawing and toolbox item touches.
 */
package com.ixrelin.kiko.editor;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public interface KKDraggableObjectProtocol {

	public boolean dragObject(KKDraggableObject anObject, MotionEvent aTouch);

	public void didStartDragObject(KKDraggableObject anObject);

	public void didEndDragObject(KKDraggableObject anObject);

	public void didSelectDragObject(KKDraggableObject anObject);

	/**
	 * Called with a cell already clamped so the object fits in the grid; returning false hides the
	 * shadow.
	 */
	public boolean canDragObject(KKDraggableObject anObject, int posX, int posY);

	public CCNode getGridNodeForDragObject(KKDraggableObject anObject);

	public KKDraggableObjectShadow getShadowNodeForDragObject(KKDraggableObject anObject);

	public CCNode getRealObjectNodeForDragObject(KKDraggableObject anObject);

	public KKDraggableObjectToolbox getToolboxForDragObject(KKDraggableObject anObject);

	public CCNode getGrabNodeForDragObject(KKDraggableObject anObject);

	public ArrayList<Float> getGridSizeForDragObject(KKDraggableObject anObject);

	public ArrayList<Integer> getSizeForDragObject(KKDraggableObject anObject);

	/**
	 * Added to the object's position both while dragging and when placed on a cell.
	 */
	public CGSize getTunedPositionOnObject(KKDraggableObject anObject);

	public void drawDragShadow(KKDraggableObjectShadow aShadow);

	public void didTouchToolboxItem(KKDraggableObjectToolboxItem anItem, KKDraggableObject aDraggableObject);
}
