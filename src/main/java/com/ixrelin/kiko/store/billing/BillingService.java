/*
 * Sends purchase requests to the market's billing service over a bound remote interface and passes
 * each outcome on through ResponseHandler. A request runs at once when the interface is held.
 * Otherwise it is queued, the service is bound, and the queue drains in onServiceConnected. A
 * request the market accepts is kept by its request id until the RESPONSE_CODE broadcast arrives,
 * and each PURCHASE_STATE_CHANGED broadcast is parsed from JSON into one purchaseResponse per
 * order. mBound links the receiver registration to the binding, so unbind undoes both.
 */
package com.ixrelin.kiko.store.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.ixrelin.kiko.store.billing.BillingConsts.PurchaseState;
import com.ixrelin.kiko.store.billing.BillingConsts.ResponseCode;
import com.ixrelin.kiko.tools.CSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the market's billing service: binds it, asks it to buy, and turns what the market
 * broadcasts back (response codes, purchase states) into ResponseHandler calls. setContext gives
 * it the activity it works for; unbind lets the market go.
 */
public class BillingService extends Service implements ServiceConnection
{
	private static final String TAG = "BillingService";
	
	private IMarketBillingService mService;
	
	/** Requests waiting for the market's service to be bound. */
	private LinkedList<RequestPurchase> mPendingRequests = new LinkedList<RequestPurchase>();
	
	/** Requests sent, by the request id the market gave, until their response code comes. */
	private HashMap<Long, RequestPurchase> mSentRequests = new HashMap<Long, RequestPurchase>();
	
	/** Bound to the market, and listening to its broadcasts. */
	private boolean mBound = false;
	
	private BroadcastReceiver mMarketReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BillingConsts.ACTION_RESPONSE_CODE.equals(action))
			{
				// A missing request id reads as -1 and a missing code as RESULT_ERROR's ordinal.
				// Ids are stored only for requests that were sent, so an unknown id finds nothing
				// and the broadcast is ignored.
				long requestId = intent.getLongExtra(BillingConsts.INAPP_REQUEST_ID, -1);
				int responseCode = intent.getIntExtra(BillingConsts.INAPP_RESPONSE_CODE,
						ResponseCode.RESULT_ERROR.ordinal());
				// remove is used rather than get, so each request gets one response-code callback
				// and answered requests leave the map.
				RequestPurchase request = mSentRequests.remove(requestId);
				if (request != null)
					ResponseHandler.responseCodeReceived(request, ResponseCode.valueOf(responseCode));
			}
			else if (BillingConsts.ACTION_PURCHASE_STATE_CHANGED.equals(action))
			{
				purchaseStateChanged(intent.getStringExtra(BillingConsts.INAPP_SIGNED_DATA));
			}
		}
	};
	
	public BillingService()
	{
		super();
	}
	
	/**
	 * attachBaseContext lets getPackageName, bindService and registerReceiver on this object work
	 * through the given context, so it must be called before requestPurchase.
	 */
	public void setContext(Context context)
	{
		attachBaseContext(context);
	}
	
	/** A purchase request for one product. */
	public class RequestPurchase
	{
		public final String mProductId;
		public final String mDeveloperPayload;
		
		public RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
		
		/** Asks the bound market to buy; its buy page goes to ResponseHandler. */
		void run() throws RemoteException
		{
			Bundle request = new Bundle();
			request.putString(BillingConsts.BILLING_REQUEST_METHOD, BillingConsts.REQUEST_PURCHASE);
			request.putInt(BillingConsts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(BillingConsts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			request.putString(BillingConsts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null)
				request.putString(BillingConsts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			
			// mService is non-null here: requestPurchase checks it, and onServiceConnected drains
			// the queue only after it is set.
			Bundle response = mService.sendBillingRequest(request);
			ResponseCode responseCode = ResponseCode.valueOf(
					response.getInt(BillingConsts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
			PendingIntent pendingIntent = response.getParcelable(BillingConsts.BILLING_RESPONSE_PURCHASE_INTENT);
			// A failed code or a missing buy page ends the request with one response-code
			// callback. Nothing is stored, so no later broadcast can match it.
			if (responseCode != ResponseCode.RESULT_OK || pendingIntent == null)
			{
				ResponseHandler.responseCodeReceived(this, responseCode);
				return;
			}
			// getLong gives 0 when the id is absent. The request is stored before the buy page is
			// handed on, so a response broadcast that comes afterwards finds it.
			mSentRequests.put(response.getLong(BillingConsts.BILLING_RESPONSE_REQUEST_ID), this);
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
		}
	}
	
	/** The type of the restore-transactions response; this game sells consumables and never asks for it. */
	public class RestoreTransactions
	{
	}
	
	/**
	 * Returns false when the market's billing service cannot be bound, so billing cannot be had.
	 */
	public boolean requestPurchase(String productId, String developerPayload)
	{
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		// The held interface is tried first. A RemoteException drops it and falls through to
		// binding again, so the same request is queued for the new connection. The method returns
		// true once the request has run or been queued; the outcome always comes later through
		// ResponseHandler.
		if (mService != null)
		{
			try
			{
				request.run();
				return true;
			}
			catch (RemoteException e)
			{
				CSLog.w(TAG, "market billing service lost: " + e);
				mService = null;
			}
		}
		// If binding fails, the request is dropped with no ResponseHandler callback, and the false
		// return is the only signal.
		if (!bindToMarketBillingService())
			return false;
		// The request is queued after binding starts, and onServiceConnected runs the queue.
		mPendingRequests.add(request);
		return true;
	}
	
	private boolean bindToMarketBillingService()
	{
		try
		{
			Intent intent = new Intent(BillingConsts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(BillingConsts.MARKET_PACKAGE);
			// bindService is called on every attempt, but the receiver is registered only while
			// not yet bound, so mBound guards against registering it twice.
			if (bindService(intent, this, Context.BIND_AUTO_CREATE))
			{
				if (!mBound)
				{
					IntentFilter filter = new IntentFilter(BillingConsts.ACTION_RESPONSE_CODE);
					filter.addAction(BillingConsts.ACTION_PURCHASE_STATE_CHANGED);
					registerReceiver(mMarketReceiver, filter);
					mBound = true;
				}
				return true;
			}
		}
		catch (SecurityException e)
		{
			CSLog.e(TAG, "security exception: " + e);
		}
		CSLog.e(TAG, "could not bind to the market billing service");
		return false;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// asInterface gives null for a null binder. In that case the pending requests are
		// discarded and the observer is told billing is unsupported.
		mService = IMarketBillingService.Stub.asInterface(service);
		if (mService == null)
		{
			// Bound to nothing that speaks billing: it is not supported here.
			mPendingRequests.clear();
			ResponseHandler.checkBillingSupportedResponse(false);
			return;
		}
		// The queue drains in order. A RemoteException loses only that request, and the loop goes
		// on with the next.
		while (!mPendingRequests.isEmpty())
		{
			try
			{
				mPendingRequests.removeFirst().run();
			}
			catch (RemoteException e)
			{
				CSLog.w(TAG, "market billing service lost: " + e);
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only the interface is dropped. mBound and the receiver stay, so the next requestPurchase
		// binds again while broadcasts still arrive.
		mService = null;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	public void unbind()
	{
		// The guard calls unregisterReceiver and unbindService only after a bind has succeeded,
		// and clears mService in either case.
		if (mBound)
		{
			unregisterReceiver(mMarketReceiver);
			unbindService(this);
			mBound = false;
		}
		mService = null;
	}
	
	/** The market's signed data lists the orders whose state changed. */
	private void purchaseStateChanged(String signedData)
	{
		// A broadcast without signed data is ignored.
		if (signedData == null)
			return;
		try
		{
			// optJSONArray gives null when orders is absent, and the loop condition then skips
			// everything. Each order needs purchaseState, productId and purchaseTime. A missing
			// one throws JSONException and ends the loop, so later orders in the same data are not
			// passed on. developerPayload may be absent, and then null is passed.
			JSONArray orders = new JSONObject(signedData).optJSONArray(BillingConsts.JSON_ORDERS);
			for (int i = 0; orders != null && i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(
						PurchaseState.valueOf(order.getInt(BillingConsts.JSON_PURCHASE_STATE)),
						order.getString(BillingConsts.JSON_PRODUCT_ID),
						order.getLong(BillingConsts.JSON_PURCHASE_TIME),
						order.optString(BillingConsts.JSON_DEVELOPER_PAYLOAD, null));
			}
		}
		catch (JSONException e)
		{
			CSLog.e(TAG, "bad purchase data: " + e);
		}
	}
}
