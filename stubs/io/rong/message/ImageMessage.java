/* Stand-in for RongCloud IMLib's io.rong.message.ImageMessage, which no registry here serves: an image message.
 * The sender's carries the picked image's local Uri (also its thumbnail); the picture goes up to the relay with it,
 * and the receiver's carries its address on the server as the remote Uri (also its thumbnail) and no local Uri. */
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
    private Uri remoteUri;

    private ImageMessage() {
    }

    /** Decodes the wire form as the relay hands it on: imageUri, the picture's address on the server. */
    public ImageMessage(byte[] data) {
        thumUri = remoteUri = Uri.parse(TextMessage.json(data).optString("imageUri"));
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

    public Uri getRemoteUri() {
        return remoteUri;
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
