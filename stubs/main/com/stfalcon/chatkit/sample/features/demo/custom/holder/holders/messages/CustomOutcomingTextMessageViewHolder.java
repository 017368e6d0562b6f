package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an outgoing text message (not served).
 */
public class CustomOutcomingTextMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
