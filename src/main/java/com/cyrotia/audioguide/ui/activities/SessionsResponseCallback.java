/*
 * OkHttp calls onResponse and onFailure off the main thread, so each branch hands its UI work to
 * the activity with runOnUiThread. The activity is reached through the call listener held by the
 * callback argument. Only the room id decides the branch: it must appear among the sessions that
 * activeCallSessions reads from the response.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

import com.cyrotia.audioguide.solothurn.R;

import java.io.IOException;

import app.callbacks.PermissionRequestTask;
import log.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The call server's sessions as the user joins a call of another chat user: while the caller's
 * session lasts, the call opens once the camera and microphone may be used; else the user is told
 * that it has ended. (The join button has dismissed the dialog.)
 */
public final class SessionsResponseCallback implements Callback {
    public final AGActionBarActivity activity;
    public final String userId;
    public final String chatUserId;
    public final String roomId;

    public SessionsResponseCallback(AGActionBarActivity.CallListener.Callback callback, DialogInterface dialog,
                                    String userId, String chatUserId, String roomId) {
        this.activity = callback.callListener.activity;
        this.userId = userId;
        this.chatUserId = chatUserId;
        this.roomId = roomId;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (AGActionBarActivity.activeCallSessions(response).contains(roomId)) {
            // A room id absent from the session list, including an empty list, gets the ended
            // message instead.
            activity.runOnUiThread(new PermissionRequestTask(activity, userId, chatUserId, roomId, null));
        } else {
            activity.runOnUiThread(() -> AGActionBarActivity.showToast(activity.getString(R.string.call_ended)));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed request is logged and shown as a connection error rather than as an ended call,
        // so the user can tell the two apart.
        Logger.error("SessionsResponseCallback", "Exception", e);
        activity.runOnUiThread(() -> AGActionBarActivity.showToast(activity.getString(R.string.call_connection_error)));
    }
}
