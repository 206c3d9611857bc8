/*
 * Carries four integer connection statistics: average bitrate, upload and download packet loss
 * rates, and average delay. The constructor sets them, setters can change them later, and toString
 * prints them for logging.
 */
package com.zalveto.conferenceengine.entity;

public class RTCEngineStatsEntity {
    private int averageBitrate;
    /**
     * No range is checked; any int the caller passes is stored as is.
     */
    private int upPacketLossRate;
    private int downPacketLossRate;
    private int averageDelay;//ms

    /**
     * All four parameters are int, so the order matters: bitrate, up loss, down loss, delay. A
     * swapped pair still compiles.
     */
    public RTCEngineStatsEntity(int averageBitrate, int upPacketLossRate, int downPacketLossRate, int averageDelay) {
        this.averageBitrate = averageBitrate;
        this.upPacketLossRate = upPacketLossRate;
        this.downPacketLossRate = downPacketLossRate;
        this.averageDelay = averageDelay;
    }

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

    @Override
    public String toString() {
        return "RTCEngineStatsEntity{" +
                "averageBitrate=" + averageBitrate +
                ", upPacketLossRate=" + upPacketLossRate +
                ", downPacketLossRate=" + downPacketLossRate +
                ", averageDelay=" + averageDelay +
                '}';
    }
}
