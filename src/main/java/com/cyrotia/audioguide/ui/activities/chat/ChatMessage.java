/*
 * A chat message that also carries a reference to the ChatRoom it belongs to.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;

public final class ChatMessage extends Message {

    public ChatMessage(String id, User user) {
        super(id, user, null);
    }

    public ChatRoom chatRoom;
}
