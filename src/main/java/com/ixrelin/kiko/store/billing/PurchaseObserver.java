package com.ixrelin.kiko.store.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.ixrelin.kiko.tools.CSLog;

import java.lang.reflect.Method;

/**
 * Receives in-app billing events from the {@link BillingService}.
 * Subclasses implement the abstract callbacks.<br/>
 * 
 * Purchase state changes are delivered through {@link #onPurchaseStateChange},
 * which is posted to the {@link Handler} given to the constructor.
 */
public abstract class PurchaseObserver {

    private static final String TAG = "PurchaseObserver";
    
    /**
     * Parameter types of Activity.startIntentSender (IntentSender, Intent, then three int flag
     * arguments). The lookup matches this exact order, and its five entries match the five slots
     * of mStartIntentSenderArgs.
     */
    private static final Class<?>[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    private final Activity mActivity;
    private final Handler mHandler;

    private Method mStartIntentSender;
    /**
     * One argument array is reused for every reflective call rather than allocated per call.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    

	/**
     * Constructor.
     * 
     * @param activity the parent activity
     * @param handler a {@link Handler}
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        initCompatibilityLayer();
    }

    /**
     * Looks up startIntentSender once per observer. A null result makes startBuyPageActivity fall
     * back to PendingIntent.send.
     */
    private void initCompatibilityLayer() {
        try {
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    /**
     * This is the callback that is invoked when an in-app purchase request was
     * responded by the server.
     * 
     * @param reason a {@link BillingService.RequestPurchase}
     * @param responseCode the request {@link BillingConsts.ResponseCode}
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase reason,
            BillingConsts.ResponseCode responseCode);

    /**
     * This is the callback that is invoked when in-app purchase restore request
     * was responded by the server.
     * 
     * @param reason a {@link BillingService.RestoreTransactions}
     * @param responseCode the request {@link BillingConsts.ResponseCode}
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions reason,
            BillingConsts.ResponseCode responseCode);

    /**
     * This is the callback that is invoked when an IAB purchase state changes.
     * 
     * @param purchaseState the new purchase state
     * @param itemId the ID of the item whose state has changed
     * @param purchaseTime the time of the purchase
     * @param developerPayload the developer payload string associated with the
     *            purchase, or null
     */
    public abstract void onPurchaseStateChange(final BillingConsts.PurchaseState purchaseState, final String itemId,
            final long purchaseTime, final String developerPayload);

    /**
     * This is the callback that is invoked when the IAB service reports if
     * in-app purchase requests are supported.
     * @param isPurchaseSupported true if supported, false if not
     */
    public abstract void onBillingSupported(boolean isPurchaseSupported);

    /**
     * Starts a PendingIntent, either by invoking
     * {@link Activity#startIntentSender} through reflection if it's available,
     * otherwise by sending the PendingIntent directly with a code of 0.
     * 
     * @param pendingIntent the intent to start
     * @param intent the intent to associate with the start event
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        // Any failure of the reflective call is only logged. The caller gets no signal that the
        // buy page did not open.
        if (mStartIntentSender != null) {
            try {
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // The three int arguments are passed as zero, so no intent flags are masked, set
                // or added.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                CSLog.e(TAG, "error starting activity", e);
            }
        } else {
            try {
                // Fallback path: the PendingIntent is sent directly with result code 0.
                pendingIntent.send(mActivity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
               CSLog.e(TAG, "error starting activity", e);
            }
        }
    }
    
    
	 /** Posts a purchase state change to the handler's thread. */
	 void postPurchaseStateChange(final BillingConsts.PurchaseState purchaseState,
	            final String itemId, final long purchaseTime, final String developerPayload) {
	        // onPurchaseStateChange always runs on the handler's thread, never on the caller's.
	        // The arguments are captured as finals for the posted Runnable.
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
	            }
	        });
	    }
    
}
