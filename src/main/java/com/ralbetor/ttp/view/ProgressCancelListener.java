package com.ralbetor.ttp.view;

import android.content.DialogInterface;

/** The progress was cancelled: the coupon screen is left. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private CouponHandler handler;

    ProgressCancelListener(CouponHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        handler.coupon.finish();
    }
}
