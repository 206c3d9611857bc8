/*
 * RtmChannelMember whose user and channel ids come from plain public fields, so members can be
 * built in app code with the two-argument constructor.
 */
package app.meeting;

import io.agora.rtm.RtmChannelMember;

public class MeetRtmMember extends RtmChannelMember {
    public String userId;
    public String channelId;

    /**
     * Leaves both ids null until they are assigned.
     */
    public MeetRtmMember() {

    }

    @Override
    public String getChannelId() {
        return this.channelId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    public MeetRtmMember(String userId, String channel) {
        this.userId = userId;
        this.channelId = channel;
    }
}
