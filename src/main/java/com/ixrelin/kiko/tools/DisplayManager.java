/*
 * Reads the default display's pixel size and sets shared static fields: the resource folder
 * prefix, the image and plist suffixes, a scale factor, a vertical offset and a device code. These
 * fields hold nothing until a DisplayManager is constructed, and each new construction overwrites
 * them.
 */
package com.ixrelin.kiko.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayManager {
	
	public static final int device320x480 = 1;
	public static final int device480x800 = 2;
	public static final int device480x854 = 3;
	
	public static String plistPost;
	public static String resPostf;
	public static String resPref;
	public static float factor;
	public static float height_offset;
	public static int device;
	
	
	public DisplayManager(Context context){
	
		Display display =  ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		CSLog.d("dimension", (metrics.widthPixels)+"x"+metrics.heightPixels);
		// Taking the shorter side as width makes the checks independent of orientation, so an
		// 800x480 landscape screen matches the 480x800 branch. Any size that is neither 320x480
		// nor 480x800 falls to the last branch.
		int w = Math.min(metrics.widthPixels, metrics.heightPixels);
		int h =  Math.max(metrics.widthPixels, metrics.heightPixels);
		
		if(w==320 && h==480){
			//320x480
			resPref = "PNG_320x480/";
			factor = 1;
			resPostf = ".png";
			plistPost = ".plist";
			height_offset = 0;
			device = device320x480;
		}
		else if(w==480 && h==800){
			//480x800
			resPref = "PNG_480x800/";
			factor = 1.5f;
			resPostf = "@2x.png";
			plistPost = "@2x.plist";
			height_offset = -80;
			device = device480x800;
			
		}
		else 
		{  //others
			resPref = "PNG_480x800/";
			factor = 1.5f;
			resPostf = "@2x.png";
			plistPost = "@2x.plist";
			height_offset = -134;
			device = device480x854;
			
			
		}
	}
}
