/*
 * Base for the chat room's holder listeners and routes both holder events back to the activity.
 * The avatar tap goes to showUserMenu and the menu-icon tap goes to showMessageMenu. The
 * subclasses add picker or recorder results but inherit this routing unchanged.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

/**
 * What the chat room's message holders report: a tap on an author's avatar opens that user's
 * menu, one on a message's menu icon the message's menu.
 */
public class MessageHolderListener implements MessageHolders.BaseMessageViewHolder.OnAvatarClickListener,
        MessageHolders.BaseMessageViewHolder.OnMsgThreeDotsClickListener {
    /**
     * Shared by every subclass; all taps and results act on this one screen.
     */
    public final CustomHolderMessagesActivity activity;

    public MessageHolderListener(CustomHolderMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarClick(ImageView avatar, String userId) {
        activity.showUserMenu(avatar, userId);
    }

    @Override
    public void onMsgThreeDotsClick(ViewGroup mainView, Message message, boolean needDebug) {
        // Passes needDebug through unchanged, so the holder decides whether the menu shows debug
        // items.
        activity.showMessageMenu(mainView, message, needDebug);
    }
}
