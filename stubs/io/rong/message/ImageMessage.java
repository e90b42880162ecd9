/* Stand-in for RongCloud IMLib's io.rong.message.ImageMessage, which no registry here serves: an image message.
 * On this device nothing is uploaded, so it carries the picked image's local Uri (also its thumbnail) and no
 * remote Uri. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;

    private ImageMessage() {
    }

    /** Decodes the wire form: the sender's image Uri, readable where sender and receiver share the device. */
    public ImageMessage(byte[] data) {
        thumUri = localUri = Uri.parse(TextMessage.json(data).optString("imageUri"));
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /** Nothing is uploaded on this device, so there is no remote Uri. */
    public Uri getRemoteUri() {
        return null;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("imageUri", String.valueOf(localUri))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
