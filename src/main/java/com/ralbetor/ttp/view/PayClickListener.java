package com.ralbetor.ttp.view;

import android.view.View;

final class PayClickListener implements android.view.View.OnClickListener {
    /*
     * Inner Variables
     */
    private TTPActBSPayment payment;

    /*
     * Constructor
     */
    PayClickListener(TTPActBSPayment p) {
        this.payment = p;
    }

    /*
     * Override Method
     */
    @Override
    public final void onClick(View v) {
        // Opens the coupon screen without the check on type that CouponClickListener makes.
        this.payment.popActCoupon();
    }

}
