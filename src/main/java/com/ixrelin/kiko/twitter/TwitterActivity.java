/*
 * An activity that posts a fixed status text through the Twitter API with OAuth signing. onCreate
 * builds one consumer and one provider for the activity's life. It then either posts at once with
 * the stored token or starts browser authorization. onNewIntent reuses the same pair, which still
 * holds the request token. TweetTask does all network work off the main thread and returns whether
 * the server answered OK. onPostExecute, back on the main thread, then finishes the activity or
 * shows an error dialog.
 */
package com.ixrelin.kiko.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.tools.CSLog;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts twitter_post_text as the player's status, started by the level-complete dialog. A player
 * not signed in yet authorizes the game in the browser first (OAuthRequestTokenTask); the browser
 * comes back here with the x-oauthflow-twitter://callback intent, the access token is fetched and
 * kept in the default preferences (TwitterUtils.isAuthenticated), then the status is posted. The
 * activity finishes once posted; any failure shows the twitter_error_* dialog.
 */
public class TwitterActivity extends Activity {
	/**
	 * This is an instance field, so the log tag is the runtime class name.
	 */
	final String TAG = getClass().getName();

	// The game's Twitter application.
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * The three OAuth endpoints go to the provider; only TweetTask posts to the status endpoint.
	 */
	public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
	public static final String STATUS_URL = "http://api.twitter.com/1/statuses/update.json";

	private OAuthConsumer consumer;
	private OAuthProvider provider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The consumer and provider carry token state from the request step to the access step, so
		// they must stay on this instance through the browser round trip.
		consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		provider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTHORIZE_URL);

		// A null Uri tells TweetTask to reuse the stored token instead of exchanging a callback
		// for a new one.
		if (TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(this)))
			new TweetTask().execute((Uri) null);
		else
			new OAuthRequestTokenTask(this, consumer, provider, this).execute();
	}

	/**
	 * The browser's callback once the player has authorized the game (launchMode singleTask, so
	 * this instance, which holds the request token, receives it).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri uri = intent.getData();
		// An intent without data is ignored, and the activity stays open.
		if (uri != null)
			new TweetTask().execute(uri);
	}

	/**
	 * With the callback URI it first trades the request token for the access token and stores
	 * it; then it posts the status signed with the access token. The result tells if it was posted.
	 */
	private class TweetTask extends AsyncTask<Uri, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Uri... params) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TwitterActivity.this);
			try {
				// params[0] is either the callback Uri or null. The callback's verifier parameter
				// is exchanged for the access token, and the token is saved before the post.
				if (params[0] != null) {
					provider.retrieveAccessToken(consumer, params[0].getQueryParameter(OAuth.OAUTH_VERIFIER));
					// commit writes synchronously, which blocks only this background thread.
					prefs.edit().putString(OAuth.OAUTH_TOKEN, consumer.getToken())
							.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret()).commit();
				}
				else
					consumer.setTokenWithSecret(prefs.getString(OAuth.OAUTH_TOKEN, ""), prefs.getString(OAuth.OAUTH_TOKEN_SECRET, ""));

				HttpPost post = new HttpPost(STATUS_URL);
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("status", getString(R.string.twitter_post_text)));
				// The form is URL-encoded in UTF-8. sign runs after setEntity because OAuth
				// signing of a form POST includes the body parameters in the signature.
				post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
				consumer.sign(post);
				HttpResponse response = new DefaultHttpClient().execute(post);
				// The body is read to the end and discarded so the connection is released; only
				// the status code is used.
				EntityUtils.consume(response.getEntity());
				CSLog.i(TAG, "Status update: " + response.getStatusLine());
				// Only 200 counts as posted. Any other status, or any exception from the token
				// exchange, signing or the request, gives false.
				return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			} catch (Exception e) {
				CSLog.e(TAG, "Error while posting to Twitter", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean posted) {
			// The activity finishes in both cases. The dialog cannot be cancelled, so its OK
			// button is the only way out.
			if (posted)
				finish();
			else
				new AlertDialog.Builder(TwitterActivity.this).setTitle(R.string.twitter_error_title)
						.setMessage(R.string.twitter_error_message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
		}
	}
}
