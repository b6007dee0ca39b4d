/*
 * Stand-in for the Tapjoy ad and virtual-currency SDK: the callback that receives the outcome of
 * TapjoyConnect.spendTapPoints. Written from the game's callers.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {

	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
