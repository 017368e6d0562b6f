package com.stfalcon.chatkit.commons.models;

/**
 * Stand-in for ChatKit (com.stfalcon.chatkit, not served): the media a message carries, which
 * picks its holder (image, voice or video; none is text). A null address means none.
 */
public interface MessageContentType {
    /**
     * ChatKit's MessageContentType declares no methods of its own, and getImageUrl sits in its
     * nested Image interface; this stub puts all three getters on the type itself.
     */
    String getImageUrl();

    String getVoiceUrl();

    String getVideoUrl();
}
