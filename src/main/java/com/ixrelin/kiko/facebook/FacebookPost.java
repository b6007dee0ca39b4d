/*
 * Posts a fixed message to the player's wall and shows a dialog if anything fails. post() makes a
 * new listener for each attempt and starts authorize on the UI thread. The same object then gets
 * the sign-in result as a DialogListener; on success it sends an asynchronous POST to me/feed and
 * names itself as the request listener. Every error callback, from either stage, ends in
 * showError.
 */
package com.ixrelin.kiko.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.tools.CSLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Posts facebook_post_text on the player's wall from the level-complete dialog: the player signs
 * in first (MainActivity.mFacebook.authorize), then the post is sent. Any failure shows the
 * facebook_error_* dialog.
 */
public class FacebookPost extends BaseRequestListener implements DialogListener {

	/**
	 * Passed to authorize, so the sign-in asks for exactly this right before the feed request is
	 * made.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	/**
	 * Owner of the error dialog and source of the post text for this one attempt.
	 */
	private Activity activity;

	private FacebookPost(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The sign-in shows the service's dialog, so it is started on the UI thread.
	 */
	public static void post(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.mFacebook.authorize(activity, PERMISSIONS, new FacebookPost(activity));
			}
		});
	}

	/**
	 * Sign-in succeeded. The returned values are not read. The post text comes from the activity's
	 * resources and is sent as the message parameter, and the null last argument is the state
	 * handed back to the request callbacks.
	 */
	public void onComplete(Bundle values) {
		Bundle params = new Bundle();
		params.putString("message", activity.getString(R.string.facebook_post_text));
		new AsyncFacebookRunner(MainActivity.mFacebook).request("me/feed", params, "POST", this, null);
	}

	/**
	 * Sign-in failed, so no feed request is sent.
	 */
	public void onFacebookError(FacebookError e) {
		CSLog.e("Facebook", e.getMessage());
		showError();
	}

	/**
	 * Post accepted. The raw response is only logged, and the player sees nothing on success.
	 */
	public void onComplete(String response, Object state) {
		CSLog.d("Facebook", response);
	}

	// The request answers on its own thread; the base class logs, the player sees the dialog.
	@Override
	public void onFacebookError(FacebookError e, Object state) {
		super.onFacebookError(e, state);
		showError();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		super.onFileNotFoundException(e, state);
		showError();
	}

	@Override
	public void onIOException(IOException e, Object state) {
		super.onIOException(e, state);
		showError();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		super.onMalformedURLException(e, state);
		showError();
	}

	/**
	 * Hops to the UI thread, because it is reached both from sign-in callbacks and from the
	 * request's worker thread, and an AlertDialog has to be built on the UI thread.
	 */
	private void showError() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(R.string.facebook_error_title)
						.setMessage(R.string.facebook_error_message).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
