// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): a file message (never sent here).
package io.agora.rtm;

public abstract class RtmFileMessage extends RtmMessage {
}
