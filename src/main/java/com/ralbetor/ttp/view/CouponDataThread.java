package com.ralbetor.ttp.view;

import java.io.IOException;

/** Loads the coupon data into d with the progress around it: 90 shows it, 91 when it failed. */
final class CouponDataThread extends Thread {
    private TTPActCoupon coupon;

    CouponDataThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        coupon.y.sendEmptyMessage(1);
        try {
            coupon.d = coupon.cTTPView.a("data");
            coupon.y.sendEmptyMessage(90);
        } catch (IOException ex) {
            ex.printStackTrace();
            coupon.y.sendEmptyMessage(91);
        } finally {
            coupon.y.sendEmptyMessage(2);
        }
    }
}
