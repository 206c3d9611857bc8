/*
 * Callback receiving the connection statistics MediaReporter computes on each tick.
 */
package app.data;

import app.rtc2.RtcStats;

public interface StatsListener {
    void onStats(RtcStats stats);
}
