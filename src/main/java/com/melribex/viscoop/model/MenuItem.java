/*
 * A mutable menu row filled through setters; id, title and icon all start null.
 */
package com.melribex.viscoop.model;

import android.graphics.drawable.Drawable;

/**
 * A row of a menu list.
 */
public class MenuItem {
    private String id;
    private String title;
    /**
     * Holds a Drawable object rather than an id, so each row keeps its image in memory.
     */
    private Drawable icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
