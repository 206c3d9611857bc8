/*
 * Mutable pair of a meeting user id and that user's MeetRole; the fields are public, so the
 * getters and setters are optional.
 */
package app.meeting;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

public class MeetParticipant {
    public MeetRole role;
    public String userId;

    public MeetRole getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }

    public void setRole(MeetRole meetRole) {
        role = meetRole;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
