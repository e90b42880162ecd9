/* Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient, which no registry here serves: the connection and a
 * message store on this device. The connect token names the user: the token string is the user id.
 * Each user has his own conversations, keyed "user/type/target", kept across starts in the app's SharedPreferences
 * "rong" under his id (loaded when he connects, saved after every change). Messages travel through a relay on the
 * server that setServerInfo names (the API server replacement): sending files the message in the sender's
 * conversation with the target and posts it to im/send/ {user, target, type, object_name, content (the encoded
 * message)}, with the picture of an ImageMessage read from its local Uri and uploaded along as the file "picture";
 * connecting, each receiveWaiting() and, while he is connected, a poll every 3 s on the main looper fetch
 * from im/fetch/ {user} what waits for the current user, which is decoded by its registered type's (byte[])
 * constructor, given the sender's name as its UserInfo, and delivered to the user who fetched it: filed in his
 * conversation with the sender (unread there when its @MessageTag flag counts), and handed to the kit's listeners
 * while he is still the one connected. Each message is saved with the content text it came or went with, and a
 * reload decodes that text. All relay calls go out on one thread, in the order made. */
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RongIMClient {
    private static RongIMClient instance = new RongIMClient();
    /** The relay's address, "http://host:port/". */
    private static String serverUrl;
    /** The app's context, whose ContentResolver reads the pictures sent. */
    private static Context appContext;
    /** Registered message types by object name, for decoding messages that a relay brings in. */
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static SharedPreferences saved;
    /** The one thread that posts to the relay, so that a member's messages reach it in the order written. */
    private static final ExecutorService relayThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "rong-relay");
        thread.setDaemon(true);
        return thread;
    });

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    /** The poll of the current connection: another connect, a disconnect or a new start ends it. */
    private Object polling;
    /** Every user's conversations, the most recently active last. */
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    /** Each message's content text, as it came from the relay or as this device sent it: what is saved of it. */
    private final Map<Message, String> contents = new HashMap<>();
    /** The kit's screens, redrawn after every change. */
    private final List<Runnable> watchers = new ArrayList<>();
    /** The kit's own listeners (its notifications), told of each message that comes in. */
    private final List<OnReceiveMessageListener> kitListeners = new ArrayList<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    /** The app starts with nobody connected; a user's conversations are loaded from the device when he connects. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        instance = new RongIMClient();
        saved = context.getSharedPreferences("rong", Context.MODE_PRIVATE);
    }

    /** An empty token is refused; any other makes its user (the token string) the current user. */
    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            instance.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        instance.currentUserId = token;
        instance.load(token);
        instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) callback.onSuccess(token);
        instance.changed();
        instance.receiveWaiting();
        instance.poll(instance.polling = new Object());
    }

    /** Fetches what waits on the relay every 3 s while the connection that started this run lasts. */
    private void poll(Object run) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (instance == this && polling == run) {
                receiveWaiting();
                poll(run);
            }
        }, 3000);
    }

    /** The relay of this stand-in is the API server at naviServer; fileServer is not used (pictures go to the relay). */
    public static void setServerInfo(String naviServer, String fileServer) {
        serverUrl = naviServer;
    }

    public void addKitListener(OnReceiveMessageListener listener) {
        kitListeners.add(listener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        currentUserId = null;
        polling = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        changed();
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
    }

    /** Files the message in the sender's conversation at once; the callback hears whether the relay took it. */
    public void sendMessage(Message message, String pushContent, String pushData, ResultCallback<Message> callback) {
        if (currentUserId == null) {
            if (callback != null) callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        message.setSenderUserId(currentUserId);
        contents.put(message, new String(message.getContent().encode(), StandardCharsets.UTF_8));
        file(currentUserId, message, false);
        changed();
        Uri picture = message.getContent() instanceof ImageMessage
                ? ((ImageMessage) message.getContent()).getLocalUri() : null;
        relay("im/send/", "user=" + encode(currentUserId) + "&target=" + encode(message.getTargetId()) + "&type="
                + message.getConversationType().getName() + "&object_name="
                + encode(message.getContent().getClass().getAnnotation(MessageTag.class).value())
                + "&content=" + encode(contents.get(message)), picture, reply -> {
            if (callback != null) callback.onSuccess(message);
        }, callback);
    }

    /** Fetches what waits on the relay for the current user and delivers it to him. */
    public void receiveWaiting() {
        String user = currentUserId;
        if (user == null) return;
        relay("im/fetch/", "user=" + encode(user), null, reply -> {
            JSONArray list = reply.optJSONArray("data");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                Message message = decode(item.optString("sender"), Conversation.ConversationType.valueOf(
                        item.optString("type").toUpperCase()), item);
                if (message != null) deliver(user, message);
            }
        }, null);
    }

    /** A message of the conversation from {sender, sender_name, object_name, content}; null when its type is not
     * registered. */
    private Message decode(String targetId, Conversation.ConversationType conversationType, JSONObject item) {
        Class<? extends MessageContent> type = messageTypes.get(item.optString("object_name"));
        if (type == null) return null;
        Message message;
        try {
            message = Message.obtain(targetId, conversationType, type.getConstructor(byte[].class)
                    .newInstance((Object) item.optString("content").getBytes(StandardCharsets.UTF_8)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        message.setSenderUserId(item.optString("sender"));
        contents.put(message, item.optString("content"));
        message.getContent().setUserInfo(new UserInfo(item.optString("sender"), item.optString("sender_name"), null));
        return message;
    }

    /** Files the user's conversations saved on the device. */
    private void load(String user) {
        try {
            JSONArray list = new JSONArray(saved.getString(user, "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Conversation.ConversationType type = Conversation.ConversationType.valueOf(item.getString("type"));
                Conversation conversation = new Conversation(type, item.getString("target"));
                conversation.setConversationTitle(item.optString("title", null));
                conversation.setUnreadMessageCount(item.getInt("unread"));
                conversation.setNotificationStatus(
                        Conversation.ConversationNotificationStatus.valueOf(item.getString("notify")));
                List<Message> history = new ArrayList<>();
                JSONArray items = item.getJSONArray("messages");
                for (int j = 0; j < items.length(); j++) {
                    Message message = decode(conversation.getTargetId(), type, items.getJSONObject(j));
                    if (message == null) continue;
                    history.add(message);
                    conversation.setLatestMessage(message.getContent());
                }
                String key = user + "/" + type.getName() + "/" + conversation.getTargetId();
                conversations.put(key, conversation);
                messages.put(key, history);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the user's conversations on the device. */
    private void save(String user) {
        JSONArray list = new JSONArray();
        try {
            for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
                if (!entry.getKey().startsWith(user + "/")) continue;
                Conversation conversation = entry.getValue();
                JSONArray items = new JSONArray();
                for (Message message : messages.get(entry.getKey())) {
                    UserInfo sender = message.getContent().getUserInfo();
                    items.put(new JSONObject().put("sender", message.getSenderUserId())
                            .put("sender_name", sender == null ? null : sender.getName())
                            .put("object_name", message.getContent().getClass().getAnnotation(MessageTag.class).value())
                            .put("content", contents.get(message)));
                }
                list.put(new JSONObject().put("type", conversation.getConversationType().name())
                        .put("target", conversation.getTargetId()).put("title", conversation.getConversationTitle())
                        .put("unread", conversation.getUnreadMessageCount())
                        .put("notify", conversation.getNotificationStatus().name()).put("messages", items));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        saved.edit().putString(user, list.toString()).apply();
    }

    /**
     * A message arrives for user owner; its target id is the other side of his conversation. Once he is no longer
     * the one connected, it is only kept for him.
     */
    private void deliver(String owner, Message message) {
        file(owner, message, true);
        if (!owner.equals(currentUserId)) {
            save(owner);
            return;
        }
        for (OnReceiveMessageListener listener : kitListeners) {
            listener.onReceived(message, 0);
        }
        changed();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Posts the form to the relay on the relay thread, or, with a picture, the form in the query and the picture's
     * content as the multipart file "picture"; the reply (success 1) or the failure comes back on the main thread.
     */
    private static void relay(String path, String form, Uri picture, Consumer<JSONObject> onReply,
            ResultCallback<?> onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        relayThread.execute(() -> {
            JSONObject reply = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path
                        + (picture == null ? "" : "?" + form)).openConnection();
                connection.setDoOutput(true);
                String boundary = "rong" + System.nanoTime();
                connection.setRequestProperty("Content-Type", picture == null ? "application/x-www-form-urlencoded"
                        : "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    if (picture == null) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    } else {
                        try (InputStream in = appContext.getContentResolver().openInputStream(picture)) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; "
                                    + "filename=\"picture\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                            out.write(in.readAllBytes());
                            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
                try (InputStream in = connection.getInputStream()) {
                    reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException | JSONException e) {
                // answered as a failure below
            }
            JSONObject answer = reply != null && reply.optInt("success") == 1 ? reply : null;
            main.post(() -> {
                if (answer != null) {
                    onReply.accept(answer);
                } else if (onFailure != null) {
                    onFailure.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
            });
        });
    }

    private void file(String owner, Message message, boolean incoming) {
        String key = owner + "/" + message.getConversationType().getName() + "/" + message.getTargetId();
        Conversation conversation = conversation(key, message.getConversationType(), message.getTargetId());
        conversations.remove(key);
        conversations.put(key, conversation);
        conversation.setLatestMessage(message.getContent());
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (incoming && tag != null && (tag.flag() & 2) != 0) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        messages.get(key).add(message);
    }

    private Conversation conversation(String key, Conversation.ConversationType type, String targetId) {
        if (!conversations.containsKey(key)) {
            conversations.put(key, new Conversation(type, targetId));
            messages.put(key, new ArrayList<Message>());
        }
        return conversations.get(key);
    }

    /** The current user's conversation with targetId (made when missing). */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversation(currentUserId + "/" + type.getName() + "/" + targetId, type, targetId);
    }

    /** The current user's conversations of the given types that hold messages, the most recent first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
            Conversation conversation = entry.getValue();
            if (entry.getKey().startsWith(currentUserId + "/") && conversation.getLatestMessage() != null
                    && Arrays.asList(types).contains(conversation.getConversationType())) {
                list.add(0, conversation);
            }
        }
        return list;
    }

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        getConversation(type, targetId);
        return new ArrayList<>(messages.get(currentUserId + "/" + type.getName() + "/" + targetId));
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(types)) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            changed();
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus notificationStatus,
            ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        getConversation(type, targetId).setNotificationStatus(notificationStatus);
        changed();
        if (callback != null) callback.onSuccess(notificationStatus);
    }

    public void addWatcher(Runnable watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(Runnable watcher) {
        watchers.remove(watcher);
    }

    /** Saves the current user's store and redraws the kit's screens. */
    private void changed() {
        if (currentUserId != null) save(currentUserId);
        for (Runnable watcher : new ArrayList<>(watchers)) {
            watcher.run();
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0), DISCONNECTED(2), TOKEN_INCORRECT(4);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
