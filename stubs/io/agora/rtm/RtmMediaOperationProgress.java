// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): progress of a media upload or download.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long totalSize;
    public long currentSize;
}
