package com.stfalcon.chatkit.commons.models;

/**
 * Stand-in for ChatKit (com.stfalcon.chatkit, not served): the author of a message.
 */
public interface IUser {
    /**
     * ChatKit's IUser also declares getName and getAvatar; this stub has only getId.
     */
    String getId();
}
