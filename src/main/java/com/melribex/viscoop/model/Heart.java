/*
 * Wraps a single int heart value, zero until set, with a getter and setter.
 */
package com.melribex.viscoop.model;

public class Heart {
    public int heart;

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }
}
