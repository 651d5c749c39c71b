/*
 * Holds one category tile, filled field by field through setters, plus a selected flag for the
 * grid.
 */
package com.melribex.viscoop.model;

/**
 * A category tile of the intro favourites grid, parsed by hand from /api/categories.
 */
public class Favorite {
    /**
     * id and name have setters but no getters, so other code can write them but never read them
     * back through this class.
     */
    private String id;
    private String name;
    private String description;
    private String photoThumb;
    /**
     * A primitive boolean, so a new tile starts unselected until setSelected(true).
     */
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoThumb() {
        return photoThumb;
    }

    public void setPhotoThumb(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
