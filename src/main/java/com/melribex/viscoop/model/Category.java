package com.melribex.viscoop.model;

/**
 * A broadcast category, sent as the body of setBroadcastCategory.
 */
public class Category {
    public String category;
}
