package com.melribex.viscoop.http;

/**
 * Blocking GET with "Authorization: bearer <token>". Call requestHttpGet() off the main thread.
 */
public class HttpGetWithAuth extends HttpRequester {

    private final String url;
    private final String token;

    public HttpGetWithAuth(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public String requestHttpGet() {
        return request(url, "GET", token, null);
    }
}
