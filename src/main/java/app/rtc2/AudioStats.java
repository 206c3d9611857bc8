/*
 * Holds one audio stats sample: the shared counters and connection fields from BaseStats, plus the
 * channel count and the sample rate. StatsConsumer.computeScores creates one of these on each
 * audio poll and fills it from the consumer's stats reports. It then derives bitrate and loss rate
 * by comparing with the previous sample and keeps the sample in its audioStats history.
 */
package app.rtc2;

public class AudioStats extends BaseStats {
    /**
     * Taken from the codec report with optInt, so it stays 0 when that report has no channels
     * entry.
     */
    public int channels;
    /**
     * Taken from the codec report's clockRate entry.
     */
    public int sampleRate;

    public AudioStats() {
        super();
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public String toString() {
        return "ZalveToRTCEngineAudioStats{" +
                "nChannels=" + channels +
                ", nSampleRate=" + sampleRate +
                ", nBytes=" + bytes +
                ", nBitrate=" + bitrate +
                ", nPackets=" + packets +
                ", nLostPackets=" + lostPackets +
                ", nPacketLossRate=" + packetLossRate +
                ", nTimestamp=" + timestamp +
                ", nJitter=" + jitter +
                ", nRtt=" + rtt +
                ", bWritable=" + writable +
                ", sState='" + state + '\'' +
                ", codec='" + codec + '\'' +
                ", streamType=" + null +
                ", meidaType=" + null +
                ", peerId='" + peerId + '\'' +
                '}';
    }
}
