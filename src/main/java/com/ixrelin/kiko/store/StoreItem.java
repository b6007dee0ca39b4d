/*
 * A plain data holder for one store row, which StoreItemAdapter reads field by field. The no-arg
 * constructor leaves every field null or false except empty, and the adapter shows such an item as
 * a blank row. The two filled constructors set empty to false, and the level-pack one also wraps
 * its bitmap in a BitmapDrawable for display.
 */
package com.ixrelin.kiko.store;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One row of a store list: an upgrade, a level pack from the catalog, or (no-arg constructor) the
 * empty row that ends a list.
 */
public class StoreItem
{
	public String name;
	public String desc;
	public String cost;
	public String seed;
	public String packageName;
	public boolean unlocked;
	public boolean empty;
	public Drawable image;
	public Bitmap imageBitmap;
	
	public StoreItem()
	{
		// Only empty is set here; name, cost and image stay null, and getView never reads them for
		// such an item because it returns first.
		empty = true;
	}
	
	public StoreItem(String name, String desc, String cost, boolean unlocked, Drawable image)
	{
		this.name = name;
		this.desc = desc;
		this.cost = cost;
		this.unlocked = unlocked;
		this.image = image;
		empty = false;
	}
	
	/** A level pack: the bitmap is kept for the catalog cache, seed and packageName for the download. */
	public StoreItem(String name, String desc, String cost, boolean unlocked, Bitmap image, String seed, String packageName)
	{
		this(name, desc, cost, unlocked, new BitmapDrawable(image));
		this.imageBitmap = image;
		this.seed = seed;
		this.packageName = packageName;
	}
}
