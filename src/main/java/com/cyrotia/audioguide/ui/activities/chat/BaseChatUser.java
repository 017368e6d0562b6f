/*
 * Holds a chat user record's fields, several of them about a media item (type, url, local path,
 * file id, thumbnail), and defines identity by id alone so users can be compared and kept in hash
 * collections.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import java.util.Objects;

/**
 * The chat user as the chat screens read it; ChatUser adds the named accessors. The getters and
 * setters only read and write fields.
 */
public class BaseChatUser {
    public String id;
    public String status;
    public String roomId;
    public String mediaType;
    public String url;
    /**
     * Read state is kept as text; markRead writes "true", and nothing here writes another value or
     * parses it.
     */
    public String readFlag;
    public String localPath;
    public String fileId;
    /**
     * Boxed, so it can be null, and getTimestamp hands that null on unchanged.
     */
    public Long timestamp;
    public String thumbnail;
    public String title;

    public final String getLocalPath() {
        return this.localPath;
    }

    public final void setLocalPath(String value) {
        this.localPath = value;
    }

    public final String getMediaType() {
        return this.mediaType;
    }

    public final void setMediaType(String value) {
        this.mediaType = value;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(Long value) {
        this.timestamp = value;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    public final void setThumbnail(String value) {
        this.thumbnail = value;
    }

    /**
     * Two users are equal only when their ids match, and hash alike by their id. Every other
     * field is ignored. This throws if this user's id is null.
     */
    @Override
    public final boolean equals(Object other) {
        if (other instanceof BaseChatUser) {
            // When only the other user's id is null the result is false; null and objects of any
            // other type also give false.
            return this.id.equals(((BaseChatUser) other).id);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Objects.hashCode gives 0 for a null id, so hashing never throws even though equals can.
        return Objects.hashCode(this.id);
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String value) {
        this.id = value;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String value) {
        this.status = value;
    }

    public final void setFileId(String value) {
        this.fileId = value;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    public final void setRoomId(String value) {
        this.roomId = value;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String value) {
        this.url = value;
    }

    public final String getReadFlag() {
        return this.readFlag;
    }

    /**
     * The read flag is kept as the string "true", not as a boolean.
     */
    public final void markRead() {
        this.readFlag = "true";
    }
}
