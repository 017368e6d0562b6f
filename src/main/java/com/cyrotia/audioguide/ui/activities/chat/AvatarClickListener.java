/*
 * Forwards avatar taps from incoming video message holders to the chat activity. It passes on the
 * tapped image view and the user id so the activity can show that user's menu.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.widget.ImageView;

import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;

public final class AvatarClickListener implements CustomIncomingVideoMessageViewHolder.OnAvatarClickListener {

    public final CustomHolderMessagesActivity activity;

    public AvatarClickListener(CustomHolderMessagesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAvatarClick(ImageView imageView, String userId) {
        activity.showUserMenu(imageView, userId);
    }
}
