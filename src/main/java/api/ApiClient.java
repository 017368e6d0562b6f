package api;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import session.SessionHolder;
import session.SessionRequestBody;
import session.SessionResponse;

/**
 * The call server's REST client: each call runs on a thread of its own, with the server's basic
 * authentication, and ends in its holder.
 */
public final class ApiClient {
    private final String baseUrl;
    private final String authorization;

    public ApiClient(String baseUrl, String secret) {
        this.baseUrl = baseUrl;
        this.authorization = "Basic " + Base64.encodeToString(
                ("OPENVIDUAPP:" + secret).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public void httpCall(String path, String method, SessionRequestBody body, SessionHolder callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Authorization", authorization);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", body.type.value);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.content.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (in != null) {
                        in.transferTo(text);
                    }
                }
                callback.onResponse(new SessionResponse(code, text.toString("UTF-8")));
            } catch (IOException e) {
                callback.onFailure(e);
            }
        }).start();
    }
}
