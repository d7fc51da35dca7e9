/*
 * Holds one static observer for the whole process and forwards each store answer to it. Every
 * method is synchronized on the class, so registering, unregistering and forwarding never
 * interleave.
 */
package com.solnevio.wb_goo;

import android.app.PendingIntent;

import com.solnevio.wb_goo.BillingService.RequestPurchase;
import com.solnevio.wb_goo.Consts.PurchaseState;
import com.solnevio.wb_goo.Consts.ResponseCode;

/**
 * Hands the store's answers to the registered PurchaseObserver. Answers that arrive while none is
 * registered are dropped.
 */
public class ResponseHandler
{
	private static PurchaseObserver sPurchaseObserver = null;

	public static synchronized void register(PurchaseObserver observer)
	{
		// A new registration replaces any earlier observer without telling it.
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		// Only the current observer can clear the slot, so a late unregister from an older
		// observer leaves a newer registration in place.
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	public static synchronized void buyPageIntentResponse(PendingIntent pendingIntent)
	{
		if (sPurchaseObserver != null) sPurchaseObserver.startBuyPageActivity(pendingIntent);
	}

	public static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode)
	{
		if (sPurchaseObserver != null) sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	public static synchronized void purchaseResponse(PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload)
	{
		if (sPurchaseObserver != null) sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
	}
}
