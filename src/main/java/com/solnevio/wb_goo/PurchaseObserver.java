/*
 * Base class for the app's billing listener. ResponseHandler calls its package-private methods
 * from whichever thread delivers the store's answers. Each post method reposts the call onto
 * mHandler, so the abstract callbacks run on that handler's thread. The buy page is the exception:
 * it is started directly, without posting.
 */
package com.solnevio.wb_goo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.solnevio.wb_goo.BillingService.RequestPurchase;
import com.solnevio.wb_goo.BillingService.RestoreTransactions;
import com.solnevio.wb_goo.Consts.PurchaseState;
import com.solnevio.wb_goo.Consts.ResponseCode;

/**
 * Receives the store's answers from ResponseHandler. The callbacks run on the Handler given to the
 * constructor; the store's checkout page is started through the Activity for a result with request
 * code 1.
 */
public abstract class PurchaseObserver
{
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent)
	{
		try
		{
			// The empty Intent adds no extras and the three zeros leave the intent's flags
			// unchanged; the checkout page's result reaches mActivity's onActivityResult with
			// request code 1.
			mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// If the PendingIntent can't be sent, the exception is only logged and no callback
			// tells the observer.
			e.printStackTrace();
		}
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload)
	{
		// The arguments are final so the Runnable can capture them; the callback runs after this
		// method has returned.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode)
	{
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
