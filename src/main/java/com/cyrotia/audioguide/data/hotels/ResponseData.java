/*
 * Immutable pair of a status code and a body map, set once by the constructor; getBody returns the
 * stored map itself.
 */
package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/**
 * A server's answer: its HTTP status and its JSON object body.
 */
public final class ResponseData {
    private final int code;
    private final Map<String, Object> body;

    public ResponseData(int code, Map<String, Object> body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}
