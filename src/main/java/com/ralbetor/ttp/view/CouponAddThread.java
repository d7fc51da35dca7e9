package com.ralbetor.ttp.view;

/** Asks the service to add a coupon; the answer, null when unreachable, into answer, then 41. */
final class CouponAddThread extends Thread {
    private TTPActCoupon coupon;

    CouponAddThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        coupon.answer = coupon.cTTPView.requestOrNull("add");
        coupon.handler.sendEmptyMessage(41);
    }
}
