/*
 * Persists the catalog of store levels to a private file in a custom stream format and reads it
 * back, rebuilding each item's bitmap from its raw pixel bytes. saveObject writes the url, the
 * version, the item count, and then for each item five strings, three bitmap size ints, a byte
 * count and the pixel bytes. getObject reads the same fields in the same order, so the two methods
 * must change together. Two static scratch buffers are shared by both methods across every
 * instance and grow only when an image needs more room.
 */
package com.ixrelin.kiko.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixrelin.kiko.tools.CSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LvlsCatalog implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public ArrayList<StoreItem> lvls = new ArrayList<StoreItem>();
    public String url;
	public int version = 0;
	
	final private static String filename = "lvlsCatalog";
	private static final String TAG = "LvlsCatalog";
	
	/**
	 * Returns false if any exception occurs while writing. Every item needs a non-null
	 * imageBitmap, or the write fails and the file is deleted.
	 */
	public static boolean saveObject(LvlsCatalog object, File filesDir)
	{
		File file = new File(filesDir, filename);
		boolean success = true;
		ObjectOutputStream out = null;
		FileOutputStream fileOut = null;
		try
		{			
			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(fileOut);
			
			out.writeObject(object.url);
			out.writeInt(object.version);
			
			out.writeInt(object.lvls.size());
			for (StoreItem item : object.lvls)
	    	{
	    		out.writeObject(item.name);
				out.writeObject(item.desc);
				out.writeObject(item.cost);
				out.writeObject(item.seed);
				out.writeObject(item.packageName);
	    		
				out.writeInt(item.imageBitmap.getRowBytes());
				out.writeInt(item.imageBitmap.getHeight());
				out.writeInt(item.imageBitmap.getWidth());
				
				// This is the size of the pixel data in bytes. For example, 400 row bytes times a
				// height of 50 gives 20000.
				int len = item.imageBitmap.getRowBytes() * item.imageBitmap.getHeight(); 	

				// The buffer is reallocated only when it is too small, so a larger buffer left
				// over from an earlier item stays in use.
				if(pixelBuffer == null || len > pixelBuffer.capacity())
					pixelBuffer = ByteBuffer.allocate(len);

				out.writeInt(pixelBuffer.capacity());
				((Buffer) pixelBuffer).position(0);
				item.imageBitmap.copyPixelsToBuffer(pixelBuffer);	

				if(pixelBytes == null || len > pixelBytes.length)
					pixelBytes = new byte[len];

				((Buffer) pixelBuffer).position(0);
				pixelBuffer.get(pixelBytes);
				out.write(pixelBytes, 0, pixelBytes.length);
	    	}
			
		}
		catch(Exception ex)
		{
			success = false;
			CSLog.d(TAG, ex.toString());
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();				
				if (fileOut != null)
					fileOut.close();
				
				// A failed write would leave a truncated file. Deleting it means the next
				// getObject cannot open the file and returns null.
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
	 * Returns null if the file cannot be opened; a failure later returns the items read so far,
	 * with version 0.
	 */
	public static LvlsCatalog getObject(Context context, File filesDir)
	{
		File file = new File(filesDir, filename);
		FileInputStream fileIn = null;
		LvlsCatalog lvlsCatalog = null;
		ObjectInputStream in = null;
		try
		{
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
	
			lvlsCatalog = new LvlsCatalog();
			lvlsCatalog.url = (String) in.readObject();
			lvlsCatalog.version = in.readInt();
			
			lvlsCatalog.lvls = new ArrayList<StoreItem>();
			
			StoreItem item;
			// The item count written by saveObject. A count of zero yields an empty list.
			int size = in.readInt();
			int len = 0;
			for (int i = 0; i < size; ++i)
	    	{
				item = new StoreItem();
	    		item.name = (String) in.readObject();
				item.desc = (String) in.readObject();
				item.cost = (String) in.readObject();
				item.seed = (String) in.readObject();
				item.packageName = (String) in.readObject();
				item.empty = false;
								
				//bmp
				in.readInt(); // row bytes, not needed to rebuild the bitmap
				int bmHeight = in.readInt();
				int bmWidth = in.readInt();
				
				len = in.readInt();
				if(pixelBytes == null || len > pixelBytes.length)
					pixelBytes = new byte[len];

				// readFully waits until len bytes arrive, or throws EOFException into the catch
				// block below if the file ends first.
				in.readFully(pixelBytes, 0, len);
				
				if(pixelBuffer == null || len > pixelBuffer.capacity())
					pixelBuffer = ByteBuffer.allocate(len);
				((Buffer) pixelBuffer).position(0);
				pixelBuffer.put(pixelBytes);
				((Buffer) pixelBuffer).position(0);
				
				// The bitmap is always rebuilt as ARGB_8888, so the restored bytes are read in
				// that format.
				item.imageBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
				item.imageBitmap.copyPixelsFromBuffer(pixelBuffer);
				item.image = new BitmapDrawable(item.imageBitmap);
	    			    		
				lvlsCatalog.lvls.add(item);
	    	}
			
		}
		catch(Exception ex)
		{
			// a catalog read in part is out of date, so that it is downloaded again
			if (lvlsCatalog != null)
				lvlsCatalog.version = 0;
			CSLog.d(TAG, ex.toString());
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
				CSLog.d(TAG, ex.toString());
			}
		}
		// This is null if the file could not be opened, and otherwise holds every item read before
		// any failure.
		return lvlsCatalog;
	}
	
	// pixel buffers shared between calls and grown on demand
	private static ByteBuffer pixelBuffer;
	private static byte[] pixelBytes;
}
