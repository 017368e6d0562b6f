package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for ChatKit's MessagesList (com.stfalcon.chatkit, not served): a list that shows its
 * adapter's messages from the bottom up, newest at the bottom.
 */
public class MessagesList extends RecyclerView {
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <MESSAGE extends com.stfalcon.chatkit.commons.models.IMessage> void setAdapter(
            MessagesListAdapter<MESSAGE> adapter) {
        // This adds no load-more scroll listener, unlike ChatKit; here the adapter asks for more
        // when it binds the last row.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        adapter.list = this;
        super.setAdapter(adapter);
    }
}
