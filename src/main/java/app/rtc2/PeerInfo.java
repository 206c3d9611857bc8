/*
 * Tracks one remote peer: its ID, display name and device name, plus a publish state string and a
 * consumer ID for each of audio, camera video and shared screen. The six per-stream strings start
 * as empty strings rather than null, so they can be compared or appended without null checks. Only
 * deviceName starts as null, because no constructor argument covers it. toString lists all nine
 * fields after the tag constant.
 */
package app.rtc2;

public class PeerInfo {
    public final static String PEER_INFO_TAG = "ZalveToRTCEnginePeerInfo";
    public String peerId;
    public String displayName;
    public String deviceName;

    /**
     * Audio publish state and audio consumer ID. The video pair and the shared-screen pair below
     * follow the same pattern.
     */
    public String publishAudioState = "";
    public String publicAudioConsumerId = "";

    public String publishVideoState = "";
    public String publishVideoConsumerId = "";

    public String publishSharedState = "";
    public String publishSharedConsumerId = "";

    /**
     * Only the ID and display name are required. The per-stream fields keep their empty-string
     * defaults until they are set.
     */
    public PeerInfo(String peerId, String displayName) {
        this.peerId = peerId;
        this.displayName = displayName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getPublicAudioConsumerId() {
        return publicAudioConsumerId;
    }

    public String getPublishAudioState() {
        return publishAudioState;
    }

    public String getPublishSharedConsumerId() {
        return publishSharedConsumerId;
    }

    public String getPublishSharedState() {
        return publishSharedState;
    }

    public String getPublishVideoConsumerId() {
        return publishVideoConsumerId;
    }

    public String getPublishVideoState() {
        return publishVideoState;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setPublicAudioConsumerId(String publicAudioConsumerId) {
        this.publicAudioConsumerId = publicAudioConsumerId;
    }

    public void setPublishAudioState(String publishAudioState) {
        this.publishAudioState = publishAudioState;
    }

    public void setPublishSharedConsumerId(String publishSharedConsumerId) {
        this.publishSharedConsumerId = publishSharedConsumerId;
    }

    public void setPublishSharedState(String publishSharedState) {
        this.publishSharedState = publishSharedState;
    }

    public void setPublishVideoConsumerId(String publishVideoConsumerId) {
        this.publishVideoConsumerId = publishVideoConsumerId;
    }

    public void setPublishVideoState(String publishVideoState) {
        this.publishVideoState = publishVideoState;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(PEER_INFO_TAG).append("{");
        sb.append("peerId=").append(peerId);
        sb.append(", displayName=").append(displayName);
        sb.append(", deviceName=").append(deviceName);
        sb.append(", publishAudioState=").append(publishAudioState);
        sb.append(", publicAudioConsumerId=").append(publicAudioConsumerId);
        sb.append(", publishVideoState=").append(publishVideoState);
        sb.append(", publishVideoConsumerId=").append(publishVideoConsumerId);
        sb.append(", publishSharedState=").append(publishSharedState);
        sb.append(", publishSharedConsumerId=").append(publishSharedConsumerId);
        sb.append("}");
        return sb.toString();
    }

}
