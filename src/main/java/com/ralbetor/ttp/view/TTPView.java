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
    final int stringId(String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }

    /** The text of the string resource of that name. */
    final String string(String name) {
        return activity.getString(stringId(name));
    }

    /** Asks the service; throws when it can't be reached. */
    final ServiceAnswer request(String action) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(string("ttp_server_url") + action).openConnection();
        try (InputStream in = connection.getInputStream()) {
            String[] lines = new String(in.readAllBytes(), "UTF-8").split("\n", 2);
            ServiceAnswer answer = new ServiceAnswer();
            answer.code = lines[0];
            answer.message = lines.length > 1 ? lines[1] : "";
            answer.result = answer.code.equals("100") ? answer.message : null;
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    /** Like request(action), but null when the service can't be reached. */
    final ServiceAnswer requestOrNull(String action) {
        try {
            return request(action);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** Sends the payment; its answer sets the payment screen's result and closes the screen. */
    final void PayProcess(String item, String price) throws IOException {
        ServiceAnswer answer = request("pay?item=" + URLEncoder.encode(item, "UTF-8") + "&price=" + URLEncoder.encode(price, "UTF-8"));
        TTPActBSPayment payment = (TTPActBSPayment) activity;
        payment.setResult(answer.result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        payment.handler.sendEmptyMessage(33);
    }
}
