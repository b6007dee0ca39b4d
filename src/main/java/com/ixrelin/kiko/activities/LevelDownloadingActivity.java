/*
 * Downloads a level from the URI this activity was started with, splits it into files in
 * app-private storage, and then hands over to MainActivity. onCreate posts a message. The handler
 * starts a background thread that runs downloadLevel. That thread then goes back to the UI thread
 * to start MainActivity and finish with a fade transition, whether or not the download worked.
 * processDownloadedData picks the first free level index from 990000. It cuts up to three base64
 * PNG entries and one bestmove entry out of the plist text. Each becomes its own file, and the
 * rest is saved as the level plist.
 */
package com.ixrelin.kiko.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.Tools;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2d.utils.Base64;

public class LevelDownloadingActivity extends Activity{	
	
	public static final String TAG = "LevelDownloading";
	private static final int STARTDOWNLOAD = 1001;
	/**
	 * As a compile-time false, it makes log() do nothing; set it to true to see the download trace
	 * in logcat.
	 */
	public static final boolean debugDownloadingLevel = false;
	
	public static void log(String aLine){
		if(debugDownloadingLevel)Log.d(TAG, aLine);
	}
	
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
					
			LevelDownloadingActivity.log("handleMessage ("+msg+")");
			
			switch (msg.what) {
			
			case STARTDOWNLOAD:
			{
				LevelDownloadingActivity.log("case "+STARTDOWNLOAD);
				// Expects the launching intent to carry a URI; with none, data.toString() on the
				// next line throws.
				final Uri data = LevelDownloadingActivity.this.getIntent().getData();
				LevelDownloadingActivity.log("data = "+data.toString());
				// the download runs off the main thread; the game starts on it when the download ends
				new Thread() {
					@Override
					public void run() {
						LevelDownloadingActivity.this.downloadLevel(data);	
						// downloadLevel catches its own exceptions, so this hand-off to
						// MainActivity always runs after the thread finishes.
						runOnUiThread(new Runnable() {
							public void run() {
								Intent myIntent = new Intent(getWindow().getContext(), MainActivity.class);
								LevelDownloadingActivity.log("new Intent");
								
								LevelDownloadingActivity.this.startActivityForResult(myIntent, 0);
								LevelDownloadingActivity.log("startActivityForResult");
								
								LevelDownloadingActivity.this.finish();
								LevelDownloadingActivity.log("finish()");
								
								// Called right after finish() so the fade-in and fade-out
								// animations replace the default transition.
								overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
							}
						});
					}
				}.start();
			}
			break;

			default:
				break;
			}
			super.handleMessage(msg);
			LevelDownloadingActivity.log("super.handleMessage");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LevelDownloadingActivity.log("onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.download);

		Message msg = new Message();
		msg.what = STARTDOWNLOAD;
		// A 1 ms delay posts the work to the message queue, so the download starts only after
		// onCreate returns and the download layout is set.
		splashHandler.sendMessageDelayed(msg, 1);
		LevelDownloadingActivity.log("splashHandler.sendMessageDelayed("+msg+",1);");
	}
	
	private void downloadLevel(Uri link){
		LevelDownloadingActivity.log("downloadLevel("+link.toString()+") starts");
		try{ 
			HttpClient httpClient = new DefaultHttpClient(); 
			HttpGet request = new HttpGet(link.toString());
			request.setHeader("User-Agent", "Kiko-Agent-1.0");
			LevelDownloadingActivity.log("before execute request");
			HttpResponse response = httpClient.execute(request);
			
			// A null response or any status other than 200 throws to the catch below, so nothing
			// is written to storage.
			if(response == null || response.getStatusLine().getStatusCode() != 200){
				LevelDownloadingActivity.log("no level in the response");
				throw new Exception();
			}else{
				LevelDownloadingActivity.log("response != null");
				// Reads the whole body into memory, decoded with the UTF-8 charset name taken from
				// resources.
				StringBuilder responseText = Tools.convertStreamToString(
						response.getEntity().getContent(),	
						this.getResources().getString(R.string.utf8_charset_name));
				LevelDownloadingActivity.log("response string: "+responseText.toString());
				
				this.processDownloadedData(responseText);
			}
		}catch (Exception e) { 
			CSLog.e("downloading", e.toString());
			LevelDownloadingActivity.log("error catched " + Log.getStackTraceString(e));
		}
		LevelDownloadingActivity.log("downloadLevel ends");
	}
	
	private void processDownloadedData(StringBuilder aData) throws IOException{
		LevelDownloadingActivity.log("processDownloadedData starts");
		String pref, post;
		int start, end, anIndex;
		String aFilename, filename, partData;
		FileOutputStream fos;
		
		//find new level number
		for(anIndex = 990000; ; ++anIndex){
			aFilename =  String.format("mylevel-%d.plist",anIndex);
			LevelDownloadingActivity.log("aFilename = "+aFilename);
			if(!this.getFileStreamPath(aFilename).exists()){
				LevelDownloadingActivity.log("file not exists, break");
				break;
			}
			LevelDownloadingActivity.log("file exists, try next index");
		}
		
		//png 1
		LevelDownloadingActivity.log("png 1");
		// The marker must match exactly, including the leading tab and the newline. The payload is
		// the text between this marker and the next "</data>\n".
		pref = "	<key>"+this.getResources().getString(R.string.png1_key)+"</key>\n	<data>";
		LevelDownloadingActivity.log("pref = "+pref);
		post = "</data>\n";
		LevelDownloadingActivity.log("post = "+post);
		
		filename = String.format("mylevel-%d.png",anIndex);
		LevelDownloadingActivity.log("filename = "+filename);
		
		start = aData.indexOf(pref);
		LevelDownloadingActivity.log("start = "+start);
		
		if(start!=-1){
			LevelDownloadingActivity.log("start != -1");
			// The search starts at the marker, so closing tags of earlier entries are skipped. If
			// none follows, end is -1 and substring throws.
			end = aData.indexOf(post, start);
			LevelDownloadingActivity.log("end = "+end);
			
			partData = aData.substring(start+pref.length(), end);
			LevelDownloadingActivity.log("partData = "+partData);
			
			// The bytes are decoded into a Bitmap and re-encoded as PNG, not written raw. If they
			// are not an image, decodeByteArray yields null and compress throws.
			byte[] data = Base64.decode(partData);			
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// Write the image to storage
			fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				image.compress(CompressFormat.PNG, 80, fos);//png ignores quality
				
				fos.flush();
			} finally {
				fos.close();
			}			
			
			// Removes the whole entry, including the closing tag and its newline. For example,
			// start 100 and end 5000 delete [100, 5008), because "</data>\n" is 8 characters. This
			// keeps the image out of the saved plist.
			aData.delete(start, end + post.length());
			LevelDownloadingActivity.log(" aData.delete("+start+","+end+post.length()+" returns "+aData);
		}
		
		
		//png 1.5
		LevelDownloadingActivity.log("png 1.5");
		// Same extract, decode, save and delete steps as above, for the next key, into the @2x
		// file. The search runs on the buffer already shortened by the earlier deletion.
		pref = "	<key>"+this.getResources().getString(R.string.png1_5_key)+"</key>\n	<data>";
		LevelDownloadingActivity.log("pref = "+pref);
		post = "</data>\n";
		LevelDownloadingActivity.log("post = "+post);
		
		filename = String.format("mylevel-%d@2x.png",anIndex);
		LevelDownloadingActivity.log("filename = "+filename);
		
		start = aData.indexOf(pref);
		LevelDownloadingActivity.log("start = "+start);
		
		if(start!=-1){
			LevelDownloadingActivity.log("start != -1");
			end = aData.indexOf(post, start);
			LevelDownloadingActivity.log("end = "+end);
			
			partData = aData.substring(start+pref.length(), end);
			LevelDownloadingActivity.log("partData = "+partData);
			
			byte[] data = Base64.decode(partData);			
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// Write the image to storage
			fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				image.compress(CompressFormat.PNG, 80, fos);//png ignores quality
				
				fos.flush();
			} finally {
				fos.close();
			}			
			
			aData.delete(start, end + post.length());
			LevelDownloadingActivity.log(" aData.delete("+start+","+end+post.length()+" returns "+aData);
		}
		
		//png 2
		LevelDownloadingActivity.log("png 2");
		// Third image entry, saved under the @i2 suffix, with the same steps and the same failure
		// cases.
		pref = "	<key>"+this.getResources().getString(R.string.png2_key)+"</key>\n	<data>";
		LevelDownloadingActivity.log("pref = "+pref);
		post = "</data>\n";
		LevelDownloadingActivity.log("post = "+post);
		
		filename = String.format("mylevel-%d@i2.png",anIndex);
		LevelDownloadingActivity.log("filename = "+filename);
		
		start = aData.indexOf(pref);
		LevelDownloadingActivity.log("start = "+start);
		
		if(start!=-1){
			LevelDownloadingActivity.log("start != -1");
			end = aData.indexOf(post, start);
			LevelDownloadingActivity.log("end = "+end);
			
			partData = aData.substring(start+pref.length(), end);
			LevelDownloadingActivity.log("partData = "+partData);
			
			byte[] data = Base64.decode(partData);			
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// Write the image to storage
			fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				image.compress(CompressFormat.PNG, 80, fos);//png ignores quality
				
				fos.flush();
			} finally {
				fos.close();
			}
			
			aData.delete(start, end + post.length());
			LevelDownloadingActivity.log(" aData.delete("+start+","+end+post.length()+" returns "+aData);
		}
		
		//bestmove
		LevelDownloadingActivity.log("bestmove");
		// The bestmove payload is not base64-decoded. Its text is written as-is, encoded with the
		// ASCII charset name from resources.
		pref = "	<key>"+this.getResources().getString(R.string.bestmove_key)+"</key>\n	<data>";
		LevelDownloadingActivity.log("pref = "+pref);
		post = "</data>\n";
		LevelDownloadingActivity.log("post = "+post);
		
		filename = String.format("mylevel-%d.bestmove",anIndex);
		LevelDownloadingActivity.log("filename = "+filename);
		
		start = aData.indexOf(pref);
		LevelDownloadingActivity.log("start = "+start);
		
		if(start!=-1){
			LevelDownloadingActivity.log("start != -1");
			end = aData.indexOf(post, start);
			LevelDownloadingActivity.log("end = "+end);
			
			partData = aData.substring(start+pref.length(), end);
			LevelDownloadingActivity.log("partData = "+partData);
			
			// Write to storage
			fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(partData.getBytes(
					this.getResources().getString(R.string.ascii_charset_name)));
						
			fos.flush();
			fos.close();
			
			aData.delete(start, end + post.length());
			LevelDownloadingActivity.log(" aData.delete("+start+","+end+post.length()+" returns "+aData);
		}
		
		// Write the level info to storage
		LevelDownloadingActivity.log("level content");	
		
		// Written last, under the same index, with all found entries removed. The probe loop only
		// looks for this plist, so an index counts as taken only after this write.
		filename = String.format("mylevel-%d.plist",anIndex);
		LevelDownloadingActivity.log("filename = "+filename);
			
		fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
		// The plist text is saved as UTF-8, matching the charset used to read the response.
		fos.write(aData.toString().getBytes(this.getResources().getString(R.string.utf8_charset_name)));
							
		fos.flush();
		fos.close();
		
		LevelDownloadingActivity.log("processDownloadedData ends");
	}
}
