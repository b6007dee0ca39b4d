/*
 * Coloured teleporter that records its type, its own cell and the cell of its twin, and loads one
 * of four sprites chosen by type in init. It implements no KKNodeProtocol checks. The twin
 * coordinates start at 0 and change only through their setters, so whatever pairs two teleporters
 * must set them after init.
 */
package com.ixrelin.kiko.playground.nodes;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.nodes.CCSprite;

public class KKNodeTeleporter {

	//VARIABLES
	CCSprite theSprite;
	/**
	 * These fields have package access, so other classes in this package can read and write them
	 * without going through the accessors.
	 */
	int theType;
	int posX;
	int posY;
	int twinTeleporterPosX;
	int twinTeleporterPosY;
	
	public void init(int aType, int startPosX, int startPosY) {
		this.theType = aType;
		this.posX = startPosX;
		this.posY = startPosY;
		this.twinTeleporterPosX = 0;
		this.twinTeleporterPosY = 0;
		
		if (aType == KikoTypes.KK_COLOR.kkColorPurple) {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_teleporter_purple) + DisplayManager.resPostf);
		}
		else if (aType == KikoTypes.KK_COLOR.kkColorBlue) {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_teleporter_blue) + DisplayManager.resPostf);
		}
		else if (aType == KikoTypes.KK_COLOR.kkColorGreen) {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_teleporter_green) + DisplayManager.resPostf);
		}
		else {
			theSprite = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_teleporter_orange) + DisplayManager.resPostf);
		}		
	}
	
	//GETTERS/SETTERS
	public int getType() {
		return theType;
	}

	/**
	 * Changing the type here leaves the sprite chosen in init unchanged; call setTheSprite as well
	 * to keep the two matched.
	 */
	public void setTheType(int theType) {
		this.theType = theType;
	}

	public CCSprite getSprite() {
		return theSprite;
	}

	public void setTheSprite(CCSprite theSprite) {
		this.theSprite = theSprite;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getTwinTeleporterPosX() {
		return twinTeleporterPosX;
	}

	public void setTwinTeleporterPosX(int twinTeleporterPosX) {
		this.twinTeleporterPosX = twinTeleporterPosX;
	}

	public int getTwinTeleporterPosY() {
		return twinTeleporterPosY;
	}

	public void setTwinTeleporterPosY(int twinTeleporterPosY) {
		this.twinTeleporterPosY = twinTeleporterPosY;
	}
}
