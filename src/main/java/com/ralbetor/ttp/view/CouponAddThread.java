package com.ralbetor.ttp.view;

/** Asks the service to add a coupon; the answer, null when unreachable, goes to g and message 41. */
final class CouponAddThread extends Thread {
    private TTPActCoupon coupon;

    CouponAddThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        coupon.g = coupon.cTTPView.b("add");
        coupon.y.sendEmptyMessage(41);
    }
}
