/*
 * Adds nothing to MessageHolderListener: it exists so incoming message holders get the standard
 * avatar and menu routing.
 */
package com.cyrotia.audioguide.ui.activities.chat;

/**
 * The avatar and message menu taps of the chat room's incoming text, image, voice and video
 * messages (not the text messages' menu nor the video messages' avatar).
 */
public final class ProfileClickListener extends MessageHolderListener {
    public ProfileClickListener(CustomHolderMessagesActivity activity) {
        super(activity);
    }
}
