/*
 * Holds int, long and String fields as public members with no accessors, so callers read and write
 * them directly. Numbers start at zero and strings at null until assigned.
 */
package com.melribex.viscoop.model;

public class Chandata {
    public int isLive;
    public String game;
    public int livecount;
    public long accucount;
    public int like;
    public String title;
    public String nick;
    public String streamkey;
    /**
     * pic is a long here, while Chanlist keeps pic as a String.
     */
    public long pic;
    public String link;
    public int follower_count;
    public int likes_count;
    public int mine;
    public int success;
    public String bio;
    public int following;
    public int following_count;
}
