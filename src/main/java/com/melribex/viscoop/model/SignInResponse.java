/*
 * A read-only reply: public token and uid, each with a getter.
 */
package com.melribex.viscoop.model;

/**
 * Reply of POST /auth/local.
 */
public class SignInResponse {
    public String token;
    public String uid;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
