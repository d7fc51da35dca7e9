package com.ralbetor.ttp.view;

import android.content.DialogInterface;

/** OK on the add result: the coupon data is loaded again. */
final class t implements DialogInterface.OnClickListener {
    private CouponHandler handler;

    t(CouponHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new D(handler.coupon).start();
    }
}
