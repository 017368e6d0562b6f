/*
 * A mutable chat message with public fields and plain accessors. It holds the database columns
 * described on roomId, and separately the sender, body, media, signature and encrypted-payload
 * fields. Flags are Strings rather than booleans. Several accessor pairs share one field, so
 * either name reads or writes the same value.
 */
package com.cyrotia.audioguide.ui.activities.chat;

public final class ChatEntry {

    public String id;

    public String signature;

    public Integer duration;

    public String mediaType;

    public String senderName;

    /**
     * sent and delivered stay null until markSent or markDelivered sets them to "true"; nothing
     * here resets them.
     */
    public String sent;

    public String delivered;

    public String mediaUrl;

    public String encryptedPayload;

    public String localPath;

    /**
     * Both setDateReceived and setReceivedAt write this field.
     */
    public Long receivedAt;

    public Long sentAt;

    public ChatEntry() {
        super();
    }

    // The message as the chat database keeps it. type is TEXT, IMAGE, AUDIO or VIDEO; content is
    // the text, or the media file name. The flags hold "true"/"false"; deciphered holds
    // "yes"/"no"/"failed". updatedAt and receivedAt are the server's date of receipt.
    public String roomId;

    public String content;

    public String type;

    public Long updatedAt;

    public String hotelId;

    /**
     * Only getRemoved reads removedFlag, and no setter is defined here, so it is set by direct
     * field access.
     */
    public String removedFlag;

    public String deciphered;

    public String read;

    public String mine;

    public String mediaSent;

    public String alreadyUploaded;

    public final String getRoomId() {
        return roomId;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public final String getRemoved() {
        return removedFlag;
    }

    public final void setDeciphered(String deciphered) {
        this.deciphered = deciphered;
    }

    public final void setRead(String read) {
        this.read = read;
    }

    /**
     * getDateCreated and setDateCreated use createdAt, the same field as getCreatedAt and
     * setCreatedAt.
     */
    public final Long getDateCreated() {
        return createdAt;
    }

    public final void setDateCreated(Long dateCreated) {
        createdAt = dateCreated;
    }

    /**
     * Writes receivedAt, the same field setReceivedAt writes.
     */
    public final void setDateReceived(Long dateReceived) {
        receivedAt = dateReceived;
    }

    public final void setDateUpdated(Long dateUpdated) {
        updatedAt = dateUpdated;
    }

    /**
     * Only ever sets "true"; an entry stops counting as own only when mine is assigned directly.
     */
    public final void markAsOwn() {
        mine = "true";
    }

    // The media file is on the server already
    public final void markMediaUploaded() {
        mediaSent = "true";
    }

    /**
     * senderId, body and createdAt have their own accessors beside type and content. body and
     * content are separate fields, so setting one leaves the other as it was.
     */
    public String senderId;

    public String body;

    public Long createdAt;

    public final String getSenderId() {
        return senderId;
    }

    public final String getBody() {
        return body;
    }

    public final Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Integer, so null is returned when no duration was ever set, rather than 0.
     */
    public final Integer getDuration() {
        return duration;
    }

    public final String getId() {
        return id;
    }

    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setSentAt(Long sentAt) {
        this.sentAt = sentAt;
    }


    public final void setReceivedAt(Long receivedAt) {
        this.receivedAt = receivedAt;
    }

    public final String getSenderName() {
        return senderName;
    }

    public final String getMediaUrl() {
        return mediaUrl;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Sets the flag to the String "true", matching how the other flags are stored.
     */
    public final void markSent() {
        this.sent = "true";
    }

    public final void markDelivered() {
        this.delivered = "true";
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setEncryptedPayload(String encryptedPayload) {
        this.encryptedPayload = encryptedPayload;
    }

    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public final void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public final void setDuration(Integer duration) {
        this.duration = duration;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }
}
