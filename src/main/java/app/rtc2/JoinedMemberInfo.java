/*
 * Describes one member who has joined: ID, display name, device name, and three flags for whether
 * audio, camera video and screen-share streams are being published. The six-argument constructor
 * sets every field except joined. The two-argument constructor leaves deviceName null and all
 * flags false. toString writes the TAG constant followed by every field except joined.
 */
package app.rtc2;

// 已加入成员信息
public class JoinedMemberInfo {
    public final static String TAG = "ZalveToRTCEngineMember";
    public String memberId; // 成员ID
    public String memberName; // 成员名称
    public String deviceName; // 设备名称
    public boolean publishAudio = false; // 成员是否在推音频流
    public boolean publishVideoCamera = false; // 推摄像头视频流
    public boolean publishVideoShare = false; // 推共享屏幕流
    /**
     * No constructor or setter touches this flag. It stays false unless the public field is
     * assigned directly, and toString leaves it out.
     */
    public boolean joined = false;

    public JoinedMemberInfo(String memberId, String memberName, String deviceName,
                            boolean publishAudio, boolean publishVideoCamera, boolean publishVideoShare) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.deviceName = deviceName;
        this.publishAudio = publishAudio;
        this.publishVideoCamera = publishVideoCamera;
        this.publishVideoShare = publishVideoShare;
    }

    /**
     * For callers that know only the ID and the name. The device name stays null and the publish
     * flags keep their false defaults.
     */
    public JoinedMemberInfo(String memberId, String memberName) {
        this.memberId = memberId;
        this.memberName = memberName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public boolean isPublishAudio() {
        return publishAudio;
    }

    public boolean isPublishVideoCamera() {
        return publishVideoCamera;
    }

    public boolean isPublishVideoShare() {
        return publishVideoShare;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setPublishVideoCamera(boolean publishVideoCamera) {
        this.publishVideoCamera = publishVideoCamera;
    }

    public void setPublishVideoShare(boolean publishVideoShare) {
        this.publishVideoShare = publishVideoShare;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(TAG).append("{");
        sb.append("memberId=").append(memberId);
        sb.append(", memberName=").append(memberName);
        sb.append(", deviceName=").append(deviceName);
        sb.append(", publishAudio=").append(publishAudio);
        sb.append(", publishVideoCamera=").append(publishVideoCamera);
        sb.append(", publishVideoShare=").append(publishVideoShare);
        sb.append("}");
        return sb.toString();
    }
}
