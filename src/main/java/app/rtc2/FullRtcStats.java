/*
 * Gathers connection-wide stats, split into a tx (upstream) half and an rx (downstream) half, plus
 * one network delay value. Most setters replace their value. The packet and lost-packet counts
 * only grow, through add methods. Both timestamp setters scale their input down by 1000.
 */
package app.rtc2;

public class FullRtcStats {
    public long txBytes; // 累计发送的音视频字节数
    public long txTimestamp; // 发送统计时间戳
    public long rxBytes; // 累计接收的音视频字节数
    public long rxTimestamp; // 接收统计时间戳
    public int txBitrate; // 当前发送码率
    public int rxBitrate; // 当前接收码率

    /**
     * These counts have no setters. They start at 0 and change only through addTxPackets and
     * addRxPackets, so restarting the totals needs a fresh instance.
     */
    public long txPackets;
    public long rxPackets;

    /**
     * Like the packet counts, these change only through addTxLostPackets and addRxLostPackets.
     */
    public long txLostPackets;
    public long rxLostPackets;

    public int txPacketLossRate; // 上行丢包率
    public int rxPacketLossRate; // 下行丢包率

    public int txRtt; // 上行延时
    public int rxRtt; // 下行延时

    public int netDelay; // 网络延时

    public FullRtcStats() {
    }

    public void setTxPacketLossRate(int txPacketLossRate) {
        this.txPacketLossRate = txPacketLossRate;
    }

    /**
     * Adds to the running total instead of replacing it. Passing the same cumulative counter twice
     * counts it twice, and a negative argument lowers the total.
     */
    public void addTxPackets(long txPackets) {
        this.txPackets += txPackets;
    }

    public void setTxRtt(int txRtt) {
        this.txRtt = txRtt;
    }

    public void setTxTimestamp(long txTimestamp) {
        // Integer division by 1000 drops the remainder, so 4500 is stored as 4 and 999 as 0.
        // setRxTimestamp applies the same scaling.
        this.txTimestamp = txTimestamp / 1000;
    }

    public int getNetDelay() {
        return netDelay;
    }

    public int getRxBitrate() {
        return rxBitrate;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getRxLostPackets() {
        return rxLostPackets;
    }

    public int getRxPacketLossRate() {
        return rxPacketLossRate;
    }

    public long getRxPackets() {
        return rxPackets;
    }

    public int getRxRtt() {
        return rxRtt;
    }

    public long getRxTimestamp() {
        return rxTimestamp;
    }

    public int getTxBitrate() {
        return txBitrate;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getTxLostPackets() {
        return txLostPackets;
    }

    public int getTxPacketLossRate() {
        return txPacketLossRate;
    }

    public long getTxPackets() {
        return txPackets;
    }

    public int getTxRtt() {
        return txRtt;
    }

    public long getTxTimestamp() {
        return txTimestamp;
    }

    public void setNetDelay(int netDelay) {
        this.netDelay = netDelay;
    }

    public void setRxBitrate(int rxBitrate) {
        this.rxBitrate = rxBitrate;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void addRxLostPackets(long rxLostPackets) {
        this.rxLostPackets += rxLostPackets;
    }

    public void setRxPacketLossRate(int rxPacketLossRate) {
        this.rxPacketLossRate = rxPacketLossRate;
    }

    public void addRxPackets(long rxPackets) {
        this.rxPackets += rxPackets;
    }

    public void setRxRtt(int rxRtt) {
        this.rxRtt = rxRtt;
    }

    public void setRxTimestamp(long rxTimestamp) {
        this.rxTimestamp = rxTimestamp / 1000;
    }

    public void setTxBitrate(int txBitrate) {
        this.txBitrate = txBitrate;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void addTxLostPackets(long txLostPackets) {
        this.txLostPackets += txLostPackets;
    }


    @Override
    public String toString() {
        // RtcStats prints the same label. The entries here also include the tx/rx bytes, packets,
        // lost packets, timestamps and RTTs that RtcStats does not carry.
        return "ZalveToRTCEngineRTCStats{" +
                "nTxBytes=" + txBytes +
                ", nTxTimestamp=" + txTimestamp +
                ", nRxBytes=" + rxBytes +
                ", nRxTimestamp=" + rxTimestamp +
                ", nTxBitrate=" + txBitrate +
                ", nRxBitrate=" + rxBitrate +
                ", nTxPackets=" + txPackets +
                ", nRxPackets=" + rxPackets +
                ", nTxLostPackets=" + txLostPackets +
                ", nRxLostPackets=" + rxLostPackets +
                ", nTxPacketLossRate=" + txPacketLossRate +
                ", nRxPacketLossRate=" + rxPacketLossRate +
                ", nTxRtt=" + txRtt +
                ", nRxRtt=" + rxRtt +
                ", nNetDelay=" + netDelay +
                '}';
    }
}
