package com.ralbetor.ttp.view;

/** Gets the code of the coupon last used from the service into e, then sends 11. */
final class CouponCodeThread extends Thread {
    private TTPActCoupon coupon;

    CouponCodeThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        ServiceAnswer answer = coupon.cTTPView.b("code");
        coupon.e = answer == null ? null : answer.c;
        coupon.y.sendEmptyMessage(11);
    }
}
