package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an incoming image (not served).
 */
public class CustomIncomingImageMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
