/*
 * Holds a game name and an image address as package-private strings with plain accessors.
 */
package com.melribex.viscoop.model;

public class GameModel {
    String imageAddress;
    String gameName;

    public String getImageAddress() {
        return imageAddress;
    }

    public String getGameName() {
        return gameName;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

}
