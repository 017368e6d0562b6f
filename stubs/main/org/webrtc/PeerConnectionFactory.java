package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for WebRTC (org.webrtc: its native library does not load on a JVM): 
 * makes the sources, tracks and peer connections of a call. Peer connections tell their
 * observers on one signaling thread of the factory's own.
 */
public class PeerConnectionFactory {
    private static volatile boolean initialized;
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor();

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        /**
         * The encoder, decoder and options are ignored; the factory uses none of them.
         */
        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory();
        }
    }

    /**
     * The options are ignored; this only marks the factory as ready.
     */
    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /**
     * No RTCConfiguration is taken, unlike WebRTC, so ICE servers and other connection settings do
     * not exist here.
     */
    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, observer);
    }

    public void dispose() {
        signalingThread.shutdown();
    }
}
