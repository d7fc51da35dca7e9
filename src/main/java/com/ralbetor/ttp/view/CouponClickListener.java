package com.ralbetor.ttp.view;

import android.view.View;

final class CouponClickListener implements android.view.View.OnClickListener {
    /*
     * Inner Variables
     */
    private TTPActBSPayment payment;
    
    /*
     * Constructor
     */
    CouponClickListener(TTPActBSPayment p) {
        this.payment = p;
    }

    /*
     * Override Method
     */
    @Override
    public final void onClick(View v) {
        // Acts only when type is "COUPON"; calling equals on a null type throws.
        if (payment.type.equals("COUPON")) {
            this.payment.popActCoupon();
        }
    }

}
