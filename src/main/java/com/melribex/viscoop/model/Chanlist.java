/*
 * Serializable Gson-mapped entry. Every field is private and tagged with @SerializedName using its
 * own name, so each JSON key equals the Java field name. Each also has @Expose, so it is kept even
 * by a Gson instance built to require that annotation. All fields are String or Integer, so a key
 * missing from the JSON leaves null, and each getter hands that null straight back.
 */
package com.melribex.viscoop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Default Java serialization works because String and Integer are themselves Serializable; with no
 * serialVersionUID declared, the runtime computes one from the class shape.
 */
public class Chanlist implements Serializable {

    @SerializedName("uuid")
    @Expose
    private String uuid;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Kept as a String, not a number, so any check on it must compare text.
     */
    @SerializedName("isLive")
    @Expose
    private String isLive;

    @SerializedName("game")
    @Expose
    private String game;

    /**
     * Boxed Integer: getLivecount returns null when the key is absent, and auto-unboxing that into
     * an int throws NullPointerException.
     */
    @SerializedName("livecount")
    @Expose
    private Integer livecount;

    /**
     * A String here, although livecount beside it is numeric, so parse it before doing arithmetic.
     */
    @SerializedName("accucount")
    @Expose
    private String accucount;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("nick")
    @Expose
    private String nick;

    @SerializedName("youtube")
    @Expose
    private String youtube;

    /**
     * pic is a String here, while Chandata stores pic as a long.
     */
    @SerializedName("pic")
    @Expose
    private String pic;

    @SerializedName("likecount")
    @Expose
    private Integer likecount;

    /**
     * Like the other Integer fields, priority, hub and partners read null when their keys are
     * absent.
     */
    @SerializedName("priority")
    @Expose
    private Integer priority;

    @SerializedName("hub")
    @Expose
    private Integer hub;

    @SerializedName("partners")
    @Expose
    private Integer partners;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public Integer getLivecount() {
        return livecount;
    }

    public void setLivecount(Integer livecount) {
        this.livecount = livecount;
    }

    public String getAccucount() {
        return accucount;
    }

    public void setAccucount(String accucount) {
        this.accucount = accucount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getLikecount() {
        return likecount;
    }

    public void setLikecount(Integer likecount) {
        this.likecount = likecount;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getHub() {
        return hub;
    }

    public void setHub(Integer hub) {
        this.hub = hub;
    }

    public Integer getPartners() {
        return partners;
    }

    public void setPartners(Integer partners) {
        this.partners = partners;
    }
}
