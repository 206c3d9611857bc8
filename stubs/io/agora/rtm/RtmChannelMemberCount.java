// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): how many members a channel has.
package io.agora.rtm;

public class RtmChannelMemberCount {
    private final String channelID;
    private final int memberCount;

    RtmChannelMemberCount(String channelID, int memberCount) {
        this.channelID = channelID;
        this.memberCount = memberCount;
    }

    public String getChannelID() {
        return channelID;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
