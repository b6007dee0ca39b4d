/*
 * Receives Tapjoy callbacks for spending, awarding and fetching tap points. Each callback mirrors
 * the returned total into the shared StoreData, saves it with Tools.saveUnlocked and notifies
 * StoreActivity through broadcasts. Failed awards and balance fetches are retried up to five times
 * each, through this same object, before an error broadcast. Spend failures are reported at once.
 * awardCoinsAmmount is public and is read only in the award retry path.
 */
package com.ixrelin.kiko.store;

import android.content.Context;
import android.content.Intent;

import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.Tools;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class KikoTapjoyNotifierStore implements TapjoyNotifier,
TapjoyAwardPointsNotifier, TapjoySpendPointsNotifier{
	
	private final String debugTag = "KikoTapjoyNotifier";
	
	/**
	 * Shared StoreData whose totalPoints and toAward the callbacks overwrite and persist after
	 * each change.
	 */
	private StoreData unlocked;
	public int awardCoinsAmmount;
	
	private Context context;
	
	private final int awardTryLimit = 5;
	public int awardTryCounter = 0;
	public boolean working = false;
	
	private final int updateTryLimit = 5;
	public int updateTryCounter = 0;
	
	public KikoTapjoyNotifierStore(Context context, StoreData unlocked) {
		super();
		this.context = context;
		this.unlocked = unlocked;
	}

	
	// SPEND COINS RESPONSES
	
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
        // code for successfully spending tap points goes here
    	
    	// Modify the current total points
        unlocked.totalPoints = pointTotal;
    	
        // Saved before the broadcast, so the stored total already matches when the ok intent goes
        // out.
        Tools.saveUnlocked(context, unlocked);
        
     	Intent intent = new Intent("spendCoinsOkIntent");
    	StoreActivity.getInstance().sendBroadcast(intent);

	}

	public void getSpendPointsResponseFailed(String error) {
        // code for unsuccessfully spending tap points goes here
		CSLog.d(debugTag, error);
		
		Intent intent = new Intent("spendCoinsErrorIntent");
    	StoreActivity.getInstance().sendBroadcast(intent);
    	
	}
	
	// AWARD COINS RESPONSES

	
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		   // code for successfully awarding tap points goes here
    	
    	// Modify the current total points
         unlocked.totalPoints = pointTotal;
         // A successful award includes any coins held back from earlier failures, so the pending
         // count drops to 0.
         unlocked.toAward = 0;
    	
         Tools.saveUnlocked(context, unlocked);
        
         updateStoreTotalPoints();
		
	}
	
	public void getAwardPointsResponseFailed(String error) {
	    // code for unsuccessfully awarding tap points goes here
		CSLog.d(debugTag, error);
    	// Allows five retries: failures while the counter is 0 to 4 retry, and the sixth failure,
    	// at 5, gives up.
    	if (awardTryCounter < awardTryLimit) {
    		awardTryCounter++;
		    // try the award again
    		// put this coins back on the toAward counter
			TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(unlocked.toAward+awardCoinsAmmount, this);
    	}
    	else {
		    // pop up with error
    		// to award coins
    		unlocked.toAward = unlocked.toAward+awardCoinsAmmount;
    		// After the last retry the amount is added to toAward and saved, so it stays pending
    		// rather than being lost.
    		Tools.saveUnlocked(context, unlocked);
    		
    		Intent intent = new Intent("updateCoinsErrorIntent");
    	    StoreActivity.getInstance().sendBroadcast(intent);
    	}

	}
	
	
	// UPDATE POINTS RESPONSES
	
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Modify the current total points
        unlocked.totalPoints = pointTotal;
       
        Tools.saveUnlocked(context, unlocked);
        
        updateStoreTotalPoints();
		
	}

	public void getUpdatePointsFailed(String error) {
		CSLog.d(debugTag, error);
    	// Same five-retry rule as awards, but nothing is kept pending because a balance fetch
    	// changes no points.
    	if (updateTryCounter < updateTryLimit) {
    		updateTryCounter++;
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    	}
    	else {
		    // popup with error
		    // so no points are shown
    		
    		Intent intent = new Intent("updateCoinsErrorIntent");
    	    StoreActivity.getInstance().sendBroadcast(intent);
    	}
	}
	

	
	// AUXILIAR METHODS!
	
	void updateStoreTotalPoints() {
    	// Show all the new status
		
		Intent intent = new Intent("updateCoinsIntent");
	    StoreActivity.getInstance().sendBroadcast(intent);
	}
}
