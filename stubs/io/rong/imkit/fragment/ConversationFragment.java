/* Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment, which no registry here serves: the
 * conversation screen, built in code. It reads the conversation from its activity's
 * rong://<package>/conversation/<type>?targetId=.. Uri, lists its messages (each drawn by the provider registered
 * for its type, other types as their summary text), marks them read while shown, and puts the input bar
 * (RongExtension) below; opening it fetches what waits on the relay. A tap on a message goes to RongIM's ConversationBehaviorListener, then, unless that
 * handled it, to the message's provider. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * Redraws every row from the conversation's whole stored history on resume and on each store
 * change, unlike IMKit's list, which loads history in pages. Unread status is cleared on each
 * redraw, so messages that arrive while this screen is shown count as read at once. The watcher is
 * added in onResume and removed in onPause, so redraws stop while the screen is paused.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ScrollView scrollView;
    private LinearLayout messageList;
    private RongExtension extension;
    private final Runnable watcher = this::showMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase());
        targetId = uri.getQueryParameter("targetId");
        Context context = getActivity();
        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(context);
        scrollView.addView(messageList);
        extension = new RongExtension(this, conversationType, targetId);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(extension);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addWatcher(watcher);
        extension.onResume();
        showMessages();
        RongIMClient.getInstance().receiveWaiting();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeWatcher(watcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        extension.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    private void showMessages() {
        RongIMClient client = RongIMClient.getInstance();
        client.clearMessagesUnreadStatus(conversationType, targetId);
        List<Message> messages = client.getHistoryMessages(conversationType, targetId);
        messageList.removeAllViews();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            MessageContent content = message.getContent();
            IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
            View view;
            if (provider != null) {
                view = provider.newView(getActivity(), messageList);
                provider.bindView(view, i, content, UIMessage.obtain(message));
            } else {
                TextView text = new TextView(getActivity());
                text.setText(RongIM.getContentSummary(content));
                view = text;
            }
            boolean centred = provider != null && provider.getClass().getAnnotation(ProviderTag.class).centerInHorizontal();
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(24, 12, 24, 12);
            row.setGravity(centred ? Gravity.CENTER_HORIZONTAL
                    : message.getSenderUserId().equals(client.getCurrentUserId()) ? Gravity.END : Gravity.START);
            row.addView(view);
            messageList.addView(row);
            int position = i;
            view.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageClick(getActivity(), v, message)) && provider != null) {
                    provider.onItemClick(v, position, content, UIMessage.obtain(message));
                }
            });
        }
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}
