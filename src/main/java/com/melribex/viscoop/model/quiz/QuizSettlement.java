/*
 * A per-user tally holding win and lose counts, a total reward, and the user's nickname and pic,
 * all read and written through plain accessors.
 */
package com.melribex.viscoop.model.quiz;

public class QuizSettlement {
    public String userId;

    public int getTotalReward() {
        return totalReward;
    }

    /**
     * totalReward, winCount and loseCount are independent ints starting at 0, and none is computed
     * from the others, so a caller that changes a count must update totalReward itself.
     */
    public int totalReward ;

    public int getLoseCount() {
        return loseCount;
    }

    public int loseCount;

    public String getUserId() {
        return userId;
    }

    public int winCount;
    public String nickname;
    public String pic;

    public int getWinCount() {
        return winCount;
    }


    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoseCount(int loseCount) {
        this.loseCount = loseCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTotalReward(int totalReward) {
        this.totalReward = totalReward;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }
}
