/*
 * A read-only ranking entry with public fields, matching getters and no setters.
 */
package com.melribex.viscoop.model;

/**
 * One entry of a ranking chart.
 */
public class ChartUser {
    public String id;
    public String nick;
    public String pic;
    public String title;
    public int follow;
    /**
     * broadcount and viewcount are strings, so sorting or sums on them need parsing first; follow
     * is the only numeric field.
     */
    public String broadcount;
    public String viewcount;

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getFollow() {
        return follow;
    }

    public String getBroadcount() {
        return broadcount;
    }

    public String getViewcount() {
        return viewcount;
    }
}
