/*
 * Holds the shared state of one video call, read by the observers and runnables in this package:
 * the hosting ChatSessionActivity, session id and token, signaling client, local participant,
 * single remote peer and PeerConnectionFactory. The constructor initializes the WebRTC library
 * with the application context and builds the factory with software video encoder and decoder
 * factories. signalingClient, localParticipant and remotePeer start null and must be set before
 * the observers dereference them.
 */
package app.webrtc;

import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

public final class WebRtcSession {
    public ChatSessionActivity activity;
    public String token;
    public String sessionId;

    public SessionJoinTask signalingClient;
    public WebRtcCall localParticipant;
    public PeerConnectionFactory factory;
    public RemotePeer remotePeer;

    public WebRtcSession(String sessionId, String token, ChatSessionActivity activity) {
        this.sessionId = sessionId;
        this.token = token;
        this.activity = activity;

        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(activity.getApplicationContext());
        builder.setEnableInternalTracer(true);
        // initialize must run before PeerConnectionFactory.builder creates a factory; the options
        // also turn on the internal tracer.
        PeerConnectionFactory.initialize(builder.createInitializationOptions());

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        VideoEncoderFactory encoderFactory = new SoftwareVideoEncoderFactory();
        VideoDecoderFactory decoderFactory = new SoftwareVideoDecoderFactory();

        factory = PeerConnectionFactory.builder().setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).setOptions(options).createPeerConnectionFactory();
    }
}
