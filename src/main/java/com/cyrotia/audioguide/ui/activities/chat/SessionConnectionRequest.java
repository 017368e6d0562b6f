/*
 * Callback for an earlier HTTP call on a video chat session: when that call answers, it asks the
 * server for a new connection in the session by POSTing an empty JSON object, and hands the answer
 * to SessionTokenCallback, which reads the token. A failed call reports a connection error to the
 * activity.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Log;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class SessionConnectionRequest implements Callback {
  public SessionConnectionRequest(ChatSessionActivity activity, String sessionId) {
    this.activity = activity;
    this.sessionId = sessionId;
  }
  
  @Override
  public final void onResponse(@NotNull Call call, @NotNull Response resp) throws IOException {

    RequestBody body = RequestBody.create(MediaType.parse(
            "application/json; charset=utf-8"), "{}");

    activity.httpClient.httpCall("/openvidu/api/sessions/" + sessionId + "/connection", "POST", body,
            new SessionTokenCallback(this));

  }


  
  @Override
  public final void onFailure(@NotNull Call call, @NotNull IOException e) {
    Log.e("ChatSessionActivity", "Exception!!!", e);
    ChatSessionActivity.onConnectionError(activity);
  }

  public final ChatSessionActivity activity;
  public final String sessionId;
}
