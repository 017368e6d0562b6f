/*
 * Join-button handler for the call dialog. It wraps the call callback, the dialog and the ids in a
 * SessionsResponseCallback and sends a GET for the OpenVidu sessions endpoint through the API
 * client. The response is handled by that callback, not here.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.SessionsResponseCallback;

import api.ApiClient;
import log.Logger;

/** Requests the list of sessions when the call dialog's join button is pressed. */
public final class SessionsClickListener implements DialogInterface.OnClickListener {

    public final AGActionBarActivity.CallListener.Callback callback;
    public final ApiClient api;
    public final String userId;
    public final String chatUserId;
    public final String roomId;

    public SessionsClickListener(AGActionBarActivity.CallListener.Callback callback,
                                  ApiClient api, String userId, String chatUserId, String roomId) {
        this.callback = callback;
        this.api = api;
        this.userId = userId;
        this.chatUserId = chatUserId;
        this.roomId = roomId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            SessionsResponseCallback cb = new SessionsResponseCallback(callback, dialog, userId, chatUserId, roomId);
            // The null argument means the GET is sent without a body.
            api.httpCall("/openvidu/api/sessions", "GET", null, cb);
        } catch (Exception e) {
            Logger.error("AGActionBarActivity", "Exception", e);
        }
    }
}
