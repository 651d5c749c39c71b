package com.melribex.viscoop.model;

/**
 * Author of a comment: Mongo id, the app-wide user id, nickname and picture.
 */
public class Author {
    public String id;
    public String viscoopId;
    public String pic;
    public String nick_name;

    public String getId() {
        return id;
    }

    public String getViscoopId() {
        return viscoopId;
    }

    public String getPic() {
        return pic;
    }

    public String getNick_name() {
        return nick_name;
    }
}
