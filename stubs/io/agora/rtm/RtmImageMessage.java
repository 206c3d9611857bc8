// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): an image message (never sent here).
package io.agora.rtm;

public abstract class RtmImageMessage extends RtmMessage {
}
