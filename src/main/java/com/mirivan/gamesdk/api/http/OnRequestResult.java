/*
 * A caller implements this single callback to receive a finished request's outcome.
 */
package com.mirivan.gamesdk.api.http;

/**
 * Result of a request: method identifies it, code is the reply's code (-1 network, -2 read
 * failure), json is the raw body.
 */
public interface OnRequestResult {
    void onRequest(String method, int code, String json);
}
