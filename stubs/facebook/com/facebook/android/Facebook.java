/*
 * A plain stand-in for the Facebook sign-in SDK, written from the game's callers. No service is
 * reached: a session exists only while an access token is held, and logout drops it.
 */
package com.facebook.android;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	private String accessToken;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * Forgets the session; answers "true" as the service's reply.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		return "true";
	}
}
