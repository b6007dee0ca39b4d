/*
 * Stand-in for the market app's billing service, the side of in-app billing that is not in this
 * game. It takes purchase requests and answers each with a request id and a buy page, and then the
 * order stays unpaid: nobody pays on this machine, so no purchase state is ever sent by itself.
 * Only a test's own call to completePurchase delivers a purchased state, as the market would after
 * a payment: a response-code broadcast for the request and a purchase-state broadcast for the order,
 * sent to the package that asked.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarketBillingService extends IMarketBillingService.Stub {

	static final int RESULT_OK = 0;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int PURCHASED = 0;

	private final Context context;
	private long nextRequestId = 1;
	/** Unpaid orders by request id: package name, product id, developer payload. */
	private final Map<Long, String[]> unpaid = new LinkedHashMap<>();

	public MarketBillingService(Context context) {
		this.context = context;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String packageName = request.getString("PACKAGE_NAME");
		// Any request type but REQUEST_PURCHASE gets RESULT_DEVELOPER_ERROR here, while the market
		// billing service also answers CHECK_BILLING_SUPPORTED, GET_PURCHASE_INFORMATION,
		// CONFIRM_NOTIFICATIONS and RESTORE_TRANSACTIONS.
		if (request.getInt("API_VERSION") != 1 || packageName == null
				|| !"REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))
				|| request.getString("ITEM_ID") == null) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		long requestId = nextRequestId++;
		unpaid.put(requestId, new String[] { packageName, request.getString("ITEM_ID"), request.getString("DEVELOPER_PAYLOAD") });
		Intent buyPage = new Intent("com.android.vending.billing.BUY_PAGE").putExtra("ITEM_ID", request.getString("ITEM_ID"));
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		response.putParcelable("PURCHASE_INTENT",
				PendingIntent.getActivity(context, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
		return response;
	}

	/**
	 * A test's own call: the oldest unpaid order of productId is paid. Returns false when there is
	 * no such order.
	 */
	public synchronized boolean completePurchase(String productId) throws JSONException {
		for (Map.Entry<Long, String[]> e : unpaid.entrySet()) {
			String[] order = e.getValue();
			if (!order[1].equals(productId))
				continue;
			unpaid.remove(e.getKey());
			context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(order[0])
					.putExtra("request_id", e.getKey().longValue()).putExtra("response_code", RESULT_OK));
			JSONObject json = new JSONObject().put("productId", order[1]).put("purchaseState", PURCHASED)
					.put("purchaseTime", System.currentTimeMillis()).put("orderId", String.valueOf(e.getKey()));
			if (order[2] != null)
				json.put("developerPayload", order[2]);
			String signedData = new JSONObject().put("orders", new JSONArray().put(json)).toString();
			// The purchase state is broadcast with no inapp_signature extra and with no
			// IN_APP_NOTIFY first, unlike the market, which signs the data.
			context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(order[0])
					.putExtra("inapp_signed_data", signedData));
			return true;
		}
		return false;
	}
}
