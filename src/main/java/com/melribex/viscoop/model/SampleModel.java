/*
 * Private-field record of seven values: nickname, title, game name, three address strings and an
 * int audience count. Each value is reachable only through its getter and setter. Nothing is
 * checked or derived, so a getter returns null, or 0 for audienceCount, until its setter runs.
 */
package com.melribex.viscoop.model;

public class SampleModel {
    private String nickname;
    private String imageAddress;
    private String title;
    /**
     * Separate from imageAddress; the two are never linked, so setting one leaves the other
     * unchanged.
     */
    private String userProfileImageAddress;
    private String gameName;
    private String videoAddress;
    /**
     * An int, not Integer, so it cannot represent absence, and negative values are stored as
     * given.
     */
    private int audienceCount;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getUserProfileImageAddress() {
        return userProfileImageAddress;
    }

    public void setUserProfileImageAddress(String userProfileImageAddress) {
        this.userProfileImageAddress = userProfileImageAddress;
    }

    public String getVideoAddress() {
        return videoAddress;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public int getAudienceCount() {
        return audienceCount;
    }

    public void setAudienceCount(int audienceCount) {
        this.audienceCount = audienceCount;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
