/*
 * Stores one level's grid, background and best-move count as a Java-serialized object in its own
 * file and reads it back. saveObject lets IO errors propagate, while getObject swallows every
 * failure and returns null, so callers must check for null.
 */
package com.ixrelin.kiko.store;

import android.content.Context;

import com.ixrelin.kiko.tools.CSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LevelGridSerializable implements Serializable {
	
	private static final String TAG = "LevelGridSerializable";

	/**
	 * Fixed at 1. Changing it makes previously saved level files fail to deserialize, and
	 * getObject then returns null.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Rows of cells, each cell a map. Every value in these maps must itself be serializable or
     * writeObject throws NotSerializableException.
     */
    public ArrayList<ArrayList<HashMap<String,Object>>> anArray;
    public int background;
    public int bestMoves;
    public LevelGridSerializable(ArrayList<ArrayList<HashMap<String,Object>>>anArray, int background, int bestmoves) {
        this.anArray = anArray;
        this.background=background;
        this.bestMoves=bestmoves;
    }
    /**
	 * Object has to be placed in a folder
	 * @param object the object to store
	 * @param folder folder where the file is written
	 * @param filename filename in the folder
	 */

    public static void saveObject (LevelGridSerializable object, File folder, String filename) throws IOException{

    	FileOutputStream fos = null;
    	ObjectOutputStream oos = null;
    	File file = new File(folder, filename);
		file.createNewFile();
		// The stream truncates an existing file, so saving again replaces the level.
		fos = new FileOutputStream(file);
		try {
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} finally {
			// Closing the object stream also closes the file stream. The second close matters when
			// the ObjectOutputStream constructor threw and oos is still null.
			if (oos!=null) oos.close();
			if (fos!=null) fos.close();
		}
    }


    /**
     * return a LevelGridSerializable object from a file
     * @param c current context
     * @param folder folder containing the file
     * @param filename filename in the folder
     * @return the stored object, or null if it could not be read
     */
    public static LevelGridSerializable getObject(Context context, File folder, String filename){

    	FileInputStream fis = null;
    	ObjectInputStream is = null;
    	LevelGridSerializable levelGrid = null;

		File file = new File(folder, filename);
		try{
    	fis = new FileInputStream(file);
        is = new ObjectInputStream(fis);
        // A missing file, a corrupt stream or a different class all land in the catch, leaving
        // levelGrid null.
        levelGrid = (LevelGridSerializable) is.readObject();
    	}
    	catch (Exception e){
    		CSLog.d(TAG, e.getStackTrace().toString());
    	}
        finally {
	    	try {
	    		if (fis!=null) fis.close();
		    	if (is!=null) is.close();
			} catch (Exception e) {
				CSLog.d(TAG, e.getMessage());
			}
    	}
		return levelGrid;
    }
}
