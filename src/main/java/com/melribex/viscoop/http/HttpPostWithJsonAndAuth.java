package com.melribex.viscoop.http;

import org.json.JSONObject;

/**
 * Blocking POST of a JSON body with "Authorization: bearer <token>" (none when the token is null).
 * Call requestHttpPost() off the main thread.
 */
public class HttpPostWithJsonAndAuth extends HttpRequester {

    private final String url;
    private final String token;
    private final JSONObject body;

    public HttpPostWithJsonAndAuth(String url, String token, JSONObject body) {
        this.url = url;
        this.token = token;
        this.body = body;
    }

    public String requestHttpPost() {
        return request(url, "POST", token, body == null ? "{}" : body.toString());
    }
}
