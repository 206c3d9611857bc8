// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): events of a channel.
package io.agora.rtm;

import java.util.List;

/**
 * Methods have empty defaults here; the SDK's interface requires implementing each.
 */
public interface RtmChannelListener {
    default void onMemberCountUpdated(int memberCount) {
    }

    default void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
    }

    default void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
    }

    default void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
    }

    default void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
    }

    default void onMemberJoined(RtmChannelMember member) {
    }

    default void onMemberLeft(RtmChannelMember member) {
    }
}
