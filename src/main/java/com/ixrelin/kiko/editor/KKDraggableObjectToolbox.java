/*
 * Keeps a list of toolbox items, each with an x and y position, and switches their touch handling
 * on or off together. init creates the list, so it must run before addItem or
 * setDelegateAndSwitchTouches. The positions are only stored here: nothing in this class places
 * the items or adds them as children.
 */
package com.ixrelin.kiko.editor;

import java.util.ArrayList;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;

public class KKDraggableObjectToolbox extends CCNode{

	private ArrayList<KKDraggableObjectToolboxItemPos> allItems;
	KKDraggableObjectToolboxProtocol delegate;
	
	
	
	
	public KKDraggableObjectToolboxProtocol getDelegate() {
		return delegate;
	}

	public void setDelegate(KKDraggableObjectToolboxProtocol delegate) {
		this.delegate = delegate;
	}

	public ArrayList<KKDraggableObjectToolboxItemPos> getAllItems() {
		return allItems;
	}

	public void setAllItems(ArrayList<KKDraggableObjectToolboxItemPos> allItems) {
		this.allItems = allItems;
	}

	public void init(){
		allItems = new ArrayList<KKDraggableObjectToolboxItemPos>();
	}
	
	public void addItem( KKDraggableObjectToolboxItem anItem, float posX, float posY){
		allItems.add(new KKDraggableObjectToolboxItemPos(anItem,posX,posY));
	}
	
	/**
	 * Returns the same live list as getAllItems, so changes made through either are seen by both.
	 */
	public ArrayList<KKDraggableObjectToolboxItemPos> getItems(){
		return allItems;
	}
	
	
	/**
	 * Switching on registers each item with the shared dispatcher at aPriority, with touch
	 * swallowing, and gives it the toolbox's current delegate. Switching off unregisters each item
	 * and clears its delegate. A delegate set after switching on reaches the items only when this
	 * runs again.
	 */
	public void setDelegateAndSwitchTouches(boolean switchOn, int aPriority){
		for (KKDraggableObjectToolboxItemPos toolboxItemPos : allItems) {
			KKDraggableObjectToolboxItem anItem = toolboxItemPos.item;
			if (switchOn) {
				CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(anItem, aPriority, true);
				anItem.setDelegate(delegate);
			}else {
				CCTouchDispatcher.sharedDispatcher().removeDelegate(anItem);
				anItem.setDelegate(null);
			}
		}

	}



	
	
}
