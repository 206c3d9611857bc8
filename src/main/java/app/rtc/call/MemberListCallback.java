/*
 * Delivers a loaded member list, or an error code and message.
 */
package app.rtc.call;

import java.util.List;

public interface MemberListCallback {
    void onMembersLoaded(List<Member> members);
    void onError(int code, final String msg);
}
