/*
 * A second full-screen portrait splash that shows its own layout for two seconds, then starts
 * MainActivity and finishes itself with the same fade as the first splash. A delayed message to
 * splashHandler triggers the switch, and onDestroy removes it if the activity goes away first.
 */
package com.ixrelin.kiko.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelin.kiko.R;

public class TapJoySplashActivity extends Activity {
	private static final int STOPSPLASH = 1002;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.tapjoy_splash);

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
	 * Bound to the main thread at construction; on STOPSPLASH it opens MainActivity and finishes
	 * this splash, so Back does not return here.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				Intent myIntent = new Intent(getWindow().getContext(), MainActivity.class);
				startActivityForResult(myIntent, 0);
				finish();
				overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

				break;
			}
			super.handleMessage(msg);
		}
	};

}
