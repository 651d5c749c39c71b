/*
 * Holds four package-private strings: nickname, image address, broadcast address and channel id.
 * Nothing validates or derives values, so each getter returns exactly what its setter last stored,
 * or null.
 */
package com.melribex.viscoop.model;

public class ChannelModel {

    /**
     * Package-private, so classes in this package can assign these directly without the setters.
     */
    String nickname;
    String imageAddress;
    String broadcastAddress;
    String channelId;

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBroadcastAddress() {
        return broadcastAddress;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBroadcastAddress(String broadcastAddress) {
        this.broadcastAddress = broadcastAddress;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
