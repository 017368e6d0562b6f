package org.webrtc;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * an audio track.
 */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
