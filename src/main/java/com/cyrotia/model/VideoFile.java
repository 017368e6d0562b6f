package com.cyrotia.model;

/**
 * A POI's video and the image that stands for it.
 */
public final class VideoFile {
    public String url;
    public String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
