/*
 * Dummy blocking item: both movement checks return false for any character. Init stores position
 * and offset through the base class, then loads the pg_dummy sprite only for the anchor cell.
 */
package com.ixrelin.kiko.playground.nodes;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.KKKikoCharacter;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class KKNodeDummy extends KKNodeItem implements KKNodeProtocol {

	public void init(int startPosX, int startPosY, boolean isAnchor, CGSize aPosFix) {
		
		init(startPosX, startPosY, aPosFix);

		if (isAnchor) {
			setTheSprite(CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_dummy) + DisplayManager.resPostf));
        }
        else {
        	// Non-anchor dummy cells end with a null sprite, so they have nothing to draw.
        	setTheSprite(null);
        }
	}

	@Override
	public boolean kikoCanEnterCell(KKKikoCharacter aKiko) {
		return false;
	}

	@Override
	public boolean kikoCanExitCell(KKKikoCharacter aKiko) {
		return false;
	}
}
