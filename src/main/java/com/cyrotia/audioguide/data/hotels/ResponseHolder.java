/*
 * Immutable pair set once by the constructor. The code is an Integer so that null can stand for
 * success, and the response is an untyped Object that a reader must cast to the type the call
 * parsed.
 */
package com.cyrotia.audioguide.data.hotels;

/**
 * The outcome of a call: the parsed answer, or the code that tells why there is none.
 */
public final class ResponseHolder {
    // null when the call succeeded, else the HTTP status, or -1 when no answer came
    private final Integer responseCode;
    private final Object response;

    public ResponseHolder(Integer responseCode, Object response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public Object getResponse() {
        return response;
    }
}
