package com.ralbetor.ttp.view;

import android.content.DialogInterface;

/** OK on the add result: the coupon data is loaded again. */
final class CouponAddOkListener implements DialogInterface.OnClickListener {
    private CouponHandler handler;

    CouponAddOkListener(CouponHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new CouponDataThread(handler.coupon).start();
    }
}
