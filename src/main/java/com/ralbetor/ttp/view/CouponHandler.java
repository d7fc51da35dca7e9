package com.ralbetor.ttp.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Codes 10, 20, 40 and 42 each start a worker thread; the matching results are handled under 11,
 * 21, 41 and 43.
 */
final class CouponHandler extends Handler {
    /*
     * Inner Variables
     */
    TTPActCoupon coupon;
    
    /*
     * Constructor
     */
    CouponHandler(TTPActCoupon coupon) {
        this.coupon = coupon;
    }
    
    /*
     * Override Method
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // show progress
        case 1:
            // This dialog can be cancelled; ProgressCancelListener is given this handler for that
            // case.
            this.coupon.progressDialog = ProgressDialog.show(coupon, null, coupon.progressText, true, true,
                    new ProgressCancelListener(this));
            break;
            // hide progress
        case 2:
            this.coupon.progressDialog.dismiss();
            break;
            // show loaded data
        case 90:
            // A null result or null text both fall back to the generic data error.
            if (coupon.data == null || coupon.data.result == null) {
                coupon.textView.setText(coupon.cTTPView.string("ttp_msg_error_data"));
            } else {
                coupon.textView.setText(coupon.data.result);
            }
            coupon.enableButtons();
            break;
            // data could not be set
        case 91:
            coupon.textView.setText(coupon.cTTPView.string("ttp_msg_error_set_data"));
            coupon.enableButtons();
            break;
            // generate coupon code
        case 10:
            (new CouponCodeThread(coupon)).start();
            break;
            // coupon code generated
        case 11:
            coupon.generateSuccesCouponCode();
            coupon.handler.sendEmptyMessage(20);
            // Delayed 50 ms so the scroll is queued behind message 20.
            coupon.handler.sendEmptyMessageDelayed(29, 50);
            break;
            // build barcode
        case 20:
            (new BarcodeThread(coupon)).start();
            break;
            // show barcode
        case 21:
            // If barcode is null, the previous image is left in place.
            if (coupon.barcode != null) {
                coupon.barcodeView.setImageBitmap(coupon.barcode);
            }
            break;
            // scroll to top
        case 29:
            coupon.scrollView.scrollTo(0, 0);
            break;
            // request coupon add
        case 40:
            new CouponAddThread(coupon).start();                
            break;
            // coupon add result
        case 41:
            String str = null;
            if (coupon.answer == null) {
                str = coupon.cTTPView.string("ttp_msg_error_data");
            } else if (coupon.answer.code.equals("100")) {
                str = coupon.cTTPView.string("ttp_msg_coupon_add_success");
                coupon.setCouponResult("1");
            } else {
                str = coupon.answer.message;
            }
            // The dialog cannot be cancelled, so it closes only through OK, whose listener
            // CouponAddOkListener gets this handler.
            new AlertDialog.Builder(coupon)
                .setTitle(coupon.cTTPView.stringId("ttp_title_coupon_add"))
                .setMessage(str)
                .setCancelable(false)
                .setPositiveButton(coupon.cTTPView.stringId("ttp_btn_ok"),
                        new CouponAddOkListener(this))
                        .show();
            break;
            // request coupon use
        case 42:
            new CouponUseThread(coupon).start();
            break;
            // coupon use result
        case 43:
            String str2 = null;
            if (coupon.answer == null) {
                str2 = coupon.cTTPView.string("ttp_msg_error_data");
            } else if (coupon.answer.code.equals("100")) {
                str2 = coupon.cTTPView.string("ttp_msg_coupon_use_success");
                coupon.setCouponResult("2");
            } else {
                str2 = coupon.answer.message;
            }
            new AlertDialog.Builder(coupon)
                    .setTitle(coupon.cTTPView.stringId("ttp_title_coupon_use"))
                            .setMessage(str2).setCancelable(false)
                                    .setPositiveButton(coupon.cTTPView.stringId("ttp_btn_ok"),
                                            new CouponUseOkListener(this))
                                            .show();
            break;
        default:
            break;
        }
    }
}
