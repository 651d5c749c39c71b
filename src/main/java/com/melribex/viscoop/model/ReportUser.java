/*
 * Holds a user's id, pic and nick strings and a followed int as public fields with plain
 * accessors.
 */
package com.melribex.viscoop.model;

public class ReportUser {
    public String id;
    public String pic;
    public String nick;
    /**
     * An int, so it reads 0 until set; nothing here limits it to 0 or 1.
     */
    public int followed;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getNick() {
        return nick;
    }

    public int getFollowed() {
        return followed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }
}
