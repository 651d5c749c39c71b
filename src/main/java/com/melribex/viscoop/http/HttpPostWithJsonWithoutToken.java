package com.melribex.viscoop.http;

import org.json.JSONObject;

/**
 * Blocking POST of a JSON body without authentication.
 */
public class HttpPostWithJsonWithoutToken extends HttpPostWithJsonAndAuth {

    public HttpPostWithJsonWithoutToken(String url, JSONObject body) {
        super(url, null, body);
    }

    public int getResCode() {
        return getResponseCode();
    }
}
