/*
 * A plain stand-in for the Facebook sign-in SDK: the error handed to request listeners.
 * Written from the game's callers.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
