/*
 * Records an amount tied to a giving user and a receiving user, tagged with a quizCode, an _id and
 * a created_at string, all as public fields with accessors.
 */
package com.melribex.viscoop.model.quiz;

public class QuizReward {
    public String get_id() {
        return _id;
    }

    public String _id;

    public String getCreated_at() {
        return created_at;
    }

    public String created_at;
    /**
     * amount is a String, so arithmetic needs parsing first; for example, Integer.parseInt("50")
     * gives 50, and a non-numeric value throws NumberFormatException.
     */
    public String amount;
    /**
     * Each side is identified twice, by a user id and a Mongo id, and the class keeps the two
     * separate with no check that they match.
     */
    public String giveUserId;
    public String giveUserMongoId;
    public String receiveUserId;
    public String receiveUserMongoId;

    public String getQuizCode() {
        return quizCode;
    }

    public String quizCode;

    public String getAmount() {
        return amount;
    }

    public String getGiveUserId() {
        return giveUserId;
    }

    public String getGiveUserMongoId() {
        return giveUserMongoId;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }

    public String getReceiveUserMongoId() {
        return receiveUserMongoId;
    }

    public void setQuizCode(String quizCode) {
        this.quizCode = quizCode;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGiveUserId(String giveUserId) {
        this.giveUserId = giveUserId;
    }

    public void setGiveUserMongoId(String giveUserMongoId) {
        this.giveUserMongoId = giveUserMongoId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public void setReceiveUserMongoId(String receiveUserMongoId) {
        this.receiveUserMongoId = receiveUserMongoId;
    }






}
