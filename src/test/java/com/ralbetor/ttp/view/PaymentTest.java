/*
 * Tests the payment screen under Robolectric and supplies helpers that CouponTest and PaymentStart
 * share. The helpers start the screen with a host app's extras, click a child of its layout, and
 * wait for worker threads. The local TTPServer lives in a static field so the @After teardown can
 * stop it whichever test started it. Tests that start no server cover the unreachable case.
 */
package com.ralbetor.ttp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ttp.TTPServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PaymentTest
{
	/**
	 * Static so the static helpers and the teardown in every test class reach the same instance;
	 * null while no server runs.
	 */
	static TTPServer server;

	static TTPServer server() throws IOException
	{
		server = new TTPServer(TTPServer.PORT);
		return server;
	}

	@After
	public void stopServer()
	{
		if (server != null) server.stop();
		// Reset so that, after a test that starts no server, the teardown does not stop the
		// previous one again.
		server = null;
	}

	/** Lets the worker threads run and the main looper's clock go on with them until done. */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// At most 500 rounds of 10 ms, about five seconds of real time. Each round also moves the
		// looper's clock on by 10 ms, so posted and delayed messages run alongside the threads.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// Checked again after the loop, so a timeout fails the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	/** The payment screen as a host app starts it. */
	static TTPActBSPayment payment(String type)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTPActBSPayment.class)
				.putExtra("type", type).putExtra("item", "gem pack").putExtra("price", "1200");
		return Robolectric.buildActivity(TTPActBSPayment.class, intent).setup().get();
	}

	static void click(Activity activity, int index)
	{
		((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
	}

	@Test
	public void thePayButtonOpensTheCouponScreen()
	{
		TTPActBSPayment payment = payment("CARD");
		click(payment, 0);
		// Index 0 is the pay button, which opens the coupon screen even for a "CARD" payment.
		assertEquals(TTPActCoupon.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCouponButtonOpensItOnlyForCouponPayments()
	{
		TTPActBSPayment card = payment("CARD");
		click(card, 1);
		// With "CARD", the coupon button at index 1 starts no activity.
		assertNull(shadowOf(card).getNextStartedActivity());
		TTPActBSPayment coupon = payment("COUPON");
		click(coupon, 1);
		assertEquals(TTPActCoupon.class.getName(), shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
	}

	/** The coupon screen returns; the payment runs until its progress closes. */
	static TTPActBSPayment pay() throws InterruptedException
	{
		TTPActBSPayment payment = payment("COUPON");
		click(payment, 0);
		// onActivityResult starts the payment for any result, so a null Intent is enough here.
		shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivity(), Activity.RESULT_OK, null);
		waitFor(() -> payment.progressDialog != null && !payment.progressDialog.isShowing());
		assertEquals("Processing the payment…", shadowOf(payment.progressDialog).getMessage());
		return payment;
	}

	@Test
	public void aPaymentTheServiceRefusesEndsTheScreenUnpaid() throws Exception
	{
		server();
		TTPActBSPayment payment = pay();
		assertTrue(payment.isFinishing());
		// PayProcess sets RESULT_CANCELED when the answer carries no result, that is, when its
		// code is not "100".
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
	}

	@Test
	public void aPaymentTheServiceTakesEndsTheScreenPaid() throws Exception
	{
		server().setPaying(true);
		TTPActBSPayment payment = pay();
		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
	}

	@Test
	public void anUnreachableServiceStillClosesTheProgress() throws Exception
	{
		// With no server, request throws before setResult is called, so the screen stays open
		// while its progress still closes.
		assertFalse(pay().isFinishing());
	}
}
