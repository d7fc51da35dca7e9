package com.ralbetor.ttp.view;

/** Gets the code of the coupon last used from the service into couponCode, then sends 11. */
final class CouponCodeThread extends Thread {
    private TTPActCoupon coupon;

    CouponCodeThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        ServiceAnswer answer = coupon.cTTPView.requestOrNull("code");
        coupon.couponCode = answer == null ? null : answer.result;
        coupon.handler.sendEmptyMessage(11);
    }
}
