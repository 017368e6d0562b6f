/*
 * A mutable chat room with public fields and plain accessors. Equality and hashing go by id.
 * ChatRoomComparator orders rooms by creation time. It keeps two separate id fields, id and
 * roomId, and only id counts for equality.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import java.util.Comparator;
import java.util.Objects;

public final class ChatRoom {

    /**
     * roomId is separate from id: getRoomId and setRoomId never touch id, and equals ignores
     * roomId.
     */
    public String roomId;

    public String ownerId;

    public String name;

    public String imageUrl;

    public Integer status;

    public String description;

    public Long createdAt;

    public String extra;

    public String title;

    /**
     * Both counts are primitives starting at 0, not null.
     */
    public int unreadCount = 0;

    public int memberCount = 0;

    public ChatRoom() {
        super();
    }

    // The room as the chat database keeps it. status 0 is an open room; roomType is 1 to 4;
    // publicFlag ("true"/"false") marks a general room. publicKey is the room's public key; its
    // secret key is kept in the "cipherKeys" preference under the room id.
    public String id;

    public String hotelId;

    public String publicKey;

    public String publicFlag;

    public String removedFlag;

    /**
     * roomType is a primitive, so getType boxes it and setType unboxes its argument; setType(null)
     * throws NullPointerException.
     */
    public int roomType;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public final String getHotelId() {
        return hotelId;
    }

    public final void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final Integer getType() {
        return roomType;
    }

    public final void setType(Integer type) {
        roomType = type;
    }

    /**
     * Writes publicFlag, the "true"/"false" general marker.
     */
    public final void setGeneral(String general) {
        publicFlag = general;
    }

    /**
     * getDateCreated, getCreatedAt, setDateCreated and setCreatedAt all use the one createdAt
     * field.
     */
    public final Long getDateCreated() {
        return createdAt;
    }

    public final void setDateCreated(Long dateCreated) {
        createdAt = dateCreated;
    }

    public final Long getCreatedAt() {
        return createdAt;
    }

    public final String getTitle() {
        return title;
    }

    public final String getRoomId() {
        return roomId;
    }

    public final String getName() {
        return name;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * Rooms are equal when their ids match, and hash alike by their id. A non-ChatRoom or null
     * argument gives false. A null id on this side throws NullPointerException.
     */
    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof ChatRoom)) {
            object = null;
        }
        ChatRoom chatRoom = (ChatRoom) object;
        if (chatRoom != null && id.equals(chatRoom.id)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Objects.hashCode gives 0 for a null id, so hashing a room without an id does not throw,
        // even though equals on it would.
        return Objects.hashCode(id);
    }

    public final Integer getStatus() {
        return status;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final int getMemberCount() {
        return this.memberCount;
    }

    public final void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Sorts rooms oldest first by createdAt: rooms created at 200 and 100 sort as 100, 200. A null
     * createdAt on either side makes compare throw NullPointerException.
     */
    public static final class ChatRoomComparator
            implements Comparator<ChatRoom> {

        @Override
        public final int compare(ChatRoom chatRoom, ChatRoom chatRoom2) {
            return chatRoom.createdAt.compareTo(chatRoom2.createdAt);
        }
    }

}
