package com.ralbetor.ttp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The coupon screen, opened by the payment screen. It loads the coupon data from the payment and
 * coupon service, adds and uses coupons, and shows a used coupon's code with its barcode. Its
 * result carries "1" after an add and "2" after a use in the extra "result".
 */
public class TTPActCoupon extends Activity {
    /*
     * Inner Variables
     */
    CouponHandler handler;
    TTPView cTTPView;
    String progressText;
    ProgressDialog progressDialog;
    TextView textView;
    ImageView barcodeView;
    ScrollView scrollView;
    Bitmap barcode;
    ServiceAnswer data;
    ServiceAnswer answer;
    /** The code of the coupon last used, from CouponCodeThread. */
    String couponCode;
    private Button add;
    private Button use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CouponHandler(this);
        cTTPView = new TTPView(this);
        progressText = cTTPView.string("ttp_msg_loading");

        textView = new TextView(this);
        barcodeView = new ImageView(this);
        add = button("ttp_btn_coupon_add", 40);
        use = button("ttp_btn_coupon_use", 42);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);
        layout.addView(barcodeView);
        layout.addView(add);
        layout.addView(use);
        scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);

        new CouponDataThread(this).start();
    }

    /** A button, off until the data is shown, that sends the message what. */
    private Button button(String name, final int what) {
        Button button = new Button(this);
        button.setText(cTTPView.stringId(name));
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(what);
            }
        });
        return button;
    }

    /** Ends the setting up once the data is shown: the add and use buttons work from now on. */
    final void enableButtons() {
        add.setEnabled(true);
        use.setEnabled(true);
    }

    /** Sets the result that the payment screen gets back: "1" added, "2" used. */
    final void setCouponResult(String result) {
        setResult(RESULT_OK, new Intent().putExtra("result", result));
    }

    final void generateSuccesCouponCode() {
        textView.setText(couponCode);
    }
}
