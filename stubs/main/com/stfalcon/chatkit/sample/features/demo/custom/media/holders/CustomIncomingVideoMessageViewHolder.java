package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an incoming video (not served).
 */
public class CustomIncomingVideoMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomIncomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
