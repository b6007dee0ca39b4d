/*
 * Runs the first step of an OAuth sign-in off the UI thread. It asks the provider for a request
 * token for the consumer and gets back an authorisation URL, which it opens in a browser. If any
 * step fails, it finishes the given activity and logs the error.
 */
package com.ixrelin.kiko.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixrelin.kiko.tools.CSLog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {
	final String TAG = getClass().getName();
	private Context context;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	private Activity activity;

	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer,
			OAuthProvider provider,Activity activity) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
		this.activity = activity;
	}

	/**
	 * Retrieve the OAuth Request Token and present a browser to the user to
	 * authorize the token.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			CSLog.i(TAG, "Retrieving request token from Google servers");
			final String url = provider
					.retrieveRequestToken(consumer, "x-oauthflow-twitter://callback");
			CSLog.i(TAG, "Popping a browser with the authorize URL : " + url);
			
			// NO_HISTORY keeps the browser page off the back stack once the user leaves it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(
				    Intent.FLAG_ACTIVITY_NO_HISTORY |
				    Intent.FLAG_ACTIVITY_SINGLE_TOP |
				    Intent.FLAG_FROM_BACKGROUND);
			context.startActivity(intent);
		} catch (Exception e) {
			// The task returns null on both paths, so callers cannot tell from the result whether
			// the browser was opened; on failure the activity is closed instead.
			activity.finish();
			CSLog.e(TAG, "Error during OAUth retrieve request token", e);
		}

		return null;
	}

}
