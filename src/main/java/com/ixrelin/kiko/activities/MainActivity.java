/*
 * Starts the game's single activity. onCreate fills the static fields that scenes and tools read
 * (context, resources, preferences, unlocked store data, Facebook client), starts the theme,
 * attaches the cocos2d director to a surface view and runs the first scene. A "goToStoreIntent"
 * broadcast opens StoreActivity from anywhere. onResume rereads the unlocked data, fetches Tapjoy
 * points and restores the sound state; onPause pauses the director and the theme. restartActivity,
 * onDestroy and the static SCENE_TAG and sceneData fields together hand a requested scene over to
 * a fresh instance through DummyActivity.
 */
package com.ixrelin.kiko.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.android.Facebook;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.scenes.IntroScene;
import com.ixrelin.kiko.scenes.KikoTapjoyNotifierGame;
import com.ixrelin.kiko.scenes.MenuScene;
import com.ixrelin.kiko.store.StoreActivity;
import com.ixrelin.kiko.store.StoreData;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;
import com.tapjoy.TapjoyConnect;

import oauth.signpost.OAuth;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

/**
 * Hosts the game: sets the shared statics every scene reads, then runs the engine in its view.
 * The intro story opens the first run, the menu every later one. After restartActivity the new
 * instance opens the scene that was asked for (SCENE_TAG with sceneData1..3) instead.
 */
public class MainActivity extends Activity {

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static Resources res;
	public static Context mainActivityContext;
	public static Context applicationContext;
	/**
	 * Always the newest instance, set in onCreate. onDestroy compares against it so that an older
	 * instance being destroyed does not end the director the new one already uses.
	 */
	public static MainActivity MainActivityActivity;
	public static SharedPreferences mPrefs;
	public static StoreData unlocked;
	public static Facebook mFacebook;

	// -1 means no scene is waiting for a restart; 0 to 5 are the scene tags of Tools.replaceSceneDirectly.
	public static int SCENE_TAG = -1;
	/**
	 * Arguments for Tools.replaceSceneDirectly after a restart. onCreate nulls them once used, so
	 * they are never replayed into a later start.
	 */
	public static Object sceneData1, sceneData2, sceneData3;
	public static int scenesCounter = 0;

	private CCGLSurfaceView mGLSurfaceView;
	/**
	 * Set only by restartActivity. It makes onDestroy broadcast the request that starts the next
	 * instance.
	 */
	private boolean restarting = false;

	public static MainActivity getInstance() {
		return MainActivityActivity;
	}

	private IntentFilter mIntentFilter = new IntentFilter();

	BroadcastReceiver mStatusListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The store opens on top of this activity, which stays underneath. onResume then
			// rereads what the store saved.
			if (intent.getAction().equals("goToStoreIntent")) {
				startActivity(new Intent(MainActivity.this, StoreActivity.class));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// These statics must be set before DisplayManager and before any scene is built, because
		// scenes and tools read them instead of receiving a context.
		MainActivityActivity = this;
		mainActivityContext = this;
		applicationContext = getApplicationContext();
		res = getResources();
		// Sets the asset folder and scale factor; it must come before any class that copies them
		// at load (KikoPrefix, KKToolbar, KKGrid, ...).
		new DisplayManager(this);

		mPrefs = getSharedPreferences(res.getString(R.string.KikoPrefs), MODE_PRIVATE);
		// The key defaults to true when it is missing. A fresh install therefore writes the
		// default preferences here and, further down, opens the intro scene.
		boolean firstRun = mPrefs.getBoolean(res.getString(R.string.firstRun), true);
		if (firstRun)
			Tools.setDefaultPreferences();

		unlocked = Tools.getUnlocked(this);
		mFacebook = new Facebook(FACEBOOK_APP_ID);

		mIntentFilter.addAction("goToStoreIntent");
		// Paired with unregisterReceiver in onDestroy; each instance registers and unregisters
		// exactly once.
		registerReceiver(mStatusListener, mIntentFilter);

		// After a restart the theme is still playing (DummyActivity kept it going).
		if (Tools.mainThemePlayer == null)
			Tools.playTheme(this, true);
		// Applies the stored effects volume at every start, including after a restart.
		Tools.setEffectsVolume(Tools.getEffectsVolume(), false);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(R.layout.main);
		((ViewGroup) findViewById(R.id.surfaceView1)).addView(mGLSurfaceView);
		// The director must be attached to the view before any runWithScene call below.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);

		if (SCENE_TAG != -1) {
			// The tag is copied and reset to -1 first, so a later start that requests nothing
			// falls back to the intro or the menu.
			int sceneTag = SCENE_TAG;
			SCENE_TAG = -1;
			CCDirector.sharedDirector().runWithScene(CCScene.node());
			// An empty scene is run first so that replaceSceneDirectly has a running scene to
			// replace.
			Tools.replaceSceneDirectly(sceneTag, sceneData1, sceneData2, sceneData3);
			sceneData1 = sceneData2 = sceneData3 = null;
		}
		else if (firstRun)
			CCDirector.sharedDirector().runWithScene(IntroScene.scene());
		else
			CCDirector.sharedDirector().runWithScene(MenuScene.scene());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The store saves what was bought to its file and just finishes, so it is read again here.
		unlocked = Tools.getUnlocked(this);
		// Connects with SplashActivity's keys when no instance exists, because getTapPoints is
		// called on the instance right after.
		if (TapjoyConnect.getTapjoyConnectInstance() == null)
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), SplashActivity.TAPJOY_APP_ID, SplashActivity.TAPJOY_APP_SECRET_KEY);
		// The notifier is given the unlocked data read just above, so points are applied to the
		// current state.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new KikoTapjoyNotifierGame(this, unlocked));

		CCDirector.sharedDirector().resume();
		Tools.mainActivityVisible = true;
		// Music and effects come back as the level's Sound button left them.
		if (PlayLevelScene.soundsOff)
			Tools.setSoundsOff();
		else
			Tools.resumeTheme();
	}

	@Override
	protected void onPause() {
		super.onPause();

		CCDirector.sharedDirector().pause();
		Tools.mainActivityVisible = false;
		Tools.pauseTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mStatusListener);

		// A newer MainActivity may already own the director; only the current one ends it.
		if (MainActivityActivity == this)
			CCDirector.sharedDirector().end();
		// DummyActivity is up by now and listens for this to start the new MainActivity.
		if (restarting)
			sendBroadcast(new Intent("startMainActivityIntent"));
	}

	/**
	 * Frees the engine by replacing this activity with a new one, through DummyActivity's
	 * loading screen. The new one opens SCENE_TAG with sceneData1..3.
	 */
	public void restartActivity() {
		// Set before finish so that onDestroy of this instance sees it and broadcasts the start
		// request.
		restarting = true;
		Intent myIntent = new Intent(this, DummyActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Forgets the Twitter access token, so TwitterUtils.isAuthenticated is false again.
	 */
	public static void clearTwitterCredentials() {
		// The token is stored in the default shared preferences, not in KikoPrefs, so clearing it
		// leaves the game settings untouched.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityContext);
		prefs.edit().remove(OAuth.OAUTH_TOKEN).remove(OAuth.OAUTH_TOKEN_SECRET).commit();
	}
}
