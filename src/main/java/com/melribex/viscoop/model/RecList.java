package com.melribex.viscoop.model;

/**
 * One recording.
 */
public class RecList {
    public String uuid;
    public String title;
    public Integer foot;
    public String start;
    public String end;
    public String regdate;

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
}
