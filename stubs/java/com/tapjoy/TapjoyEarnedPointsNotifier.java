package com.tapjoy;

/** Stand-in for the Tapjoy SDK: told the points earned on the offer wall. */
public interface TapjoyEarnedPointsNotifier
{
	void earnedTapPoints(int amount);
}
