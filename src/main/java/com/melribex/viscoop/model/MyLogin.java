/*
 * Public-field login record with id, nick, email and auth strings, two ints and a long pic.
 */
package com.melribex.viscoop.model;

public class MyLogin {
    public int daily;
    public String nick;
    public String id;
    public long pic;
    public int login;
    public String email;
    public String twitchAuth;
    public String twitch;
    public String googleAuth;
    public String google;
}
