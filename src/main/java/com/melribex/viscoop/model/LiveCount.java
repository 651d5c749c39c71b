/*
 * Wraps one public String field with a getter and setter.
 */
package com.melribex.viscoop.model;

public class LiveCount {

    public String lc;

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }
}
