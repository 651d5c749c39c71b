/*
 * Wraps one email string, set through the constructor, in a public field.
 */
package com.melribex.viscoop.model;

public class GoogleEmail {

    public String email;

    public GoogleEmail(String email) {
        this.email = email;
    }
}
