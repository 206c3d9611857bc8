// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): a member of a channel.
package io.agora.rtm;

public abstract class RtmChannelMember {
    public abstract String getUserId();

    public abstract String getChannelId();
}
