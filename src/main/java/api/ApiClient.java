/*
 * Sends authenticated HTTP requests to one base URL through a single shared OkHttp client. The
 * constructor builds the Basic authorization header once from a fixed user name and the given
 * secret. Each httpCall enqueues its request, so the callback runs on an OkHttp worker thread, not
 * the UI thread.
 */
package api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The call server's REST client: each call runs on OkHttp's threads, with the server's basic
 * authentication, and ends in its callback.
 */
public final class ApiClient {
    private final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;
    private final String authorization;

    public ApiClient(String baseUrl, String secret) {
        this.baseUrl = baseUrl;
        // NO_WRAP keeps the Base64 text on one line, since a line break would break the header
        // value.
        this.authorization = "Basic " + Base64.encodeToString(
                ("OPENVIDUAPP:" + secret).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The path is appended as it is, so it needs its own leading slash unless baseUrl ends with
     * one.
     */
    public void httpCall(String path, String method, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(baseUrl + path).header("Authorization", authorization)
                .method(method, body).build();
        client.newCall(request).enqueue(callback);
    }
}
