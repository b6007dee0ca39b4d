/*
 * Coloured target cell that stores its type and position and picks one of four sprites by matching
 * the type against the KikoTypes color constants. Unlike the blocking items it does not extend
 * KKNodeItem, and it lets a character both enter and leave.
 */
package com.ixrelin.kiko.playground.nodes;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.KKKikoCharacter;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.nodes.CCSprite;

public class KKNodeTarget implements KKNodeProtocol {
	
	private CCSprite theSprite;
	private int theType;
	private int posX;
	private int posY;
	
	public void init(int aType, int startPosX, int startPosY) {
		this.theType = aType;
		this.posX = startPosX;
		this.posY = startPosY;
		
		if (aType == KikoTypes.KK_COLOR.kkColorPurple) {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_target_purple) + DisplayManager.resPostf);
		}
		else if (aType == KikoTypes.KK_COLOR.kkColorBlue) {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_target_blue) + DisplayManager.resPostf);
		}
		else if (aType == KikoTypes.KK_COLOR.kkColorGreen) {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_target_green) + DisplayManager.resPostf);
		}
		else {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_target_orange) + DisplayManager.resPostf);
		}
	}
		
	public boolean kikoCanEnterCell(KKKikoCharacter aKiko) {
		return true;
	}

	public boolean kikoCanExitCell(KKKikoCharacter aKiko) {
		return true;
	}
	
	// GETTERS/SETTERS
	public int getType() {
		return theType;
	}

	public CCSprite getSprite() {
		return theSprite;
	}	
}
