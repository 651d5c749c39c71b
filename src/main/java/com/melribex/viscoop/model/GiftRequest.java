/*
 * Carries an amount plus receiver and item id strings; the constructor sets all three public,
 * non-final fields.
 */
package com.melribex.viscoop.model;

public class GiftRequest {

    public int amount;
    public String receiver_id;
    public String item_id;

    public GiftRequest(int amount, String receiver_id, String item_id) {
        this.amount = amount;
        this.receiver_id = receiver_id;
        this.item_id = item_id;
    }
}
