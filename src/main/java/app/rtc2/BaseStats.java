/*
 * Carries the fields that audio and video stats samples share, as public mutable fields with plain
 * getters and setters. StatsConsumer fills the cumulative counters, timestamp, jitter, RTT and
 * connection state from stats reports. It then computes bitrate and packetLossRate by comparing
 * with the previously stored sample, so a sample without a predecessor keeps both at 0.
 */
package app.rtc2;

import com.zalveto.rtcengine.constants.RtcEngineConstants;
import com.zalveto.rtcengine.constants.RtcEngineUtils;

public class BaseStats {
    public long bytes; // 累计接收/发送的字节数
    /**
     * StatsConsumer sets this to the byte delta divided by the timestamp delta, times 8.
     */
    public long bitrate; // 当前码率
    public long packets; // 累计接收/发送的数据包数
    public long lostPackets; // 累计丢失包数
    /**
     * A whole percent: the lost-packet delta over the received-packet delta, truncated toward
     * zero. For example, 3 lost out of 150 gives 2.
     */
    public long packetLossRate; // 丢包率
    /**
     * Holds the report timestamp divided by 1000 with integer division.
     */
    public long timestamp; // 统计时间戳
    /**
     * Stored as the report's jitter value times 1000, truncated, so 0.012 becomes 12.
     */
    public long jitter; // 抖动
    public long rtt; // Round-trip time，往返延迟（ms）
    public boolean writable; // 连接是否可写
    public String state; // 连接状态
    public String codec; // 编码格式
    public RtcEngineUtils streamType; // 流类型
    public RtcEngineConstants mediaType; // 媒体类型
    public String peerId; // 远端ID

    /**
     * Leaves every number at 0, writable false and every string null. StatsConsumer reads state
     * only after writable is true, and both are set in the same step.
     */
    public BaseStats() {
    }

    public String getCodec() {
        return codec;
    }

    public RtcEngineConstants getMediaType() {
        return null;
    }

    public String getPeerId() {
        return peerId;
    }

    public RtcEngineUtils getStreamType() {
        return null;
    }

    public long getBitrate() {
        return bitrate;
    }

    public long getBytes() {
        return bytes;
    }

    public long getJitter() {
        return jitter;
    }

    public long getLostPackets() {
        return lostPackets;
    }

    public long getPacketLossRate() {
        return packetLossRate;
    }

    public long getPackets() {
        return packets;
    }

    public long getRtt() {
        return rtt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getState() {
        return state;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setMediaType(RtcEngineConstants mediaType) {
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setStreamType(RtcEngineUtils streamType) {
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setJitter(long jitter) {
        this.jitter = jitter;
    }

    public void setLostPackets(long lostPackets) {
        this.lostPackets = lostPackets;
    }

    public void setPacketLossRate(long packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public void setPackets(long packets) {
        this.packets = packets;
    }

    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setState(String state) {
        this.state = state;
    }
}
