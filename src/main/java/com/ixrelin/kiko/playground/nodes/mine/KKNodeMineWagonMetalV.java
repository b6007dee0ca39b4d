/*
 * Places the metal wagon variant named by pg_mine_wagon_metal_v on the playground grid as a
 * KKNodeItem: init hands position and offset to the base item, then attaches that image only for
 * the anchor cell.
 */
package com.ixrelin.kiko.playground.nodes.mine;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.KKKikoCharacter;
import com.ixrelin.kiko.playground.nodes.KKNodeItem;
import com.ixrelin.kiko.playground.nodes.KKNodeProtocol;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

/**
 * Blocking obstacle: no character may enter or leave its cells, and aKiko is never consulted.
 */
public class KKNodeMineWagonMetalV extends KKNodeItem implements KKNodeProtocol{

	public void init(int startPosX, int startPosY, boolean atAnchor, CGSize aPosFix) {
		// Positioning through the base init comes first and ignores atAnchor; the flag only
		// decides below whether this node carries an image.
		super.init(startPosX, startPosY, aPosFix);
		// Only the anchor cell gets a sprite, named by wrapping the resource string in
		// DisplayManager.resPref and resPostf.
		if (atAnchor) {			
			setTheSprite(CCSprite.sprite(
					DisplayManager.resPref + MainActivity.res.getString(R.string.pg_mine_wagon_metal_v) + DisplayManager.resPostf));
		} else {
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
