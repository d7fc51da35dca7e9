/*
 * Drives in-app purchases end to end. buy places engine event 4 with a star count in dijni, and a
 * frame dispatches it, after which MainActivity binds to the billing service. That service is
 * MarketBillingService, which installStore registers for the binding intent. Its answers run on
 * the main looper and pass through ResponseHandler into MainActivity.jni.jniResult, which the next
 * frame hands to the engine. The service's paying flag is static, so storeUnpaid resets it after
 * every test.
 */
package com.solnevio.wb_goo;

import static com.solnevio.wb_goo.GameTest.engine;
import static com.solnevio.wb_goo.GameTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.solnevio.jni.dijni;
import com.solnevio.wb_goo.Consts.PurchaseState;
import com.solnevio.wb_goo.Consts.ResponseCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMessenger;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BillingTest
{
	/**
	 * The intent that the bind uses; a service registered for exactly this action and package is
	 * what lets the bind succeed.
	 */
	static final Intent STORE = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);

	/** The device's part of having the store installed: its billing service answers the binding. */
	static void installStore()
	{
		// The bind returns the binder of a service that Robolectric created, so requests reach its
		// Handler on the main looper.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(STORE,
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()),
				Robolectric.setupService(MarketBillingService.class).onBind(STORE));
	}

	/** Engine event 4 in a started game, dispatched by a frame. */
	static MainActivity buy(int stars)
	{
		MainActivity activity = GameTest.start();
		// Eight big-endian bytes: a leading int 7, then the star count, so 1000 becomes the
		// product id solnevio.star1000.
		dijni.OnSysEvent(4, ByteBuffer.allocate(8).putInt(7).putInt(stars).array());
		// OnSysEvent only records the event; the frame is what acts on it.
		activity.onDrawFrame(null);
		return activity;
	}

	@After
	public void storeUnpaid()
	{
		// paying is static and would otherwise stay on for the next test.
		MarketBillingService.setPaying(false);
	}

	@Test
	public void unpaidStarsGiveTheEngineAFailure()
	{
		installStore();
		MainActivity activity = buy(1000);
		// One task is enough for the request to have been sent; its product id is read before idle
		// lets the answers run.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("solnevio.star1000", ShadowMessenger.getLastMessageSent().getData().getString(Consts.BILLING_REQUEST_ITEM_ID));
		idle();
		// Clearing the log isolates this frame: the failure reaches the engine as result 4 with an
		// empty string, ahead of the usual loop and draw.
		ShadowLog.clear();
		activity.onDrawFrame(null);
		assertEquals(List.of("jniSysResult 4 ", "jniLoop", "jniDraw"), engine());
	}

	@Test
	public void aPayingStoreGivesSuccessAfterItsCheckoutPage()
	{
		installStore();
		MarketBillingService.setPaying(true);
		MainActivity activity = buy(5000);
		idle();
		// Once the service has answered OK and purchased, jniResult holds 3, the code that success
		// leaves for the engine.
		assertEquals(3, MainActivity.jni.jniResult);

		// The checkout page is started with request code 1, the code that onActivityResult maps
		// below; sending it starts an activity that carries the asked product's ITEM_ID.
		IntentSenderRequest checkout = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(1, checkout.requestCode);
		checkout.send();
		assertEquals("solnevio.star5000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ITEM_ID"));
	}

	@Test
	public void anUnreachableStoreFailsAtOnce()
	{
		// With the billing action unbindable, the failure is set during the frame itself, without
		// idling the looper.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		buy(1000);
		assertEquals(4, MainActivity.jni.jniResult);
	}

	@Test
	public void onlyTheFirstFailureAndTheAskedProductCount()
	{
		// No store is installed here, and the purchase ends in failure 4 once the looper idles.
		MainActivity activity = buy(2000);
		idle();
		assertEquals(4, MainActivity.jni.jniResult);
		// This frame hands the failure to the engine, so the -1 further on shows that no new
		// result was set.
		activity.onDrawFrame(null);

		// A second failure, a cancelled state for the asked product and a purchase of another
		// product all leave jniResult at -1: only the first failure counts, and only the asked
		// product's purchase.
		ResponseHandler.responseCodeReceived(null, ResponseCode.RESULT_USER_CANCELED);
		ResponseHandler.purchaseResponse(PurchaseState.CANCELED, "solnevio.star2000", 1, 0, null);
		ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "solnevio.star1000", 1, 0, null);
		idle();
		assertEquals(-1, MainActivity.jni.jniResult);
		// Product ids compare without regard to case, so SOLNEVIO.STAR2000 matches the asked
		// solnevio.star2000 and gives 3.
		ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "SOLNEVIO.STAR2000", 1, 0, null);
		idle();
		assertEquals(3, MainActivity.jni.jniResult);
	}

	@Test
	public void theCheckoutResultMapsToSuccessOrFailure()
	{
		MainActivity activity = GameTest.start();
		// Request code 2 leaves jniResult at -1; for code 1, RESULT_OK gives 3 and RESULT_CANCELED
		// gives 4.
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(-1, MainActivity.jni.jniResult);
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(3, MainActivity.jni.jniResult);
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(4, MainActivity.jni.jniResult);
	}
}
