/*
 * Downloads one store level pack as a property list and writes its selector image, level images
 * and serialized grids into a folder under the app's files directory. It then charges the pack's
 * cost in tap points. onPreExecute finds the progress bar on the UI thread. doInBackground checks
 * connectivity, streams the plist into memory and unpacks it, and onPostExecute either spends the
 * points or broadcasts an error. The fields fileSize, downloaded, status and lvlsPackage carry
 * state from the download step to the unpacking step, so one instance serves a single execution.
 */
package com.ixrelin.kiko.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;
import com.tapjoy.TapjoyConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.utils.PlistParser;

public class DownloadPackageTask extends AsyncTask<String, Integer, Boolean> {

	private final String TAG = this.getClass().getName();

	// download status flags 
	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 1;
	
	
	// download constants (unique)
	private static final int MAX_BUFFER_SIZE = 1024;
	/**
	 * This header gives the byte count that sizes both the memory buffer and the read loop. If the
	 * header is missing, the parse throws and the task ends as a failure.
	 */
	private static final String headerContentSizeKey  				="Content-Size";

	
	// PLists items
	private static final String png320Key  				="png320";
	private static final String png480Key  				="png480";

	
	// PLists items
	private static final String bestMovesKey  	="bestmoves";
	private static final String backgroundKey  	="background";
	private static final String gridKey  		="grid";
	private static final String levelsKey  		="levels";
	private static final String levSelImagesKey = "images";

	//PLists items
	private static final String png1Key  		="png@1x";
	private static final String png1_5Key  		="png@1.5x";
	private static final String png2Key  		="png@2x";

	//download variables
	private int status = DOWNLOADING;	//0 is DOWNLOADING
	/**
	 * Set in onPreExecute and written by onProgressUpdate, so it must be found before any progress
	 * is published.
	 */
	ProgressBar bar;
		
	private StoreItem item;

	ProgressDialog mProgressDialog;

	KikoTapjoyNotifierStore kikoTapjoyNotifier;

	private Context activityContext;

	/**
	 * Parsed plist root, null until downloadPackage finishes. processDownloadedData reads the
	 * images and levels entries from it.
	 */
	private HashMap<String, Object> lvlsPackage;
	private double fileSize;
	private double downloaded;
	
	Activity activity;
	

	public DownloadPackageTask(Context activityContext, ProgressDialog progressDialog, KikoTapjoyNotifierStore kikoTapjoyNotifier, StoreItem item, Activity activity) {
		this.item = item;
		mProgressDialog = progressDialog;
		this.kikoTapjoyNotifier = kikoTapjoyNotifier;
		this.activityContext = activityContext;
		fileSize = 0;
		downloaded = 0;
		status = DOWNLOADING;
		this.activity = activity;
	}

	/**
	 * @return true if a network connection is available or being established
	 */
	public boolean isOnline() {
		// With no active network this returns false, so a task started offline ends with null and
		// the error broadcast.
		ConnectivityManager cm = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Check in case connection has been lost
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/***********************************************************************
	 * Start the download
	 **********************************************************************/

	protected void onPreExecute() {

		super.onPreExecute();
		
		bar = (ProgressBar) mProgressDialog.findViewById(R.id.progressBar1);

	} // End of onPreExecute method

	@Override
	/***********************************************************************
	 * Obtain the file
	 **********************************************************************/
	protected Boolean doInBackground(String... inData) {
		try {

			// Stays null unless a package was parsed, so null marks a failed download and false a
			// failed save. onPostExecute treats both the same way.
			Boolean result=null;
			
			publishProgress(0);

			// Test again for connection
			if (!isOnline()) {
				return null;
			}

			// Download the file
			downloadPackage (
					inData[0]		
					);
			
			// If download was successfull, process the returned data
			if (lvlsPackage != null) {
				if(processDownloadedData())
					result = new Boolean(true);
				else
					result = new Boolean(false);
			}
			
			return result;
			
		} catch (Exception e) {
			// Any exception, such as a missing size header or a plist of another shape, falls
			// through to the null return.
			System.out.println("Exception: " + e);
		}
		return null;

	} // End of doInBackground method

	

	@Override
	protected void onProgressUpdate(Integer... values) {
		bar.setProgress(values[0]);

	} // End of onProgressUpdate method

	@Override
	protected void onPostExecute(Boolean result) {

		// Only an explicit true counts as success. On success the cost, held as a decimal string,
		// is parsed and spent through the notifier, whose callbacks report the outcome.
		if (result==null || !result){
			// download failed
			downloadPackageError();
		}
		else {
			// success
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(Integer.parseInt(item.cost), kikoTapjoyNotifier);
		}
	} // End of onPostExecute method

	private void downloadPackage(
			String darwinizeURL) throws MalformedURLException, IOException {
		
		// The caller's base URL is joined directly to the package name, the device request id and
		// the seed, so it must already end where the package name goes.
		String url = darwinizeURL + item.packageName + 
				"&udid=" + Tools.getIxrelinRequestAppId(activityContext) +
				"&tag=" +item.seed;
		
		CSLog.v(TAG, "Starting loading package");
		
		HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
		// Reading a header already opens the connection, so the later connect() call adds nothing.
		fileSize = Double.parseDouble(conn.getHeaderField(headerContentSizeKey));
		ByteArrayOutputStream baos = new ByteArrayOutputStream ((int) fileSize);
		
		conn.connect();
	    InputStream inputStream = conn.getInputStream();

	    try {
	    	// status changes only after the loop, so the loop ends through the break below or an
	    	// exception.
	    	while (status == DOWNLOADING){	
	    		byte[] buffer;
	    		// Each pass asks for at most 1024 bytes and never more than what remains of the
	    		// announced size. For 2500 bytes the buffers are 1024, 1024, 452, then 0.
	    		if ((fileSize - downloaded)>MAX_BUFFER_SIZE)
	    			buffer = new byte[MAX_BUFFER_SIZE];
	    		else
	    			buffer = new byte[(int)(fileSize-downloaded)];

	    		int bytesRead = inputStream.read(buffer);
	    		// an empty buffer means the announced size has been read
	    		if (bytesRead == -1 || buffer.length == 0){
	    			publishProgress(100);
	    			break;
	    		}
	    		baos.write(buffer,0,bytesRead);
	    		downloaded += bytesRead;

	    		// Progress is the truncated percentage: after 1024 of 2500 bytes, 40.96 becomes
	    		// 40.
	    		publishProgress((int)((downloaded/fileSize)*100));
	    	}
	    } finally {
	    	inputStream.close();
	    	conn.disconnect();
	    }
	    if (status==DOWNLOADING)
	    	status = COMPLETE;

	    // The body is parsed from memory only after the stream is closed. The root is cast to a
	    // map, so a plist with another root type throws and fails the task.
	    lvlsPackage = (HashMap<String, Object>) PlistParser.parse(new ByteArrayInputStream(baos.toByteArray()));
	}
	
	
	private boolean processDownloadedData() throws Resources.NotFoundException, IOException {
		
		Bitmap imageBmp;
		// save level selector images
		File path_createlvls = new File (activityContext.getFilesDir(), item.name);
		// isInsideFolder rejects an item.name that resolves to the files directory itself or
		// anywhere outside it. If that check or mkdir fails, the method returns false and nothing
		// is written.
		if (isInsideFolder(activityContext.getFilesDir(), path_createlvls)
				&& (path_createlvls.exists() || path_createlvls.mkdir())){
			
			// get the image for levels selector button
			HashMap<String, Object>images=(HashMap<String, Object>)lvlsPackage.get(levSelImagesKey);

			if (DisplayManager.device == DisplayManager.device320x480) {
				byte[] imgbytes = (byte[]) images.get(png320Key);
				imageBmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
			}
			else{
				byte[] imgbytes = (byte[]) images.get(png480Key);
				imageBmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
			}


			File lvlsSelButtonPNG = new File (path_createlvls, activityContext.getResources().getString(R.string.pack_level_selector_button));
			lvlsSelButtonPNG.createNewFile();
			FileOutputStream out = new FileOutputStream(lvlsSelButtonPNG);
			imageBmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
			out.close();

			// SAVE THE LEVELS
			ArrayList<Object> levels=(ArrayList<Object>)lvlsPackage.get(levelsKey);
			
			
				HashMap<String, Object> level;

				// for each level
				int i=0;
				for (Object levelEntry : levels) {
					// i is incremented first, so levels are numbered from 1 and i ends as the
					// level count.
					i++;
					level = (HashMap<String, Object>)levelEntry; 

					// PNG
					if (DisplayManager.device == DisplayManager.device320x480) {
						byte[] imgbytes = (byte[]) level.get(png1Key);
						imageBmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
					}
					else{
						byte[] imgbytes = (byte[]) level.get(png1_5Key);
						imageBmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
					}

					// %6d pads with spaces to six characters, so level 1 becomes level-     1.png
					// and its grid level-     1.grid.
					File lvlPNG = new File (path_createlvls,String.format("level-%6d.png", i));
					lvlPNG.createNewFile();
					FileOutputStream outa = new FileOutputStream(lvlPNG);
					imageBmp.compress(Bitmap.CompressFormat.PNG, 80, outa);
					outa.flush();
					outa.close();

					// GRID
					ArrayList<ArrayList<HashMap<String, Object>>>grid = 
						(ArrayList<ArrayList<HashMap<String, Object>>>)level.get(gridKey);

					// BACKGROUND
					int background = (Integer)level.get(backgroundKey);		
					int bestmoves = (Integer)level.get(bestMovesKey);		

					LevelGridSerializable.saveObject(new LevelGridSerializable (grid,background,bestmoves), 
							path_createlvls,String.format("level-%6d.grid", i));
				}
				
				// Edit shared preferences
				SharedPreferences.Editor edit = activityContext.getSharedPreferences(activityContext.getResources().getString(R.string.KikoPrefs), Context.MODE_PRIVATE).edit();
				// The level count is saved under the pack name plus a resource suffix. An empty
				// levels list stores 0.
				edit.putInt(item.name+activityContext.getResources().getString(R.string.pack_totalnb_post), i);
				edit.commit();	
			
			
		}
		else {
			// if the directory failed, false
			return false;
		}

		// everything fine!
		return true;
	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator means the target must lie strictly below the base. The files
		// directory itself and a sibling such as files2 both fail.
		return targetPath.startsWith(basePath + File.separator);
	}

	private void downloadPackageError () {
		// Failure is reported by broadcast through the store activity, and no points are spent.
		StoreActivity.getInstance().sendBroadcast(new Intent("spendCoinsErrorIntent"));
	}
}
