package com.ralbetor.ttp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The payment screen. A host app starts it with the extras "type" (d; "COUPON" lets the coupon
 * button work), "item" (b) and "price" (c_3). Its result is RESULT_OK once the service has taken
 * the payment, which runs when the coupon screen returns.
 */
public class TTPActBSPayment extends Activity {
    /*
     * Inner Variables
     */
    String d;
    String b;
    String c_3;
    String a_4;
    ProgressDialog j;
    PaymentHandler h;
    TTPView cTTPView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d = getIntent().getStringExtra("type");
        b = getIntent().getStringExtra("item");
        c_3 = getIntent().getStringExtra("price");
        h = new PaymentHandler(this);
        cTTPView = new TTPView(this);

        Button pay = new Button(this);
        pay.setText(cTTPView.d("ttp_btn_pay"));
        pay.setOnClickListener(new PayClickListener(this));
        Button coupon = new Button(this);
        coupon.setText(cTTPView.d("ttp_btn_coupon"));
        coupon.setOnClickListener(new CouponClickListener(this));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pay);
        layout.addView(coupon);
        setContentView(layout);
    }

    final void popActCoupon() {
        startActivityForResult(new Intent(this, TTPActCoupon.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The coupon screen has returned: the payment runs.
        h.sendEmptyMessage(61);
    }
}
