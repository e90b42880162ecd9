/* Stand-in for tsy's WeChat pay wrapper com.tsy.sdk.pay.weixin.WXPay (not served here; no WeChat app or server).
   Billing: doPay answers UNPAID, as the wrapper does on a device without WeChat: onError(NO_OR_LOW_WX = 1), on the
   main thread. TEST HOOK: a test (and nothing in main code) may set nextPaid = true before the pay call; the next
   doPay then answers onSuccess and the hook resets to false; as WeChat's server does then, it first posts the payment
   notice (trade_no = the prepayid, result_code=SUCCESS) to the pay parameters' notify_url. */
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {
    /** Tests only: makes the next doPay() answer paid (onSuccess); reset by that call. */
    public static boolean nextPaid = false;
    private static final int NO_OR_LOW_WX = 1;
    private static WXPay instance;

    public interface WXPayResultCallBack {
        void onSuccess();
        void onError(int error_code);
        void onCancel();
    }

    /** Only the first call takes effect (the wrapper keeps one instance). */
    public static void init(Context context, String wxAppId) {
        if (instance == null) {
            instance = new WXPay();
        }
    }

    public static WXPay getInstance() {
        return instance;
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        boolean paid = nextPaid;
        nextPaid = false;
        new Thread(() -> {
            if (paid) {
                try {
                    JSONObject pay = new JSONObject(payParam);
                    notice(pay.getString("notify_url"), "trade_no=" + pay.getString("prepayid") + "&result_code=SUCCESS");
                } catch (JSONException e) {
                    // no notify url: the merchant is not told
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (paid) {
                    callback.onSuccess();
                } else {
                    callback.onError(NO_OR_LOW_WX);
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
