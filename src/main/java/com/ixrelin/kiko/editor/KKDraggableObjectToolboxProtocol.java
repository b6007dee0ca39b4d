package com.ixrelin.kiko.editor;

/**
 * Declares the single callback a toolbox item makes when a touch it claimed ends.
 */
public interface KKDraggableObjectToolboxProtocol {

	void didTouchToolboxItem(KKDraggableObjectToolboxItem anItem);
}
