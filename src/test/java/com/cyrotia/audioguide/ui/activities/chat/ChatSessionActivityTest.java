/*
 * Runs two call screens at once and checks that their peer connections finish the offer/answer
 * exchange and swap candidates through the call server, and that hanging up closes the other side.
 * A second test checks that without a camera the screen finishes by itself. call() builds each
 * screen from the intent that ChatStartPermissionListener starts once permissions are granted.
 * connected() is polled through AppTest.waitUntil because the negotiation completes
 * asynchronously.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callbacks.ChatStartPermissionListener;
import app.webrtc.RemotePeer;
import app.webrtc.WebRtcCall;
import sdp.CustomSdpObserver;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // The call screen of the user with the other, opened as the room screen opens it once the
    // camera and microphone may be used
    private static ActivityController<ChatSessionActivity> call(String me, String other) {
        // A bare action bar activity serves only as the host whose started intent is captured.
        AGActionBarActivity room = Robolectric.buildActivity(AGActionBarActivity.class).setup().get();
        // The permission callback is invoked directly, as if camera and microphone had been
        // granted.
        new ChatStartPermissionListener(room, me, other, null, Boolean.FALSE).onPermissionsGranted();
        Intent intent = shadowOf(room).getNextStartedActivity();
        return Robolectric.buildActivity(ChatSessionActivity.class, intent).setup();
    }

    private static boolean candidates(PeerConnection connection, List<?> pending) {
        // Candidates count as crossed whether they were already added to the connection or are
        // still held in the peer's pending list.
        return !connection.remoteCandidates.isEmpty() || !pending.isEmpty();
    }

    // Both publish their camera and receive the other's: each offer reaches the other, each
    // answer comes back, and the candidates of both connections cross
    private static boolean connected(ChatSessionActivity screen) {
        // The session and its participants are null-checked on every poll, because they are only
        // present once the screen has joined.
        WebRtcCall own = screen.session == null ? null : screen.session.localParticipant;
        RemotePeer other = screen.session == null ? null : screen.session.remotePeer;
        return own != null && own.peerConnection != null && own.peerConnection.getRemoteDescription() != null
                && other != null && other.peerConnection.getRemoteDescription() != null
                && candidates(own.peerConnection, own.iceCandidateList)
                && candidates(other.peerConnection, other.iceCandidateList);
    }

    @Test
    public void twoParticipantsExchangeTheirOffersAnswersAndCandidatesThroughTheCallServer() {
        // the device's front camera
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A front-facing camera is registered only in this test; the other test runs with no
        // camera, which is what makes it fail.
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) AGApplication.context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        try (ActivityController<ChatSessionActivity> annas = call("user-anna", "user-ben");
             ActivityController<ChatSessionActivity> bens = call("user-ben", "user-anna")) {
            ChatSessionActivity anna = annas.get(), ben = bens.get();
            AppTest.waitUntil(() -> connected(anna) && connected(ben));
            // Both screens share one session, and the second user's own connection id is the
            // remote peer the first user sees.
            assertEquals(anna.session.sessionId, ben.session.sessionId);
            assertEquals(ben.session.localParticipant.connectionId, anna.session.remotePeer.connectionId);
            // The first user's published stream received an answer, while the second user's copy
            // of it received the offer. That offer carries a video section.
            assertEquals(SessionDescription.Type.ANSWER, anna.session.localParticipant.peerConnection.getRemoteDescription().type);
            assertEquals(SessionDescription.Type.OFFER, ben.session.remotePeer.peerConnection.getRemoteDescription().type);
            assertTrue(ben.session.remotePeer.peerConnection.getRemoteDescription().description.contains("m=video"));
            // a participant that sends its voice only is taken as well
            AtomicBoolean voiceTaken = new AtomicBoolean();
            // An audio-only offer is applied to the same remote peer connection, and the
            // observer's success callback sets the flag that is awaited.
            anna.session.remotePeer.peerConnection.setRemoteDescription(new CustomSdpObserver("voice") {
                @Override
                public void onSetSuccess() {
                    voiceTaken.set(true);
                }
            }, new SessionDescription(SessionDescription.Type.OFFER, "v=0\r\nm=audio\r\na=msid:stream voice\r\n"));
            AppTest.waitUntil(voiceTaken::get);

            // When the second user leaves, the first user's remote peer connection reaches the
            // CLOSED state.
            ben.onBackPressed();
            AppTest.waitUntil(() -> anna.session.remotePeer.peerConnection.signalingState() == PeerConnection.SignalingState.CLOSED);
        }
    }

    @Test
    public void aCallOnADeviceWithoutCameraEndsWithAConnectionError() {
        try (ActivityController<ChatSessionActivity> annas = call("user-anna", "user-ben")) {
            // The bound isFinishing is polled until the connection error has closed the screen.
            AppTest.waitUntil(annas.get()::isFinishing);
        }
    }
}
