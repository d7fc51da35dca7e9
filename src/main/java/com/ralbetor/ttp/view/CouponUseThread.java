package com.ralbetor.ttp.view;

/** Asks the service to use a coupon; the answer, null when unreachable, goes to g and message 43. */
final class CouponUseThread extends Thread {
    private TTPActCoupon coupon;

    CouponUseThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        coupon.g = coupon.cTTPView.b("use");
        coupon.y.sendEmptyMessage(43);
    }
}
