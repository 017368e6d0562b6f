/*
 * Handles the answer to the connection request: it reads the token from the JSON body, builds a
 * WebRtcSession and a WebRtcCall for the activity, sets up a local audio track and a camera video
 * track shown in the local view, and then starts SessionJoinTask to join the session. A missing
 * token, no usable camera or a failed call each end in onConnectionError on the activity.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

import app.webrtc.SessionJoinTask;
import app.webrtc.WebRtcCall;
import app.webrtc.WebRtcSession;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class SessionTokenCallback implements Callback {
  public SessionTokenCallback(SessionConnectionRequest request) {
    this.request = request;
  }
  
  @Override
  public final void onResponse(@NotNull Call httpCall, @NotNull Response resp) {
    // If reading the body fails, responseString stays null, the JSONObject constructor below
    // throws, token stays null and the error path runs.
    String responseString = null;
    try {
      responseString = resp.body().string();
    } catch (Exception e) {
      Log.e("ChatSessionActivity", "Exception!!!", e);
    } 
    Log.d("ChatSessionActivity", "responseString: " + responseString);

    String token = null;
    try {
      token = (new JSONObject(responseString)).getString("token");
    } catch (Exception e) {
      Log.e("ChatSessionActivity", "Exception!!!", e);
    }

    ChatSessionActivity activity = this.request.activity;
    if(token != null) {

      WebRtcSession session = new WebRtcSession(this.request.sessionId, token, activity);
      // The session is stored on the activity before the camera is checked, so it is already set
      // even when no camera is found.
      activity.session = session;

      WebRtcCall call = new WebRtcCall(activity.participantName, session, activity.getApplicationContext(), activity.localVideoView);

      EglBase.Context eglBaseContext = EglBase.create().getEglBaseContext();

      call.audioTrack = call.session.factory.createAudioTrack("101",
              call.session.factory.createAudioSource(new MediaConstraints()));
      call.surfaceTextureHelper = SurfaceTextureHelper.create( "CaptureThread", eglBaseContext);

      CameraVideoCapturer videoCapturer = null;
      CameraEnumerator enumerator;
      // Camera2 is used from API 22 up, since the test is strictly greater than LOLLIPOP; older
      // devices use Camera1 without capture to texture.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        enumerator = new Camera2Enumerator(call.context);
      } else {
        enumerator = new Camera1Enumerator(false);
      }

      String[] deviceNames = enumerator.getDeviceNames();
      int deviceCount = deviceNames.length;

      // prefer a front-facing camera, fall back to any other one
      int index;
      String deviceName;
      for(index = 0; index < deviceCount; ++index) {
        deviceName = deviceNames[index];
        if(enumerator.isFrontFacing(deviceName)) {
          videoCapturer = enumerator.createCapturer(deviceName, null);
          // call.videoCapturer follows every attempt, so it ends as the capturer in use, or null
          // if none was created.
          call.videoCapturer = videoCapturer;
          if(videoCapturer != null) {
            break;
          }
        }
      }

      if(videoCapturer == null) {
        // Second pass over the cameras that are not front-facing, reached only when no front
        // camera gave a capturer.
        deviceCount = deviceNames.length;

        for(index = 0; index < deviceCount; ++index) {
          deviceName = deviceNames[index];
          if(!enumerator.isFrontFacing(deviceName)) {
            videoCapturer = enumerator.createCapturer(deviceName, null);
            call.videoCapturer = videoCapturer;
            if(videoCapturer != null) {
              break;
            }
          }
        }
      }

      // Without a camera that yields a capturer the call cannot start.
      if (videoCapturer == null) {
        ChatSessionActivity.onConnectionError(activity);
        return;
      }

      VideoSource videoSource = call.session.factory.createVideoSource(videoCapturer.isScreencast());
      // The capturer must be initialized with the texture helper and the source's observer before
      // capture starts, so that its frames reach the video source.
      videoCapturer.initialize(call.surfaceTextureHelper, call.context, videoSource.getCapturerObserver());
      // Requests 480 by 640 frames at 30 per second.
      videoCapturer.startCapture(480, 640, 30);

      call.videoTrack = call.session.factory.createVideoTrack("100", videoSource);
      call.videoTrack.addSink(call.localVideoView);

      SessionJoinTask signalingClient = new SessionJoinTask(activity.session, activity.serverUrl, activity);
      signalingClient.execute();

      activity.session.signalingClient = signalingClient;
    } else {
      ChatSessionActivity.onConnectionError(activity);
    }
  }
  
  @Override
  public final void onFailure(@NotNull Call httpCall, @NotNull IOException e) {
    Log.e("ChatSessionActivity", "Exception!!!", e);
    ChatSessionActivity.onConnectionError(this.request.activity);
  }

  public final SessionConnectionRequest request;
}
