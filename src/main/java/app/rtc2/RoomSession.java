/*
 * Collects the settings used to connect to a room: server URL, room and peer identity, token,
 * which streams to publish and subscribe to, a screen-share value and a reconnect flag. It is
 * filled through setters or by assigning the public fields directly. produce and consume have no
 * accessors, and token has only a getter. isPublishing and isSubscribing combine the audio and
 * video flags for callers that only need to know whether any stream goes out or comes in.
 */
package app.rtc2;

/*
 * 房间Session：连接房间时使用
 * */
public class RoomSession {
    public final static String TAG = "ZalveToRTCEngineJoinParams";
    /**
     * Strings start empty and booleans start false, so an unfilled session publishes nothing and
     * subscribes to nothing.
     */
    public String roomUrl = "";
    public boolean publishVideo = false;
    public boolean publishAudio = false;
    public boolean subscriptVideo = false;
    public boolean subscriptAudio = false;
    public String roomId = "";
    public String peerId = "";
    public String peerName = "";
    /**
     * Unlike the other strings, this defaults to null. getScreenShare returns null until it is
     * set, and toString then prints ss='null'.
     */
    public String screenShare = null;
    public String token = "";
    public boolean produce = false;
    public boolean consume = false;
    public boolean reconnect = false;

    public RoomSession() {
    }

    public String getPeerId() {
        return peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getToken() {
        return token;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public String getScreenShare() {
        return screenShare;
    }

    // 订阅是否订阅流
    public boolean isSubscribing() {
        return subscriptVideo || subscriptAudio;
    }

    // 判断是否推流
    public boolean isPublishing() {
        return publishVideo || publishAudio;
    }

    public boolean isPublishAudio() {
        return publishAudio;
    }

    public boolean isPublishVideo() {
        return publishVideo;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public boolean isSubscriptAudio() {
        return subscriptAudio;
    }

    public boolean isSubscriptVideo() {
        return subscriptVideo;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public void setScreenShare(String screenShare) {
        this.screenShare = screenShare;
    }

    public void setSubscriptAudio(boolean subscriptAudio) {
        this.subscriptAudio = subscriptAudio;
    }

    public void setSubscriptVideo(boolean subscriptVideo) {
        this.subscriptVideo = subscriptVideo;
    }

    @Override
    public String toString() {
        // The literal label equals TAG. The token is left out of the text, and screenShare appears
        // under the short key ss.
        final StringBuffer sb = new StringBuffer("ZalveToRTCEngineJoinParams{");
        sb.append("roomURL='").append(roomUrl).append('\'');
        sb.append(", publishVideo=").append(publishVideo);
        sb.append(", publishAudio=").append(publishAudio);
        sb.append(", subscriptVideo=").append(subscriptVideo);
        sb.append(", subscriptAudio=").append(subscriptAudio);
        sb.append(", roomId='").append(roomId).append('\'');
        sb.append(", peerId='").append(peerId).append('\'');
        sb.append(", peerName='").append(peerName).append('\'');
        sb.append(", ss='").append(screenShare).append('\'');
        sb.append(", produce=").append(produce);
        sb.append(", consume=").append(consume);
        sb.append(", reconnect=").append(reconnect);
        sb.append('}');
        return sb.toString();
    }
}
