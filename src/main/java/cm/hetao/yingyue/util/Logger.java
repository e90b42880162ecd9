package cm.hetao.yingyue.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    private static final String TAG = "yingyue";

    /**
     * Writes the value's text to the error log.
     */
    public static void logError(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
