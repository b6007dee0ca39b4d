/*
 * A plain stand-in for the Facebook sign-in SDK, written from the game's callers. No service is
 * reached: authorize signs the player in at once with a new access token, a session exists only
 * while an access token is held, and logout drops it.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {

	private String accessToken;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * Signs the player in with the asked permissions: the session gets a new access token, which
	 * the listener receives.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Forgets the session; answers "true" as the service's reply.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		return "true";
	}

	/** The listener of authorize. */
	public static interface DialogListener {

		/** The player signed in; values hold the session's access_token. */
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);
	}
}
