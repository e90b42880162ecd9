/* Stand-in for tsy's Alipay wrapper com.tsy.sdk.pay.alipay.Alipay (not served here; no Alipay app or server).
   Billing: doPay answers UNPAID, as Alipay does when the payer backs out of the cashier: onCancel, on the main thread.
   TEST HOOK: a test (and nothing in main code) may set nextPaid = true before the pay call; the next doPay then
   answers onSuccess and the hook resets to false. */
package com.tsy.sdk.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Alipay {
    /** Tests only: makes the next doPay() answer paid (onSuccess); reset by that call. */
    public static boolean nextPaid = false;

    private final AlipayResultCallBack callback;

    public interface AlipayResultCallBack {
        void onSuccess();
        void onDealing();
        void onError(int error_code);
        void onCancel();
    }

    public Alipay(Context context, String params, AlipayResultCallBack callback) {
        this.callback = callback;
    }

    public void doPay() {
        boolean paid = nextPaid;
        nextPaid = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                callback.onSuccess();
            } else {
                callback.onCancel();
            }
        });
    }
}
