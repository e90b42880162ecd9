/* Stand-in for RongCloud IMKit's io.rong.imkit.plugin.IPluginModule, which no registry here serves: an entry of the
 * input bar's plugin panel (icon, title, click, and the result of the activity it started). */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
