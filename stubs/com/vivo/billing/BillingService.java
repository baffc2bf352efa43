package com.vivo.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment service (the billing SDK the app hands an order to), which can't be
 * had. It is given an order's trade number, amount (fen) and the address the payment backend
 * notifies, and answers on the main thread whether the order was paid. It always answers unpaid:
 * no payment is made.
 */
public final class BillingService {
    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    private BillingService() {
    }

    public static void pay(Activity activity, String outTradeOrderNo, String totalFee, String notifyUrl, PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(false));
    }
}
