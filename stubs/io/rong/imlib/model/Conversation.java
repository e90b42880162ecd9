/* Stand-in for RongCloud IMLib's io.rong.imlib.model.Conversation, which no registry here serves: one conversation
 * of the current user (type, target id, title, latest message, unread count, notification setting). */
package io.rong.imlib.model;

/**
 * A plain holder with unchecked setters; a new one starts untitled, with no latest message, zero
 * unread and NOTIFY.
 */
public class Conversation {
    public enum ConversationType {
        /**
         * Only five types exist here; RongCloud's enum also has others, such as CHATROOM.
         */
        PRIVATE, DISCUSSION, GROUP, SYSTEM, CUSTOMER_SERVICE;

        /** The name used in rong:// Uris, e.g. "private". */
        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private String conversationTitle;
    private MessageContent latestMessage;
    private int unreadMessageCount;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }
}
