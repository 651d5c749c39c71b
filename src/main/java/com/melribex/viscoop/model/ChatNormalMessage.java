/*
 * Stores five private strings of a chat message, reachable only through getters and setters that
 * check nothing.
 */
package com.melribex.viscoop.model;

public class ChatNormalMessage {
    private String msg;
    private String color;
    /**
     * A String here, while Chat keeps bypic as a long.
     */
    private String bypic;
    private String byid;
    private String by;

    public String getMsg() {
        return msg;
    }

    public String getColor() {
        return color;
    }

    public String getByid() {
        return byid;
    }

    public String getBy() {
        return by;
    }

    public String getBypic() {
        return bypic;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBypic(String bypic) {
        this.bypic = bypic;
    }

    public void setByid(String byid) {
        this.byid = byid;
    }

    public void setBy(String by) {
        this.by = by;
    }
}
