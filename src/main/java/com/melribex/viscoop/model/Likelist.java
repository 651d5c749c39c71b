/*
 * A read-only entry with public fields and matching getters; nothing here sets or checks them.
 */
package com.melribex.viscoop.model;

/**
 * One follower or following.
 */
public class Likelist {
    public String id;
    public String pic;
    public String nick;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getNick() {
        return nick;
    }
}
