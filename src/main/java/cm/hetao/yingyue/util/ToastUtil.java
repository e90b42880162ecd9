package cm.hetao.yingyue.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cm.hetao.yingyue.MyApplication;

/**
 * 提示信息. Shown against the application, so no screen needs to be passed. A call from another
 * thread is handed to the main thread.
 */
public class ToastUtil {

    public static void showToast(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
