/*
 * Mutable chat message record. It keeps sender details, message text and item data (item_id,
 * item_name, amount, combo) in one type. Fields are public, so the getters and setters are
 * optional: assigning a field directly has the same effect. No field is checked or derived from
 * another.
 */
package com.melribex.viscoop.model;

public class Chat {

    /**
     * int fields read 0 when never set, so 0 cannot be told apart from a missing value.
     */
    public int combo;
    public int amount;
    public String stamp;
    public String byid;
    /**
     * A long here, while ChatNormalMessage keeps bypic as a String, so moving data between the two
     * needs an explicit conversion.
     */
    public long bypic;
    public String room;
    public String type;
    public String color;
    public String by;
    public String item_id;
    public String item_name;
    public String platform;
    public String msg;

    /**
     * count and shareLink sit apart from the other fields but work the same way: public, with
     * plain accessors.
     */
    public int count;
    public String shareLink;

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAmount() {
        return amount;
    }

    public int getCombo() {
        return combo;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public long getBypic() {
        return bypic;
    }

    public String getBy() {
        return by;
    }

    public String getByid() {
        return byid;
    }

    public String getColor() {
        return color;
    }

    public String getMsg() {
        return msg;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRoom() {
        return room;
    }

    public String getStamp() {
        return stamp;
    }

    public String getType() {
        return type;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setByid(String byid) {
        this.byid = byid;
    }

    public void setBypic(long bypic) {
        this.bypic = bypic;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
