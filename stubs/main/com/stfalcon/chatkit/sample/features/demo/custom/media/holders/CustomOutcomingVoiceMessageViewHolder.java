package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an outgoing voice message (not served).
 */
public class CustomOutcomingVoiceMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomOutcomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
