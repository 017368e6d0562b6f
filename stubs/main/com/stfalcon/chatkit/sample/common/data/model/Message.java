package com.stfalcon.chatkit.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * Stand-in for the ChatKit sample's message model (not served), with the app's voice and video
 * messages: text, or an image, a voice clip or a video at a local file address.
 */
public class Message implements IMessage, MessageContentType {
    private final String id;
    private final User user;
    private String text;
    private Date createdAt;
    private Image image;
    private Voice voice;
    private Video video;

    public Message(String id, User user, String text) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = new Date();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Voice getVoice() {
        return voice;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    @Override
    public String getVoiceUrl() {
        return voice == null ? null : voice.url;
    }

    @Override
    public String getVideoUrl() {
        return video == null ? null : video.url;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }

    // A voice clip; its duration is in seconds
    public static class Voice {
        private final String url;
        private final int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    // A video; its length is the file's size in KiB
    public static class Video {
        private final String url;
        private final int duration;

        public Video(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }
    }
}
