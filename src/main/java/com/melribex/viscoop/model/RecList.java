/*
 * A read-only recording record: public fields with getters, no setters.
 */
package com.melribex.viscoop.model;

import java.util.List;

/**
 * One recording; /s/reclist/one/{uuid} also gives its owner (superid, user) and its comments.
 */
public class RecList {
    public String uuid;
    public String title;
    /**
     * A boxed Integer, so it is null when unset, and unboxing getFoot() into an int would then
     * throw a NullPointerException.
     */
    public Integer foot;
    /**
     * start, end and regdate stay raw strings; nothing here parses them as times.
     */
    public String start;
    public String end;
    public String regdate;
    public String superid;
    /**
     * user and comments are filled by the single-recording reply; on other replies they may stay
     * null.
     */
    public User user;
    public List<Comment> comments;

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public Integer getFoot() {
        return foot;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getSuperid() {
        return superid;
    }

    public User getUser() {
        return user;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
