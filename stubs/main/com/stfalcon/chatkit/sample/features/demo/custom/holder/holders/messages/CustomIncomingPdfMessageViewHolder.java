package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Stand-in for the ChatKit sample's holder of an incoming PDF (not served).
 */
public class CustomIncomingPdfMessageViewHolder extends MessageHolders.BaseMessageViewHolder {
    public CustomIncomingPdfMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
