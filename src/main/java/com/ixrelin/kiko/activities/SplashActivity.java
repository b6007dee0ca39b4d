/*
 * Shows a full-screen portrait splash labelled with the app's version name, starts the Tapjoy
 * session, and two seconds later replaces itself with TapJoySplashActivity. One delayed message to
 * splashHandler drives the switch, and onDestroy withdraws it. When the activity was opened with a
 * data URI, that link is fetched with an HTTP GET on a separate thread while the splash is shown.
 */
package com.ixrelin.kiko.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.tools.CSLog;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashActivity extends Activity {
	private static final int STOPSPLASH = 1001;
	/**
	 * Read once, in onCreate, when the Tapjoy connection is requested, so both must be set before
	 * that.
	 */
	public static String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	public static String TAPJOY_APP_SECRET_KEY = "YOUR_TAPJOY_APP_SECRET_KEY";
	

	private static final String TAG = "Splash";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), TAPJOY_APP_ID, TAPJOY_APP_SECRET_KEY);

		// Window features have to be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.splash);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			if (packageInfo != null) {
				String verStr = "ver: %s";
				// A versionName of "1.2" yields the label "ver: 1.2".
				verStr = String.format(verStr, packageInfo.versionName);

				// The splash layout must contain this view, or findViewById returns null and
				// setText throws.
				TextView ver = (TextView) findViewById(R.id.ustawienia_ver);
				ver.setText(verStr);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Null when the activity was started without a URI, so a normal launch downloads nothing.
		final Uri data = getIntent().getData();
		if (data != null) {
			// off the main thread: the splash goes on while the link is fetched
			new Thread() {
				@Override
				public void run() {
					downloadLevel(data);
				}
			}.start();
		}

		Message msg = new Message();
		msg.what = STOPSPLASH;
		splashHandler.sendMessageDelayed(msg, 2000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// left before the splash ended: the game is not started behind the player's back
		splashHandler.removeMessages(STOPSPLASH);
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there;
	 * other codes only reach the base handler.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				CSLog.d(TAG, "Splash handleMessage:STOPSPLASH");
				Intent myIntent = new Intent(getWindow().getContext(), TapJoySplashActivity.class);
				startActivityForResult(myIntent, 0);
				// Called right after startActivityForResult and finish, as
				// overridePendingTransition requires, so the fade pair applies to this switch.
				finish();
				overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the worker thread; any error, from a bad URL to a failed request, is only logged,
	 * and the connection manager is shut down in finally either way.
	 */
	private void downloadLevel(Uri link) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(link.toString());
			request.setHeader("User-Agent", "Kiko-Agent-1.0");
			HttpResponse response = client.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// readLine drops line endings, so each line gets the platform separator back.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			sb.toString();
		} catch (MalformedURLException e) {
			CSLog.e("downloading", e.toString());
		} catch (Exception e) {
			CSLog.e("downloading", e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
