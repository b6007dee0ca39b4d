/*
 * A plain stand-in for the Facebook sign-in SDK: only the listener interface of its asynchronous
 * request runner, as the game's BaseRequestListener implements it.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onFacebookError(FacebookError e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onIOException(IOException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
