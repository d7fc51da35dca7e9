package com.ralbetor.ttp.view;

import android.content.DialogInterface;

/** OK on the use result: after a successful use, the coupon code is asked for (10). */
final class CouponUseOkListener implements DialogInterface.OnClickListener {
    private CouponHandler handler;

    CouponUseOkListener(CouponHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (handler.coupon.answer != null && "100".equals(handler.coupon.answer.code)) {
            handler.sendEmptyMessage(10);
        }
    }
}
