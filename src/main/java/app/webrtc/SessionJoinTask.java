/*
 * Drives a video call's signalling with JSON-RPC 2.0 messages over a websocket. execute builds the
 * socket address from the session token's host and port, and opening the socket sends joinRoom.
 * The join reply publishes the local tracks and subscribes to every participant already streaming.
 * Later server notifications subscribe to new publishers, add ICE candidates or close a departed
 * peer. Replies are matched to requests through the stored request ids and the subscriptions map,
 * and view work is posted to the UI thread because handling runs on the socket's thread.
 */
package app.webrtc;

import android.util.Log;

import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import sdp.CustomSdpObserver;

/**
 * The call's signalling: JSON-RPC over the call server's websocket, whose address the
 * session's token gives. It joins the session, publishes the local tracks, receives the other
 * participant's and passes ICE candidates both ways. Messages are handled on the socket's thread.
 */
public final class SessionJoinTask {
    public final WebRtcSession session;
    public final ChatSessionActivity activity;
    /**
     * Stays -1 until it is set. A reply whose id matches it carries the SDP answer for the local
     * connection.
     */
    public final AtomicInteger publishVideoId = new AtomicInteger(-1);
    public final AtomicInteger leaveRoomId = new AtomicInteger(-1);
    private final AtomicInteger joinRoomId = new AtomicInteger(-1);
    /**
     * Source of request ids. The first request gets 1, so no real id can equal the -1
     * placeholders.
     */
    private final AtomicInteger requestIds = new AtomicInteger();
    // request id -> the peer whose media that request asked for
    private final Map<Integer, RemotePeer> subscriptions = new ConcurrentHashMap<>();
    public Socket socket;

    public SessionJoinTask(WebRtcSession session, String serverUrl, ChatSessionActivity activity) {
        this.session = session;
        this.activity = activity;
    }

    public void execute() {
        try {
            // The socket address keeps only the token's host and port, with the wss scheme and a
            // fixed path.
            URI tokenUri = new URI(session.token);
            socket = new Socket(new URI("wss", null, tokenUri.getHost(), tokenUri.getPort(), "/openvidu", null, null));
            // connect returns at once. Joining starts in onOpen after the handshake, and failures
            // arrive in onError.
            socket.connect();
        } catch (Exception e) {
            Log.e("SessionJoinTask", "Exception!!!", e);
            ChatSessionActivity.onConnectionError(activity);
        }
    }

    public int sendRequest(String method, Map<String, String> params) {
        // incrementAndGet keeps each id unique even when requests are sent from several threads.
        int id = requestIds.incrementAndGet();
        try {
            // params becomes a JSON object of strings, so numeric values such as sdpMLineIndex are
            // sent as text.
            socket.send(new JSONObject().put("jsonrpc", "2.0").put("method", method).put("id", id)
                    .put("params", new JSONObject(params)).toString());
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so callers of sendRequest declare nothing.
            throw new IllegalStateException(e);
        }
        return id;
    }

    /**
     * Sends the SDP answer for the media received from peerId. Its request id is not recorded, so
     * handle ignores the reply.
     */
    public void sendAnswer(SessionDescription answer, RemotePeer remotePeer, String peerId) {
        Map<String, String> params = new HashMap<>();
        params.put("sender", peerId);
        params.put("sdpAnswer", answer.description);
        sendRequest("receiveVideoFrom", params);
    }

    /**
     * Sends a local ICE candidate for the named endpoint. sdpMLineIndex goes as decimal text, so 0
     * is sent as "0".
     */
    public void sendIceCandidate(IceCandidate candidate, String endpointName) {
        Map<String, String> params = new HashMap<>();
        params.put("endpointName", endpointName);
        params.put("candidate", candidate.sdp);
        params.put("sdpMid", candidate.sdpMid);
        params.put("sdpMLineIndex", String.valueOf(candidate.sdpMLineIndex));
        sendRequest("onIceCandidate", params);
    }

    private void join() {
        Map<String, String> params = new HashMap<>();
        params.put("token", session.token);
        params.put("session", session.sessionId);
        params.put("platform", "Android");
        // JSONObject.quote escapes the name, so the metadata stays valid JSON even when the name
        // has quotes. For example, Ann gives {"clientData":"Ann"}.
        params.put("metadata", "{\"clientData\":" + JSONObject.quote(session.localParticipant.participantName) + "}");
        params.put("secret", "");
        params.put("recorder", "false");
        // Storing the id after sending is enough, because replies are handled on this same socket
        // thread, which is still inside onOpen here.
        joinRoomId.set(sendRequest("joinRoom", params));
    }

    private void handle(JSONObject message) throws JSONException {
        // Replies carry a result and the request id, while server notifications carry a method
        // instead. A message with neither is dropped.
        if (message.has("result")) {
            int id = message.getInt("id");
            JSONObject result = message.getJSONObject("result");
            if (id == joinRoomId.get()) {
                // The result's id is this client's connection id, and the local tracks are
                // published under it.
                publish(result.getString("id"));
                JSONArray others = result.optJSONArray("value");
                // The value array may be absent. Only participants that list streams are already
                // publishing and can be subscribed to.
                for (int i = 0; others != null && i < others.length(); i++) {
                    if (others.getJSONObject(i).has("streams")) {
                        receiveFrom(others.getJSONObject(i).getString("id"));
                    }
                }
            } else if (id == publishVideoId.get()) {
                // The publish reply holds the server's SDP answer, which becomes the local
                // connection's remote description.
                session.localParticipant.peerConnection.setRemoteDescription(new CustomSdpObserver("publishVideo_setRemoteDescription"),
                        new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer")));
            } else if (subscriptions.containsKey(id)) {
                // remove makes sure each subscription reply is handled only once, and it frees the
                // map entry.
                RemotePeer peer = subscriptions.remove(id);
                // The answer is created only after the offer is set, since createAnswer needs the
                // remote offer in place.
                peer.peerConnection.setRemoteDescription(new CustomSdpObserver("prepareReceiveVideoFrom_setRemoteDescription") {
                    @Override
                    public void onSetSuccess() {
                        peer.peerConnection.createAnswer(new AnswerSdpObserver(session, peer, peer.connectionId), new MediaConstraints());
                    }
                }, new SessionDescription(SessionDescription.Type.OFFER, result.getString("sdpOffer")));
            }
        } else if (message.has("method")) {
            JSONObject params = message.getJSONObject("params");
            switch (message.getString("method")) {
                case "participantPublished":
                    receiveFrom(params.getString("id"));
                    break;
                case "iceCandidate":
                    addCandidate(params);
                    break;
                case "participantLeft":
                    RemotePeer peer = session.remotePeer;
                    // Only the current remote peer is closed, and a departure under any other
                    // connection id is ignored.
                    if (peer != null && peer.connectionId.equals(params.getString("connectionId"))) {
                        peer.peerConnection.close();
                        // The connection is closed on the socket thread, while clearing the view
                        // and refreshing the layout must run on the UI thread.
                        activity.runOnUiThread(() -> {
                            peer.videoView.clearImage();
                            ChatSessionActivity.updateViews(activity);
                        });
                    }
                    break;
            }
        }
    }

    // Publishes the local tracks under the connection id the server gave
    private void publish(String connectionId) {
        WebRtcCall call = session.localParticipant;
        call.connectionId = connectionId;
        // Each join reply makes a new connection, which replaces any earlier one on the local
        // participant.
        call.peerConnection = session.factory.createPeerConnection(new LocalPeerObserver(session));
        // Both tracks share one stream id, so the far side treats the audio and video as one
        // stream.
        List<String> streams = Collections.singletonList("stream");
        call.peerConnection.addTrack(call.audioTrack, streams);
        call.peerConnection.addTrack(call.videoTrack, streams);
        // The publish step continues in the offer's observer. The server's answer later comes back
        // as the reply matched by publishVideoId.
        call.peerConnection.createOffer(new OfferSdpObserver(session), new MediaConstraints());
    }

    // Asks the server for the media of the participant with the given connection id
    private void receiveFrom(String peerId) {
        // Each subscription makes a new RemotePeer and replaces session.remotePeer, so only the
        // latest publisher is tracked.
        RemotePeer peer = new RemotePeer(peerId, activity.remoteVideoView);
        peer.peerConnection = session.factory.createPeerConnection(new RemotePeerObserver(session, peerId));
        session.remotePeer = peer;
        Map<String, String> params = new HashMap<>();
        params.put("sender", peerId);
        // The request id is mapped to the peer, so the reply's sdpOffer reaches the right
        // connection.
        subscriptions.put(sendRequest("prepareReceiveVideoFrom", params), peer);
    }

    // A candidate is added once its connection has the remote description, else kept until then
    private void addCandidate(JSONObject params) throws JSONException {
        IceCandidate candidate = new IceCandidate(params.getString("sdpMid"), params.getInt("sdpMLineIndex"),
                params.getString("candidate"));
        String endpoint = params.getString("endpointName");
        WebRtcCall call = session.localParticipant;
        RemotePeer peer = session.remotePeer;
        // Candidates for this client's connection id go to the publishing connection, and
        // candidates for the current remote peer go to its receiving connection. All others are
        // dropped.
        if (endpoint.equals(call.connectionId)) {
            add(call.peerConnection, call.iceCandidateList, candidate);
        } else if (peer != null && endpoint.equals(peer.connectionId)) {
            add(peer.peerConnection, peer.iceCandidateList, candidate);
        }
    }

    private static void add(PeerConnection connection, List<IceCandidate> pending, IceCandidate candidate) {
        // A candidate can be added only once the remote description is set, so earlier candidates
        // wait in the synchronized pending list.
        if (connection != null && connection.getRemoteDescription() != null) {
            connection.addIceCandidate(candidate);
        } else {
            pending.add(candidate);
            // the description may have come, and the pending ones been added, meanwhile
            if (connection != null && connection.getRemoteDescription() != null && pending.remove(candidate)) {
                // remove succeeds only if nobody drained the candidate first, so it is added at
                // most once.
                connection.addIceCandidate(candidate);
            }
        }
    }

    /**
     * The websocket to the call server.
     */
    public final class Socket extends WebSocketClient {
        Socket(URI uri) {
            super(uri);
        }

        public void disconnect() {
            // close starts the closing handshake, and onClose then runs and does nothing.
            close();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The join is sent only after the handshake, since send needs an open socket.
            join();
        }

        @Override
        public void onMessage(String text) {
            try {
                handle(new JSONObject(text));
            } catch (JSONException e) {
                // A malformed message is logged and skipped, and the socket stays open.
                Log.e("SessionJoinTask", "Exception!!!", e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
            Log.e("SessionJoinTask", "Exception!!!", e);
            ChatSessionActivity.onConnectionError(activity);
        }
    }
}
