package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ChatKit's MessagesListAdapter (com.stfalcon.chatkit, not served): the messages of
 * a chat, newest first (the list shows them bottom up), each in the holder MessageHolders gives
 * it; clicks on registered views go to their listener.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /**
     * Only messages are kept here, with no date header rows, unlike ChatKit, which inserts a
     * header between days.
     */
    private final List<MESSAGE> items = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> clickListeners = new SparseArray<>();
    private OnLoadMoreListener loadMoreListener;
    RecyclerView list;
    // Whether older / newer pages than the shown one exist: the paging arrows show then
    public boolean hasOlder, hasNewer;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        clickListeners.put(viewId, listener);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && list != null) {
            list.scrollToPosition(0);
        }
    }

    // Older messages, newest first, after those shown
    public void addToEnd(List<MESSAGE> messages) {
        int start = items.size();
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void delete(MESSAGE message) {
        List<MESSAGE> one = new ArrayList<>();
        one.add(message);
        delete(one);
    }

    public void delete(List<MESSAGE> messages) {
        Set<String> ids = new HashSet<>();
        for (MESSAGE message : messages) {
            ids.add(message.getId());
        }
        if (items.removeIf(m -> ids.contains(m.getId()))) {
            notifyDataSetChanged();
        }
    }

    // Binds every message again, e.g. after the users' names changed
    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        int last = items.size() - 1;
        holder.onBind(message, imageLoader, message.getUser().getId().equals(senderId),
                position == last && hasOlder, position == 0 && hasNewer);
        for (int i = 0; i < clickListeners.size(); i++) {
            View view = holder.itemView.findViewById(clickListeners.keyAt(i));
            OnMessageViewClickListener<MESSAGE> listener = clickListeners.valueAt(i);
            if (view != null) {
                view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
            }
        }
        if (position == last && loadMoreListener != null) {
            // The page passed is always 0, unlike ChatKit, whose scroll listener counts pages;
            // here it fires again on every bind of the last row.
            loadMoreListener.onLoadMore(0, items.size());
        }
    }
}
