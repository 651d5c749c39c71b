/*
 * A full quiz record: the question, four answer options, correct answers for both a
 * multiple-choice form and a short-answer form, the reward, type and number, plus the creator's
 * ids, nickname and broadcastUuid. Every field is public and also has a getter and setter, and
 * only the short-answer getter contains any logic.
 */
package com.melribex.viscoop.model.quiz;

public class Quiz {
    public String _id;
    public String answerFour;
    public String answerOne;
    public String answerThree;
    public String answerTwo;
    /**
     * reward, count, multipleChoiceCorrectAnswer, quizType and quizNumber are primitive ints that
     * read 0 when never set, unlike the String reward in MultipleQuiz and ShortAnswer.
     */
    public int reward;
    public String broadcastUuid;
    public String content;
    public int count;
    /**
     * created_at is kept as text, and this class does no date parsing.
     */
    public String created_at;
    /**
     * mongoUserId is a plain String here, whereas SubmitAnswerMultiple holds a field of the same
     * name as a MongoUserId object.
     */
    public String mongoUserId;
    /**
     * Every Quiz has both correct-answer fields, and this class does not link either of them to
     * quizType.
     */
    public int multipleChoiceCorrectAnswer;
    public String nick_name;
    public String shortAnswerCorrectAnswer;
    public String userId;
    public int quizType;
    public int quizNumber;



    public int getQuizNumber() {
        return quizNumber;
    }

    public void setQuizNumber(int quizNumber) {
        this.quizNumber = quizNumber;
    }

    public int getMultipleChoiceCorrectAnswer() {
        return multipleChoiceCorrectAnswer;
    }

    public int getQuizType() {
        return quizType;
    }

    public int getCount() {
        return count;
    }

    public String get_id() {
        return _id;
    }

    public String getAnswerFour() {
        return answerFour;
    }

    public String getAnswerOne() {
        return answerOne;
    }

    public String getAnswerThree() {
        return answerThree;
    }

    public String getAnswerTwo() {
        return answerTwo;
    }

    public int getReward() {
        return reward;
    }

    public String getBroadcastUuid() {
        return broadcastUuid;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getMongoUserId() {
        return mongoUserId;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getShortAnswerCorrectAnswer() {
        // A null value is returned as the empty string, so callers can write
        // getShortAnswerCorrectAnswer().equals(answer) without a null check. An unset answer
        // therefore behaves like an empty correct answer, while the field itself still holds null.
        if (shortAnswerCorrectAnswer == null) return "";
        return shortAnswerCorrectAnswer;
    }

    public String getUserId() {
        return userId;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAnswerFour(String answerFour) {
        this.answerFour = answerFour;
    }

    public void setAnswerOne(String answerOne) {
        this.answerOne = answerOne;
    }

    public void setAnswerThree(String answerThree) {
        this.answerThree = answerThree;
    }

    public void setAnswerTwo(String answerTwo) {
        this.answerTwo = answerTwo;
    }

    public void setBroadcastUuid(String broadcastUuid) {
        this.broadcastUuid = broadcastUuid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setMongoUserId(String mongoUserId) {
        this.mongoUserId = mongoUserId;
    }

    public void setMultipleChoiceCorrectAnswer(int multipleChoiceCorrectAnswer) {
        this.multipleChoiceCorrectAnswer = multipleChoiceCorrectAnswer;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setQuizType(int quizType) {
        this.quizType = quizType;
    }

    public void setShortAnswerCorrectAnswer(String shortAnswerCorrectAnswer) {
        this.shortAnswerCorrectAnswer = shortAnswerCorrectAnswer;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }
}
