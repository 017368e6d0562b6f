/*
 * Holds one participant's video track, which stays null until set.
 */
package videocall;

import org.webrtc.VideoTrack;

/**
 * A participant of a call as its controls see it: its camera's video track.
 */
public class WebRtcPeer {
    public VideoTrack videoTrack;
}
