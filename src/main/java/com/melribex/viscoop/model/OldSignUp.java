/*
 * Three public ints, success, email and pass, plus a nick string.
 */
package com.melribex.viscoop.model;

public class OldSignUp {
    public int success;
    public int email;
    public int pass;
    public String nick;
}
