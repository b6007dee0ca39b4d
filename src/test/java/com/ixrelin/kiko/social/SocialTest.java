/*
 * Drives sharing a solved level from the end-of-level dialog, and the logout in the options, as a
 * player would, against a stub server started before each test. Each sharing test first builds and
 * solves a one-level pack with solveALevel, then taps a dialog button through tap, which finds the
 * button by its scene tag and runs the game host for a second. Facebook checks read the wall back
 * through the same static MainActivity.mFacebook session. Twitter checks follow the authorize
 * page's redirect by hand and hand the callback to TwitterActivity, then read the timeline signed
 * with the token left in the default preferences. Tests swap that static session or stop the
 * server mid-test, so steps within a test share that state.
 */
package com.ixrelin.kiko.social;

import static com.ixrelin.kiko.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.facebook.BaseRequestListener;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.playground.KKKikoCharacter;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.scenes.MenuScene;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.store.LevelGridSerializable;
import com.ixrelin.kiko.tools.Tools;
import com.ixrelin.kiko.twitter.TwitterActivity;
import com.ixrelin.kiko.twitter.TwitterUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Sharing a solved level on Facebook and Twitter, and logging out of both from the options. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * Folder under the app's files dir, and prefix of the level-count preference, for the pack
	 * solveALevel writes.
	 */
	private static final String PACK = "SocialPack";

	private Application app;
	private MainActivity main;

	/**
	 * Runs before each test: the menu activity comes up first, then the stub server that answers
	 * the social requests.
	 */
	@Before
	public void openTheMenu() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = GameHost.startMenu().get();
		StubServer.start();
	}

	// --- Facebook --------------------------------------------------------------------------

	@Test
	public void facebookButtonSignsInAndPostsTheTextOnTheWall() throws Exception {
		solveALevel();
		tap(PlayLevelScene.class, "kkTagDialogEndGameButtonFacebook");
		// The sign-in against the stub server must leave a valid session before the post is made.
		assertTrue(MainActivity.mFacebook.isSessionValid());
		// The post runs in the background, so the wall is read again and again until the shared
		// text shows up.
		waitFor(() -> wall().contains(app.getString(R.string.facebook_post_text)));
		// No error dialog means both the sign-in and the post went through.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void facebookSignInOrPostFailureShowsTheErrorDialog() throws Exception {
		solveALevel();
		// The player refuses the sign-in.
		MainActivity.mFacebook = new Facebook(MainActivity.FACEBOOK_APP_ID) {
			@Override
			public void authorize(android.app.Activity activity, String[] permissions, DialogListener listener) {
				listener.onFacebookError(new FacebookError("access_denied"));
			}
		};
		tap(PlayLevelScene.class, "kkTagDialogEndGameButtonFacebook");
		// Dismissed so that this dialog is not taken for the one the second case must raise.
		assertErrorDialog(R.string.facebook_error_title).dismiss();

		// The sign-in ends without a session, so the wall refuses the post.
		MainActivity.mFacebook = new Facebook(MainActivity.FACEBOOK_APP_ID) {
			@Override
			public void authorize(android.app.Activity activity, String[] permissions, DialogListener listener) {
				// An empty Bundle carries no access token, yet onComplete still leads into the
				// post.
				listener.onComplete(new Bundle());
			}
		};
		// Clears the remembered latest dialog so the wait below only sees one raised by this
		// second tap.
		ShadowAlertDialog.reset();
		tap(PlayLevelScene.class, "kkTagDialogEndGameButtonFacebook");
		// The refusal comes back from a background request, hence the wait before checking.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertErrorDialog(R.string.facebook_error_title);
	}

	// --- Twitter ---------------------------------------------------------------------------

	@Test
	public void twitterButtonAuthorizesThroughTheBrowserCallbackThenPostsTheStatus() throws Exception {
		solveALevel();
		// Returns once the browser callback is delivered; the activity then trades the verifier
		// for a token and posts.
		ActivityController<TwitterActivity> twitter = signInOnTwitter();
		// Finishing is the activity's sign that the exchange and the post are over.
		waitFor(() -> twitter.get().isFinishing());
		assertTrue(TwitterUtils.isAuthenticated(defaultPrefs()));
		// Index 0 is the newest status, so it is the one just posted.
		assertEquals(app.getString(R.string.twitter_post_text), timeline().getJSONObject(0).getString("text"));
	}

	@Test
	public void signedInPlayerPostsWithTheStoredTokenWithoutTheBrowser() throws Exception {
		solveALevel();
		ActivityController<TwitterActivity> first = signInOnTwitter();
		waitFor(() -> first.get().isFinishing());
		// Kept to show that the second share reuses this token instead of getting a new one.
		String token = defaultPrefs().getString(OAuth.OAUTH_TOKEN, "");

		ActivityController<TwitterActivity> again = startTwitter();
		waitFor(() -> again.get().isFinishing());
		// No started activity means no browser was opened for authorization the second time.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		assertEquals(token, defaultPrefs().getString(OAuth.OAUTH_TOKEN, ""));
		// Both shares are on the timeline: the first through the browser flow, the second with the
		// stored token.
		assertEquals(2, timeline().length());
	}

	@Test
	public void twitterFailuresShowTheErrorDialogOrCloseWithoutAToken() throws Exception {
		solveALevel();
		// A callback whose verifier the service did not issue: no access token.
		ActivityController<TwitterActivity> twitter = startTwitter();
		// The browser starts only after the activity has fetched a request token in the
		// background.
		waitFor(() -> shadowOf(twitter.get()).peekNextStartedActivity() != null);
		String authorize = shadowOf(twitter.get()).getNextStartedActivity().getDataString();
		// Follows the authorize redirect to get a real callback URL, then swaps its whole verifier
		// value (\w+) so the token exchange fails.
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browserFollows(authorize).replaceAll("oauth_verifier=\\w+", "oauth_verifier=forged"))));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Pressing the positive button of the error dialog must finish the activity.
		assertErrorDialog(R.string.twitter_error_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so finishing has happened before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(twitter.get().isFinishing());
		// A failed exchange leaves no token in the preferences.
		assertFalse(TwitterUtils.isAuthenticated(defaultPrefs()));

		// Signed in, but the service is out of reach when posting.
		ShadowAlertDialog.reset();
		ActivityController<TwitterActivity> signedIn = signInOnTwitter();
		waitFor(() -> signedIn.get().isFinishing());
		// Stopped after the sign-in, so only the post meets the missing server.
		StubServer.stop();
		startTwitter();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertErrorDialog(R.string.twitter_error_title);

		// Not signed in and out of reach: no request token, the activity closes.
		MainActivity.clearTwitterCredentials();
		// With the credentials cleared and the server still down, fetching a request token fails.
		ActivityController<TwitterActivity> unreachable = startTwitter();
		waitFor(() -> unreachable.get().isFinishing());
		// No browser was started: the activity closed before any authorization.
		assertNull(shadowOf(unreachable.get()).getNextStartedActivity());
		// Brings back the server stopped above.
		StubServer.start();
	}

	// --- Options -----------------------------------------------------------------------------

	@Test
	public void logOutButtonEndsBothSessionsAndIsGoneNextTime() throws Exception {
		// Before any sign-in the options dialog has no logout button.
		tap(MenuScene.class, "kkTagButtonOptions");
		assertNull(button(MenuScene.class, "kkTagButtonResetTwFb"));
		tap(MenuScene.class, "kkTagDialogOptionsButtonClose");

		// Listeners ignore the outcome; the checks after logout only need that the session ends up
		// invalid.
		MainActivity.mFacebook.authorize(main, new String[0], new DialogListener() {
			public void onComplete(Bundle values) {
			}

			public void onFacebookError(FacebookError e) {
			}
		});
		// A stored token pair stands for a Twitter sign-in without the browser flow.
		defaultPrefs().edit().putString(OAuth.OAUTH_TOKEN, "t").putString(OAuth.OAUTH_TOKEN_SECRET, "s").commit();
		tap(MenuScene.class, "kkTagButtonOptions");
		// tap fails if the button is missing, so this also checks that a session makes it appear.
		tap(MenuScene.class, "kkTagButtonResetTwFb");
		assertFalse(MainActivity.mFacebook.isSessionValid());
		assertFalse(TwitterUtils.isAuthenticated(defaultPrefs()));
		// Gives the options dialog time to close after the logout.
		GameHost.run(1000);
		assertNull(dialog(MenuScene.class, "kkTagDialogOptions"));

		tap(MenuScene.class, "kkTagButtonOptions");
		assertNotNull(dialog(MenuScene.class, "kkTagDialogOptions"));
		// With both sessions ended, the reopened options hide the logout button again.
		assertNull(button(MenuScene.class, "kkTagButtonResetTwFb"));
	}

	// --- helpers -----------------------------------------------------------------------------

	/** A one-level pack whose blue kiko slides right onto its target; the swipe solves it. */
	private void solveALevel() throws Exception {
		// Builds 11 rows of 8 empty cells; the blue starter at row 10 column 0 and its target at
		// column 7 of the same row make one rightward swipe slide it the full width.
		ArrayList<ArrayList<HashMap<String, Object>>> grid = new ArrayList<>();
		for (int row = 0; row < 11; row++) {
			ArrayList<HashMap<String, Object>> line = new ArrayList<>();
			for (int col = 0; col < 8; col++)
				line.add(new HashMap<String, Object>());
			grid.add(line);
		}
		grid.get(10).get(0).put("starter", "B");
		grid.get(10).get(7).put("target", "B");
		File folder = new File(main.getFilesDir(), PACK);
		folder.mkdirs();
		// Level 1 of the pack; %6d pads the number with spaces to six characters, the same name
		// pattern StoreTest checks in a downloaded pack.
		LevelGridSerializable.saveObject(new LevelGridSerializable(grid, 1, 1), folder, String.format("level-%6d.grid", 1));
		// The pack's level count, keyed by pack name plus a suffix string, says the pack holds one
		// level.
		MainActivity.mPrefs.edit().putInt(PACK + app.getString(R.string.pack_totalnb_post), 1).commit();
		PlayLevelScene.packName = PACK;
		// Goes through the loading scene into pack play for level 1 of the pack named just above.
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextScenePlay, KK_MODE_SELECTOR.kkModePack, 1);
		GameHost.run(1000);

		// The last kiko child wins; the grid holds only one.
		CCNode kiko = null;
		for (CCNode n : GameHost.runningLayer().getChildren())
			if (n instanceof KKKikoCharacter)
				kiko = n;
		CGPoint p = GameHost.screenPointOf(kiko);
		// A 60-point drag to the right from the kiko's screen position is the swipe that moves it.
		GameHost.drag(p.x, p.y, p.x + 60, p.y);
		GameHost.run(2000);
		// The end-game dialog appears only once the level is solved.
		assertNotNull(dialog(PlayLevelScene.class, "kkTagDialogEndGame"));
	}

	/** The level-complete dialog's Twitter button, and the activity it starts. */
	private ActivityController<TwitterActivity> startTwitter() throws Exception {
		tap(PlayLevelScene.class, "kkTagDialogEndGameButtonTwitter");
		// Robolectric records the started intent instead of launching it, so the activity is built
		// from that intent below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TwitterActivity.class, intent).setup();
	}

	/**
	 * Twitter from the dialog for a player not signed in: the authorize page opens in the browser,
	 * the player allows the game, and the browser's callback (resolved by the manifest) comes back.
	 */
	private ActivityController<TwitterActivity> signInOnTwitter() {
		// Checked exceptions become an AssertionError carrying the cause.
		try {
			ActivityController<TwitterActivity> twitter = startTwitter();
			waitFor(() -> shadowOf(twitter.get()).peekNextStartedActivity() != null);
			Intent browser = shadowOf(twitter.get()).getNextStartedActivity();
			// The first activity started must be the browser on the authorize page.
			assertTrue(browser.getDataString().startsWith(TwitterActivity.AUTHORIZE_URL));
			Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(browserFollows(browser.getDataString())));
			callback.addCategory(Intent.CATEGORY_BROWSABLE);
			// Checks that the manifest sends the browsable callback to TwitterActivity, as a real
			// browser click would.
			assertEquals(TwitterActivity.class.getName(), app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
			// Delivered to the same running activity rather than to a new one.
			twitter.newIntent(callback);
			return twitter;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Where the page sends the browser once the player allows the game. */
	private static String browserFollows(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed so the Location of the 302 can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** The signed-in player's statuses, newest first, as the service gives them. */
	private JSONArray timeline() throws Exception {
		// Signs a timeline request directly with the consumer pair and the stored token, apart
		// from the game's own posting code.
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(TwitterActivity.CONSUMER_KEY, TwitterActivity.CONSUMER_SECRET);
		consumer.setTokenWithSecret(defaultPrefs().getString(OAuth.OAUTH_TOKEN, ""), defaultPrefs().getString(OAuth.OAUTH_TOKEN_SECRET, ""));
		HttpGet get = new HttpGet("http://api.twitter.com/1/statuses/user_timeline.json");
		consumer.sign(get);
		return new JSONArray(EntityUtils.toString(new DefaultHttpClient().execute(get).getEntity()));
	}

	/** The messages on the player's Facebook wall. */
	private static String wall() {
		// The runner answers on another thread, so an AtomicReference carries the response to the
		// waiting test.
		AtomicReference<String> response = new AtomicReference<>();
		new AsyncFacebookRunner(MainActivity.mFacebook).request("me/feed", new Bundle(), "GET", new BaseRequestListener() {
			public void onComplete(String r, Object state) {
				response.set(r);
			}
		}, null);
		waitFor(() -> response.get() != null);
		return response.get();
	}

	private SharedPreferences defaultPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static AlertDialog assertErrorDialog(int title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// Matching the title against a string resource tells Facebook and Twitter errors apart.
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static CCNode dialog(Class<?> scene, String name) {
		// Only direct children of the running layer are searched, unlike button, which goes
		// through GameHost.find.
		return GameHost.runningLayer().getChildByTag(GameHost.tag(scene, name));
	}

	private static KKButton button(Class<?> scene, String name) {
		return GameHost.find(GameHost.runningLayer(), KKButton.class, GameHost.tag(scene, name));
	}

	/**
	 * Fails with the tag name when the button is absent, then runs the scene for a second so the
	 * tap takes effect.
	 */
	private static void tap(Class<?> scene, String tag) {
		KKButton button = button(scene, tag);
		assertNotNull(tag, button);
		GameHost.tap(button);
		GameHost.run(1000);
	}
}
