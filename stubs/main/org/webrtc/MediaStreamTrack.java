package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * an audio or video track, which keeps its enabled state.
 */
public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * This always returns true; WebRTC returns the native result.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
