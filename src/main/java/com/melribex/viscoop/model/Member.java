/*
 * A chat member with a setter for each field; master has a setter but no getter, so it is read
 * only through the public field.
 */
package com.melribex.viscoop.model;

/**
 * One member of a chat room (websocket memberlist).
 */
public class Member {
    public String id;
    public String nick;
    public String pic;
    public String master;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setMaster(String master) {
        this.master = master;
    }
}
