/*
 * Reports one change in a member's state: the member's ID and name, an optional second member ID,
 * and a state string. The state is a plain String, so it must be compared with equals against the
 * constants declared here, and nothing restricts it to them. toString writes the tag followed by
 * all four fields.
 */
package app.rtc2;

// 成员状态变更信息
public class MemberStateInfo {
    public final static String MEMBER_STATE_TAG = "ZalveToRTCEngineMemberState";
    /**
     * Event names for join, leave, and for publishing or unpublishing each stream kind. They start
     * with a capital letter, unlike the two constants below, and equals comparisons are
     * case-sensitive.
     */
    public static final String JOIN = "Join";
    public static final String LEAVE = "Leave";
    public static final String PUBLISH_AUDIO = "PublishAudio";
    public static final String UNPUBLISH_AUDIO = "UnPublishAudio";
    public static final String PUBLISH_VIDEO_CAMERA = "PublishVideoCamera";
    public static final String UNPUBLISH_VIDEO_CAMERA = "UnPublishVideoCamera";
    public static final String PUBLISH_VIDEO_SHARE = "PublishVideoShare";
    public static final String UNPUBLISH_VIDEO_SHARE = "UnPublishVideoShare";

    public static final String REPEAT_LOGIN = "repeatLogin";
    public static final String BE_KICKED_OUT = "beKickedOut";

    public String memberId; // 成员ID
    public String memberName; // 成员名称
    /**
     * The constructor does not set this. It stays null until setOpeMemberId is called, and until
     * then toString prints null for it.
     */
    public String opeMemberId;
    public String state; // 成员状态

    public MemberStateInfo(String memberId, String memberName, String state) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.state = state;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getOpeMemberId() {
        return opeMemberId;
    }

    public String getState() {
        return state;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setOpeMemberId(String opeMemberId) {
        this.opeMemberId = opeMemberId;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(MEMBER_STATE_TAG).append("{");
        sb.append("memberId=").append(memberId);
        sb.append(", memberName=").append(memberName);
        sb.append(", opeMemberId=").append(opeMemberId);
        sb.append(", state=").append(state);
        sb.append("}");
        return sb.toString();
    }
}
