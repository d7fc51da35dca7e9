package com.solnevio.wb_goo;

/**
 * Codes and names shared with the store's billing service. Codes travel as ordinals, so keep the
 * order.
 */
public class Consts
{
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
	}

	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	/** Message codes: a purchase request and the store's answer to it, then a purchase's new state. */
	public static final int MSG_REQUEST_PURCHASE = 1;
	public static final int MSG_PURCHASE_STATE = 2;

	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";
}
