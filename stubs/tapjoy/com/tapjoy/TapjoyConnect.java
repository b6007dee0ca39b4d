/*
 * Stand-in for the Tapjoy ad and virtual-currency SDK, written from the game's callers. The point
 * balance is a ledger kept on this machine, in the private preferences of the context given to
 * requestTapjoyConnect; get, spend and award answer through the notifiers at once. No offers are
 * shown, so points only come from what the game itself awards.
 */
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TapjoyConnect {

	public static final String CURRENCY_NAME = "coins";

	private static final String TAG = "TapjoyConnect";
	private static final String LEDGER_PREFS = "tapjoy_ledger";
	private static final String POINTS_KEY = "tap_points";

	private static TapjoyConnect instance;

	private final SharedPreferences ledger;

	private TapjoyConnect(Context context) {
		ledger = context.getSharedPreferences(LEDGER_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the ledger; the app id and secret key are not needed on this machine.
	 */
	public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	/**
	 * Null until requestTapjoyConnect was called.
	 */
	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		// Only the success callback is ever called here; the real SDK calls getUpdatePointsFailed
		// when its request to Tapjoy's servers fails.
		notifier.getUpdatePoints(CURRENCY_NAME, balance());
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		int total;
		synchronized (this) {
			int points = balance();
			if (amount > points) {
				total = -1;
			} else {
				total = points - amount;
				ledger.edit().putInt(POINTS_KEY, total).commit();
			}
		}
		if (total < 0)
			notifier.getSpendPointsResponseFailed("Balance too low: " + amount + " " + CURRENCY_NAME + " asked");
		else
			notifier.getSpendPointsResponse(CURRENCY_NAME, total);
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		int total;
		synchronized (this) {
			total = balance() + amount;
			ledger.edit().putInt(POINTS_KEY, total).commit();
		}
		// An award never fails here, unlike the real SDK, whose award goes through Tapjoy's
		// servers.
		notifier.getAwardPointsResponse(CURRENCY_NAME, total);
	}

	/**
	 * There is no offer wall here: nothing is shown.
	 */
	public void showOffers() {
		Log.i(TAG, "showOffers: no offers available");
	}

	private synchronized int balance() {
		return ledger.getInt(POINTS_KEY, 0);
	}
}
