/*
 * Event carrying a MeetRole together with a chat id and a puid. All three are set in the
 * constructor, and each can be read or replaced through its public field or accessors.
 */
package app.event;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

public class MeetRoleChangerEvent {
    public MeetRole role;
    public String chatId;
    public String puid;

    public MeetRoleChangerEvent(MeetRole role, String chatId, String puid){
        this.role = role;
        this.chatId = chatId;
        this.puid = puid;
    }

    public String getChatId() {
        return chatId;
    }

    public String getPuid() {
        return puid;
    }

    public MeetRole getRole() {
        return role;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(MeetRole role) {
        this.role = role;
    }

    /**
     * chatId and puid are wrapped in single quotes, so a null id prints as 'null'; role is not
     * quoted and prints through its own toString.
     */
    @Override
    public String toString() {
        return "MeetRoleChangerEvent{" +
                "role=" + role +
                ", chatId='" + chatId + '\'' +
                ", puid='" + puid + '\'' +
                '}';
    }
}
