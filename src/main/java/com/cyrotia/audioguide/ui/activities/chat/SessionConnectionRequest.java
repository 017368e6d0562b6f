package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Log;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import session.SessionHolder;
import session.SessionMediaType;
import session.SessionRequestBody;
import session.SessionResponse;

/**
 * First step of joining a session. The content of resp is never read; its arrival just triggers
 * the POST for a connection, whose reply SessionTokenCallback handles.
 */
public final class SessionConnectionRequest implements SessionHolder {
  public SessionConnectionRequest(ChatSessionActivity activity, String sessionId) {
    this.activity = activity;
    this.sessionId = sessionId;
  }
  
  @Override
  public final void onResponse(@NotNull SessionResponse resp) throws IOException {

    // The connection endpoint is sent an empty JSON object as its body.
    SessionRequestBody body = SessionRequestBody.create(SessionMediaType.parse(
            "application/json; charset=utf-8"), "{}");

    activity.httpClient.httpCall("/openvidu/api/sessions/" + sessionId + "/connection", "POST", body,
            new SessionTokenCallback(this));

  }


  
  @Override
  public final void onFailure(@NotNull IOException e) {
    Log.e("ChatSessionActivity", "Exception!!!", e);
    ChatSessionActivity.onConnectionError(activity);
  }

  public final ChatSessionActivity activity;
  public final String sessionId;
}
