package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK, which no registry serves. It keeps a point balance that starts at
 * 0 and that only earnTapPoints raises; the offer wall and display ads are not rebuilt.
 */
public class TapjoyConnect
{
	private static TapjoyConnect instance = null;

	private int points = 0;
	private TapjoyEarnedPointsNotifier earnedNotifier = null;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags)
	{
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier)
	{
		earnedNotifier = notifier;
	}

	/** Stands for offers completed on the wall: raises the balance and tells the notifier. */
	public void earnTapPoints(int amount)
	{
		points += amount;
		if (earnedNotifier != null) earnedNotifier.earnedTapPoints(amount);
	}

	/** The offer wall is not rebuilt: nothing is shown. */
	public void showOffers()
	{
	}

	public void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints("points", points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
	{
		if (amount > points)
		{
			notifier.getSpendPointsResponseFailed("Balance too low: " + points);
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse("points", points);
	}

	public void sendShutDownEvent()
	{
	}

	public void enableDisplayAdAutoRefresh(boolean enable)
	{
	}
}
