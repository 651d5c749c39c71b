package com.melribex.viscoop.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The blocking HTTP exchange behind the http helpers: sends "Authorization: bearer <token>" when a
 * token is given and a JSON body when one is given. Returns the reply body, or null when the
 * request failed; getResponseCode() then gives the HTTP status (0 when none arrived).
 */
abstract class HttpRequester {

    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    String request(String url, String method, String token, String jsonBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null) conn.addRequestProperty("Authorization", "bearer " + token);
            if (jsonBody != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(jsonBody.getBytes("UTF-8"));
                }
            }
            responseCode = conn.getResponseCode();
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
