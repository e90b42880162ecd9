/* Stand-in for VersionCheckLib's core.AllenChecker (not served here): starts the params' AVersionService. */
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

public class AllenChecker {
    public static void startVersionCheck(Context context, VersionParams versionParams) {
        context.startService(new Intent(context, versionParams.service).putExtra(VersionParams.EXTRA, versionParams));
    }
}
