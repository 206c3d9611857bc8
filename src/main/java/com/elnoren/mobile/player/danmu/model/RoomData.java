package com.elnoren.mobile.player.danmu.model;

/** The chat room that carries a video's bullet comments: result true when there is one, and its id. */
public class RoomData {
    private boolean result;
    private String roomid;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
