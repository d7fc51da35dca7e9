package com.ralbetor.ttp.view;

/** Asks the service to use a coupon; the answer, null when unreachable, into answer, then 43. */
final class CouponUseThread extends Thread {
    private TTPActCoupon coupon;

    CouponUseThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        coupon.answer = coupon.cTTPView.requestOrNull("use");
        coupon.handler.sendEmptyMessage(43);
    }
}
