/* Stand-in for RongCloud IMKit's io.rong.imkit.model.UIMessage, which no registry here serves: the message a row
 * of the conversation screen shows, handed to the message providers. */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private Message message;

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        return uiMessage;
    }
}
