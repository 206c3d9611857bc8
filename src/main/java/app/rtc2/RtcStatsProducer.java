/*
 * Turns the WebRTC stats JSON of up to three producers, audio, camera video and screen share, into
 * per-stream integer quality scores. getStats parses each open producer's report into an
 * AudioStats or VideoStats sample, derives rates by diffing against the previous kept sample,
 * scores the sample from weighted RtcUtils terms, and once five scores exist returns their
 * weighted average under the keys audio, video and share. Score and sample histories persist
 * between calls, so getStats is meant to be polled repeatedly; the reset methods drop a producer
 * together with its history.
 */
package app.rtc2;

import com.zalveto.msclient.Producer;
import com.zalveto.rtcengine.tools.SizeLimitedList;

import java.util.HashMap;

import app.data.MediaReporter;
import app.rtc.AppLog;
import app.rtc.RtcUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTCEngineStats producer class
 *
 */
public class RtcStatsProducer {

    private static final String TAG = "ZalveToRTCEngineRTCStatsProducer";

    private String peerId;
    private Producer audioProducer = null;
    private Producer videoProducer = null;
    private Producer deskProducer = null;

    /**
     * Recent per-sample scores per stream; a combined score is produced only once a list reports
     * size 5.
     */
    private SizeLimitedList<Double> audioScores = new SizeLimitedList<>(5);
    private SizeLimitedList<Double> videoScores = new SizeLimitedList<>(5);
    private SizeLimitedList<Double> deskScores = new SizeLimitedList<>(5);

    /**
     * Previous samples per stream; getLast supplies the baseline for the counter deltas. Samples
     * are added only when the connection is writable.
     */
    private SizeLimitedList<AudioStats> audioStatsHistory = new SizeLimitedList<>(5);
    private SizeLimitedList<VideoStats> videoStatsHistory = new SizeLimitedList<>(5);
    private SizeLimitedList<VideoStats> deskStatsHistory = new SizeLimitedList<>(5);

    public RtcStatsProducer() {
    }

    /**
     * Returns only keys whose stream is open and has a result: a writable stream with fewer than
     * five scores gets no key, and a non-writable stream gets 0. An empty map means no producer is
     * open or none is ready yet.
     */
    public HashMap<String, Integer> getStats() throws JSONException {
        AudioStats currentAudioStats;
        VideoStats currentVideoStats;

        // Takes the id of the outbound-rtp entry, which keys the MediaReporter lookup of remote
        // stats below; it stays empty if no such entry is found.
        String inBoundId = "";
        HashMap<String, Integer> statsResult = new HashMap<>();

        if (null != audioProducer && !audioProducer.isClosed()) {
            currentAudioStats = new AudioStats();

            JSONArray audioJsonArrayStats = new JSONArray(audioProducer.getStats());
            // outbound-rtp
            for (int i = 0; i < audioJsonArrayStats.length(); i++) {
                JSONObject infoObj = audioJsonArrayStats.getJSONObject(i);
                if (infoObj.has("type") && infoObj.getString("type").equals("outbound-rtp")) {
                    currentAudioStats.setBytes(infoObj.getLong("bytesSent"));
                    currentAudioStats.setPackets(infoObj.getLong("packetsSent"));
                    // Timestamps are stored divided by 1000 and truncated, and the bitrate below
                    // divides by their difference.
                    currentAudioStats.setTimestamp(infoObj.getLong("timestamp") / 1000);
                    inBoundId = infoObj.optString("id");
                }
                // remote-inbound-rtp
                if (infoObj.has("type") && infoObj.getString("type").equals("remote-inbound-rtp")) {
                }

                // codec
                if (infoObj.has("type") && infoObj.getString("type").equals("codec")) {
                    currentAudioStats.setChannels(infoObj.optInt("channels"));
                    currentAudioStats.setSampleRate(infoObj.getInt("clockRate"));
                    currentAudioStats.setCodec(infoObj.getString("mimeType"));
                }

                // candidate-pair
                if (infoObj.has("type") && infoObj.getString("type").equals("candidate-pair")) {
                    if (infoObj.has("nominated")) {
                        if (infoObj.getBoolean("nominated")) {
                            // Only the nominated candidate pair sets rtt, writability and state;
                            // currentRoundTripTime is scaled by 1000 and truncated to int, so
                            // 0.0456 becomes 45.
                            currentAudioStats.setRtt((int) (infoObj.getDouble("currentRoundTripTime") * 1000.0));
                            currentAudioStats.setWritable(infoObj.getBoolean("writable"));
                            currentAudioStats.setState(infoObj.getString("state"));
                        }
                    }
                }
            }

            JSONObject audioStats = MediaReporter.getInstance().getRemoteStats(inBoundId);
            // remote-inbound-rtp
            currentAudioStats.setJitter((int) (audioStats.optDouble("jitter") * 1000.0));
            currentAudioStats.setLostPackets(audioStats.optLong("packetsLost"));

            AudioStats lastAudioStats = audioStatsHistory.size() > 0 ? audioStatsHistory.getLast() : null;
            // Bitrate is the bytes delta over the timestamp delta times 8, and 0 when there is no
            // previous sample or the timestamps match. Example: bytes 10 000 to 60 000 with
            // timestamps 4 to 6 give 50 000 / 2 * 8 = 200 000.
            currentAudioStats.setBitrate((long) (0.0d == (null == lastAudioStats ? 0.0d : (currentAudioStats.getTimestamp() - lastAudioStats.getTimestamp())) ? 0.0d : (((null == lastAudioStats ? 0L : currentAudioStats.getBytes() - lastAudioStats.getBytes()) / (null == lastAudioStats ? 0.0d : (currentAudioStats.getTimestamp() - lastAudioStats.getTimestamp()))) * 8.0d)));
            // Loss rate is the lost-packet delta over the sent-packet delta times 100, truncated;
            // 0 with no previous sample or no new packets. Example: sent 1000 to 1200 and lost 10
            // to 16 give 6 / 200 * 100 = 3.
            currentAudioStats.setPacketLossRate((long) (0.0d == (null == lastAudioStats ? 0.0d : (currentAudioStats.getPackets() - lastAudioStats.getPackets())) ? 0.0d : (((null == lastAudioStats ? 0L : currentAudioStats.getLostPackets() - lastAudioStats.getLostPackets()) / (null == lastAudioStats ? 0.0d : (currentAudioStats.getPackets() - lastAudioStats.getPackets()))) * 100.0d)));
            AppLog.debug(TAG, "audioProducer ZalveToRTCEngineAudioStats:" +  currentAudioStats.toString());
            int netState = 0;
            if (currentAudioStats.isWritable()) {
                //计算分数
                double currentAudioScore = 0;
                // A pair still in-progress or failed scores 0, but that 0 is still recorded and
                // counts toward the five.
                if (currentAudioStats.getState().equals("in-progress") || currentAudioStats.getState().equals("failed")) {
                    AppLog.debug(TAG, "audioProducer state=:" + currentAudioStats.getState());
                } else {
                    // Weighted sum of RtcUtils terms: 0.8 for loss rate against 70, 0.1 each for
                    // rtt against 500 and jitter against 300; the weights total 1.
                    currentAudioScore = 0.8 * RtcUtils.remainingTenths(currentAudioStats.getPacketLossRate(), 70L)
                            + 0.1 * RtcUtils.remainingTenths(currentAudioStats.getRtt(), 500L)
                            + 0.1 * RtcUtils.remainingTenths(currentAudioStats.getJitter(), 300L);
                }
                AppLog.debug(TAG, "audioProducer current num:" + currentAudioScore);
                audioScores.add(currentAudioScore);

                //累计分数
                audioStatsHistory.add(currentAudioStats);
                float countNum = 0;

                // Weights are k/15 for k = 1 to 5 in list order, totalling 1, so later entries
                // weigh more. Example: scores 10, 10, 10, 10, 5 give (1+2+3+4)*10/15 + 5*5/15 =
                // 125/15, about 8.33, rounded to 8.
                if (audioScores.size() == 5){
                    float k = 1;
                    for (Double item : audioScores) {
                        countNum = (float) (countNum + item * (k / 15));
                        k++;
                    }
                    AppLog.debug(TAG, "audioProducer countNum:" + countNum);
                    netState = Math.round(countNum);
                    statsResult.put("audio", netState);
                }
            } else {
                AppLog.debug(TAG, "audioProducer isbWritable is false:");
                statsResult.put("audio", netState);
            }
        }

        if (null != videoProducer && !videoProducer.isClosed()) {
            currentVideoStats = collectVideoStats(videoProducer, videoStatsHistory, "videoProducer");
            int netState = calcVideoScore(currentVideoStats, videoScores, videoStatsHistory, "videoProducer");
            // -1 marks a writable stream with fewer than five scores; it is left out of the map.
            if (netState != -1) {
                statsResult.put("video", netState);
            }
        }

        if (null != deskProducer && !deskProducer.isClosed()) {
            currentVideoStats = collectVideoStats(deskProducer, deskStatsHistory, "deskProducer");
            int netState = calcVideoScore(currentVideoStats, deskScores, deskStatsHistory, "deskProducer");
            if (netState != -1) {
                statsResult.put("share", netState);
            }
        }
        return statsResult;
    }

    /**
     * Video counterpart of the audio scoring in getStats, returning the rounded weighted average,
     * -1 while fewer than five scores exist, or 0 when the pair is not writable. It also appends
     * the sample to the history, which collectVideoStats itself does not do.
     */
    private int calcVideoScore(VideoStats currentVideoStats, SizeLimitedList<Double> videoScores, SizeLimitedList<VideoStats> videoStatsHistory, String tag) {
        int netState = 0;
        if (currentVideoStats.isWritable()) {
            double currentVideoScore = 0;
            if (currentVideoStats.getState().equals("in-progress") || currentVideoStats.getState().equals("failed")) {
                AppLog.debug(TAG, tag +" state=:" + currentVideoStats.getState());
            } else {
                // Weights are 0.1 for fps against 15 through elapsedTenths, 0.6 for loss rate
                // against 25, 0.1 for rtt against 500 and 0.2 for qp against 60, totalling 1.
                currentVideoScore = 0.1 * RtcUtils.elapsedTenths(currentVideoStats.getFps(), 15L)
                        + 0.6 * RtcUtils.remainingTenths(currentVideoStats.getPacketLossRate(), 25L)
                        + 0.1 * RtcUtils.remainingTenths(currentVideoStats.getRtt(), 500L)
                        + 0.2 * RtcUtils.remainingTenths(currentVideoStats.getQp(), 60L);
            }

            AppLog.debug(TAG, tag +" current num:" + currentVideoScore);
            videoScores.add(currentVideoScore);
            videoStatsHistory.add(currentVideoStats);
            float countNum = 0;

            if (videoScores.size() == 5) {
                float k = 1;
                for (Double item : videoScores) {
                    countNum = (float) (countNum + item * (k / 15));
                    k++;
                }
                AppLog.debug(TAG, tag +" countNum:" + countNum);
                netState = Math.round(countNum);
            } else {
                netState = -1;
            }
        } else {
            AppLog.debug(TAG, tag +" isbWritable is false:");
        }
        return netState;
    }

    public String getPeerId() {
        return peerId;
    }

    /**
     * Parses one producer's report into a VideoStats sample; unlike audio, jitter and lost packets
     * come from the report's own remote-inbound-rtp entry. Bitrate, loss rate, qp and fps are
     * derived only when the given history already holds a sample, and are otherwise left unset
     * here.
     */
    private VideoStats collectVideoStats(Producer currentVideoProducer, SizeLimitedList<VideoStats> videoStatsHistory, String tag) throws JSONException {
        VideoStats currentVideoStats;

        String inBoundId = "";
        currentVideoStats = new VideoStats();

        JSONArray videoJsonArrayStats = new JSONArray(currentVideoProducer.getStats());
        for (int i = 0; i < videoJsonArrayStats.length(); i++) {
            JSONObject infoObj = videoJsonArrayStats.getJSONObject(i);

            if (infoObj.has("type") && infoObj.getString("type").equals("outbound-rtp")) {
                AppLog.debug(TAG, tag + " : " + infoObj);
                currentVideoStats.setBytes(infoObj.getLong("bytesSent"));
                currentVideoStats.setPackets(infoObj.getLong("packetsSent"));
                currentVideoStats.setTimestamp(infoObj.getLong("timestamp") / 1000);
                currentVideoStats.setQpSum(infoObj.optInt("qpSum"));
                currentVideoStats.setFramesEncoded(infoObj.getInt("framesEncoded"));
                inBoundId = infoObj.optString("id");
            }

            if (infoObj.has("type") && infoObj.getString("type").equals("track")) {
                AppLog.debug(TAG, tag + " : " + infoObj);
                currentVideoStats.setWidth(infoObj.optInt("frameWidth"));
                currentVideoStats.setHeight(infoObj.optInt("frameHeight"));
                currentVideoStats.setFramesSent(infoObj.optInt("framesSent"));
            }

            if (infoObj.has("type") && infoObj.getString("type").equals("remote-inbound-rtp")) {
                AppLog.debug(TAG, tag + " : " + infoObj);
                currentVideoStats.setJitter((long) (infoObj.getDouble("jitter") * 1000.0));
                currentVideoStats.setLostPackets(infoObj.getLong("packetsLost"));
            }

            if (infoObj.has("type") && infoObj.getString("type").equals("codec")) {
                AppLog.debug(TAG, tag + " : " + infoObj);
                currentVideoStats.setCodec( infoObj.optString("mimeType"));
            }

            if (infoObj.has("type") && infoObj.getString("type").equals("candidate-pair")) {
                if (infoObj.has("nominated")) {
                    if (infoObj.getBoolean("nominated")) {
                        AppLog.debug(TAG, tag + " : " + infoObj);
                        currentVideoStats.setRtt((int) (infoObj.getDouble("currentRoundTripTime") * 1000.0));
                        currentVideoStats.setWritable(infoObj.getBoolean("writable"));
                        currentVideoStats.setState(infoObj.getString("state"));
                    }
                }
            }
        }

        if (videoStatsHistory.size() > 0) {
            VideoStats lastVideoStats = videoStatsHistory.getLast();
            currentVideoStats.setBitrate((long) ((0.0d == (currentVideoStats.getTimestamp() - lastVideoStats.getTimestamp()) ? 0.0d : (((currentVideoStats.getBytes() - lastVideoStats.getBytes()) / (double) (currentVideoStats.getTimestamp() - lastVideoStats.getTimestamp())) * 8.0d))));
            currentVideoStats.setPacketLossRate((long) (0.0d == (currentVideoStats.getPackets() - lastVideoStats.getPackets()) ? 0.0d : (((currentVideoStats.getLostPackets() - lastVideoStats.getLostPackets()) / (double) (currentVideoStats.getPackets() - lastVideoStats.getPackets())) * 100.0d)));
            // Interval QP is the qpSum delta over the framesEncoded delta in integer division, 0
            // when no frames were encoded. Example: qpSum 3000 to 3600 over frames 100 to 130
            // gives 600 / 30 = 20.
            currentVideoStats.setQp((int) (0L == (currentVideoStats.getFramesEncoded() - lastVideoStats.getFramesEncoded()) ? 0L : ((currentVideoStats.getQpSum() - lastVideoStats.getQpSum()) / (currentVideoStats.getFramesEncoded() - lastVideoStats.getFramesEncoded()))));
            // Fps is the framesSent delta over the timestamp delta, truncated. Example: frames 300
            // to 330 with timestamps 10 to 12 give 15.
            currentVideoStats.setFps((int) ((0.0d != (currentVideoStats.getTimestamp() - lastVideoStats.getTimestamp()) ? ((currentVideoStats.getFramesSent() - lastVideoStats.getFramesSent()) / (double) (currentVideoStats.getTimestamp() - lastVideoStats.getTimestamp())) : 0.0d)));
        }
        // Average QP uses the cumulative counters, so it is set even for the first sample.
        currentVideoStats.setAverageQp((int) (currentVideoStats.getFramesEncoded() != 0 ? (currentVideoStats.getQpSum() / currentVideoStats.getFramesEncoded()) : 0));

        AppLog.debug(TAG, tag + " ZalveToRTCEngineVideoStats:" +  currentVideoStats.toString());
        return currentVideoStats;
    }

    /**
     * Clearing the histories with the producer keeps a later producer's counters from being diffed
     * against the old one's.
     */
    public void resetAudio() {
        audioProducer = null;
        audioScores.clear();
        audioStatsHistory.clear();
    }

    public void resetDesk() {
        deskProducer = null;
        deskScores.clear();
        deskStatsHistory.clear();
    }

    public void resetVideo() {
        videoProducer = null;
        videoScores.clear();
        videoStatsHistory.clear();
    }

    public void setAudioProducer(Producer producer) {
        this.audioProducer = producer;
    }

    public void setDeskProducer(Producer producer) {
        this.deskProducer = producer;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setVideoProducer(Producer producer) {
        this.videoProducer = producer;
    }
}
