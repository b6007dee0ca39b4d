/*
 * Constant strings and enums that BillingService and ResponseHandler share to talk to the market's
 * billing service. The enums map the integer codes carried in bundles and broadcasts by ordinal,
 * so their declaration order must match the numbers the market sends. A number out of range falls
 * back to a fixed value instead of throwing. The strings are the intent actions, extras, bundle
 * keys and JSON field names used to build requests and parse replies.
 */
package com.ixrelin.kiko.store.billing;

/**
 * Names and codes of the market's in-app billing service (version 1 of its interface): the bind
 * action, the request bundle keys, the broadcasts the market sends back, and their codes.
 */
public class BillingConsts
{
	/** Response codes, in the order of the numbers the market sends. */
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;
		
		/**
		 * Overloads the generated valueOf(String) with a lookup by index. For example, 1 gives
		 * RESULT_USER_CANCELED, while -1 or 7 gives RESULT_ERROR. Callers pass
		 * RESULT_ERROR.ordinal() as the default when a code is missing, and that maps back to
		 * RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index)
		{
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length)
				return RESULT_ERROR;
			return values[index];
		}
	}
	
	/** Purchase states, in the order of the numbers the market sends. */
	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;
		
		/**
		 * An unknown state such as 3 or -1 is read as CANCELED, so it never counts as a purchase.
		 */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length)
				return CANCELED;
			return values[index];
		}
	}
	
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";
	
	// broadcasts sent by the market
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	
	// extras of those broadcasts
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	
	// keys of the request and response bundles
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	
	// keys of the signed purchase data (JSON)
	public static final String JSON_ORDERS = "orders";
	public static final String JSON_PRODUCT_ID = "productId";
	public static final String JSON_PURCHASE_STATE = "purchaseState";
	public static final String JSON_PURCHASE_TIME = "purchaseTime";
	public static final String JSON_DEVELOPER_PAYLOAD = "developerPayload";
}
