// Stand-in for RongCloud IMKit 2.x: a provider makes and fills the row views of a list.
// MessageProvider draws the messages of one content class (named by its @ProviderTag) in the
// conversation screen and gives the conversation list its one-line summary.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        /** Fills a view made by newView with the message at this position. */
        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** The text the conversation list shows for a conversation whose last message this is. */
        public abstract Spannable getContentSummary(T content);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, T content, UIMessage message);
    }
}
