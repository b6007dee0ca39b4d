/*
 * Holds the player's store state and saves the whole object with standard Java serialization. That
 * state covers upgrade flags keyed by resource strings, point and skip counters, a pending award
 * count and the names of owned level packs. The constructor marks each of the six upgrades as not
 * bought. saveObject and getObject each move the object in a single call, so every field must stay
 * serializable, and serialVersionUID decides whether saved files still load.
 */
package com.ixrelin.kiko.store;

import android.content.Context;
import android.content.res.Resources;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.tools.CSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class StoreData implements Serializable{
	
	private static final String TAG = "Unlocked";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys are the upgrade names read from string resources, so any lookup must use those same
	 * strings.
	 */
	public HashMap<String, Boolean> upgrades;
	/**
	 * totalPoints and skips start at 0 by Java's default, and only toAward is set explicitly.
	 */
	public int totalPoints, skips, toAward;
	public ArrayList<String> lvlPacks;
	
	public StoreData(Context context)
	{
		Resources res = context.getResources();
		
		upgrades = new HashMap<String, Boolean>();
		upgrades.put(res.getString(R.string.upgrade_20skips_name), new Boolean(false));
		upgrades.put(res.getString(R.string.upgrade_level_editor_name), new Boolean(false));
		upgrades.put(res.getString(R.string.upgrade_unlock_all_levels_name), new Boolean(false));
		upgrades.put(res.getString(R.string.upgrade_speed_boost_name), new Boolean(false));
		upgrades.put(res.getString(R.string.upgrade_rewind_button_name), new Boolean(false));
		upgrades.put(res.getString(R.string.upgrade_coins_multiplier_name), new Boolean(false));
		
		toAward = 0;
	
		lvlPacks = new ArrayList<String>();

	}
	
	final private static String filename = "unlocked";
	
	/**
	 * Returns false if writing fails and deletes the partial file so that no corrupt copy remains.
	 */
	public static boolean saveObject(StoreData object, File filesDir)
	{
		File file = new File(filesDir, filename);
		boolean success = true;
		ObjectOutputStream out = null;
		FileOutputStream fileOut = null;
		try
		{			
			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(fileOut);
			out.writeObject(object);
		}
		catch(Exception ex)
		{
			success = false;
			CSLog.d(TAG, ex.getStackTrace().toString());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();				
				if (fileOut != null)
					fileOut.close();
				
				if(!success)
					file.delete();
			}
			catch(Exception ex)
			{
				CSLog.d(TAG, ex.getStackTrace().toString());
			}
		}
		return success;
	}
	
	/**
	 * Returns null when the file is missing or unreadable, or when it holds some other class,
	 * because the failed cast is caught too.
	 */
	public static StoreData getObject(Context context, File filesDir)
	{
		File file = new File(filesDir, filename);
		FileInputStream fileIn = null;
		StoreData unlocked = null;
		ObjectInputStream in = null;
		try
		{
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
	
			// Deserializing does not run the constructor, so the upgrade keys come from the saved
			// map and not from the current resource strings.
			unlocked = (StoreData)in.readObject();
		}
		catch(Exception ex)
		{
			CSLog.d(TAG, ex.getStackTrace().toString());
		}
		finally
		{
			try
			{
				if (fileIn != null)
					fileIn.close();
				
				if (in != null)
					in.close();				
			}
			catch(Exception ex)
			{
				CSLog.d(TAG, ex.getStackTrace().toString());
			}
		}
		return unlocked;
	}
}
