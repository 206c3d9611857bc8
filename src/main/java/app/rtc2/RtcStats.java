/*
 * Holds a compact summary of five values: transmit and receive bitrate, upstream and downstream
 * packet loss rate, and network delay. Values come in through the five-argument constructor or the
 * n-prefixed setters. The no-argument constructor leaves all five at 0. The fields are private,
 * unlike those of FullRtcStats, so the getters and setters are the only way in.
 */
package app.rtc2;

public class RtcStats {
    private static final String TAG = "ZalveToRTCEngineRTCStats";
    private int nTxBitrate; // 当前发送码率
    private int nRxBitrate; // 当前接收码率
    private int nTxPacketLossRate; // 上行丢包率
    private int nRxPacketLossRate; // 下行丢包率
    private int nNetDelay; // 网络延时

    public RtcStats() {
    }

    /**
     * The arguments map one to one onto the fields in the order shown. All five are int, so the
     * compiler cannot catch two that are swapped.
     */
    public RtcStats(int nTxBitrate, int nRxBitrate, int nTxPacketLossRate, int nRxPacketLossRate, int nNetDelay) {
        this.nTxBitrate = nTxBitrate;
        this.nRxBitrate = nRxBitrate;
        this.nTxPacketLossRate = nTxPacketLossRate;
        this.nRxPacketLossRate = nRxPacketLossRate;
        this.nNetDelay = nNetDelay;
    }

    public int getnNetDelay() {
        return nNetDelay;
    }

    public int getnRxBitrate() {
        return nRxBitrate;
    }

    public int getnRxPacketLossRate() {
        return nRxPacketLossRate;
    }

    public int getnTxBitrate() {
        return nTxBitrate;
    }

    public int getnTxPacketLossRate() {
        return nTxPacketLossRate;
    }

    public void setnNetDelay(int nNetDelay) {
        this.nNetDelay = nNetDelay;
    }

    public void setnRxBitrate(int nRxBitrate) {
        this.nRxBitrate = nRxBitrate;
    }

    public void setnRxPacketLossRate(int nRxPacketLossRate) {
        this.nRxPacketLossRate = nRxPacketLossRate;
    }

    public void setnTxBitrate(int nTxBitrate) {
        this.nTxBitrate = nTxBitrate;
    }

    public void setnTxPacketLossRate(int nTxPacketLossRate) {
        this.nTxPacketLossRate = nTxPacketLossRate;
    }

    @Override
    public String toString() {
        // The label matches FullRtcStats's toString, so log lines from both classes start with
        // "ZalveToRTCEngineRTCStats{". Tell them apart by their field names.
        return "ZalveToRTCEngineRTCStats{" +
                "nTxBitrate=" + nTxBitrate +
                ", nRxBitrate=" + nRxBitrate +
                ", nTxPacketLossRate=" + nTxPacketLossRate +
                ", nRxPacketLossRate=" + nRxPacketLossRate +
                ", nNetDelay=" + nNetDelay +
                '}';
    }
}
