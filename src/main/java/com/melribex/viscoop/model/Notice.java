/*
 * Notice record with public fields and accessors. The four image getters turn null into an empty
 * string, so callers can test with isEmpty() instead of checking for null. Every other getter
 * returns its field as stored.
 */
package com.melribex.viscoop.model;

public class Notice {

    public String _id;
    public String title;
    public String content;
    public String created_at;
    public String imgOne;
    public String imgTwo;
    public String imgThree;
    public String imgFour;
    /**
     * Boxed Boolean: getMain returns null when unset, and unboxing that to boolean throws
     * NullPointerException.
     */
    public Boolean isMain;

    public String getCreated_at() {
        return created_at;
    }

    public String get_id() {
        return _id;
    }

    public String getContent() {
        return content;
    }

    public Boolean getMain() {
        return isMain;
    }

    /**
     * Example: with imgFour unset or set to null, this returns "" while the field itself stays
     * null, so reading the public field directly still gives null.
     */
    public String getImgFour() {
        return imgFour == null ? "" : imgFour;
    }

    public String getImgOne() {
        return imgOne == null ? "" : imgOne;
    }

    public String getImgThree() {
        return imgThree == null ? "" : imgThree;
    }

    public String getImgTwo() {
        return imgTwo == null ? "" : imgTwo;
    }

    public String getTitle() {
        return title;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgFour(String imgFour) {
        this.imgFour = imgFour;
    }

    public void setImgOne(String imgOne) {
        this.imgOne = imgOne;
    }

    public void setImgThree(String imgThree) {
        this.imgThree = imgThree;
    }

    public void setImgTwo(String imgTwo) {
        this.imgTwo = imgTwo;
    }

    public void setMain(Boolean main) {
        isMain = main;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
