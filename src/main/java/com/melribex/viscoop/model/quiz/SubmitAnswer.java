/*
 * Records one answer submission: user identity fields (userId, mongoUserId, pic), quiz fields
 * (quizCode, quizType, quizNumber, broadcastUuid), the answer given, whether it was correct, the
 * reward, and the master user ids. Every field is public with a matching getter and setter.
 * SubmitAnswerMultiple carries the same fields, except that its mongoUserId is a nested object.
 */
package com.melribex.viscoop.model.quiz;

public class SubmitAnswer {
    public String userId;
    /**
     * mongoUserId is a bare String here, so the nick_name that SubmitAnswerMultiple carries inside
     * its MongoUserId has no place in this class.
     */
    public String mongoUserId;
    public int reward;
    public String broadcastUuid;
    public String _id;
    public String created_at;
    public int quizType;
    /**
     * correct is a boxed Boolean with three states: true, false, and null when never set. In the
     * null case, if (s.getCorrect()) throws NullPointerException.
     */
    public Boolean correct;
    public int quizNumber;
    public String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getQuizNumber() {
        return quizNumber;
    }

    public void setQuizNumber(int quizNumber) {
        this.quizNumber = quizNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getMongoUserId() {
        return mongoUserId;
    }

    public String getCreated_at() {
        return created_at;
    }


    public String getBroadcastUuid() {
        return broadcastUuid;
    }

    public int getReward() {
        return reward;
    }

    public String get_id() {
        return _id;
    }

    public int getQuizType() {
        return quizType;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public String getAnswer() {
        return answer;

    }

    public String getMasterMongoUserId() {
        return masterMongoUserId;
    }

    public String getMasterUserId() {
        return masterUserId;
    }

    public String getQuizCode() {
        return quizCode;
    }





    /**
     * answer holds the submitted text as given, and no comparison against a correct answer is made
     * here.
     */
    public String answer;

    public String masterMongoUserId;
    public String masterUserId;
    public String quizCode;

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setQuizType(int quizType) {
        this.quizType = quizType;
    }

    public void setMongoUserId(String mongoUserId) {
        this.mongoUserId = mongoUserId;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setBroadcastUuid(String broadcastUuid) {
        this.broadcastUuid = broadcastUuid;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public void setMasterMongoUserId(String masterMongoUserId) {
        this.masterMongoUserId = masterMongoUserId;
    }

    public void setMasterUserId(String masterUserId) {
        this.masterUserId = masterUserId;
    }

    public void setQuizCode(String quizCode) {
        this.quizCode = quizCode;
    }
}
