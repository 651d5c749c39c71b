/*
 * Wraps one int donation value with a getter and setter; it starts at zero.
 */
package com.melribex.viscoop.model;

public class Donation {
    public int donation;

    public int getDonation() {
        return donation;
    }

    public void setDonation(int donation) {
        this.donation = donation;
    }

}
