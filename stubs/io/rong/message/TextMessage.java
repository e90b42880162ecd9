/* Stand-in for RongCloud IMLib's io.rong.message.TextMessage, which no registry here serves: a plain text message,
 * {"content":"..."} on the wire. */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Wraps one text string and round-trips it as UTF-8 JSON; encode writes only content, so a set
 * UserInfo is not sent, unlike RongCloud's class.
 */
@MessageTag(value = "RC:TxtMsg", flag = 3)
public class TextMessage extends MessageContent {
    private final String content;

    public TextMessage(String content) {
        this.content = content;
    }

    /** Decodes the wire form. */
    public TextMessage(byte[] data) {
        this(json(data).optString("content"));
    }

    static JSONObject json(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
