/* Stand-in for Umeng's com.umeng.socialize.utils.SocializeUtils (not served here): show/close a dialog without
   throwing when its activity is already going away. */
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;

public class SocializeUtils {
    public static void safeShowDialog(Dialog dialog) {
        Activity owner = dialog == null ? null : dialog.getOwnerActivity();
        if (dialog != null && !dialog.isShowing() && (owner == null || !owner.isFinishing())) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
