/* Stand-in for RongCloud Push's io.rong.push.notification.PushMessageReceiver, which no registry here serves: a
 * receiver of the broadcasts io.rong.push.intent.MESSAGE_ARRIVED and MESSAGE_CLICKED, whose string extra "extra"
 * becomes the PushNotificationMessage handed to the subclass. */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra("extra"));
        if ("io.rong.push.intent.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if ("io.rong.push.intent.MESSAGE_CLICKED".equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }

    /** true: the app handled it. */
    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    /** true: the app handled it. */
    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
