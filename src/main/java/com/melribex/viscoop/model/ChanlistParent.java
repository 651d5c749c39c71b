/*
 * Holds one parsed channel page; each field is public and also readable through a getter, and
 * there are no setters.
 */
package com.melribex.viscoop.model;

import java.util.List;

/**
 * One page of channels: {"success", "items", "chanlist"}.
 */
public class ChanlistParent {
    public int success;
    /**
     * items is kept as given; nothing here checks it against the size of chanlist.
     */
    public int items;
    public List<Chanlist> chanlist;

    public int getSuccess() {
        return success;
    }

    public int getItems() {
        return items;
    }

    public List<Chanlist> getChanlist() {
        return chanlist;
    }
}
