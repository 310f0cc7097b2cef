// Stand-in for Zego AVKit2's user entity (ZegoUser): part of the Zego live-streaming stand-in.
package com.zego.zegoavkit2.entity;

public class ZegoUser {
    public final String userID;
    public final String userName;

    public ZegoUser(String userID, String userName) {
        this.userID = userID;
        this.userName = userName;
    }
}
