/*
 * Holds four integer connection metrics, average bitrate, uplink and downlink packet loss rates
 * and average delay, behind plain getters and setters, and formats them into one log line.
 */
package app.rtc2;

public class EngineStats {

    /**
     * Also heads the toString output.
     */
    public static final String TAG = "ZalveToRTCEngineStats";

    /**
     * All four metrics stay 0 until their setter is called.
     */
    private int averageBitrate;
    private int upPacketLossRate;
    private int downPacketLossRate;
    private int averageDelay;

    public int getAverageBitrate() {
        return averageBitrate;
    }

    public int getAverageDelay() {
        return averageDelay;
    }

    public int getDownPacketLossRate() {
        return downPacketLossRate;
    }

    public int getUpPacketLossRate() {
        return upPacketLossRate;
    }

    public void setAverageBitrate(int averageBitrate) {
        this.averageBitrate = averageBitrate;
    }

    public void setAverageDelay(int averageDelay) {
        this.averageDelay = averageDelay;
    }

    public void setDownPacketLossRate(int downPacketLossRate) {
        this.downPacketLossRate = downPacketLossRate;
    }

    public void setUpPacketLossRate(int upPacketLossRate) {
        this.upPacketLossRate = upPacketLossRate;
    }

    /**
     * A fresh instance prints ZalveToRTCEngineStats{averageBitrate=0, upPacketLossRate=0,
     * downPacketLossRate=0, averageDelay=0}.
     */
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(TAG)
                .append("{")
                .append("averageBitrate=")
                .append(averageBitrate)
                .append(", ")
                .append("upPacketLossRate=")
                .append(upPacketLossRate)
                .append(", ")
                .append("downPacketLossRate=")
                .append(downPacketLossRate)
                .append(", ")
                .append("averageDelay=")
                .append(averageDelay)
                .append("}");
        return buf.toString();
    }
}
