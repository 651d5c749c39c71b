/*
 * Describes a four-option quiz: the question content, four answer strings, the number of the
 * correct answer, a reward and a completion flag, all plain fields with accessors.
 */
package com.melribex.viscoop.model.quiz;

public class MultipleQuiz {
    public String content;
    /**
     * This is a boxed Boolean, so it is null until set, and if (q.getComplete()) throws
     * NullPointerException in that state. Its accessors are getComplete and setComplete.
     */
    public Boolean isComplete;
    public String fourAnswer;
    /**
     * As a primitive int it reads 0 before being set, and nothing in this class checks it against
     * the four answers.
     */
    public int correctAnswerNumber;
    public String oneAnswer;
    /**
     * reward is a String here, whereas Quiz stores reward as an int.
     */
    public String reward;
    public String threeAnswer;
    public String twoAnswer;

    public String getContent() {
        return content;
    }

    public Boolean getComplete() {
        return isComplete;
    }

    public String getFourAnswer() {
        return fourAnswer;
    }

    public String getOneAnswer() {
        return oneAnswer;
    }

    public String getReward() {
        return reward;
    }

    public String getThreeAnswer() {
        return threeAnswer;
    }

    public String getTwoAnswer() {
        return twoAnswer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setComplete(Boolean complete) {
        isComplete = complete;
    }

    public void setFourAnswer(String fourAnswer) {
        this.fourAnswer = fourAnswer;
    }

    public void setOneAnswer(String oneAnswer) {
        this.oneAnswer = oneAnswer;
    }

    public void setThreeAnswer(String threeAnswer) {
        this.threeAnswer = threeAnswer;
    }

    public void setTwoAnswer(String twoAnswer) {
        this.twoAnswer = twoAnswer;
    }

    public int getCorrectAnswerNumber() {
        return correctAnswerNumber;
    }

    public void setCorrectAnswerNumber(int correctAnswerNumber) {
        this.correctAnswerNumber = correctAnswerNumber;
    }
}
