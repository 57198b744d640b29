/*
 * Immutable pair of status code and body; Request passes a null body only with code 0, and "" when
 * a reachable server sent no body.
 */
package com.synera.android.network;

/**
 * A server's answer; response code 0 means that no connection could be made.
 */
public class Response {

    private final int mResponseCode;
    private final String mBody;

    public Response(int responseCode, String body) {
        mResponseCode = responseCode;
        mBody = body;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getBody() {
        return mBody;
    }
}
