/* Stand-in for RongCloud IMKit's io.rong.imkit.plugin.ImagePlugin, which no registry here serves: the "图片" plugin
 * picks an image with the system picker (ACTION_GET_CONTENT) and sends it as an ImageMessage. */
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

/**
 * onActivityResult uses the extension kept by the last onClick for target and conversation type,
 * and ignores requestCode; subclasses change only mimeType and content.
 */
public class ImagePlugin implements IPluginModule {
    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getDrawable(android.R.drawable.ic_menu_gallery);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        extension.startActivityForPluginResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType()), 1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(),
                    content(data.getData())), null, null, null);
        }
    }

    protected String mimeType() {
        return "image/*";
    }

    protected MessageContent content(Uri picked) {
        return ImageMessage.obtain(picked, picked);
    }
}
