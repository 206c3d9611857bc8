/*
 * Keeps a process-wide cache of live statuses keyed by LiveId and polls a server for them.
 * Registered LiveStatusManager2 helpers supply the ids; refresh collects them, a worker thread
 * requests them in batches, and each batch result is posted to the main looper, where it is stored
 * in the cache and handed to every helper still alive. Runs are throttled to one per
 * STATUS_REFRESH_INTERVAL, and each run ends by scheduling the next one. The cache and helper set
 * are a plain HashMap and HashSet with no locking, and batch results reach them only through the
 * main looper.
 */
package com.elnoren.mobile.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sso.HttpHelper;
import app.content.GsonHolder;

public class LiveStatusManager {
    /**
     * Largest number of ids sent in one request.
     */
    private static final int MAX_BATCH_SIZE = 50;
    /**
     * Measured against SystemClock.elapsedRealtime, in milliseconds: 20 seconds between refreshes.
     */
    public static final long STATUS_REFRESH_INTERVAL = 20 * 1000;

    private static volatile LiveStatusManager instance;
    /**
     * Bound to the main looper, so anything posted here, even from the worker thread, runs on the
     * main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private long lastRefreshTime;
    private boolean refreshing;

    private final Map<LiveId, LiveStatus> statusMap = new HashMap<>();
    private final Set<LiveStatusManager2> helpers = new HashSet<>();

    /**
     * Double-checked locking; the field is volatile so a second thread never sees a half-built
     * instance.
     */
    public static LiveStatusManager getInstance() {
        if (instance == null) {
            synchronized (LiveStatusManager.class) {
                if (instance == null) {
                    instance = new LiveStatusManager();
                }
            }
        }

        return instance;
    }

    /**
     * Helpers are held in a HashSet, so adding one twice keeps one entry; each add asks for a
     * refresh, which is held back by the throttle if the last run was recent.
     */
    public void addHelper(LiveStatusManager2 helper) {
        helpers.add(helper);
        refresh(false);
    }

    /**
     * Prunes helpers that are null or whose context's activity is destroyed while collecting, and
     * takes ids only from helpers whose isListening() is false; ids shared by several helpers are
     * requested once.
     */
    private Set<LiveId> collectLiveIds() {
        Set<LiveId> liveIds = new HashSet<>();

        Iterator<LiveStatusManager2> iterator = helpers.iterator();
        while (iterator.hasNext()) {
            LiveStatusManager2 helper = iterator.next();
            if (helper == null || ImageLoader2.isActivityDestroyed(helper.getContext())) {
                iterator.remove();
                continue;
            }

            if (!helper.isListening()) {
                liveIds.addAll(helper.getLiveIds());
            }
        }

        return liveIds;
    }

    /**
     * Returns null both for an unknown id and for an id stored with a null status.
     */
    public LiveStatus getStatus(LiveId liveId) {
        if (statusMap.containsKey(liveId)) {
            return statusMap.get(liveId);
        }
        return null;
    }

    /**
     * Null and empty are treated alike on both sides, so a null argument matches an id whose field
     * is null or empty. The scan is linear and returns the first match in HashMap order.
     */
    public LiveStatus findStatus(String streamName, String vdoid) {
        if (streamName == null) {
            streamName = "";
        }
        if (vdoid == null) {
            vdoid = "";
        }

        for (Map.Entry<LiveId, LiveStatus> entry : statusMap.entrySet()) {
            LiveId liveId = entry.getKey();
            if (liveId == null) {
                continue;
            }

            String stream = liveId.getStreamName();
            if (stream == null) {
                stream = "";
            }

            String video = liveId.getVdoid();
            if (video == null) {
                video = "";
            }

            if (StringUtils3.isEqual(streamName, stream) && StringUtils3.isEqual(vdoid, video)) {
                return entry.getValue();
            }
        }

        return null;
    }

    private void refresh(boolean force) {
        // A non-forced call within 20 seconds of the last run does not fetch; it only moves the
        // pending delayed refresh to 20 seconds from now.
        if (!force && SystemClock.elapsedRealtime() - lastRefreshTime < STATUS_REFRESH_INTERVAL) {
            scheduleRefresh();
            return;
        }

        // Stops a second worker from starting while one is still running; this also holds for
        // forced calls.
        if (refreshing) {
            return;
        }

        // The time is stamped before the ids are collected, so a run that finds no ids still
        // counts for the throttle.
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshing = true;

        final Set<LiveId> liveIdSet = collectLiveIds();
        // This path schedules no further refresh.
        if (liveIdSet.isEmpty()) {
            refreshing = false;
            return;
        }

        Thread thread = new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    List<LiveId> liveIdList = new ArrayList<>();
                    liveIdList.addAll(liveIdSet);
                    liveIdSet.clear();

                    // request the statuses in batches of MAX_BATCH_SIZE ids
                    int pageIndex = 1;
                    do {
                        List<LiveId> subList;
                        // Worked example with 120 ids: pages cover 0–50, 50–100 and 100–120, and
                        // after the third page the loop test 120 > 150 fails. With exactly 50 ids
                        // only one page runs, since the test 50 > 50 is false.
                        if (liveIdList.size() >= pageIndex * MAX_BATCH_SIZE) {
                            subList = liveIdList.subList((pageIndex - 1) * MAX_BATCH_SIZE, pageIndex * MAX_BATCH_SIZE);
                        } else {
                            subList = liveIdList.subList((pageIndex - 1) * MAX_BATCH_SIZE, liveIdList.size());
                        }
                        // Each batch is sent as its own request and posted on its own, so helpers
                        // may receive several partial updates for one refresh.
                        final Map<LiveId, LiveStatus> liveStatusList = requestStatuses(subList);
                        // Store and notify run on the main looper, which owns the unsynchronized
                        // maps and sets.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                storeStatuses(liveStatusList);
                                notifyHelpers(liveStatusList);
                                // The map is cleared after dispatch, so a helper that keeps the
                                // reference it was given sees it emptied.
                                liveStatusList.clear();
                            }
                        });
                        pageIndex++;
                    } while (liveIdList.size() > (pageIndex - 1) * MAX_BATCH_SIZE);

                    liveIdList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an exception, so a failed run never blocks later refreshes
                    // and always schedules the next one.
                    refreshing = false;
                    scheduleRefresh();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        thread.start();
    }

    /**
     * Never returns null: a failed request, an empty response, a result of 0 or empty data all
     * yield an empty map, and an exception part-way yields whatever entries were added so far.
     */
    private Map<LiveId, LiveStatus> requestStatuses(List<LiveId> list) {
        Map<LiveId, LiveStatus> liveStatusList = new HashMap<>();

        try {
            String url = ApiUrls.liveStatusListUrl();
            List<LiveId> liveIdList = new ArrayList<>();
            for (LiveId liveId : list) {
                if (liveId != null) {
                    liveIdList.add(liveId);
                }
            }

            Map<String, String> params = new HashMap<>();
            // Null ids are dropped, then the list goes as JSON in the "data" query parameter.
            String listString = GsonHolder.gson().toJson(liveIdList);
            params.put("data", listString);

            String response = HttpHelper.getTextWithQuery(url, params);
            LiveStatusResult statusHolder = null;
            if (!StringUtils3.isEmpty(response)) {
                statusHolder = GsonHolder.gson().fromJson(response, LiveStatusResult.class);
            }

            if (statusHolder == null
                    || statusHolder.getResult() == 0
                    || statusHolder.getData() == null
                    || statusHolder.getData().isEmpty()) {
                return liveStatusList;
            }

            for (LiveStatus status : statusHolder.getData()) {
                if (status == null) {
                    continue;
                }

                // Keys are rebuilt from each returned status's own stream name and vdoid, not
                // taken from the ids that were requested.
                LiveId id = new LiveId();
                id.setStreamName(status.getStreamName());
                id.setVdoid(status.getVdoid());
                liveStatusList.put(id, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveStatusList;
    }

    private void storeStatuses(Map<LiveId, LiveStatus> data) {
        statusMap.putAll(data);
    }

    /**
     * Prunes dead helpers with the same test as collectLiveIds, then hands the same map to every
     * remaining helper.
     */
    private void notifyHelpers(Map<LiveId, LiveStatus> data) {
        Iterator<LiveStatusManager2> iterator = helpers.iterator();
        while (iterator.hasNext()) {
            LiveStatusManager2 helper = iterator.next();
            if (helper == null || ImageLoader2.isActivityDestroyed(helper.getContext())) {
                iterator.remove();
                continue;
            }

            helper.dispatchStatusUpdate(data);
        }
    }

    /**
     * Calls refresh without force; by the time it runs the interval has passed, so it fetches
     * unless a run is already in progress.
     */
    private Runnable delayedRefreshTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            refresh(false);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    private void scheduleRefresh() {
        // Removing first keeps at most one delayed refresh queued.
        handler.removeCallbacks(delayedRefreshTask);
        handler.postDelayed(delayedRefreshTask, STATUS_REFRESH_INTERVAL);
    }

    /**
     * Skips the 20-second throttle but still does nothing while a run is in progress.
     */
    public void refreshNow() {
        refresh(true);
    }

    public void removeHelper(LiveStatusManager2 helper) {
        helpers.remove(helper);
    }

    /**
     * Stores and dispatches on the caller's thread, not through the handler, so helpers get a
     * one-entry map at once.
     */
    public void updateStatus(LiveId liveId, LiveStatus liveStatus) {
        statusMap.put(liveId, liveStatus);

        Map<LiveId, LiveStatus> liveStatusMap = new HashMap<>();
        liveStatusMap.put(liveId, liveStatus);
        notifyHelpers(liveStatusMap);
    }
}
