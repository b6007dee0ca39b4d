/*
 * A node whose drawing is left wholly to its delegate, which must be set before the node is drawn.
 */
package com.ixrelin.kiko.editor;

import org.cocos2d.nodes.CCNode;

public class KKDraggableObjectShadow extends CCNode {

	KKDraggableObjectProtocol	delegate;

	public KKDraggableObjectProtocol getDelegate() {
		return delegate;
	}

	public void setDelegate(KKDraggableObjectProtocol delegate) {
		this.delegate = delegate;
	}

	public void draw() {
		delegate.drawDragShadow(this);
	}
}
