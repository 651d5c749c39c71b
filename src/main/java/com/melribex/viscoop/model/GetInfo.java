/*
 * Holds four string lists and two int values as public fields. Setters and getters store and
 * return the same list references without copying.
 */
package com.melribex.viscoop.model;

import java.util.ArrayList;

public class GetInfo {
    public ArrayList<String> my;
    public ArrayList<String> more;
    public ArrayList<String> badges;
    public ArrayList<String> rbadges;
    /**
     * ints default to 0 when never assigned, so 0 also stands for unset.
     */
    public int blocked;
    public int success;

    /**
     * Stores the caller's list itself, so later edits to that list are visible through getBadges;
     * the other list setters work the same way.
     */
    public void setBadges(ArrayList<String> badges) {
        this.badges = badges;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public void setMore(ArrayList<String> value) {
        this.more = value;
    }

    public void setMy(ArrayList<String> value) {
        this.my = value;
    }


    public void setRbadges(ArrayList<String> rbadges) {
        this.rbadges = rbadges;
    }


    public void setSuccess(int success) {
        this.success = success;
    }

    public ArrayList<String> getBadges() {
        return badges;
    }

    public ArrayList<String> getMore() {
        return more;
    }

    public ArrayList<String> getMy() {
        return my;
    }

    public ArrayList<String> getRbadges() {
        return rbadges;
    }

    public int getBlocked() {
        return blocked;
    }

    public int getSuccess() {
        return success;
    }
}
