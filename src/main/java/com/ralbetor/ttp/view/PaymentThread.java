/*
 * Runs the payment off the UI thread: it sets the progress text, has the activity's handler show a
 * progress dialog, calls PayProcess with the item and price, prints any exception, and always has
 * the handler hide the dialog.
 */
package com.ralbetor.ttp.view;

final class PaymentThread extends Thread {
    private TTPActBSPayment payment;

    
    public PaymentThread(TTPActBSPayment payment) {
        super();
        this.payment = payment;
    }

    
    @Override
    public final void run() {
        // progressText is set before message 1 because the handler reads it as the dialog text.
        this.payment.progressText = this.payment.cTTPView.string("ttp_msg_loading_pay_process");
        this.payment.handler.sendEmptyMessage(1);
        try {
            this.payment.cTTPView.PayProcess(this.payment.item, this.payment.price);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            this.payment.handler.sendEmptyMessage(2);
        }
    }

}
