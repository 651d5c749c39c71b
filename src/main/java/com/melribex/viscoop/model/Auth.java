package com.melribex.viscoop.model;

/**
 * Auth token reply of the join calls: {"token", "userid"}.
 */
public class Auth {
    public String token;
    public String userid;

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }
}
