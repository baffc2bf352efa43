package com.vivo.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the payment service (the billing SDK the app hands an order to), which can't be
 * had. It is given an order's trade number, amount (fen) and notify address, and answers on the
 * main thread whether the order was paid. It answers unpaid: no payment is made. Only a test may
 * make it answer paid (setAnswerPaid); then, as the payment backend does, it first posts the
 * trade number and amount to the notify address, and answers paid when that was taken.
 */
public final class BillingService {
    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    private static volatile boolean answerPaid;

    private BillingService() {
    }

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, String outTradeOrderNo, String totalFee, String notifyUrl, PayCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!answerPaid) {
            main.post(() -> callback.onPayResult(false));
            return;
        }
        new Thread(() -> {
            boolean paid = notifyPaid(outTradeOrderNo, totalFee, notifyUrl);
            main.post(() -> callback.onPayResult(paid));
        }).start();
    }

    private static boolean notifyPaid(String outTradeOrderNo, String totalFee, String notifyUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("outTradeOrderNo=" + URLEncoder.encode(outTradeOrderNo, "UTF-8") + "&totalFee="
                        + URLEncoder.encode(totalFee, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            return body.contains("\"code\":0");
        } catch (Exception e) {
            return false;
        }
    }
}
