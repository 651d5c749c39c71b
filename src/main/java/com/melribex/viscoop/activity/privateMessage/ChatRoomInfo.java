/*
 * Holds a chat room's uuid as a lone public field.
 */
package com.melribex.viscoop.activity.privateMessage;

class ChatRoomInfo{

    public String uuid;
}
