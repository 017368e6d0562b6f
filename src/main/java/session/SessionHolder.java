package session;

import java.io.IOException;

/**
 * Told how a call to the call server ended: its response, or the failure.
 */
public interface SessionHolder {
    void onResponse(SessionResponse response) throws IOException;

    void onFailure(IOException e);
}
