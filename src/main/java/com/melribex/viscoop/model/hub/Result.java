/*
 * A record mapped by Gson, each field bound to the key in its SerializedName annotation and read
 * or written through getter and setter pairs. The numeric fields are boxed Integer, so a key
 * absent from the JSON yields null.
 */
package com.melribex.viscoop.model.hub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("idx")
    @Expose
    private Integer idx;
    @SerializedName("server")
    @Expose
    private Integer server;
    @SerializedName("member")
    @Expose
    private Integer member;
    @SerializedName("streamkey")
    @Expose
    private String streamkey;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("enabled")
    @Expose
    private Integer enabled;
    /**
     * streaminfo is typed Object, so Gson fills it with whatever shape the JSON holds: a
     * LinkedTreeMap for an object, a List for an array, a Double for any number, a String or a
     * Boolean. Callers must check its runtime type before casting.
     */
    @SerializedName("streaminfo")
    @Expose
    private Object streaminfo;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public Integer getServer() {
        return server;
    }

    public void setServer(Integer server) {
        this.server = server;
    }

    public Integer getMember() {
        return member;
    }

    public void setMember(Integer member) {
        this.member = member;
    }

    public String getStreamkey() {
        return streamkey;
    }

    public void setStreamkey(String streamkey) {
        this.streamkey = streamkey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public Object getStreaminfo() {
        return streaminfo;
    }

    public void setStreaminfo(Object streaminfo) {
        this.streaminfo = streaminfo;
    }
}
