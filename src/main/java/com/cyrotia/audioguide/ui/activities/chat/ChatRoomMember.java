/*
 * A ChatRoomUser that also records its room id. It overrides the hotel id accessors to read and
 * write its own hotelId field.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import com.cyrotia.model.chat.ChatRoomUser;

public final class ChatRoomMember extends ChatRoomUser {

    public String roomId;

    public String hotelId;

    public ChatRoomMember() {
        super();
    }

    public final String getRoomId() {
        return roomId;
    }

    @Override
    public final String getHotelId() {
        return hotelId;
    }

    @Override
    public final void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }
}
