/*
 * Holds a reward int that is 0 until set, and userInfoList, which despite its name is a single
 * String.
 */
package com.melribex.viscoop.model.quiz;

public class QuizResult {

public int reward;

public int getReward() {
    return reward;
}

public String getUserInfoList() {
    return userInfoList;
}

public String userInfoList;
    public void setReward(int reward) {
        this.reward = reward;
    }
    public void setUserInfoList(String userInfoList) {
        this.userInfoList = userInfoList;
    }
}
