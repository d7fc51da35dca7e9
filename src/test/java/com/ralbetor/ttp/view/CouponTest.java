/*
 * Drives the coupon screen under Robolectric, opening it from the payment screen as the app does.
 * The local TTPServer is started per test, or not at all so that requests fail. Worker threads
 * make real requests to the server, so each step waits through PaymentTest.waitFor while idling
 * the main looper. Dialog answers are read from Robolectric's latest AlertDialog.
 */
package com.ralbetor.ttp.view;

import static com.ralbetor.ttp.view.PaymentTest.click;
import static com.ralbetor.ttp.view.PaymentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CouponTest
{
	@After
	public void stopServer()
	{
		// Reuses PaymentTest's teardown, which stops the shared static server that
		// PaymentTest.server() started.
		new PaymentTest().stopServer();
	}

	/** The coupon screen opened from the payment screen, its data loaded. */
	static TTPActCoupon open() throws InterruptedException
	{
		TTPActBSPayment payment = PaymentTest.payment("COUPON");
		click(payment, 0);
		TTPActCoupon coupon = Robolectric.buildActivity(TTPActCoupon.class, shadowOf(payment).getNextStartedActivity()).setup().get();
		// The null check keeps the wait going until a progress dialog has been made; only after
		// that does a hidden dialog mark the end of the load.
		waitFor(() -> coupon.progressDialog != null && !coupon.progressDialog.isShowing());
		return coupon;
	}

	/** Presses a button of the coupon screen; returns the message of the dialog that answers it. */
	static String press(TTPActCoupon coupon, int button) throws InterruptedException
	{
		// The earlier dialog is captured so the wait ends only when a new dialog appears, not on
		// one already shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) coupon.scrollView.getChildAt(0)).getChildAt(button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void ok() throws InterruptedException
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDataIsShownOrItsError() throws Exception
	{
		PaymentTest.server();
		TTPActCoupon coupon = open();
		assertEquals("Coupons to use: []\nCoupons used: []", coupon.textView.getText().toString());

		// An empty answer and then a null one are fed straight to the handler. The text is cleared
		// between them so the second check can't pass on the first one's text.
		coupon.data = new ServiceAnswer();
		coupon.handler.sendEmptyMessage(90);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The data could not be read.", coupon.textView.getText().toString());
		coupon.data = null;
		coupon.textView.setText("");
		coupon.handler.sendEmptyMessage(90);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The data could not be read.", coupon.textView.getText().toString());
	}

	@Test
	public void anUnreachableServiceGivesTheSetDataError() throws Exception
	{
		// With no server started, the data request throws and the text shown is the error for
		// message 91.
		assertEquals("The data could not be set.", open().textView.getText().toString());
	}

	@Test
	public void anAddedCouponIsUsedAndShownWithItsBarcode() throws Exception
	{
		// A screen too low for the whole coupon screen, which then scrolls.
		RuntimeEnvironment.setQualifiers("w470dp-h150dp");
		PaymentTest.server();
		TTPActCoupon coupon = open();
		assertEquals("The coupon was added.", press(coupon, 2));
		assertEquals("1", shadowOf(coupon).getResultIntent().getStringExtra("result"));
		ok();
		waitFor(() -> coupon.textView.getText().toString().matches("Coupons to use: \\[\\d{12}\\]\nCoupons used: \\[\\]"));
		// "Coupons to use: [" is 17 characters long, so the twelve digits matched above sit at
		// indexes 17 through 28.
		String code = coupon.textView.getText().toString().substring(17, 29);

		// Scrolling away first lets the wait below prove that showing the code scrolled the screen
		// back to the top.
		coupon.scrollView.scrollTo(0, 50);
		assertEquals("The coupon was used.", press(coupon, 3));
		assertEquals("2", shadowOf(coupon).getResultIntent().getStringExtra("result"));
		ok();
		waitFor(() -> coupon.barcodeView.getDrawable() != null && coupon.scrollView.getScrollY() == 0);
		assertEquals(code, coupon.textView.getText().toString());
		assertTrue(coupon.barcode.getWidth() > 0);
	}

	@Test
	public void aUseTheServiceRefusesShowsItsMessage() throws Exception
	{
		PaymentTest.server();
		TTPActCoupon coupon = open();
		assertEquals("There is no coupon to use.", press(coupon, 3));
		ok();
		// A refused use keeps CouponUseOkListener's "100" check from sending 10, so no code is
		// fetched.
		assertNull(coupon.couponCode);
	}

	@Test
	public void cancellingTheProgressLeavesTheScreen() throws Exception
	{
		PaymentTest.server();
		TTPActCoupon coupon = open();
		// Message 1 is the one CouponDataThread sends before loading; here it brings the progress
		// back so it can be cancelled.
		coupon.handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		coupon.progressDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(coupon.isFinishing());
	}
}
