package com.ralbetor.ttp.view;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Dispatches message codes. Codes 1 and 2 bracket each payment, so the progress dialog is shown
 * and dismissed here rather than on the worker thread.
 */
final class PaymentHandler extends Handler {
    /*
     * Inner Variables
     */
    private TTPActBSPayment payment;
    
    /*
     * Constructor
     */
    PaymentHandler(TTPActBSPayment payment) {
        this.payment = payment;
    }
    
    /*
     * Override Method
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // show progress while paying
        case 1:
            payment.progressDialog = ProgressDialog.show(this.payment, null, payment.progressText, true);
            break;
            // hide progress
        case 2:
            // Assumes message 1 ran first; until then progressDialog is unset.
            payment.progressDialog.dismiss();
            break;
            
            // exit activity
        case 33:
            payment.finish();
            break;
            // start payment process
        case 61:
            (new PaymentThread(this.payment)).start();
            break;
        default:
            break;
        }
    }
}
