package com.ralbetor.ttp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The payment screen. A host app starts it with the extras "type" ("COUPON" lets the coupon
 * button work), "item" and "price". Its result is RESULT_OK once the service has taken
 * the payment, which runs when the coupon screen returns.
 */
public class TTPActBSPayment extends Activity {
    /*
     * Inner Variables
     */
    String type;
    String item;
    String price;
    String progressText;
    ProgressDialog progressDialog;
    PaymentHandler handler;
    TTPView cTTPView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        item = getIntent().getStringExtra("item");
        price = getIntent().getStringExtra("price");
        handler = new PaymentHandler(this);
        cTTPView = new TTPView(this);

        Button pay = new Button(this);
        pay.setText(cTTPView.stringId("ttp_btn_pay"));
        pay.setOnClickListener(new PayClickListener(this));
        Button coupon = new Button(this);
        coupon.setText(cTTPView.stringId("ttp_btn_coupon"));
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
        handler.sendEmptyMessage(61);
    }
}
