/*
 * Holds a node with its grid cell, depth and size, and gives the draw order for these objects.
 * Objects of the same type are ordered by their row and column footprint, and objects of different
 * types by a fixed rank. The fields are package-visible, so playground code can read them directly
 * as well as through the accessors.
 */
package com.ixrelin.kiko.playground;

import com.ixrelin.kiko.settings.KikoTypes;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class KKGridObject implements Comparable{
	CCNode sprite;
	int type;
	int posx;
	int posy;
	int posz;
	int width;
	int height;
	
	public KKGridObject(CCNode sprite, int type, int posx, int posy, int posz, int width, int height) {
		this.sprite = sprite;
		this.type = type;
		this.posx = posx;
		this.posy = posy;
		this.posz = posz;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * For the same type, an object whose first row posy lies below the other's last row
	 * (posy+height-1) sorts first: posy 5 against rows 2..4 (posy 2, height 3) gives -1.
	 * Overlapping rows fall back to columns, and any case left over returns 1.
	 */
	@Override
	public int compareTo(Object aObject) {
		KKGridObject aGridObject = ((KKGridObject)aObject);
		if(this.type==aGridObject.type){
			if(this.posy>aGridObject.posy+aGridObject.height-1){
				return -1;
			}
			else if(aGridObject.posy>this.posy+this.height-1){
				return 1;
			}
			else {
				// If this object's posy lies inside the other's rows, it sorts first only when it
				// ends left of the other's first column; for example, posx 0 with width 2 ends at
				// column 1, which is before posx 3.
				if(this.posy<=aGridObject.posy+aGridObject.height-1 && this.posy>=aGridObject.posy){
					if(this.posx+this.width-1<aGridObject.posx){
						return -1;
					}
					else{
						return 1;
					}
				}
				else if(aGridObject.posy<=this.posy+this.height-1 && aGridObject.posy>=this.posy){
					if(aGridObject.posx+aGridObject.width-1<this.posx){
						return 1;
					}
					else{
						return -1;
					}
					
				}
				return 1;
			}
		}
		else if(this.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject){
			return -1;
		}
		else if(aGridObject.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject) {
			return 1;
		}
		else if(this.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject){
			return -1;
		}
		else if(aGridObject.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject){
			return 1;
		}
		else if(this.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject){
			return -1;
		}
		else if(aGridObject.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject){
			return 1;
		}
		else if(this.type==KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject){
			return -1;
		}
		else {
			return 1;
		}
	}

	public CCNode getSprite() {
		return sprite;
	}

	public void setSprite(CCSprite sprite) {
		this.sprite = sprite;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosx() {
		return posx;
	}

	public void setPosx(int posx) {
		this.posx = posx;
	}

	public int getPosy() {
		return posy;
	}

	public void setPosy(int posy) {
		this.posy = posy;
	}

	public int getPosz() {
		return posz;
	}

	public void setPosz(int posz) {
		this.posz = posz;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	
	
}
