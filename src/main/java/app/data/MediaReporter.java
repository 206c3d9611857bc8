/*
 * Polls WebRTC statistics every two seconds and turns them into listener callbacks.
 * startCollecting schedules tick, which runs updateAll. collectSenderStats diffs the transports'
 * stats against the previous tick and passes bitrate, loss and delay to the StatsListener.
 * notifyFrozenStates and notifyPeerStates then compare the per-media scores of local producers
 * (mediaManager) and remote consumers (peers) against threshold and report frozen audio, video or
 * share to the MediaListener. stopCollecting cancels the task and discards all accumulated state.
 */
package app.data;

import app.rtc.AppLog;
import app.rtc2.FullRtcStats;
import app.rtc2.RtcStats;
import app.rtc2.RtcStatsProducer;
import app.rtc2.StatsConsumer;

import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.msclient.Consumer;
import com.zalveto.msclient.Producer;
import com.zalveto.msclient.RecvTransport;
import com.zalveto.msclient.SendTransport;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaReporter {
    public static MediaReporter instance;
    public final String tag = MediaReporter.class.getSimpleName();
    /**
     * A media type scoring strictly below this is reported as frozen; a score of exactly 5 is not.
     */
    public int threshold = 5; //评分阈值，评分小于该值时上报卡顿
    public SendTransport sendTransport;
    public RecvTransport recvTransport;
    public MediaListener listener = null;
    public StatsListener statsListener = null;
    /**
     * One thread runs every tick; stopCollecting cancels the task but leaves this executor alive,
     * so collection can be restarted.
     */
    public ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Non-null while collection is scheduled; startCollecting checks it so the task is not
     * scheduled twice.
     */
    public ScheduledFuture scheduledTask = null;
    /**
     * Holds the totals and timestamps of the last tick, which collectSenderStats reads as its
     * baseline before overwriting them.
     */
    public FullRtcStats stats = new FullRtcStats();
    /**
     * A ConcurrentHashMap, so the collector thread can iterate it while addConsumer and
     * removeMedia change it.
     */
    public ConcurrentHashMap<String, StatsConsumer> peers = new ConcurrentHashMap<>();
    public RtcStatsProducer mediaManager = new RtcStatsProducer();

    public static MediaReporter getInstance() {
        if (instance == null) {
            instance = new MediaReporter();
        }

        return instance;
    }

    /**
     * Takes jitter and packetsLost from the send transport's remote-inbound-rtp report whose
     * localId equals lastSsrc; if several match, the last one wins. With no send transport or no
     * match the object is empty, and a matching report lacking either field throws JSONException.
     */
    public JSONObject getRemoteStats(String lastSsrc) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (sendTransport != null) {
            String stats = sendTransport.getStats();
            JSONArray stat = new JSONArray(stats);
            AppLog.debug(tag, "sendTransport:" + stat.toString());
            for (int i = 0; i < stat.length(); i++) {
                JSONObject report = stat.getJSONObject(i);
                if (!report.optString("type").equals("remote-inbound-rtp")) {
                    continue;
                }
                if (!report.optString("localId").equals(lastSsrc)) {
                    continue;
                }

                jsonObject.put("jitter", report.getDouble("jitter"));
                jsonObject.put("packetsLost", report.getLong("packetsLost"));
            }
        }
        return jsonObject;
    }

    public void addProducer(Producer consumer) {
        mediaManager.setAudioProducer(consumer);
    }

    /**
     * Order matters: a JSONException in collectSenderStats skips both notify steps for this tick.
     */
    public final void updateAll() throws JSONException {
        collectSenderStats();
        notifyFrozenStates();
        notifyPeerStates();
    }

    public void setRecvTransport(RecvTransport recvTransport) {
        this.recvTransport = recvTransport;
    }

    public void setSendTransport(SendTransport sendTransport) {
        this.sendTransport = sendTransport;
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public void setStatsListener(StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * An unknown peer id is ignored; an unknown type removes nothing but still removes a peer that
     * already had no consumers.
     */
    public void removeMedia(String peerId, String type) {
        StatsConsumer peer = peers.get(peerId);
        if (peer != null) {
            switch (type) {
                case "audio":
                    peer.removeAudioConsumer();
                    break;
                case "video":
                    peer.removeVideoConsumer();
                    break;
                case "share":
                    peer.removeShareConsumer();
                    break;
            }

            if (!peer.hasConsumers()) {
                AppLog.debug(tag, String.format("peer %s has no media,remove it", peerId));
                peers.remove(peerId);
            }
        }
    }

    /**
     * The first consumer creates the entry with peerId as log prefix, which notifyPeerStates later
     * reports as the peer id. An unrecognised type still creates the entry but sets no consumer.
     */
    public void addConsumer(String peerId, String type, Consumer consumer) {
        StatsConsumer peer = peers.get(peerId);
        if (peer == null) {
            peer = new StatsConsumer();
            peer.setLogPrefix(peerId);
            peers.put(peerId, peer);
        }

        if (type.equals("audio")) {
            peer.setAudioConsumer(consumer);
        } else if (type.equals("video")) {
            peer.setVideoConsumer(consumer);
        } else if (type.equals("share")) {
            peer.setShareConsumer(consumer);
        }
    }

    public void removeProducer(Producer producer) {
        mediaManager.setDeskProducer(producer);
    }

    /**
     * Sets the peer id under which notifyFrozenStates reports local media.
     */
    public void removePeer(String peerId) {
        mediaManager.setPeerId(peerId);
    }

    public void closeProducer(Producer producer) {
        mediaManager.setVideoProducer(producer);
    }

    public void resumeAll() {
        mediaManager.resetAudio();
    }

    public void pauseAll() {
        mediaManager.resetDesk();
    }

    public void stopAll() {
        mediaManager.resetVideo();
    }

    /**
     * A second call while scheduled only logs. The first tick runs at once; each later one starts
     * two seconds after the previous one finishes.
     */
    public void startCollecting() {
        if (scheduledTask != null) {
            AppLog.debug(tag, "scheduledFuture is started.");
            return;
        }
        AppLog.debug(tag, "start");
        scheduledTask = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Catching here keeps the schedule alive, because an exception escaping a
                // scheduleWithFixedDelay task suppresses all later runs.
                try {
                    tick(MediaReporter.this);
                } catch (Exception e) {
                    AppLog.error(tag, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, 0, 2, TimeUnit.SECONDS);
    }


    /**
     * Snapshots the previous totals and timestamps before reading fresh stats, so each rate below
     * is a per-tick delta.
     */
    public final void collectSenderStats() throws JSONException {
        long txBytes = this.stats.getTxBytes();
        long txTimeStamp = this.stats.getTxTimestamp();
        long rxBytes = this.stats.getRxBytes();
        long rxTimeStamp = this.stats.getRxTimestamp();
        long txPacketLost = this.stats.getTxLostPackets();
        long txPackets = this.stats.getTxPackets();
        long rxPacketLost = this.stats.getRxLostPackets();
        long rxPackets = this.stats.getRxPackets();
        // A missing or closed transport is skipped, leaving its previous values in place.
        if (this.sendTransport != null && !this.sendTransport.isClosed()) {
            String stats = sendTransport.getStats();
            JSONArray stat = new JSONArray(stats);
            for (int i = 0; i < stat.length(); i++) {
                JSONObject report = stat.getJSONObject(i);
                // Only the nominated candidate pair supplies the byte count and RTT.
                // currentRoundTripTime is in seconds and is stored as whole milliseconds, so 0.045
                // becomes 45.
                if (report.has("type") && report.getString("type").equals("candidate-pair")) {
                    if (report.has("nominated") && report.getBoolean("nominated")) {
                        AppLog.debug(tag, "candidate-pair : " + report);
                        this.stats.setTxBytes(report.getLong("bytesSent"));
                        this.stats.setTxRtt((int) (report.getDouble("currentRoundTripTime") * 1000));
                        this.stats.setTxTimestamp(report.getLong("timestamp"));
                    }
                }

                // Called for each outbound stream, so several streams all add to the packet total.
                if (report.has("type") && report.getString("type").equals("outbound-rtp")) {
                    AppLog.debug(tag, "outbound-rtp : " + report);
                    this.stats.addTxPackets(report.getLong("packetsSent"));
                }

                if (report.has("type") && report.getString("type").equals("remote-inbound-rtp")) {
                    AppLog.debug(tag, "remote-inbound-rtp : " + report);
                    this.stats.addTxLostPackets(report.getLong("packetsLost"));
                }
            }
        }

        if (this.recvTransport != null && !this.recvTransport.isClosed()) {
            String stats = recvTransport.getStats();
            JSONArray stat = new JSONArray(stats);
            for (int i = 0; i < stat.length(); i++) {
                JSONObject report = stat.getJSONObject(i);
                if (report.has("type") && report.getString("type").equals("candidate-pair")) {
                    if (report.has("nominated") && report.getBoolean("nominated")) {
                        AppLog.debug(tag, "candidate-pair : " + report);
                        this.stats.setRxBytes(report.getLong("bytesReceived"));
                        this.stats.setRxRtt((int) (report.getDouble("currentRoundTripTime") * 1000));
                        this.stats.setRxTimestamp(report.getLong("timestamp"));
                    }
                }
                if (report.has("type") && report.getString("type").equals("inbound-rtp")) {
                    AppLog.debug(tag, "inbound-rtp : " + report);
                    this.stats.addRxPackets(report.getLong("packetsReceived"));
                    this.stats.addRxLostPackets(report.getLong("packetsLost"));
                }
            }
        }

        double txBitrateDelta = 0;
        // A previous byte count of zero means there is no baseline, so the first tick reports 0.
        // Otherwise the rate is bytes gained over timestamp gained, times eight: 250000 bytes over
        // 2000 gives 1000. An unchanged timestamp divides by zero in double arithmetic, and the
        // int cast turns the infinity or NaN into Integer.MAX_VALUE or 0.
        if (txBytes != 0) {
            long timestampDelta = this.stats.getTxTimestamp() - txTimeStamp;
            long bytesDelta = this.stats.getTxBytes() - txBytes;
            txBitrateDelta = ((double) bytesDelta / timestampDelta) * 8;
        }

        double rxBitrateDelta = 0;
        if (rxBytes != 0) {
            long timestampDelta = this.stats.getRxTimestamp() - rxTimeStamp;
            long bytesDelta = this.stats.getRxBytes() - rxBytes;
            rxBitrateDelta = ((double) bytesDelta / timestampDelta) * 8;
        }

        this.stats.setTxBitrate((int) txBitrateDelta);
        this.stats.setRxBitrate((int) rxBitrateDelta);

        // Loss is the lost packets gained as a truncated percentage of the packets gained: 3 of
        // 200 gives 1. With no new packets the rate is 0.
        long txPacketsDelta = this.stats.getTxPackets() - txPackets;
        int txLostRateDelta = 0;
        if (txPacketsDelta != 0) {
            long lostPacketsDelta = this.stats.getTxLostPackets() - txPacketLost;
            txLostRateDelta = (int) ((double) lostPacketsDelta / txPacketsDelta * 100);
        }

        long rxPacketsDelta = this.stats.getRxPackets() - rxPackets;
        int rxLostRateDelta = 0;
        if (rxPacketsDelta != 0) {
            long lostPacketsDelta = this.stats.getRxLostPackets() - rxPacketLost;
            rxLostRateDelta = (int) ((double) lostPacketsDelta / rxPacketsDelta * 100);
        }

        this.stats.setTxPacketLossRate(txLostRateDelta);
        this.stats.setRxPacketLossRate(rxLostRateDelta);

        // Each RTT is halved to a one-way delay; if both are present the halves are averaged,
        // otherwise the nonzero one is halved. Tx 80 and rx 40 give 120 / 4 = 30; tx 80 and rx 0
        // give 80 / 2 = 40.
        long divisor = 2;
        if (this.stats.getTxRtt() != 0 && this.stats.getRxRtt() != 0) {
            divisor = 4;
        }

        int rtt = (int) ((this.stats.getTxRtt() + this.stats.getRxRtt()) / divisor);
        this.stats.setNetDelay(rtt);

        AppLog.debug(tag, "rtcStats:" + this.stats.toString());

        // 将自身所有流相关的统计传递出去
        RtcStats rtcStats = new RtcStats();
        rtcStats.setnNetDelay(this.stats.getNetDelay());
        rtcStats.setnRxBitrate(this.stats.getRxBitrate());
        rtcStats.setnTxBitrate(this.stats.getTxBitrate());
        rtcStats.setnRxPacketLossRate(this.stats.getRxPacketLossRate());
        rtcStats.setnTxPacketLossRate(this.stats.getTxPacketLossRate());
        // The statistics are computed and stored even with no listener; only the callback is
        // skipped.
        if (this.statsListener != null) {
            this.statsListener.onStats(rtcStats);
            AppLog.debug(tag, "OnRtcStats:" + rtcStats.toString());
        }
    }

    /**
     * Only the frozen state is sent, and a recovered score sends nothing. A score that stays low
     * fires the callback again on each tick.
     */
    public final void notifyFrozenStates() throws JSONException {
        HashMap<String, Integer> scores = mediaManager.getStats();
        if (scores.size() == 0) {
            return;
        }

        Set<String> set = scores.keySet();
        for (String type : set) {
            if (this.listener == null) {
                continue;
            }

            switch (type) {
                case "audio":
                    if (scores.get(type) < this.threshold) {
                        this.listener.onAudioStateChanged(mediaManager.getPeerId(), RKConfConstants.RKConferenceEngineAudioState.FORZEN);
                    }
                    break;
                case "video":
                    if (scores.get(type) < this.threshold) {
                        this.listener.onVideoStateChanged(mediaManager.getPeerId(), RKConfConstants.RKConferenceEngineMediaType.VIDEO, RKConfConstants.RKConferenceEngineVideoState.FORZEN);
                    }
                    break;
                case "share":
                    if (scores.get(type) < this.threshold) {
                        this.listener.onVideoStateChanged(mediaManager.getPeerId(), RKConfConstants.RKConferenceEngineMediaType.SHARE, RKConfConstants.RKConferenceEngineVideoState.FORZEN);
                    }
                    break;
            }
        }
    }

    /**
     * Runs the same check for each remote peer, reported under its log prefix. Iteration over the
     * keySet tolerates concurrent changes, and a peer removed in the meantime comes back null from
     * get and is skipped.
     */
    public final void notifyPeerStates() throws JSONException {
        Set<String> set = this.peers.keySet();
        for (String id : set) {
            StatsConsumer peer = peers.get(id);
            if (peer == null || !peer.hasConsumers()) {
                continue;
            }

            HashMap<String, Integer> scores = peer.computeScores();
            if (this.listener == null) {
                continue;
            }

            Set<String> types = scores.keySet();
            for (String type : types) {
                switch (type) {
                    case "audio":
                        if (scores.get(type) < this.threshold) {
                            this.listener.onAudioStateChanged(peer.getLogPrefix(), RKConfConstants.RKConferenceEngineAudioState.FORZEN);
                        }
                        break;
                    case "video":
                        if (scores.get(type) < this.threshold) {
                            this.listener.onVideoStateChanged(peer.getLogPrefix(), RKConfConstants.RKConferenceEngineMediaType.VIDEO, RKConfConstants.RKConferenceEngineVideoState.FORZEN);
                        }
                        break;
                    case "share":
                        if (scores.get(type) < this.threshold) {
                            this.listener.onVideoStateChanged(peer.getLogPrefix(), RKConfConstants.RKConferenceEngineMediaType.SHARE, RKConfConstants.RKConferenceEngineVideoState.FORZEN);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Cancels the task with interruption and replaces stats, peers and mediaManager, so a later
     * start has no baselines and every producer and consumer must be registered again. Transports
     * and listeners are kept.
     */
    public void stopCollecting() {
        AppLog.debug(tag, "stop");
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
        }

        scheduledTask = null;
        this.stats = new FullRtcStats();
        this.peers.clear();
        this.mediaManager = new RtcStatsProducer();
    }

    public static void tick(MediaReporter reporter) throws JSONException {
        reporter.updateAll();
    }
}
