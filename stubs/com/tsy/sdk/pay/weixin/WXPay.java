/* Stand-in for tsy's WeChat pay wrapper com.tsy.sdk.pay.weixin.WXPay (not served here; no WeChat app or server).
   Billing: doPay answers UNPAID, as the wrapper does on a device without WeChat: onError(NO_OR_LOW_WX = 1), on the
   main thread. TEST HOOK: a test (and nothing in main code) may set nextPaid = true before the pay call; the next
   doPay then answers onSuccess and the hook resets to false. */
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                callback.onSuccess();
            } else {
                callback.onError(NO_OR_LOW_WX);
            }
        });
    }
}
