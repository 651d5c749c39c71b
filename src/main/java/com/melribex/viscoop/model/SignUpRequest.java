/*
 * Carries email, nick_name and password, fixed at construction in final package-private fields
 * with no getters.
 */
package com.melribex.viscoop.model;

public class SignUpRequest {
    final String email;
    final String nick_name;
    final String password;

    public SignUpRequest(String email, String nick_name, String password) {
        this.email = email;
        this.nick_name = nick_name;
        this.password = password;
    }
}
