/*
 * An immutable channel entry: all thirteen fields are final, they are set once in the constructor,
 * and the class has no setters.
 */
package com.melribex.viscoop.model;

public class ViscoopChannel {

    public final String id, isLive, game, accucount, title, nick, youtube, pic;
    public final int livecount, likecount, priority, hub, partners;

    /**
     * The parameter order differs from the field order, with livecount third and pic before
     * likecount, so callers must follow this parameter list rather than the field declarations.
     */
    public ViscoopChannel(String id, String isLive, String game, int livecount, String accucount, String title, String nick, String youtube, String pic, int likecount, int priority, int hub, int partners) {
        this.id = id;
        this.isLive = isLive;
        this.game = game;
        this.livecount = livecount;
        this.accucount = accucount;
        this.title = title;
        this.nick = nick;
        this.youtube = youtube;
        this.pic = pic;
        this.likecount = likecount;
        this.priority = priority;
        this.hub = hub;
        this.partners = partners;
    }
}
