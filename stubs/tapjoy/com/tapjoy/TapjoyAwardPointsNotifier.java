/*
 * Stand-in for the Tapjoy ad and virtual-currency SDK: the callback that receives the outcome of
 * TapjoyConnect.awardTapPoints. Written from the game's callers.
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {

	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
