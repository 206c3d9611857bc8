/*
 * Scores the receive quality of up to three consumers (audio, camera video, shared screen) from
 * their stats reports. Each computeScores call parses the getStats JSON of every non-closed
 * consumer into a fresh sample. It derives bitrate, loss rate and, for video, qp and fps by
 * comparing with the previously stored sample, then turns the sample into a score. Writable
 * samples are appended to five-entry histories, and a weighted average is reported once a history
 * holds five scores. The audio path is written out inline. Video and share go through
 * collectVideoStats and then computeTrackScore, in that order.
 */
package app.rtc2;

import app.rtc.AppLog;
import app.rtc.RtcUtils;
import com.zalveto.msclient.Consumer;
import com.zalveto.rtcengine.tools.SizeLimitedList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsConsumer {
    public static final String STATS_CONSUMER_TAG = "ZalveToRTCEngineRTCStatsConsumer";
    public Consumer audioConsumer = null;
    public Consumer videoConsumer = null;
    public Consumer deskConsumer = null;

    /**
     * Score histories with capacity 5. An average is reported only when a history holds exactly
     * five entries, so the first four recorded scores of a track produce no value.
     */
    public SizeLimitedList<Double> audioScores = new SizeLimitedList<>(5);
    public SizeLimitedList<Double> videoScores = new SizeLimitedList<>(5);
    public SizeLimitedList<Double> shareScores = new SizeLimitedList<>(5);

    /**
     * Sample histories per track. The last entry is the baseline each new sample is compared with.
     * Only writable samples are appended, so non-writable polls leave the baseline where it was.
     */
    public SizeLimitedList<AudioStats> audioStats = new SizeLimitedList<>(5);
    public SizeLimitedList<VideoStats> videoStats = new SizeLimitedList<>(5);
    public SizeLimitedList<VideoStats> shareStats = new SizeLimitedList<>(5);

    public String logPrefix;

    // 计算当前质量分数
    public HashMap<String, Integer> computeScores() throws JSONException {
        HashMap<String, Integer> result = new HashMap<>();
        if (null != audioConsumer && !audioConsumer.isClosed()) {
            AudioStats audioStats = new AudioStats();
            JSONArray audioJSONArray = new JSONArray(audioConsumer.getStats());
            AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " audioConsumer:" + audioJSONArray.toString());
            // Reports are matched by type. When several reports share a type, the last one read
            // wins.
            for (int i = 0; i < audioJSONArray.length(); i++) {
                JSONObject report = audioJSONArray.getJSONObject(i);
                if (report.has("type") && report.getString("type").equals("inbound-rtp")) {
                    audioStats.setBytes(report.getLong("bytesReceived")); // 字节数
                    audioStats.setPackets(report.getLong("packetsReceived")); // 包个数
                    // The timestamp is divided by 1000 with integer division before it is stored.
                    // Bitrate and fps are both computed from this scaled value.
                    long timestamp = report.getLong("timestamp") / 1000;
                    audioStats.setTimestamp(timestamp);

                    // A jitter of 0.012 is stored as 12.
                    audioStats.setJitter((long) (report.getDouble("jitter") * 1000)); // 抖动
                    audioStats.setLostPackets(report.getLong("packetsLost"));
                }
                if (report.has("type") && report.getString("type").equals(("codec"))) {
                    // optInt yields 0 when channels is missing, whereas getInt below throws when
                    // clockRate is missing.
                    audioStats.setChannels(report.optInt("channels"));
                    audioStats.setSampleRate(report.getInt("clockRate"));
                    audioStats.setCodec(report.getString("mimeType"));
                }
                // Only the nominated candidate pair sets rtt, writable and state. Without such a
                // pair, writable stays false and the sample is treated as not writable. A
                // currentRoundTripTime of 0.045 gives an rtt of 45.
                if (report.has("type") &&
                        report.getString("type").equals("candidate-pair") &&
                        report.has("nominated") && report.getBoolean("nominated")) {
                    int rtt = (int) (report.getDouble("currentRoundTripTime") * 1000);
                    audioStats.setRtt(rtt); // 毫秒
                    boolean writable = report.getBoolean("writable");
                    audioStats.setWritable(writable);
                    audioStats.setState(report.getString("state"));
                }
            }
            // With no previous sample, bitrate and packet loss rate stay 0.
            if (this.audioStats.size() > 0) {
                AudioStats audioLastStats = this.audioStats.getLast();
                long deltaByte = audioStats.getBytes() - audioLastStats.getBytes();
                double deltaTimestamp = audioStats.getTimestamp() - audioLastStats.getTimestamp();
                // For example, 25000 more bytes over a timestamp delta of 2 gives 25000 / 2 * 8 =
                // 100000. A zero delta gives 0 instead of dividing by zero.
                audioStats.setBitrate(deltaTimestamp == 0 ? 0 : (long) ((deltaByte / deltaTimestamp) * 8));
                long deltaLostPackets = audioStats.getLostPackets() - audioLastStats.getLostPackets();
                double deltaVolume = audioStats.getPackets() - audioLastStats.getPackets();
                // The packet delta is a double, so the division keeps its fraction before scaling.
                // For example, 3 lost over 150 packets gives 0.02 * 100 = 2.
                audioStats.setPacketLossRate((deltaVolume == 0) ? 0 : (long) ((deltaLostPackets / deltaVolume) * 100));

            }
            AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " audioConsumer ZalveToRTCEngineAudioStats:" + audioStats.toString());
            // state is non-null here, because writable and state come from the same nominated
            // candidate-pair report.
            if (audioStats.isWritable()) {
                double currentScore;
                // A pair that is still in progress or has failed scores 0. That score and the
                // sample are still recorded.
                if (audioStats.getState().equals("in-progress") || audioStats.getState().equals("failed")) {
                    AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " audioConsumer state=:" + audioStats.getState());
                    currentScore = 0;
                } else {
                    // 按丢包率、RTT、抖动加权计算分数
                    double plr = RtcUtils.remainingTenths(audioStats.getPacketLossRate(), 70) * 0.8;
                    double rtt = RtcUtils.remainingTenths(audioStats.getRtt(), 500) * 0.1;
                    double jitter = RtcUtils.remainingTenths(audioStats.getJitter(), 300) * 0.1;
                    // The weights 0.8, 0.1 and 0.1 add up to 1, so the score is a weighted mean of
                    // the three remainingTenths results, each taken against its own limit.
                    currentScore = plr + rtt + jitter;
                }
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " audioConsumer current num:" + currentScore);
                audioScores.add(currentScore);
                this.audioStats.add(audioStats);
                if (audioScores.size() == 5) {
                    // 最近 5 次分数加权平均，越新的权重越大
                    float countNum = 0f;
                    float h = 1f;
                    // The weights run from 1/15 to 5/15 in iteration order and sum to 1, because
                    // 1+2+3+4+5 = 15. For example, scores 10, 10, 10, 10, 5 give
                    // (10+20+30+40+25)/15 ≈ 8.33, which rounds to 8.
                    for (Double v : audioScores) {
                        countNum += v * (h / 15);
                        h += 1;
                    }
                    AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " audioConsumer countNum:" + countNum);
                    int num = Math.round(countNum);
                    result.put("audio", num);
                }
            } else {
                // A non-writable sample reports 0 at once and is added to neither history.
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " audioConsumer isbWritable is false:");
                result.put("audio", 0);
            }
        }

        if (null != videoConsumer && !videoConsumer.isClosed()) {
            // collectVideoStats must run first, because it compares with the last stored sample
            // and computeTrackScore then appends the new one.
            VideoStats currentVideoStats = collectVideoStats(videoConsumer, videoStats, "videoConsumer");
            int num = computeTrackScore(currentVideoStats, videoScores, videoStats, "videoConsumer");
            // -1 means the history still has fewer than five scores, so no video key is added.
            if (num != -1) {
                result.put("video", num);
            }
        }

        if (null != deskConsumer && !deskConsumer.isClosed()) {
            VideoStats currentShareStats = collectVideoStats(deskConsumer, shareStats, "deskConsumer");
            int num = computeTrackScore(currentShareStats, shareScores, shareStats, "deskConsumer");
            if (num != -1) {
                result.put("share", num);
            }
        }
        return result;
    }

    /**
     * Scores one video sample and records it. Returns 0 when the sample is not writable, the
     * rounded weighted average once scores holds five entries, and -1 otherwise. It serves both
     * the camera and share tracks, and trackId only labels the log lines.
     */
    public final int computeTrackScore(VideoStats currentVideoStats, SizeLimitedList<Double> scores,
                                  SizeLimitedList<VideoStats> videoStats, String trackId) {
        if (currentVideoStats.isWritable()) {
            double currentScore;
            if (currentVideoStats.getState().equals("in-progress") || currentVideoStats.getState().equals("failed")) {
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + " state=:" + currentVideoStats.getState());
                currentScore = 0;
            } else {
                // The weights 0.1, 0.6, 0.1 and 0.2 add up to 1. fps uses elapsedTenths against
                // 15, while the other metrics use remainingTenths against their own limits.
                double fps = RtcUtils.elapsedTenths(currentVideoStats.getFps(), 15) * 0.1;
                double plr = RtcUtils.remainingTenths(currentVideoStats.getPacketLossRate(), 25) * 0.6;
                double rtt = RtcUtils.remainingTenths(currentVideoStats.getRtt(), 500) * 0.1;
                double qp = RtcUtils.remainingTenths(currentVideoStats.getQp(), 60) * 0.2;
                currentScore = fps + plr + rtt + qp;
            }
            AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + " current num:" + currentScore);
            scores.add(currentScore);
            videoStats.add(currentVideoStats);
            if (scores.size() == 5) {
                float countNum = 0f;
                float h = 1f;
                for (Double v : scores) {
                    countNum += v * (h / 15);
                    h += 1;
                }
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + " countNum:" + countNum);

                return Math.round(countNum);
            }
        } else {
            AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + " isbWritable is false:");
            return 0;
        }
        return -1;
    }

    public String getLogPrefix() {
        return logPrefix;
    }

    /**
     * Builds one VideoStats sample from the consumer's stats reports. When videoStats already
     * holds a sample, it fills the delta-based fields from that sample. The list is only read here
     * and never changed.
     */
    public final VideoStats collectVideoStats(Consumer consumerTmp, SizeLimitedList<VideoStats> videoStats, String trackId) throws JSONException {
        VideoStats currentVideoStats = new VideoStats();
        JSONArray videoJSONArray = new JSONArray(consumerTmp.getStats());
        for (int i = 0; i < videoJSONArray.length(); i++) {
            JSONObject report = videoJSONArray.getJSONObject(i);
            if (report.has("type") && report.getString("type").equals("inbound-rtp")) {
                currentVideoStats.setBytes(report.getLong("bytesReceived")); // 字节数
                currentVideoStats.setPackets(report.getLong("packetsReceived")); // 包个数
                long timestamp = report.getLong("timestamp") / 1000;
                currentVideoStats.setTimestamp(timestamp);
                currentVideoStats.setLostPackets(report.getInt("packetsLost"));
                // optLong gives 0 when qpSum is absent, while getInt for framesDecoded below
                // throws when that field is missing.
                currentVideoStats.setQpSum(report.optLong("qpSum"));
                currentVideoStats.setFramesDecoded(report.getInt("framesDecoded"));
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + ":" + report);
            }
            if (report.has("type") && report.getString("type").equals(("track"))) {
                currentVideoStats.setWidth(report.optInt("frameWidth"));
                currentVideoStats.setHeight(report.optInt("frameHeight"));
                // Entries from the track report use opt reads, so width, height and frames
                // received default to 0 when they are absent.
                currentVideoStats.setFramesReceived(report.optInt("framesReceived"));
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + ":" + report);
            }
            if (report.has("type") && report.getString("type").equals(("codec"))) {
                currentVideoStats.setCodec(report.optString("mimeType"));
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + ":" + report);
            }
            if (report.has("type") &&
                    report.getString("type").equals("candidate-pair") &&
                    report.has("nominated") && report.getBoolean("nominated")) {
                int rtt = (int) (report.getDouble("currentRoundTripTime") * 1000);
                currentVideoStats.setRtt(rtt); // 毫秒
                boolean writable = report.getBoolean("writable");
                currentVideoStats.setWritable(writable);
                currentVideoStats.setState(report.getString("state"));
                AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + ":" + report);
            }
        }
        if (videoStats.size() > 0) {
            VideoStats videoLastStats = videoStats.getLast();
            long deltaByte = currentVideoStats.getBytes() - videoLastStats.getBytes();
            double deltaTimestamp = currentVideoStats.getTimestamp() - videoLastStats.getTimestamp();
            currentVideoStats.setBitrate(deltaTimestamp == 0 ? 0 : (long) ((deltaByte / deltaTimestamp) * 8));
            long deltaVolume = currentVideoStats.getLostPackets() - videoLastStats.getLostPackets();
            double deltaPackets = currentVideoStats.getPackets() - videoLastStats.getPackets();
            currentVideoStats.setPacketLossRate((deltaPackets == 0) ? 0 : (long) ((deltaVolume / deltaPackets) * 100));
            long deltaQpSum = currentVideoStats.getQpSum() - videoLastStats.getQpSum();
            long deltaFramesDecoded = currentVideoStats.getFramesDecoded() - videoLastStats.getFramesDecoded();
            // Integer division of the qpSum delta by the decoded-frame delta. For example, 700
            // over 25 frames gives 28. When no new frames were decoded, the result is 0.
            currentVideoStats.setQp((int) ((deltaFramesDecoded == 0) ? 0 : (deltaQpSum / deltaFramesDecoded)));
            long deltaFrames = currentVideoStats.getFramesDecoded() - videoLastStats.getFramesDecoded();
            // Decoded frames per unit of the scaled timestamp delta, multiplied by 1000 and
            // truncated to int. The result is 0 when the timestamp delta is 0.
            int fps = (int) (((deltaTimestamp == 0) ? 0 : (deltaFrames / deltaTimestamp)) * 1000);
            currentVideoStats.setFps(fps);
        }
        // averageQp uses the cumulative totals, so unlike qp it is set on the first sample as
        // well.
        currentVideoStats.setAverageQp((int) (currentVideoStats.getFramesDecoded() == 0 ? 0 :
                (currentVideoStats.getQpSum() / currentVideoStats.getFramesDecoded())));
        AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + " " + trackId + " ZalveToRTCEngineVideoStats:" + currentVideoStats);
        return currentVideoStats;
    }

    public boolean hasConsumers() {
        // A consumer counts as present even when it is closed. computeScores skips closed
        // consumers.
        return null != audioConsumer || null != videoConsumer || null != deskConsumer;
    }

    /**
     * Clears only the score history. audioStats keeps its samples, so the first sample from a
     * later audio consumer is compared with the last stored one.
     */
    public void removeAudioConsumer() {
        AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + "remove audioConsumer Start");
        this.audioConsumer = null;
        this.audioScores.clear();
        AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + "remove audioConsumer end");
    }

    /**
     * Works like the other remove methods but logs nothing. shareStats keeps its samples.
     */
    public void removeShareConsumer() {
        this.deskConsumer = null;
        this.shareScores.clear();
    }

    public void removeVideoConsumer() {
        AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + "remove videoConsumer Start");
        this.videoConsumer = null;
        this.videoScores.clear();
        AppLog.debug(STATS_CONSUMER_TAG, this.logPrefix + "remove videoConsumer end");

    }

    /**
     * Replaces the consumer without touching audioScores, so scores from the previous consumer
     * still count toward the next average.
     */
    public void setAudioConsumer(Consumer audioConsumer) {
        this.audioConsumer = audioConsumer;
    }

    public void setShareConsumer(Consumer deskConsumer) {
        this.deskConsumer = deskConsumer;
    }

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    public void setVideoConsumer(Consumer videoConsumer) {
        this.videoConsumer = videoConsumer;
    }
}
