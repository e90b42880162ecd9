/* Stand-in for RongCloud Push's io.rong.push.notification.PushNotificationMessage, which no registry here serves:
 * a push notification, with the extra (JSON text) its sender attached. */
package io.rong.push.notification;

public class PushNotificationMessage {
    private final String extra;

    public PushNotificationMessage(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
