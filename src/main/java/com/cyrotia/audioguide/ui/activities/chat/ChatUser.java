/*
 * Gives names to a chat user's profile fields on top of the generic fields inherited from
 * BaseChatUser. Every getter and setter here only reads or writes one of those inherited fields,
 * or one of the two fields this class adds itself. Code that goes through these accessors and code
 * that reads the raw fields therefore always see the same values.
 */
package com.cyrotia.audioguide.ui.activities.chat;

/**
 * A chat user. The fields it shares with BaseChatUser keep the names the chat screens read:
 * title = display name, roomId = nickname, thumbnail = first name, status = last name,
 * localPath = id of the hotel the user administers, timestamp = date created.
 * readFlag is "false" while the local user's own row has changes the server has not got.
 */
public final class ChatUser extends BaseChatUser {
    // Base64 of the user's crypto_box public key
    public String publicKey;
    public String companyName;

    /**
     * Read-only here: the display name is the inherited title field, and this class has no setter
     * for it.
     */
    public String getDisplayName() {
        return title;
    }

    public String getNickName() {
        return roomId;
    }

    public void setNickName(String nickName) {
        roomId = nickName;
    }

    public String getFirstName() {
        return thumbnail;
    }

    public void setFirstName(String firstName) {
        thumbnail = firstName;
    }

    public String getLastName() {
        return status;
    }

    public void setLastName(String lastName) {
        status = lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAdminByHotelId() {
        return localPath;
    }

    public void setAdminByHotelId(String hotelId) {
        localPath = hotelId;
    }

    /**
     * A Long rather than a long, so it may be null when no creation date was stored.
     */
    public Long getDateCreated() {
        return timestamp;
    }

    public void setDateCreated(Long dateCreated) {
        timestamp = dateCreated;
    }

    /**
     * Only a setter here; the flag itself is the inherited field, read elsewhere.
     */
    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
