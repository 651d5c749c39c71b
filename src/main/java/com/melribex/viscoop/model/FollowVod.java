/*
 * Gson-mapped record of a video entry. Most fields carry @SerializedName and @Expose with keys
 * equal to their names. Every numeric field is an Integer, so a missing key leaves null. The user
 * field is the exception: it has neither annotation, so Gson uses the key "user" by default and
 * drops it when configured to require @Expose.
 */
package com.melribex.viscoop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowVod {

    /**
     * The numeric fields foot, star, heart, chat and game are Integer, so each reads null rather
     * than 0 when its key is missing.
     */
    @SerializedName("foot")
    @Expose
    private Integer foot;
    @SerializedName("mobileDevice")
    @Expose
    private String mobileDevice;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("star")
    @Expose
    private Integer star;
    @SerializedName("superid")
    @Expose
    private String superid;
    @SerializedName("heart")
    @Expose
    private Integer heart;
    @SerializedName("end")
    @Expose
    private String end;
    @SerializedName("chat")
    @Expose
    private Integer chat;

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Field order does not matter to Gson, so these declarations after the user accessors map the
     * same way as those above.
     */
    @SerializedName("game")
    @Expose
    private Integer game;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("progress")
    @Expose
    private String progress;
    /**
     * Typed Object, so Gson builds whatever the JSON value is: a map for an object, a list for an
     * array, a Double for a number, a String or Boolean, or null.
     */
    @SerializedName("hash")
    @Expose
    private Object hash;
    /**
     * start, end and regdate stay raw strings; nothing here parses them as dates.
     */
    @SerializedName("start")
    @Expose
    private String start;
    @SerializedName("regdate")
    @Expose
    private String regdate;

    public Integer getChat() {
        return chat;
    }

    public void setChat(Integer chat) {
        this.chat = chat;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public Integer getFoot() {
        return foot;
    }

    public void setFoot(Integer foot) {
        this.foot = foot;
    }

    public Integer getGame() {
        return game;
    }

    public void setGame(Integer game) {
        this.game = game;
    }

    public Object getHash() {
        return hash;
    }

    public void setHash(Object hash) {
        this.hash = hash;
    }

    public Integer getHeart() {
        return heart;
    }

    public void setHeart(Integer heart) {
        this.heart = heart;
    }

    public String getMobileDevice() {
        return mobileDevice;
    }

    public void setMobileDevice(String mobileDevice) {
        this.mobileDevice = mobileDevice;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public Integer getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getSuperid() {
        return superid;
    }

    public void setSuperid(String superid) {
        this.superid = superid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
