/*
 * Binds the store's billing service on the first purchase request and queues requests until the
 * binding delivers a Messenger. Each request is then sent as a MSG_REQUEST_PURCHASE message with
 * its id in arg1. Replies arrive on the main looper through mReplies and are matched back to their
 * request by that id in mSent, while purchase state changes are passed on as they come. setContext
 * must be called before the first request, because binding goes through mContext.
 */
package com.solnevio.wb_goo;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solnevio.wb_goo.Consts.PurchaseState;
import com.solnevio.wb_goo.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's side of in-app billing: binds the store's billing service, sends it purchase requests
 * by Messenger and hands its answers to ResponseHandler.
 */
public class BillingService implements ServiceConnection, Handler.Callback
{
	private Context mContext = null;
	private Messenger mStore = null;
	private boolean mBound = false;
	/**
	 * Shared id counter: each new RequestPurchase takes the current value and then increments it,
	 * so ids differ within one BillingService.
	 */
	private int mNextId = 0;

	/** Requests waiting for the binding, then those sent and not yet answered, by id. */
	private final ArrayList<RequestPurchase> mWaiting = new ArrayList<RequestPurchase>();
	private final HashMap<Integer, RequestPurchase> mSent = new HashMap<Integer, RequestPurchase>();
	/**
	 * The Handler is built on the main looper with this class as its callback, so replies are
	 * handled on the main thread whichever thread sent the request.
	 */
	private final Messenger mReplies = new Messenger(new Handler(Looper.getMainLooper(), this));

	public class RequestPurchase
	{
		public final int mId = mNextId++;
		public final String mProductId;
		public final String mItemType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String itemType, String developerPayload)
		{
			mProductId = productId;
			mItemType = itemType;
			mDeveloperPayload = developerPayload;
		}
	}

	/** Named by PurchaseObserver.onRestoreTransactionsResponse; no restore is ever sent. */
	public class RestoreTransactions
	{
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	/** Returns false when the store can't be reached; its answers come through ResponseHandler. */
	public boolean requestPurchase(String productId, String itemType, String developerPayload)
	{
		RequestPurchase request = new RequestPurchase(productId, itemType, developerPayload);
		// Three cases: when already connected the request is sent now; when not bound a binding is
		// started and the request queued; when bound but not yet connected the request is only
		// queued.
		if (mStore != null) return send(request);
		if (!mBound)
		{
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			// When bindService returns false the request is neither queued nor sent.
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!mBound) return false;
		}
		mWaiting.add(request);
		return true;
	}

	private boolean send(RequestPurchase request)
	{
		Message msg = Message.obtain(null, Consts.MSG_REQUEST_PURCHASE, request.mId, 0);
		Bundle data = msg.getData();
		data.putString(Consts.BILLING_REQUEST_ITEM_ID, request.mProductId);
		data.putString(Consts.BILLING_REQUEST_ITEM_TYPE, request.mItemType);
		data.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, request.mDeveloperPayload);
		msg.replyTo = mReplies;
		try
		{
			mStore.send(msg);
			// The request is recorded only after a successful send, so a failed send leaves
			// nothing in mSent waiting for an answer.
			mSent.put(request.mId, request);
			return true;
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// A binding without a binder reaches no store: the waiting requests fail.
		if (service == null) unbind();
		else mStore = new Messenger(service);
		// With a null binder, unbind leaves mStore null, so every waiting request is reported as
		// RESULT_SERVICE_UNAVAILABLE.
		for (RequestPurchase request : mWaiting)
		{
			if (mStore == null || !send(request))
				ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
		mWaiting.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		mStore = null;
	}

	/** Answers of the store. */
	@Override
	public boolean handleMessage(Message msg)
	{
		Bundle data = msg.getData();
		switch (msg.what)
		{
		case Consts.MSG_REQUEST_PURCHASE:
			PendingIntent checkout = data.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			if (checkout != null) ResponseHandler.buyPageIntentResponse(checkout);
			// arg1 carries the id put there by send(), so remove both finds and forgets the
			// request; an unknown id passes on null. arg2 is the ResponseCode ordinal, so 1
			// becomes RESULT_USER_CANCELED.
			ResponseHandler.responseCodeReceived(mSent.remove(msg.arg1), ResponseCode.values()[msg.arg2]);
			return true;
		case Consts.MSG_PURCHASE_STATE:
			// Here arg1 is the PurchaseState ordinal and arg2 the quantity.
			ResponseHandler.purchaseResponse(PurchaseState.values()[msg.arg1], data.getString(Consts.BILLING_REQUEST_ITEM_ID),
					msg.arg2, data.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME), data.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			return true;
		}
		// Any other message code is reported as not handled.
		return false;
	}

	public void unbind()
	{
		if (mBound) mContext.unbindService(this);
		// Cleared even when nothing was bound, so the next requestPurchase starts a fresh binding.
		mBound = false;
		mStore = null;
	}
}
