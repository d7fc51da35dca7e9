package com.ralbetor.ttp.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ttp.TTPServer;

/**
 * The payment screen's start, not a test: with the stand-in payment and coupon server running,
 * starts TTPActBSPayment by Intent under Robolectric as a host app would, opens the coupon screen,
 * adds and uses a coupon, returns, and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PaymentStart
{
	@Test
	public void payment() throws Exception
	{
		TTPServer server = new TTPServer(TTPServer.PORT);
		try
		{
			TTPActBSPayment payment = PaymentTest.payment("COUPON");
			PaymentTest.click(payment, 0);
			Intent opened = shadowOf(payment).getNextStartedActivity();
			TTPActCoupon coupon = Robolectric.buildActivity(TTPActCoupon.class, opened).setup().get();
			PaymentTest.waitFor(() -> coupon.progressDialog != null && !coupon.progressDialog.isShowing());
			System.out.println("Coupon data: " + coupon.textView.getText());
			System.out.println("Add: " + CouponTest.press(coupon, 2));
			CouponTest.ok();
			System.out.println("Use: " + CouponTest.press(coupon, 3));
			CouponTest.ok();
			PaymentTest.waitFor(() -> coupon.barcodeView.getDrawable() != null);
			System.out.println("Coupon code: " + coupon.textView.getText() + ", barcode " + coupon.barcode.getWidth() + "x" + coupon.barcode.getHeight());

			coupon.finish();
			shadowOf(payment).receiveResult(opened, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
			PaymentTest.waitFor(() -> payment.isFinishing() || (payment.progressDialog != null && !payment.progressDialog.isShowing()));
			System.out.println("Payment: " + (shadowOf(payment).getResultCode() == Activity.RESULT_OK ? "paid" : "not paid"));
		}
		finally
		{
			server.stop();
		}
	}
}
