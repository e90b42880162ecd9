/* Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationListFragment, which no registry here serves:
 * the current user's conversations, built in code, the most recent first: each row shows the title (the one the
 * chat was opened with, else the cached user name, else the target id), the latest message's summary and the
 * unread count, and opens the conversation when tapped. The rows follow the store as it changes; showing the list
 * fetches what waits on the relay. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private Conversation.ConversationType[] conversationTypes = {};
    private LinearLayout list;
    private final Runnable watcher = this::showConversations;

    /**
     * The Uri's query parameter names are the conversation types listed. Their values (whether a type is
     * aggregated into one row) are not followed: every conversation gets its own row.
     */
    public void setUri(Uri uri) {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            types.add(Conversation.ConversationType.valueOf(name.toUpperCase()));
        }
        conversationTypes = types.toArray(new Conversation.ConversationType[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(list);
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addWatcher(watcher);
        showConversations();
        RongIMClient.getInstance().receiveWaiting();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeWatcher(watcher);
    }

    private void showConversations() {
        Context context = getActivity();
        list.removeAllViews();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList(conversationTypes)) {
            UserInfo userInfo = RongIM.getInstance().getUserInfo(conversation.getTargetId());
            String title = conversation.getConversationTitle() != null ? conversation.getConversationTitle()
                    : userInfo != null ? userInfo.getName() : conversation.getTargetId();
            TextView titleView = new TextView(context);
            titleView.setText(title);
            TextView summaryView = new TextView(context);
            summaryView.setText(RongIM.getContentSummary(conversation.getLatestMessage()));
            TextView unreadView = new TextView(context);
            unreadView.setText(String.valueOf(conversation.getUnreadMessageCount()));
            unreadView.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(titleView);
            texts.addView(summaryView);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(24, 16, 24, 16);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(unreadView);
            row.setOnClickListener(v -> RongIM.getInstance().startConversation(context,
                    conversation.getConversationType(), conversation.getTargetId(), title));
            list.addView(row);
        }
    }
}
