package com.melribex.viscoop.model;

/**
 * A user banned from my chat room.
 */
public class Ban {
    public String id;
    public String nickname;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
