/* Stand-in for tsy's Alipay wrapper com.tsy.sdk.pay.alipay.Alipay (not served here; no Alipay app or server).
   Billing: doPay answers UNPAID, as Alipay does when the payer backs out of the cashier: onCancel, on the main thread.
   TEST HOOK: a test (and nothing in main code) may set nextPaid = true before the pay call; the next doPay then
   answers onSuccess and the hook resets to false; as Alipay's own server does then, it first posts the payment notice
   (the order string's fields, trade_status=TRADE_SUCCESS) to the order string's notify_url. */
package com.tsy.sdk.pay.alipay;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Alipay {
    /** Tests only: makes the next doPay() answer paid (onSuccess); reset by that call. */
    public static boolean nextPaid = false;

    private final String params;
    private final AlipayResultCallBack callback;

    public interface AlipayResultCallBack {
        void onSuccess();
        void onDealing();
        void onError(int error_code);
        void onCancel();
    }

    public Alipay(Context context, String params, AlipayResultCallBack callback) {
        this.params = params;
        this.callback = callback;
    }

    public void doPay() {
        boolean paid = nextPaid;
        nextPaid = false;
        new Thread(() -> {
            if (paid) {
                notice(Uri.parse("?" + params).getQueryParameter("notify_url"), params + "&trade_status=TRADE_SUCCESS");
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (paid) {
                    callback.onSuccess();
                } else {
                    callback.onCancel();
                }
            });
        }).start();
    }

    /** Posts the form to the merchant's notify url, as the payment provider's server does. */
    private static void notice(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            connection.getInputStream().close();
        } catch (IOException e) {
            // the merchant's server is unreachable: it is not told
        }
    }
}
