// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): a second connection (channel + local uid) of one engine.
package io.agora.rtc2;

public class RtcConnection {
    public String channelId;
    public int localUid;

    public RtcConnection() {
    }

    public RtcConnection(String channelId, int localUid) {
        this.channelId = channelId;
        this.localUid = localUid;
    }
}
