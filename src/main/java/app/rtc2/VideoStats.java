/*
 * Extends BaseStats with video fields: cumulative encoder and frame counters copied from a stats
 * report, and per-interval values such as qp and fps that a collector derives by comparing two
 * samples. toString prints these together with the inherited transport fields for logging.
 */
package app.rtc2;

public class VideoStats extends BaseStats {

    /**
     * Cumulative since the stream began; RtcStatsProducer diffs consecutive samples of these to
     * get per-interval qp and fps.
     */
    protected long qpSum;
    protected long framesEncoded;
    protected long framesDecoded;
    protected long framesSent;
    protected long framesReceived;

    /**
     * qp is the per-interval average from counter deltas, while averageQp is qpSum / framesEncoded
     * over the whole stream.
     */
    private int qp;
    private int averageQp;

    /**
     * width and height come from the track entry of the report, fps from the framesSent delta per
     * timestamp unit.
     */
    private int width;
    private int height;
    private int fps;

    public int getAverageQp() {
        return averageQp;
    }

    public int getQp() {
        return qp;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public long getQpSum() {
        return qpSum;
    }

    public long getFramesDecoded() {
        return framesDecoded;
    }

    public long getFramesEncoded() {
        return framesEncoded;
    }

    public long getFramesReceived() {
        return framesReceived;
    }

    public long getFramesSent() {
        return framesSent;
    }

    public void setQpSum(long qpSum) {
        this.qpSum = qpSum;
    }

    public void setFramesDecoded(long framesDecoded) {
        this.framesDecoded = framesDecoded;
    }

    public void setFramesEncoded(long framesEncoded) {
        this.framesEncoded = framesEncoded;
    }

    public void setFramesReceived(long framesReceived) {
        this.framesReceived = framesReceived;
    }

    public void setFramesSent(long framesSent) {
        this.framesSent = framesSent;
    }


    public void setAverageQp(int averageQp) {
        this.averageQp = averageQp;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQp(int qp) {
        this.qp = qp;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Labels differ from field names, for example nFramesSended prints framesSent and meidaType
     * prints mediaType, so search logs by the label.
     */
    public String toString() {
        return "ZalveToRTCEngineVideoStats{" +
                "nBytes=" + bytes +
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
                ", streamType=" + streamType +
                ", meidaType=" + mediaType +
                ", peerId='" + peerId + '\'' +
                ", nWidth=" + width +
                ", nHeight=" + height +
                ", nFps=" + fps +
                ", nQPSum=" + qpSum +
                ", nFramesEncoded=" + framesEncoded +
                ", nFramesDecoded=" + framesDecoded +
                ", nFramesSended=" + framesSent +
                ", nFramesReceived=" + framesReceived +
                ", nQP=" + qp +
                ", nAverageQP=" + averageQp +
                '}';
    }
}
