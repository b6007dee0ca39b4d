/*
 * Receives point-balance callbacks from the Tapjoy SDK, writes the reported total into the
 * StoreData given at construction and saves it through Tools.saveUnlocked; failed responses are
 * only logged.
 */
package com.ixrelin.kiko.scenes;

import android.content.Context;

import com.ixrelin.kiko.store.StoreData;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.Tools;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyNotifier;

public class KikoTapjoyNotifierGame implements TapjoyNotifier, TapjoyAwardPointsNotifier {
	private Context context;
	/**
	 * Holds the caller's StoreData reference and changes it in place, so the caller sees each new
	 * total.
	 */
	private StoreData unlocked;
	private final String debugTag = "KikoTapjoyNotifierGame";
	
	public KikoTapjoyNotifierGame(Context aContext, StoreData aUnlocked) {
		this.context = aContext;
		this.unlocked = aUnlocked;
	}

	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		// Unlike getUpdatePoints, this also clears toAward before saving.
		this.unlocked.totalPoints = pointTotal;
		this.unlocked.toAward = 0;
		Tools.saveUnlocked(this.context, this.unlocked);
	}
	
	public void getAwardPointsResponseFailed(String error) {
		CSLog.d(this.debugTag, error);
	}
	
	public void getUpdatePoints(String currencyName, int pointTotal) {
		this.unlocked.totalPoints = pointTotal;
		Tools.saveUnlocked(this.context, this.unlocked);
	}
	
	public void getUpdatePointsFailed(String error) {
		CSLog.d(this.debugTag, error);
	}

}
