/* Stand-in for RongCloud IMKit's io.rong.imkit.widget.provider.FilePlugin, which no registry here serves: the "文件"
 * plugin picks any file with the system picker. The stand-in has no file message type (the app reads none), so
 * the file is sent as a TextMessage naming it. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class FilePlugin extends ImagePlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getDrawable(android.R.drawable.ic_menu_upload);
    }

    @Override
    public String obtainTitle(Context context) {
        return "文件";
    }

    @Override
    protected String mimeType() {
        return "*/*";
    }

    @Override
    protected MessageContent content(Uri picked) {
        return new TextMessage("[文件] " + picked.getLastPathSegment());
    }
}
