/*
 * A plain stand-in for the Facebook sign-in SDK: its asynchronous request runner, written from the
 * game's callers. No service is reached: the graph kept here holds the player's wall ("me/feed"),
 * a POST adds the message to it and answers the new post's id, a GET answers the posts. Each
 * request runs on its own thread and answers the listener there; without a valid session it fails.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {

	private static final List<String> feed = new ArrayList<String>();

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"), state);
					return;
				}
				try {
					JSONObject response = new JSONObject();
					synchronized (feed) {
						if ("POST".equals(httpMethod)) {
							feed.add(params.getString("message"));
							response.put("id", "me_" + feed.size());
						} else {
							JSONArray data = new JSONArray();
							for (String message : feed)
								data.put(new JSONObject().put("message", message));
							response.put("data", data);
						}
					}
					listener.onComplete(response.toString(), state);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		}.start();
	}

	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onFacebookError(FacebookError e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onIOException(IOException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
