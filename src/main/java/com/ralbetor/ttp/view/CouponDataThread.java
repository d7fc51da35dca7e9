package com.ralbetor.ttp.view;

import java.io.IOException;

/** Loads the coupon data into data with the progress around it: 90 shows it, 91 when it failed. */
final class CouponDataThread extends Thread {
    private TTPActCoupon coupon;

    CouponDataThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        coupon.handler.sendEmptyMessage(1);
        try {
            coupon.data = coupon.cTTPView.request("data");
            coupon.handler.sendEmptyMessage(90);
        } catch (IOException ex) {
            ex.printStackTrace();
            coupon.handler.sendEmptyMessage(91);
        } finally {
            coupon.handler.sendEmptyMessage(2);
        }
    }
}
