/*
 * Holds two ints, success and like, with accessors. like is declared last but behaves the same as
 * success.
 */
package com.melribex.viscoop.model;

public class LikeModel {
    public int success;

    public int getSuccess() {
        return success;
    }

    public int getLike() {
        return like;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int like;
}
