/*
 * Sets up a grid item that blocks movement. init places the item through the parent's init and
 * attaches an image only when the anchor flag is set. Both movement checks turn the character
 * away.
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

/**
 * Simple blocking sprite: Kiko can neither enter nor exit its cell.
 */
public class KKNodeWood90 extends KKNodeItem implements KKNodeProtocol{

	public void init(int startPosX, int startPosY, boolean atAnchor, CGSize aPosFix) {
		super.init(startPosX, startPosY, aPosFix);
		if (atAnchor) {
			// The image name is built from the display resource prefix, the localized wood string
			// and the resource suffix, joined in that order, and the sprite is created from that
			// name.
			CCSprite newSprite = CCSprite.sprite(
					DisplayManager.resPref + MainActivity.res.getString(R.string.pg_wood90) + DisplayManager.resPostf);
			//only the anchor cell carries the sprite
			setTheSprite(newSprite);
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
