/*
 * Holds an id and an image address as public strings; the accessors add nothing beyond direct
 * field access.
 */
package com.melribex.viscoop.model;

public class RadioWall {

    public String id;
    public String imageAddress;

    public String getId() {
        return id;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }
}
