/* Stand-in for RongCloud IMKit's io.rong.imkit.widget.provider.IContainerItemProvider, which no registry here
 * serves: MessageProvider draws one message type (named by its @ProviderTag) in the conversation screen and gives
 * its summary for the conversation list. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
    abstract class MessageProvider<T extends MessageContent> {
        /** Makes a row's view; the same view is then passed to bindView. */
        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View v, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
