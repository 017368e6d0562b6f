package com.cyrotia.audioguide.ui.activities.chat;

/**
 * The avatar and message menu taps of the chat room's incoming text and video messages.
 */
public final class ProfileClickListener extends MessageHolderListener {
    public ProfileClickListener(CustomHolderMessagesActivity activity) {
        super(activity);
    }
}
