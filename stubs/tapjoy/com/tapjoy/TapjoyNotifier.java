/*
 * Stand-in for the Tapjoy ad and virtual-currency SDK: the callback that receives the point
 * balance asked for with TapjoyConnect.getTapPoints. Written from the game's callers.
 */
package com.tapjoy;

public interface TapjoyNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
