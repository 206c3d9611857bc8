package conference2;

import app.rtc2.JoinedMemberInfo;
import app.rtc2.MemberStateInfo;

import java.util.List;

/**
 * What RtcEngine2 tells its user, on the main thread: errors (code and message), the members
 * already in the room on joining, a member's state changes and the loudest speaker's volume
 * (0..255).
 */
public interface RtcEngineListener {

    void onError(int code, String message);

    void onJoinedMembers(List<JoinedMemberInfo> members);

    void onMemberStateChanged(MemberStateInfo stateInfo);

    void onVolumeChanged(String peerId, int volumeLevel);
}
