package com.solnevio.wb_goo;

import static com.solnevio.wb_goo.GameTest.engine;
import static org.junit.Assert.assertEquals;

import com.solnevio.jni.dijni;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TapjoyTest
{
	/** Engine event in a started game holding 250 points; the results handed on over three frames. */
	static List<String> results(int event)
	{
		MainActivity activity = GameTest.start();
		TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(250);
		dijni.OnSysEvent(event, new byte[0]);
		for (int i = 0; i < 3; i++) activity.onDrawFrame(null);
		GameTest.idle();
		List<String> results = new ArrayList<String>();
		for (String call : engine()) if (call.startsWith("jniSysResult")) results.add(call);
		return results;
	}

	@Test
	public void theBalanceReachesTheEngineOnce()
	{
		assertEquals(List.of("jniSysResult 7 250"), results(9));
	}

	@Test
	public void spendingTakesTheWholeBalance()
	{
		assertEquals(List.of("jniSysResult 8 250"), results(10));
		dijni.OnSysEvent(9, new byte[0]);
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(GameTest.controller.get());
		assertEquals("0", MainActivity.jni.jniResultStr);
	}

	@Test
	public void aFailedSpendGivesNine()
	{
		assertEquals(List.of(), results(8));
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(251, GameTest.controller.get());
		assertEquals(9, MainActivity.jni.jniResult);
	}
}
