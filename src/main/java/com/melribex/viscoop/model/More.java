/*
 * Immutable once built: the constructor sets every field and only getters follow.
 */
package com.melribex.viscoop.model;

/**
 * An entry of the last-video "more" bottom sheet.
 */
public class More {
    private int drawable;
    private String title;
    /**
     * type is a free string; nothing here limits which values an entry may carry.
     */
    private String type;

    public More(int drawable, String title, String type) {
        this.drawable = drawable;
        this.title = title;
        this.type = type;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
