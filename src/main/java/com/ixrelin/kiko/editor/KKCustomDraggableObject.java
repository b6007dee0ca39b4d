/*
 * Orders editor objects for sorting: objects of different families by a fixed family rank, objects
 * of the same family by their grid rows and columns.
 */
package com.ixrelin.kiko.editor;

import com.ixrelin.kiko.settings.KikoTypes;

public class KKCustomDraggableObject extends KKDraggableObject implements Comparable<KKCustomDraggableObject> {
	private int	objectFamily;

	/**
	 * Same family: an object whose posY lies past the other's last row sorts first, so with a at
	 * posY 5 and b at posY 2, sizeY 2, 5 > 3 gives -1 and a comes before b; overlapping rows fall
	 * through to the column tests.
	 */
	public int compareTo(KKCustomDraggableObject anObject) {
		int Result;

		Result = 1;
		if (objectFamily == anObject.objectFamily) {
			// same family: order by vertical position, then by horizontal overlap; an object on
			// the same line and columns (itself) is equal
			if (getPosY() > anObject.getPosY() + anObject.getSizeY() - 1)
				Result = -1;
			else if (anObject.getPosY() > getPosY() + getSizeY() - 1)
				Result = 1;
			else if (getPosY() > anObject.getPosY() + anObject.getSizeY() - 1 || getPosY() < anObject.getPosY())
				if (anObject.getPosY() > getPosY() + getSizeY() - 1 || anObject.getPosY() < getPosY()
						|| anObject.getPosX() + anObject.getSizeX() - 1 < getPosX())
					Result = 1;
				else
					Result = -1;
			else if (getPosX() + getSizeX() - 1 < anObject.getPosX())
				Result = -1;
			else if (getPosY() == anObject.getPosY() && anObject.getPosX() + anObject.getSizeX() - 1 >= getPosX())
				Result = 0;
			else
				Result = 1;
		} else {
			// Different families rank wall, then target, then kiko, then item objects, the earlier
			// one returning -1; two families outside this list compare equal. An item object
			// against a wall object returns 1.
			if (objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject)
				Result = -1;
			else if (anObject.objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject)
				Result = 1;
			else if (objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject)
				Result = -1;
			else if (anObject.objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject)
				Result = 1;
			else if (objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject)
				Result = -1;
			else if (anObject.objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject)
				Result = 1;
			else if (objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject)
				Result = -1;
			else if (anObject.objectFamily == KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject)
				Result = 1;
			else
				Result = 0;
		}

		return Result;
	}
	
	public int getObjectFamily() {
		return objectFamily;
	}

	public void setObjectFamily(int objectFamily) {
		this.objectFamily = objectFamily;
	}

}
