/*
 * Pairs a toolbox item with an x and y coordinate. The constructor sets the public fields, and
 * they stay writable.
 */
package com.ixrelin.kiko.editor;

public class KKDraggableObjectToolboxItemPos {
	
	public KKDraggableObjectToolboxItem item;
	public float x,y;

	public KKDraggableObjectToolboxItemPos(KKDraggableObjectToolboxItem item, float x, float y){
		this.item = item;
		this.x = x;
		this.y = y;
	}

}
