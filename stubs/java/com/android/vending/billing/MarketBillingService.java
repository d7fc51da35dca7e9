package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the store's billing service, which no machine here has. It answers every purchase
 * request as not paid (code 1, user cancelled) unless setPaying(true) was called; then it answers
 * OK (code 0), hands back its checkout page (an intent; nothing is drawn) and reports the product
 * as purchased (state 0, quantity 1). It makes no key and checks none.
 */
public class MarketBillingService extends Service
{
	private static boolean paying = false;

	/** For a test's own call only. */
	public static void setPaying(boolean pay)
	{
		paying = pay;
	}

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message request)
		{
			answer(request);
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	private void answer(Message request)
	{
		Bundle asked = request.getData();
		Message response = Message.obtain(null, 1, request.arg1, paying ? 0 : 1);
		if (paying)
		{
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").putExtras(asked);
			response.getData().putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
		}
		reply(request.replyTo, response);
		if (paying)
		{
			Message state = Message.obtain(null, 2, 0, 1);
			state.getData().putString("ITEM_ID", asked.getString("ITEM_ID"));
			state.getData().putString("DEVELOPER_PAYLOAD", asked.getString("DEVELOPER_PAYLOAD"));
			state.getData().putLong("PURCHASE_TIME", System.currentTimeMillis());
			reply(request.replyTo, state);
		}
	}

	private void reply(Messenger to, Message message)
	{
		try
		{
			to.send(message);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
