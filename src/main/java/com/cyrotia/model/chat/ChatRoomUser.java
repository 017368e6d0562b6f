package com.cyrotia.model.chat;

import java.util.Date;

/**
 * A user's membership of a chat room. status: 0 active, 1 left, 2 invited, 3 rejected,
 * 4 deactivated. roomPrivateKey is the room's secret key sealed to the user's public key (Base64).
 * sent is null for the server's copy and "false" for a local change not sent yet.
 */
public abstract class ChatRoomUser {
    public String userId;
    public int status;
    public String roomPrivateKey;
    public String sent;
    public Date dateAdded;

    public abstract String getHotelId();

    public abstract void setHotelId(String hotelId);

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public String getRoomPrivateKey() {
        return roomPrivateKey;
    }

    public String getSent() {
        return sent;
    }

    public Date getDateAdded() {
        return dateAdded;
    }
}
