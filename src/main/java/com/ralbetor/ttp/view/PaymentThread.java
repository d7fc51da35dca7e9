package com.ralbetor.ttp.view;

final class PaymentThread extends Thread {
    private TTPActBSPayment payment;

    
    public PaymentThread(TTPActBSPayment payment) {
        super();
        this.payment = payment;
    }

    
    @Override
    public final void run() {
        // a_4 is set before message 1 because the handler reads it as the dialog text.
        this.payment.a_4 = this.payment.cTTPView.e("ttp_msg_loading_pay_process");
        this.payment.h.sendEmptyMessage(1);
        try {
            this.payment.cTTPView.PayProcess(this.payment.b, this.payment.c_3);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Sent even when PayProcess throws, so the dialog always closes.
            this.payment.h.sendEmptyMessage(2);
        }
    }

}
