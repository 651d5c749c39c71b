/*
 * Pairs an _id string with a nick_name; both start null, and SubmitAnswerMultiple nests this class
 * as its mongoUserId.
 */
package com.melribex.viscoop.model.quiz;

public class MongoUserId {
    public String get_id() {
        return _id;
    }

    public String nick_name;
    public String _id;

    public String getNick_name() {
        return nick_name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
