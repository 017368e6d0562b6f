package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an outgoing video (not served).
 */
public class CustomOutcomingVideoMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomOutcomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
