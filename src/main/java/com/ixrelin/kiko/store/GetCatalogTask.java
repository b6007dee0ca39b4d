/*
 * Refreshes the store catalog in the background. It loads the cached catalog from the files
 * directory, then fetches a global plist holding a version, a base URL and product names. When the
 * global version is newer, it downloads each product plist into a fresh list and saves the result.
 * Both success and failure are reported to StoreActivity by broadcast from doInBackground, and
 * nothing runs on the UI thread afterwards.
 */
package com.ixrelin.kiko.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2d.utils.PlistParser;

public class GetCatalogTask  extends AsyncTask<Void, Void, Void>{

	//level catalog main URL
	private static final String getCatalogURL ="http://levels.example/get_catalog.php";
	private static final String TAG = "GetCatalogTask";
	//PLists catalog items
	private static final String productsKey ="products";
	private static final String urlKey ="url";
	private static final String versionKey ="version";
	
	//PLists catalog general
	private static final String png320Key ="png320";
	private static final String png480Key ="png480";
	private static final String titleKey = "title";
	private static final String subtitleKey = "subtitle";
	private static final String costKey = "cost";
	private static final String imagesKey = "images";
	private static final String seedKey = "seed";
	
	//PLists product items
	private static final String png1Key ="png@1x";
	private static final String png2Key ="png@2x";
	
	//Global catalog dictionary
	HashMap<String, Object> lvlsCatalogGlobal;
	
	//Local catalog object (stored for faster checks)
	private LvlsCatalog lvlsCatalogLocal; 
	
	//Activity context
	private Context context;
	
	public GetCatalogTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		//load local catalog
		try{
			lvlsCatalogLocal = LvlsCatalog.getObject(context, context.getFilesDir());
			// With no readable cache a new empty catalog stands in, so its initial version decides
			// whether the first run downloads.
			if(lvlsCatalogLocal == null)
				lvlsCatalogLocal = new LvlsCatalog();
			
			//create http client for get request
			HttpClient httpclient = new DefaultHttpClient();
			//create get request
			HttpGet httpget = new HttpGet(getCatalogURL);
			// Execute HTTP GET Request
			HttpResponse response = httpclient.execute(httpget);
			//Parse response, fill lvlsCatalogGlobal
	        lvlsCatalogGlobal = (HashMap<String, Object>) PlistParser.parse(response.getEntity().getContent());
	        // The connection manager is shut down right after parsing, once the response stream
	        // has been consumed.
	        httpclient.getConnectionManager().shutdown();
	        
	        //If we need to update the catalog
	        if(((Integer)lvlsCatalogGlobal.get(versionKey)).intValue() > lvlsCatalogLocal.version){
	        	downloadNewCatalog();
	        }
	        //Now lvlsCatalogLocal has the current version of the catalog, get it to the GUI
	        StoreActivity.getInstance().sendBroadcast(new Intent("updateLevelsTabIntent"));
		}catch (Exception e) {
			// Any failure, whether network, parse or a wrong cast, ends here. The error broadcast
			// then replaces the update broadcast rather than following it.
			getCatalogError();
			CSLog.e(TAG, e.getMessage());
		}

		return null;
	}
	
	private void downloadNewCatalog() throws ClientProtocolException, IOException{
		
		lvlsCatalogLocal.url = (String)lvlsCatalogGlobal.get(urlKey);
		// The list is rebuilt from scratch, so products dropped from the global catalog disappear.
		lvlsCatalogLocal.lvls = new ArrayList<StoreItem>();
		ArrayList <String> array=(ArrayList<String>)lvlsCatalogGlobal.get(productsKey);
		
		for (String item : array) {
			downloadCatalogProduct(item);
		}
		// The version is copied and the catalog saved only after every product has loaded. If one
		// product fails, the exception skips both, the old file stays on disk and the next run
		// retries.
		lvlsCatalogLocal.version = (Integer)lvlsCatalogGlobal.get(versionKey);
		
		//here the lvlsCatalogLocal should be correct, save it (cached values)

		LvlsCatalog.saveObject(lvlsCatalogLocal, context.getFilesDir());
	}
	
	private void downloadCatalogProduct(String productFilename) throws ClientProtocolException, IOException{
		//build URL
		HttpClient httpclient = new DefaultHttpClient();
		// Each product URL is the catalog's base URL followed directly by the product file name
		// and the device request id.
		String productURL = lvlsCatalogLocal.url + productFilename + "&udid="+Tools.getIxrelinRequestAppId(context);
		HttpGet httpget = new HttpGet(productURL);
		// Execute HTTP GET Request
		HttpResponse response = httpclient.execute(httpget);
		//Parse response, get the levels dictionary
		HashMap<String, Object> product = (HashMap<String, Object>)PlistParser.parse(response.getEntity().getContent());
		httpclient.getConnectionManager().shutdown();
		//Create StoreItem object
		String name = (String)product.get(titleKey);
		String desc = (String)product.get(subtitleKey);
		// cost arrives as an Integer and is kept as a decimal string, which the download task
		// parses back before spending.
		String cost = ((Integer)product.get(costKey)).toString();
		byte[] imgbytes;
		// 320x480 devices take the png320 image and all others take png480.
		if (DisplayManager.device == DisplayManager.device320x480)
			imgbytes = (byte[]) ((HashMap<String,Object>)product.get(imagesKey)).get(png320Key);
		else
			imgbytes = (byte[]) ((HashMap<String,Object>)product.get(imagesKey)).get(png480Key);
		Bitmap image = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
		String seed = (String)product.get(seedKey);
		
		lvlsCatalogLocal.lvls.add(new StoreItem(name,desc,cost,false,image,seed,productFilename));
	}
	
	private void getCatalogError () {
		StoreActivity.getInstance().sendBroadcast(new Intent("getLvlsCatalogErrorIntent"));
	}
}
