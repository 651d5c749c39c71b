/*
 * Wraps a single int hot value, zero until set, with a getter and setter.
 */
package com.melribex.viscoop.model;

public class Hot {
    public int hot;

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }
}
