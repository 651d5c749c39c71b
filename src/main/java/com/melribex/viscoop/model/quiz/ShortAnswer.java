/*
 * Describes a free-text quiz: its question content, a single correctAnswer string, a String reward
 * and a completion flag.
 */
package com.melribex.viscoop.model.quiz;

public class ShortAnswer {
    /**
     * This is a boxed Boolean exposed as getComplete and setComplete; it stays null until set, so
     * unboxing it needs a null check first.
     */
    public Boolean isComplete;
    public String reward;
    public String content;
    public String correctAnswer;

    public String getReward()
    {
        return reward;
    }
    public  Boolean getComplete() {
        return isComplete;
    }

    public String getContent() {
        return content;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setComplete(Boolean complete) {
        isComplete = complete;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }
}
