/*
 * Checks the point events that the engine sends to Tapjoy. start gives a started game with 250
 * points earned on the instance that launch created. results sends one event, runs three frames
 * and drains the main looper, then keeps only the jniSysResult lines. Answers come from
 * TapjoyConnect's notifier callbacks.
 */
package com.solnevio.wb_goo;

import static com.solnevio.wb_goo.GameTest.engine;
import static org.junit.Assert.assertEquals;

import com.solnevio.jni.dijni;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TapjoyTest
{
	/** A started game whose player has earned 250 points. */
	static MainActivity start()
	{
		MainActivity activity = GameTest.start();
		TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(250);
		return activity;
	}

	/** The results that an engine event hands back over the next three frames. */
	static List<String> results(MainActivity activity, int event)
	{
		ShadowLog.clear();
		dijni.OnSysEvent(event, new byte[0]);
		for (int i = 0; i < 3; i++) activity.onDrawFrame(null);
		GameTest.idle();
		List<String> results = new ArrayList<String>();
		// Loop and draw lines are dropped, leaving only the results.
		for (String call : engine()) if (call.startsWith("jniSysResult")) results.add(call);
		return results;
	}

	@Test
	public void theBalanceReachesTheEngineOnce()
	{
		// Event 9 asks for the balance, and the answer comes back once as result 7 with 250.
		assertEquals(List.of("jniSysResult 7 250"), results(start(), 9));
	}

	@Test
	public void spendingTakesTheWholeBalance()
	{
		MainActivity activity = start();
		// Event 10 spends the whole balance as result 8 with 250, after which event 9 reports 0.
		assertEquals(List.of("jniSysResult 8 250"), results(activity, 10));
		assertEquals(List.of("jniSysResult 7 0"), results(activity, 9));
	}

	@Test
	public void offersShowAndAFailedSpendGivesNine()
	{
		MainActivity activity = start();
		// Event 8 hands nothing back; a spend of 251 against 250 fails, and its result 9 with an
		// empty text arrives over the frames run for event 0.
		assertEquals(List.of(), results(activity, 8));
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(251, activity);
		assertEquals(List.of("jniSysResult 9 "), results(activity, 0));
	}
}
