package com.melribex.viscoop.http;

/**
 * Blocking GET without authentication.
 */
public class SimpleHttpGet extends HttpGetWithAuth {

    public SimpleHttpGet(String url) {
        super(url, null);
    }
}
