/*
 * Wraps a single int cash value, zero until set, with a getter and setter.
 */
package com.melribex.viscoop.model;

public class Cash {
    public int cash;

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }
}
