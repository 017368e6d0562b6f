/*
 * Joins a call on a session server over HTTP and WebRTC. onCreate wires the buttons to listener
 * objects holding this activity, derives a session id both users share, and POSTs it;
 * SessionConnectionRequest handles the reply. The session field is null until a WebRtcSession is
 * assigned. updateViews reads it to choose which video views show, and leave clears it before
 * handing it to a background thread for teardown.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import api.ApiClient;
import app.webrtc.ReleaseRunnable;
import app.webrtc.RemotePeer;
import app.webrtc.SignalingRunnable;
import app.webrtc.UiActionRunnable;
import app.webrtc.WebRtcSession;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The audio or video call between the user (extra userId) and another chat user (chatUserId):
 * both join the call server's session of the two. It shows the other's video and the own
 * camera's, with speaker, camera, camera switch and leave buttons.
 */
public class ChatSessionActivity extends AGActionBarActivity {
    public WebRtcSession session;
    public String participantName;
    public String serverUrl;
    public ApiClient httpClient;
    public SurfaceViewRenderer localVideoView;
    public SurfaceViewRenderer remoteVideoView;
    public MaterialButton speakerButton;
    public MaterialButton cameraButton;
    public AudioManager audioManager;
    public boolean mirrorLocalVideo = true;
    public boolean onlyAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_session);
        localVideoView = findViewById(R.id.local_video_view);
        remoteVideoView = findViewById(R.id.remote_video_view);
        speakerButton = findViewById(R.id.change_speaker);
        cameraButton = findViewById(R.id.turn_camera);
        ((MaterialButtonToggleGroup) findViewById(R.id.call_controls))
                .addOnButtonCheckedListener(new ChatControlsCheckedListener(this));
        findViewById(R.id.switch_camera).setOnClickListener(new CameraSwitchClickListener(this));
        findViewById(R.id.leave_call).setOnClickListener(new BackClickListener(this));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Bundle extras = getIntent().getExtras();
        participantName = extras.getString("userId");
        String chatUserId = extras.getString("chatUserId");
        onlyAudio = extras.getBoolean("isOnlyAudio", false);
        // both users compute the same session
        String sessionId = "call_" + (participantName.compareTo(chatUserId) < 0
                ? participantName + "_" + chatUserId : chatUserId + "_" + participantName);
        serverUrl = getString(R.string.call_server_url);
        // The client is made from the server URL and a second string resource, both read from app
        // resources.
        httpClient = new ApiClient(serverUrl, getString(R.string.call_server_secret));
        // Called before any session exists, so the remote view starts hidden and the local one
        // shows unless the call is audio-only.
        updateViews(this);
        try {
            String body = new JSONObject().put("customSessionId", sessionId).toString();
            // The body is {"customSessionId": sessionId}, sent as UTF-8 JSON; the response goes to
            // SessionConnectionRequest with the same id.
            httpClient.httpCall("/openvidu/api/sessions", "POST",
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body),
                    new SessionConnectionRequest(this, sessionId));
        } catch (JSONException e) {
            // Failing to build the JSON ends the screen the same way a failed connection does.
            onConnectionError(this);
        }
    }

    // The other's video shows while a video call receives it
    public static void updateViews(ChatSessionActivity activity) {
        RemotePeer peer = activity.session == null ? null : activity.session.remotePeer;
        // A peer counts as receiving until its connection's signaling state is CLOSED.
        boolean receiving = peer != null && peer.peerConnection.signalingState() != PeerConnection.SignalingState.CLOSED;
        activity.remoteVideoView.setVisibility(!activity.onlyAudio && receiving ? View.VISIBLE : View.GONE);
        activity.localVideoView.setVisibility(activity.onlyAudio ? View.GONE : View.VISIBLE);
    }

    public static void onConnectionError(ChatSessionActivity activity) {
        // Posted to the main thread, so network callbacks can call this from any thread before it
        // toasts and finishes.
        activity.runOnUiThread(() -> {
            showToast(activity.getString(R.string.call_connection_error));
            activity.finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves before the default back handling finishes the screen; onDestroy calls leave
        // again, which then returns early.
        leave();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        leave();
        super.onDestroy();
    }

    // Leaves the session, stops the camera and closes the connections, off the main thread
    private void leave() {
        // The field is cleared before any work starts, so a second call returns at once and the
        // thread keeps its own reference.
        WebRtcSession left = session;
        session = null;
        if (left == null) {
            return;
        }
        new Thread(() -> {
            // Signaling, peer release and the UI runnable run in this order on one thread; the
            // first two are skipped when their part was never created.
            if (left.signalingClient != null && left.signalingClient.socket != null) {
                new SignalingRunnable(left, 0).run();
            }
            if (left.remotePeer != null) {
                new ReleaseRunnable(left, 0).run();
            }
            new UiActionRunnable(left, 0).run();
        }).start();
    }
}
