/*
 * A static relay from BillingService to a single registered PurchaseObserver. Every method is
 * synchronized on the class, so registering, unregistering and delivery never interleave. A call
 * made while no observer is registered is dropped, in some cases with a debug log.
 */
package com.ixrelin.kiko.store.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.ixrelin.kiko.tools.CSLog;

/**
 * Hands what the BillingService learns from the market to the registered PurchaseObserver: the buy
 * page to open, the response to a purchase request, the purchase states and whether billing is
 * supported. With no observer registered, it is dropped.
 */
public class ResponseHandler
{
	private static final String TAG = "ResponseHandler";
	
	private static PurchaseObserver sPurchaseObserver;
	
	/**
	 * Replaces any earlier observer, so only one is held at a time.
	 */
	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}
	
	/**
	 * Clears the observer only if the given one is still current, so an old observer that
	 * unregisters late cannot remove a newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer)
	{
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}
	
	public static synchronized void checkBillingSupportedResponse(boolean supported)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.onBillingSupported(supported);
	}
	
	public static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		if (sPurchaseObserver == null)
		{
			CSLog.d(TAG, "no observer: the buy page is not opened");
			return;
		}
		sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
	}
	
	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			BillingConsts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
	}
	
	public static synchronized void purchaseResponse(BillingConsts.PurchaseState purchaseState,
			String productId, long purchaseTime, String developerPayload)
	{
		if (sPurchaseObserver == null)
		{
			CSLog.d(TAG, "no observer: purchase state of " + productId + " dropped");
			return;
		}
		sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
	}
}
