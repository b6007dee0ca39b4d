/*
 * isAuthenticated returns true only when both the token and its secret are stored with at least
 * one character each; if either key is missing, it returns false.
 */
package com.ixrelin.kiko.twitter;

import android.content.SharedPreferences;

import oauth.signpost.OAuth;

/**
 * The Twitter access token and its secret are stored in the default shared preferences under
 * OAuth.OAUTH_TOKEN and OAuth.OAUTH_TOKEN_SECRET; MainActivity.clearTwitterCredentials removes them.
 */
public class TwitterUtils {

	public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString(OAuth.OAUTH_TOKEN, "");
		String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, "");
		return token.length() > 0 && secret.length() > 0;
	}
}
