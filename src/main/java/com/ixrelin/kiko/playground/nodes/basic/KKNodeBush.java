/*
 * Bush obstacle: its cells report false for both entering and leaving, so no character may pass.
 * The pg_bush sprite is loaded only for the anchor cell, with the resource name joined between
 * DisplayManager.resPref and resPostf before CCSprite.sprite loads it.
 */
package com.ixrelin.kiko.playground.nodes.basic;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.KKKikoCharacter;
import com.ixrelin.kiko.playground.nodes.KKNodeItem;
import com.ixrelin.kiko.playground.nodes.KKNodeProtocol;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class KKNodeBush extends KKNodeItem implements KKNodeProtocol {

	public void init(int startPosX, int startPosY, boolean isAnchor, CGSize aPosFix) {
		
		init(startPosX, startPosY, aPosFix);

		if (isAnchor) {
			// Calling init again replaces any earlier sprite.
			setTheSprite(CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_bush) + DisplayManager.resPostf));
        }
        else {
        	setTheSprite(null);
        }
	}
	
	public boolean kikoCanEnterCell(KKKikoCharacter aKiko) {
		return false;
	}

	public boolean kikoCanExitCell(KKKikoCharacter aKiko) {
		return false;
	}
}
