// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer): no camera is opened and nothing is pushed.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
