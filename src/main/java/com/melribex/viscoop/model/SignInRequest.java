/*
 * Built once with both credentials; the fields stay public and have no getters.
 */
package com.melribex.viscoop.model;

/**
 * Body of POST /auth/local.
 */
public class SignInRequest {
    public String nickname;
    public String password;

    public SignInRequest(String nickname, String password) {
        this.nickname = nickname;
        this.password = password;
    }
}
