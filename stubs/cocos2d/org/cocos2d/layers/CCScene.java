// Stand-in for the cocos2d-android engine class org.cocos2d.layers.CCScene, written from the game's callers.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * Root of a scene graph, the size of the window; CCDirector runs one at a time.
 */
public class CCScene extends CCNode {

	public CCScene() {
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public static CCScene node() {
		return new CCScene();
	}
}
