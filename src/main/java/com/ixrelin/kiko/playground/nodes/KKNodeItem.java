/*
 * Base state shared by the grid items: a cell position, an offset size and an optional sprite, all
 * held in plain fields. Each init resets the sprite to null, so a subclass must assign its sprite
 * after calling init, never before.
 */
package com.ixrelin.kiko.playground.nodes;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class KKNodeItem {

	private CCSprite theSprite;
	private int posX;
	private int posY;
	/**
	 * May be null when the three-argument init is given null.
	 */
	private CGSize posFix;


	public void init(int startPosX, int startPosY, CGSize aPosFix) {
		this.posX = startPosX;
		this.posY = startPosY;
		this.posFix = aPosFix;
		this.theSprite = null;
	}

	/**
	 * With no offset given, posFix becomes CGSize.zero() rather than null.
	 */
	public void init(int startPosX, int startPosY) {
		this.posX = startPosX;
		this.posY = startPosY;
		this.posFix = CGSize.zero();
		this.theSprite = null;
	}
	
	//GETTERS/SETTERS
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

	public CGSize getPosFix() {
		return posFix;
	}

	public void setPosFix(CGSize posFix) {
		this.posFix = posFix;
	}
}
