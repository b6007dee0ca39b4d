/*
 * A node the level editor lets the player drag across a grid. Touches arrive through cocos2d's
 * targeted dispatcher: began claims the drag if no other object holds it, moved makes the real
 * object node follow the finger while a shadow snaps to the nearest cell the delegate allows, and
 * ended reports either a finished drag or a plain selection. Grid geometry, size and all display
 * nodes come from the delegate in init, which must run before any touch. The remaining methods
 * place the object on a cell, remove it, and show or hide its toolbox.
 */
package com.ixrelin.kiko.editor;

import android.view.MotionEvent;

import com.ixrelin.kiko.settings.ZOrders;

import java.util.ArrayList;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class KKDraggableObject extends CCNode implements CCTouchDelegateProtocol,
		KKDraggableObjectToolboxProtocol {
	/**
	 * Only one object drags at a time: EditorScene.activeTouch holds the down time of the owning
	 * touch, 0 when free. Returning true makes the dispatcher route the rest of the gesture here,
	 * and happens only when the delegate's dragObject accepts the touch.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		boolean result;

		result = false;
		if (EditorScene.activeTouch == 0 && didTouch(event)) {
			EditorScene.activeTouch = event.getDownTime();
			dragPosX = -1;
			dragPosY = -1;
			didStartDragObjectSent = false;

			if (delegate.dragObject(this, event))
				result = true;
		}
		return result;

	}

	/**
	 * Acts only for the touch that started the drag; a touch that never moved counts as a tap and
	 * is reported as a selection. Resetting activeTouch lets any object take the next drag.
	 */
	public boolean ccTouchesEnded(MotionEvent event) {
		if (event.getDownTime() == EditorScene.activeTouch) {
			delegate.dragObject(this, event);
			if (didStartDragObjectSent) {
				delegate.didEndDragObject(this);
			} else {
				delegate.didSelectDragObject(this);
			}
			EditorScene.activeTouch = 0;
		}
		return false;

	}

	/**
	 * didStartDragObject is sent once per drag, on the first move, before the delegate sees the
	 * move and the shadow is updated.
	 */
	public boolean ccTouchesMoved(MotionEvent event) {
		if (event.getDownTime() == EditorScene.activeTouch) {
			if (!didStartDragObjectSent) {
				delegate.didStartDragObject(this);
				didStartDragObjectSent = true;
			}
			delegate.dragObject(this, event);
			sendDragTouch(event);
		}
		return false;
	}

	// A drag the system cancels ends as a release does, which frees the shared marker.
	public boolean ccTouchesCancelled(MotionEvent event) {
		return ccTouchesEnded(event);
	}

	private KKDraggableObjectProtocol	delegate;
	/**
	 * True once didStartDragObject has been sent for the current drag; cleared when a new drag
	 * begins.
	 */
	private boolean						didStartDragObjectSent;
	private CCNode						dragGrid;
	private CCNode						grabNode;

	private int							gridWidth;
	private int							gridHeight;
	private float						gridCellWidth;
	private float						gridCellHeight;
	private float						gridOffsetX;
	private float						gridOffsetY;

	/**
	 * Grid cell of the placed object, -1 until moveObjectOnGridAtPos places it.
	 */
	private int							posX;
	private int							posY;
	private int							sizeX;
	private int							sizeY;
	/**
	 * Cell under the shadow during a drag, -1 while no allowed cell is shown, so re-entering any
	 * cell counts as a change.
	 */
	private int							dragPosX;
	private int							dragPosY;

	private CCNode						objectNode;
	private KKDraggableObjectShadow		shadowNode;
	private KKDraggableObjectToolbox	toolboxNode;

	public KKDraggableObjectProtocol getDelegate() {
		return delegate;
	}

	public void setDelegate(KKDraggableObjectProtocol delegate) {
		this.delegate = delegate;
	}

	public boolean isDidStartDragObjectSent() {
		return didStartDragObjectSent;
	}

	public void setDidStartDragObjectSent(boolean didStartDragObjectSent) {
		this.didStartDragObjectSent = didStartDragObjectSent;
	}

	public CCNode getDragGrid() {
		return dragGrid;
	}

	public void setDragGrid(CCNode dragGrid) {
		this.dragGrid = dragGrid;
	}

	public CCNode getGrabNode() {
		return grabNode;
	}

	public void setGrabNode(CCNode grabNode) {
		this.grabNode = grabNode;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public void setGridWidth(int gridWidth) {
		this.gridWidth = gridWidth;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public void setGridHeight(int gridHeight) {
		this.gridHeight = gridHeight;
	}

	public float getGridCellWidth() {
		return gridCellWidth;
	}

	public void setGridCellWidth(float gridCellWidth) {
		this.gridCellWidth = gridCellWidth;
	}

	public float getGridCellHeight() {
		return gridCellHeight;
	}

	public void setGridCellHeight(float gridCellHeight) {
		this.gridCellHeight = gridCellHeight;
	}

	public float getGridOffsetX() {
		return gridOffsetX;
	}

	public void setGridOffsetX(float gridOffsetX) {
		this.gridOffsetX = gridOffsetX;
	}

	public float getGridOffsetY() {
		return gridOffsetY;
	}

	public void setGridOffsetY(float gridOffsetY) {
		this.gridOffsetY = gridOffsetY;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getSizeX() {
		return sizeX;
	}

	public void setSizeX(int sizeX) {
		this.sizeX = sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public void setSizeY(int sizeY) {
		this.sizeY = sizeY;
	}

	public int getDragPosX() {
		return dragPosX;
	}

	public void setDragPosX(int dragPosX) {
		this.dragPosX = dragPosX;
	}

	public int getDragPosY() {
		return dragPosY;
	}

	public void setDragPosY(int dragPosY) {
		this.dragPosY = dragPosY;
	}

	public CCNode getObjectNode() {
		return objectNode;
	}

	public void setObjectNode(CCNode objectNode) {
		this.objectNode = objectNode;
	}

	public KKDraggableObjectShadow getShadowNode() {
		return shadowNode;
	}

	public void setShadowNode(KKDraggableObjectShadow shadowNode) {
		this.shadowNode = shadowNode;
	}

	public KKDraggableObjectToolbox getToolboxNode() {
		return toolboxNode;
	}

	public void setToolboxNode(KKDraggableObjectToolbox toolboxNode) {
		this.toolboxNode = toolboxNode;
	}

	public void init(KKDraggableObjectProtocol aDelegate, int aTag, int aPriority) {
		setTag(aTag);

		delegate = aDelegate;

		// The delegate must return six values in this order: cell width, cell height, grid width,
		// grid height, offset x, offset y; a list of any other length leaves the fields unchanged.
		ArrayList<Float> arrInfos = delegate.getGridSizeForDragObject(this);
		if (arrInfos.size() == 6) {
			gridCellWidth = arrInfos.get(0);
			gridCellHeight = arrInfos.get(1);
			gridWidth = (int) (float) arrInfos.get(2);
			gridHeight = (int) (float) arrInfos.get(3);
			gridOffsetX = arrInfos.get(4);
			gridOffsetY = arrInfos.get(5);
		}

		// Size in cells, read by compareTo in subclasses; ignored unless exactly two values come
		// back.
		ArrayList<Integer> sizeInfos = delegate.getSizeForDragObject(this);
		if (sizeInfos.size() == 2) {
			sizeX = sizeInfos.get(0);
			sizeY = sizeInfos.get(1);
		}

		KKDraggableObjectShadow aShadowNode = delegate.getShadowNodeForDragObject(this);
		CCNode aGrabNode = delegate.getGrabNodeForDragObject(this);
		CCNode anObjectNode = delegate.getRealObjectNodeForDragObject(this);
		CCNode aGridNode = delegate.getGridNodeForDragObject(this);
		KKDraggableObjectToolbox aToolbox = delegate.getToolboxForDragObject(this);

		aShadowNode.setDelegate(aDelegate);
		shadowNode = aShadowNode;

		dragGrid = aGridNode;

		grabNode = aGrabNode;

		objectNode = anObjectNode;

		// The toolbox reports item touches to this object, which passes them on to the delegate.
		aToolbox.setDelegate(this);
		toolboxNode = aToolbox;
		setupToolbox();

		aGrabNode.setAnchorPoint(0, 0);
		aGrabNode.setPosition(0, 0);
		// The grab node becomes the object's visual child and its size becomes the object's
		// content size.
		if (aGrabNode != null) {
			addChild(aGrabNode);
			setContentSize(aGrabNode.getContentSize());
		}

		posX = -1;
		posY = -1;

		dragPosX = -1;
		dragPosY = -1;

		// These run after the grid list was read, so offsets from the delegate end up 0; nonzero
		// offsets have to be set with the setters after init.
		gridOffsetX = 0.0f;
		gridOffsetY = 0.0f;

		// Registered with swallowing on, so a touch this object claims goes to no lower-priority
		// delegate.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, aPriority, true);

	}

	/**
	 * Maps a touch to the lower-left cell of a shadow centred on the finger: the point is shifted
	 * back by half the shadow's size beyond one cell, then divided by the cell size. With cells of
	 * 32, a shadow 64 wide and a touch at x 100, (100 - 16) / 32 = 2.6 becomes cell 2.
	 */
	public void sendDragTouch(MotionEvent aTouch) {
		int nearestDragPointX;
		int nearestDragPointY;
		CGPoint aPoint;
		CGSize fixPos;

		if (dragGrid != null) {
			aPoint = dragGrid.convertTouchToNodeSpace(aTouch);
			nearestDragPointX = (int) ((aPoint.x - (shadowNode.getContentSize().width - gridCellWidth) / 2.0f) / gridCellWidth);
			nearestDragPointY = (int) ((aPoint.y - (shadowNode.getContentSize().height - gridCellHeight) / 2.0f) / gridCellHeight);

			// Clamped so the shadow stays inside the grid: with grid width 10 and a two-cell
			// shadow, a computed cell 9 becomes 8.
			if (nearestDragPointX < 0)
				nearestDragPointX = 0;
			if (nearestDragPointY < 0)
				nearestDragPointY = 0;

			if (nearestDragPointX + (int) (getShadowNode().getContentSize().width / getGridCellWidth()) > getGridWidth())
				nearestDragPointX = getGridWidth() - (int) (getShadowNode().getContentSize().width / getGridCellWidth());
			if (nearestDragPointY + (int) (getShadowNode().getContentSize().height / getGridCellHeight()) > getGridHeight())
				nearestDragPointY = getGridHeight() - (int) (getShadowNode().getContentSize().height / getGridCellHeight());

			fixPos = delegate.getTunedPositionOnObject(this);
			// The real object node is attached to the grid on the first move, then follows the
			// finger exactly, offset by the delegate's tuned position.
			if (objectNode.getParent() == null)
				dragGrid.addChild(objectNode);

			objectNode.setAnchorPoint(0.5f, 0.5f);
			objectNode.setPosition(aPoint.x + fixPos.width, aPoint.y + fixPos.height);
			// The delegate is asked only when the cell changes; a refused cell hides the shadow,
			// an allowed one snaps it to the cell's corner.
			if (nearestDragPointX != dragPosX || nearestDragPointY != dragPosY) {
				if (!delegate.canDragObject(this, nearestDragPointX, nearestDragPointY)) {
					dragPosX = -1;
					dragPosY = -1;
					if (shadowNode.getParent() != null)
						shadowNode.getParent().removeChild(shadowNode, true);

				} else {
					dragPosX = nearestDragPointX;
					dragPosY = nearestDragPointY;
					if (shadowNode.getParent() == null)
						dragGrid.addChild(shadowNode);

					shadowNode.setAnchorPoint(0, 0);
					shadowNode.setPosition(nearestDragPointX * gridCellWidth
							+ gridOffsetX, nearestDragPointY * gridCellHeight
							+ gridOffsetY);
				}
			}
		}
	}

	/**
	 * Fails when this node or any ancestor is hidden, else tests the touch against the grab node's
	 * bounds in its own coordinates.
	 */
	public boolean didTouch(MotionEvent aTouch) {
		CGRect aRect = CGRect.make(0, 0, grabNode.getContentSize().width,
				grabNode.getContentSize().height);
		CCNode aNode = this;
		while (aNode != null) {
			if (!aNode.getVisible())
				return false;

			aNode = aNode.getParent();
		}

		return CGRect.containsPoint(aRect, grabNode.convertTouchToNodeSpace(aTouch));
	}

	public void setupToolbox() {
		if (toolboxNode != null) {
			for (KKDraggableObjectToolboxItemPos toolboxItemPos : toolboxNode.getAllItems()) {
				KKDraggableObjectToolboxItem anItem = toolboxItemPos.item;
				float aPosX = toolboxItemPos.x;
				float aPosY = toolboxItemPos.y;
				anItem.setAnchorPoint(0, 0);
				anItem.setPosition(aPosX, aPosY);
				toolboxNode.addChild(anItem);
			}
		}
	}

	/**
	 * Coordinates are relative to the grab node; toolbox button touches are switched on only when
	 * it is newly attached, so calling again just moves it.
	 */
	public void showToolboxAtPos(float displayPosX, float displayPosY) {
		if (toolboxNode != null) {
			toolboxNode.setAnchorPoint(0, 0);
			toolboxNode.setPosition(displayPosX, displayPosY);
			if (toolboxNode.getParent() == null) {
				grabNode.addChild(toolboxNode);
				toolboxNode.setDelegateAndSwitchTouches(true, ZOrders.KK_TOUCHPRIO_ITEMS_TOOLBOX_BUTTONS);
			}
		}
	}

	public void hideToolbox() {
		if (toolboxNode != null && toolboxNode.getParent() != null) {
			toolboxNode.getParent().removeChild(toolboxNode, true);
			toolboxNode.setDelegateAndSwitchTouches(false, 0);
		}
	}

	public KKDraggableObjectToolbox getToolbox() {
		return toolboxNode;
	}

	public boolean isToolboxVisible() {
		return toolboxNode != null && toolboxNode.getParent() != null;
	}

	/**
	 * Cells outside the grid are ignored without any change; with grid width 10, x must be 0 to 9.
	 * The object is placed at its cell's corner plus grid and tuned offsets, then the drag shadow
	 * and floating object node are removed.
	 */
	public void moveObjectOnGridAtPos(int newPosX, int newPosY) {
		CGSize fixPos;

		if ((newPosX >= 0) && (newPosX < gridWidth) && (newPosY >= 0) && (newPosY < gridHeight)) {
			posX = newPosX;
			posY = newPosY;

			if (getParent() == null)
				dragGrid.addChild(this);

			setAnchorPoint(0, 0);
			fixPos = delegate.getTunedPositionOnObject(this);
			setPosition(newPosX * gridCellWidth + gridOffsetX + fixPos.width,
					newPosY * gridCellHeight + gridOffsetY + fixPos.height);

			removeShadowFromGrid();
			removeObjectFromGrid();
		}
	}

	public void removeFromGrid() {
		removeShadowFromGrid();

		removeObjectFromGrid();

		// Detaches itself only from the drag grid, never from another parent.
		if (getParent() == dragGrid)
			dragGrid.removeChild(this, true);

	}

	public void removeShadowFromGrid() {
		if (shadowNode.getParent() != null)
			shadowNode.getParent().removeChild(shadowNode, true);
	}

	public void removeObjectFromGrid() {
		if (objectNode.getParent() != null)
			objectNode.getParent().removeChild(objectNode, true);
	}

	public void didTouchToolboxItem(KKDraggableObjectToolboxItem anItem) {
		delegate.didTouchToolboxItem(anItem, this);
	}

	/**
	 * Rounds each dimension to an even whole number: 31 becomes 32 and 30 stays 30.
	 */
	public void fixOddSize() {
		CGSize tmpSize = getContentSize();
		tmpSize.width = (int) ((tmpSize.width + 1) / 2) * 2;
		tmpSize.height = (int) ((tmpSize.height + 1) / 2) * 2;
		this.setContentSize(tmpSize);
	}

}
