package com.ixrelin.kiko.interfaces;

import android.view.MotionEvent;

import com.ixrelin.kiko.objects.KKScrollNode;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Callbacks a KKScrollNode makes to its owner, each passing the scroll node so that one
 * implementer can serve several. They supply setup (content node, touch priority, whether to catch
 * touches), return adjusted offsets and final position, and pass touch events.
 */
public interface KKScrollNodeProtocol {
	CCNode getContentNodeForScrollNode(KKScrollNode scrollNode);
	CGPoint fixFinalPosition(CGPoint position, KKScrollNode scrollNode);
	int getTouchEventsPriorityForScrollNode(KKScrollNode scrollNode); 
	boolean doNodeCatchTouchEventsForScrollNode(KKScrollNode scrollNode);
	CGSize fixDragOffsets(CGSize totalOffsets, KKScrollNode scrollNode);
	void kkScrollNodeBegan(KKScrollNode scrollNode, MotionEvent event);
	void kkScrollNodeEnded(KKScrollNode scrollNode, MotionEvent event);

}
