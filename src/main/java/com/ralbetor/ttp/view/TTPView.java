package com.ralbetor.ttp.view;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads this package's string resources by name and talks to the payment and coupon service at the
 * address in the string resource ttp_server_url. Each request is a GET of one action; the answer is
 * the code on its first line and the message after it.
 */
public class TTPView {
    /*
     * Inner Variables
     */
    private Activity activity;

    /*
     * Constructor
     */
    TTPView(Activity activity) {
        this.activity = activity;
    }

    /** The id of the string resource of that name. */
    final int d(String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }

    /** The text of the string resource of that name. */
    final String e(String name) {
        return activity.getString(d(name));
    }

    /** Asks the service; throws when it can't be reached. */
    final ServiceAnswer a(String action) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(e("ttp_server_url") + action).openConnection();
        try (InputStream in = connection.getInputStream()) {
            String[] lines = new String(in.readAllBytes(), "UTF-8").split("\n", 2);
            ServiceAnswer answer = new ServiceAnswer();
            answer.a = lines[0];
            answer.b = lines.length > 1 ? lines[1] : "";
            answer.c = answer.a.equals("100") ? answer.b : null;
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    /** Like a(action), but null when the service can't be reached. */
    final ServiceAnswer b(String action) {
        try {
            return a(action);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** Sends the payment; its answer sets the payment screen's result and closes the screen. */
    final void PayProcess(String item, String price) throws IOException {
        ServiceAnswer answer = a("pay?item=" + URLEncoder.encode(item, "UTF-8") + "&price=" + URLEncoder.encode(price, "UTF-8"));
        TTPActBSPayment payment = (TTPActBSPayment) activity;
        payment.setResult(answer.c != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        payment.h.sendEmptyMessage(33);
    }
}
