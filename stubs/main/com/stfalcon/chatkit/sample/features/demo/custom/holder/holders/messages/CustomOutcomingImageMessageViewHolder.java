package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an outgoing image (not served).
 */
public class CustomOutcomingImageMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
