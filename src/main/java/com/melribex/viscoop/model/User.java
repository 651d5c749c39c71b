/*
 * Holds a user profile as read from or written to JSON by Gson, each field bound to the key in its
 * SerializedName annotation and reached only through the getter and setter pairs below. Numbers
 * are boxed Integer, so a key missing from the JSON leaves the field null rather than zero.
 */
package com.melribex.viscoop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Expose only matters when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; every field in this class carries it, so in that mode
     * all of them are still read and written.
     */
    @SerializedName("success")
    @Expose
    private Integer success;
    /**
     * The three counts are boxed, so unboxing one that was absent from the JSON, as in int n =
     * getFollowerCount(), throws NullPointerException.
     */
    @SerializedName("following_count")
    @Expose
    private Integer followingCount;
    @SerializedName("follower_count")
    @Expose
    private Integer followerCount;
    @SerializedName("likes_count")
    @Expose
    private Integer likesCount;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("bio")
    @Expose
    private String bio;
    @SerializedName("pic")
    @Expose
    private String pic;
    @SerializedName("nick")
    @Expose
    private String nick;
    @SerializedName("game")
    @Expose
    private String game;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * livecount, accucount and isLive are Strings, while ViscoopChannel keeps livecount as an int,
     * so a caller that compares or adds them must parse the text first; for example,
     * Integer.parseInt("12") gives 12.
     */
    @SerializedName("livecount")
    @Expose
    private String livecount;
    @SerializedName("accucount")
    @Expose
    private String accucount;
    @SerializedName("isLive")
    @Expose
    private String isLive;
    /**
     * following, like and mine are returned exactly as stored, with no meaning given to any value
     * here, and they can be null like the other Integer fields.
     */
    @SerializedName("following")
    @Expose
    private Integer following;
    @SerializedName("like")
    @Expose
    private Integer like;
    @SerializedName("mine")
    @Expose
    private Integer mine;
    /**
     * streamkey is kept as plain text and handed back unchanged by getStreamkey.
     */
    @SerializedName("streamkey")
    @Expose
    private String streamkey;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(Integer followingCount) {
        this.followingCount = followingCount;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(Integer followerCount) {
        this.followerCount = followerCount;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLivecount() {
        return livecount;
    }

    public void setLivecount(String livecount) {
        this.livecount = livecount;
    }

    public String getAccucount() {
        return accucount;
    }

    public void setAccucount(String accucount) {
        this.accucount = accucount;
    }

    /**
     * The getter is named getIsLive because the field is a String rather than a boolean, so
     * bean-style tools see a property called isLive.
     */
    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public Integer getFollowing() {
        return following;
    }

    public void setFollowing(Integer following) {
        this.following = following;
    }

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public Integer getMine() {
        return mine;
    }

    public void setMine(Integer mine) {
        this.mine = mine;
    }

    public String getStreamkey() {
        return streamkey;
    }

    public void setStreamkey(String streamkey) {
        this.streamkey = streamkey;
    }
}
