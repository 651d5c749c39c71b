package com.melribex.viscoop.model;

/**
 * A chat manager of my room, or a room I manage.
 */
public class Manager {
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
