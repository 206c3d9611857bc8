package com.elnoren.mobile.chat;

/**
 * A red packet as the open dialog reads it from the packet status reply: its id, the sender (uid,
 * name, picture), title and greeting, the packet type, its status (-1 already taken, 1 can be
 * opened) and the status tag kept for the packet's chat row.
 */
public class RedPacketForOpen {
    private String id;
    private int status;
    private int statustag;
    private String uid;
    private String name;
    private String picture;
    private String title;
    private String content;
    private int packetType;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getStatustag() {
        return statustag;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPacketType() {
        return packetType;
    }
}
