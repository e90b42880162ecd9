package cm.hetao.yingyue.util;

import android.content.Context;
import android.content.SharedPreferences;

import cm.hetao.yingyue.MyApplication;

/**
 * 偏好设置. Note the order of the save methods: the value comes first, the key second.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "yingyue";
    private static final String FILE_NAME_KEY = "file_name";

    private static SharedPreferences getPrefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when the key was never saved.
     */
    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    /**
     * "" when the key was never saved.
     */
    public static String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public static void saveInt(int value, String key) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void saveString(String value, String key) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Keeps the path of the last chosen file.
     */
    public static void saveFileName(String path) {
        saveString(path, FILE_NAME_KEY);
    }
}
