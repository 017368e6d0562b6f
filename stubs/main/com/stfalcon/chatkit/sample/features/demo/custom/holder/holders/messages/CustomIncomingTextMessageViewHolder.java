package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an incoming text message (not served).
 */
public class CustomIncomingTextMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
