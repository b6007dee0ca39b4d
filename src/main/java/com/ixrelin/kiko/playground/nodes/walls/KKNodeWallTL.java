/*
 * Places a wall piece on the playground grid as a KKNodeItem: init stores position and offset
 * through the inherited three-argument init, then attaches the pg_wall_tl image for an anchor
 * cell. Both movement checks answer yes for any character.
 */
package com.ixrelin.kiko.playground.nodes.walls;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.KKKikoCharacter;
import com.ixrelin.kiko.playground.nodes.KKNodeItem;
import com.ixrelin.kiko.playground.nodes.KKNodeProtocol;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class KKNodeWallTL extends KKNodeItem implements KKNodeProtocol {

	public void init(int startPosX, int startPosY, boolean isAnchor, CGSize aPosFix) {
		
		// Position and aPosFix go through the inherited three-argument overload; isAnchor is not
		// passed on and only decides the sprite.
		init(startPosX, startPosY, aPosFix);

		// KKGrid creates one wall node per wall, always as the anchor, so the sprite is loaded.
		// A null sprite is still kept when isAnchor is false.
		if (isAnchor) {
			setTheSprite(CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_wall_tl) + DisplayManager.resPostf));
        }
        else {
        	setTheSprite(null);
        }
	}
	
	/**
	 * A wall blocks through the cells' wall flags set by KKGrid, not through its node, so the
	 * cell itself stays open to every character.
	 */
	public boolean kikoCanEnterCell(KKKikoCharacter aKiko) {
		return true;
	}

	public boolean kikoCanExitCell(KKKikoCharacter aKiko) {
		// aKiko is never read, so a null character also gets true.
		return true;
	}
}
