/* Stand-in for Umeng's com.umeng.socialize.ShareAction (not served here; no share apps): open() answers, on the main
   thread, as a user who closed the share panel: the callback's onCancel with the first listed platform. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (callback != null) {
            UMShareListener listener = callback;
            SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
            new Handler(Looper.getMainLooper()).post(() -> listener.onCancel(platform));
        }
    }
}
