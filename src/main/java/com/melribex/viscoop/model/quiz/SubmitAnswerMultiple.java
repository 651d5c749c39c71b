/*
 * Holds the same submission record as SubmitAnswer, field for field, except that mongoUserId is a
 * MongoUserId object with both an _id and a nick_name. This means one instance carries the
 * answerer's nickname along with the id. All fields are public with accessors.
 */
package com.melribex.viscoop.model.quiz;

public class SubmitAnswerMultiple {
    public String userId;

    public String pic;
    /**
     * The nested object is null when unset, so getMongoUserId().get_id() throws
     * NullPointerException in that case. Unlike SubmitAnswer, this class has no setter that takes
     * a String.
     */
    public MongoUserId mongoUserId;
    public int reward;
    public String broadcastUuid;
    public String _id;
    public String created_at;
    public int quizType;
    /**
     * This is a boxed Boolean that can be true, false, or null when not set, so a null check is
     * needed before unboxing it.
     */
    public Boolean correct;
    /**
     * quizNumber, quizType and reward are ints that read 0 until set, so an explicit 0 cannot be
     * told apart from a value that was never given.
     */
    public int quizNumber;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public MongoUserId getMongoUserId() {
        return mongoUserId;
    }

    public void setMongoUserId(MongoUserId mongoUserId) {
        this.mongoUserId = mongoUserId;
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
     * answer is stored as text, as in SubmitAnswer, and no check against any correct answer
     * happens in this class.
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
