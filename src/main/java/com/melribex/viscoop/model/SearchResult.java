/*
 * A read-only search hit with public fields and getters.
 */
package com.melribex.viscoop.model;

import java.util.List;

/**
 * One search hit; the search engine gives its fields as lists.
 */
public class SearchResult {
    public String id;
    /**
     * Each list-typed field needs an emptiness check before get(0), since an empty list throws
     * IndexOutOfBoundsException.
     */
    public List<String> pic;
    public List<String> nick;
    public List<String> title;
    /**
     * game is the only field kept as a plain string rather than a list.
     */
    public String game;
    public List<Boolean> live;

    public String getId() {
        return id;
    }

    public List<String> getPic() {
        return pic;
    }

    public List<String> getNick() {
        return nick;
    }

    public List<String> getTitle() {
        return title;
    }

    public String getGame() {
        return game;
    }

    public List<Boolean> getLive() {
        return live;
    }
}
