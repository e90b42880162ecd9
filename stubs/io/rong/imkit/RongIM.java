/* Stand-in for RongCloud IMKit's io.rong.imkit.RongIM, which no registry here serves: the kit's entry point over
 * RongIMClient's store. It keeps the message providers (registerMessageTemplate), the user info cache (the names,
 * on the device in the SharedPreferences "rong_users"), the unread-count observers and the conversation click
 * listener, and opens the conversation screen with the rong://<package>/conversation/<type>?targetId=..&title=..
 * VIEW intent. A message that comes in leaves its
 * sender's UserInfo in the cache and is shown as a notification (which opens its conversation) unless its
 * conversation is set DO_NOT_DISTURB. */
package io.rong.imkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RongIM {
    private static RongIM instance = new RongIM();
    private static Context appContext;
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> providers = new HashMap<>();
    private static ConversationBehaviorListener conversationBehaviorListener;
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();

    private RongIM() {
        RongIMClient.getInstance().addWatcher(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : unreadObservers.entrySet()) {
                    entry.getKey().onCountChanged(RongIMClient.getInstance().getUnreadCount(entry.getValue()));
                }
            }
        });
        RongIMClient.getInstance().addKitListener((message, left) -> {
            refreshUserInfoCache(message.getContent().getUserInfo());
            Conversation conversation = RongIMClient.getInstance().getConversation(message.getConversationType(),
                    message.getTargetId());
            if (conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
                NotificationManager manager = appContext.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(
                        new NotificationChannel("rong", "消息", NotificationManager.IMPORTANCE_DEFAULT));
                UserInfo sender = getUserInfo(message.getTargetId());
                String title = sender != null ? sender.getName() : message.getTargetId();
                manager.notify(message.getTargetId().hashCode(), new Notification.Builder(appContext, "rong")
                        .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
                        .setContentText(getContentSummary(message.getContent())).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(appContext, 0, conversationIntent(appContext,
                                message.getConversationType(), message.getTargetId(), title), PendingIntent.FLAG_IMMUTABLE))
                        .build());
            }
            return false;
        });
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** The app starts: a fresh client and kit; registers the built-in message types (the app's own follow). */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        RongIMClient.init(context);
        instance = new RongIM();
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(LocationMessage.class);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The provider draws the message type named by its @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        providers.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return providers.get(type);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /** A message's one-line summary: its provider's, or the built-in one of the text/image/location types. */
    @SuppressWarnings("unchecked")
    public static CharSequence getContentSummary(MessageContent content) {
        IContainerItemProvider.MessageProvider provider = providers.get(content.getClass());
        if (provider != null) return provider.getContentSummary(content);
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof ImageMessage) return "[图片]";
        if (content instanceof LocationMessage) return "[位置] " + ((LocationMessage) content).getPoi();
        return "";
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().disconnect();
    }

    /** Nothing to switch: the relay always sends the sender's name along with his messages. */
    public void setMessageAttachedUserInfo(boolean state) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        appContext.getSharedPreferences("rong_users", Context.MODE_PRIVATE).edit()
                .putString(userInfo.getUserId(), userInfo.getName()).apply();
    }

    public UserInfo getUserInfo(String userId) {
        String name = appContext.getSharedPreferences("rong_users", Context.MODE_PRIVATE).getString(userId, null);
        return name == null ? null : new UserInfo(userId, name, null);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
            RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
            RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    /** Tells the observer the unread count of those types now and after every change. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
            Conversation.ConversationType... conversationTypes) {
        unreadObservers.put(observer, conversationTypes);
        observer.onCountChanged(RongIMClient.getInstance().getUnreadCount(conversationTypes));
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** No agent answers on this device; the user's info would go to one. */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title,
            CSCustomServiceInfo customServiceInfo) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
    }

    /** Keeps the title for the conversation list and opens the screen that handles the conversation Uri. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongIMClient.getInstance().getConversation(type, targetId).setConversationTitle(title);
        context.startActivity(conversationIntent(context, type, targetId, title));
    }

    private static Intent conversationIntent(Context context, Conversation.ConversationType type, String targetId,
            String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        /** true: the click was handled, and the message's provider gets no onItemClick. */
        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
