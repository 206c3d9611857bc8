/*
 * Tracks live-status updates for one screen. It keeps the set of live ids that screen cares about
 * and registers with the LiveStatusManager singleton. It receives batched status maps through
 * dispatchStatusUpdate, which filters them to the tracked ids on the handler's thread and calls
 * the update listener once if anything changed. Ids come from addLiveIds, from chat attachments or
 * from recordLiveStatus. fetchLiveStatus is a separate one-off query for a single stream over HTTP
 * on a background thread. release unregisters and clears everything.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;

import com.elnoren.android.log.LogFacade;
import app.api2.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.sso.HttpHelper;

public class LiveStatusManager2 {
    /**
     * Status reported when the one-off fetch throws, returns an empty body or has no livestatus
     * field.
     */
    public static final int DEFAULT_STATUS = 3856;
    public Context context;
    /**
     * Bound to the looper of the thread that builds this object, so all posted callbacks run on
     * that thread.
     */
    public Handler handler = new Handler();
    /**
     * Ids this screen tracks; statusMap keeps entries only for these, and release clears both.
     */
    public Set<LiveId> liveIds = new HashSet<LiveId>();
    public Map<LiveId, LiveStatus> statusMap = new HashMap<LiveId, LiveStatus>();

    public StatusUpdateListener updateListener;
    public boolean listening;
    public boolean fetching;

    public LiveStatusManager2(Context context, StatusUpdateListener listener) {
        this.context = context;
        this.updateListener = listener;
        if (listener != null) {
            LiveStatusManager.getInstance().addHelper(this);
        }
    }

    public void addLiveIds(List<LiveId> liveIdList) {
        if (liveIdList == null || liveIdList.isEmpty()) {
            return;
        }
        liveIds.addAll(liveIdList);
        // Calls the singleton's refreshNow only when at least one id was given; the set absorbs
        // duplicate ids.
        LiveStatusManager.getInstance().refreshNow();
    }

    public void updateLiveIdsFromAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        // Iterates over a copy rather than the caller's list.
        List<Attachment> tmpAttachments = new ArrayList<Attachment>();
        tmpAttachments.addAll(attachments);
        List<LiveId> liveIdList = new ArrayList<LiveId>();
        for (Attachment attachment : tmpAttachments) {
            AttChatCourse liveAtt = attachment.getAtt_chat_course();
            // Only course attachments of type 4 whose params carry a non-empty stream name become
            // ids.
            if (liveAtt == null || liveAtt.getType() != 4) {
                continue;
            }
            LiveParams liveParams = liveAtt.getLiveParams(LiveParams.class);
            if (liveParams != null && !StringUtils3.isEmpty(liveParams.getStreamName())) {
                LiveId liveId = new LiveId();
                liveId.setStreamName(liveParams.getStreamName());
                liveId.setVdoid(liveParams.getVdoid());
                liveIdList.add(liveId);
            }
        }
        addLiveIds(liveIdList);
    }

    public Context getContext() {
        return context;
    }

    public Set<LiveId> getLiveIds() {
        return liveIds;
    }

    public LiveStatus getLiveStatus(LiveId liveId) {
        return LiveStatusManager.getInstance().getStatus(liveId);
    }

    public LiveStatus getLiveStatusByStream(String streamName, String vdoid) {
        return LiveStatusManager.getInstance().findStatus(streamName, vdoid);
    }

    public boolean isListening() {
        return listening;
    }

    public void fetchLiveStatus(final String liveId, final String vdoid, final LiveStatusListener2 callback) {
        // One fetch at a time per manager: a call made while another is running returns at once,
        // and its callback is never invoked.
        if (fetching) {
            return;
        }
        fetching = true;

        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                String url = ApiUrls.liveStatusUrl(liveId, vdoid);

                Map<String, Integer> statusMap = null;
                try {
                    String result = HttpHelper.getText(url);
                    LogFacade.createWriter().log("Live Response Live Status : result = " + result);

                    if (!StringUtils3.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String livestatus = jsonObject.optString("livestatus");

                        if (!StringUtils3.isEmpty(livestatus)) {
                            // A non-numeric livestatus throws here and is caught below, so the
                            // callback gets DEFAULT_STATUS.
                            int status = Integer.parseInt(livestatus);
                            statusMap = new HashMap<String, Integer>();
                            statusMap.put(liveId, status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the request succeeded or threw: it clears the busy flag and
                    // posts exactly one result. For example, an empty response leaves statusMap
                    // null, so liveId is reported with DEFAULT_STATUS.
                    fetching = false;
                    if (statusMap == null) {
                        statusMap = new HashMap<String, Integer>();
                        statusMap.put(liveId, DEFAULT_STATUS);
                    }
                    final Map<String, Integer> finalStatusMap = statusMap;
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // The map holds exactly one entry, the requested id, so the first
                            // entry is the result.
                            Map.Entry<String, Integer> entry = finalStatusMap.entrySet().iterator().next();
                            callback.onStatusChanged(entry.getKey(), entry.getValue());
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public void dispatchStatusUpdate(Map<LiveId, LiveStatus> statusMap) {
        if (this.updateListener == null) {
            return;
        }
        // Skips the work when the screen's activity is gone; the check is repeated inside the
        // posted task because the activity may be destroyed before the task runs.
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }
        // Copies the incoming map before posting, so later changes by the caller don't alter this
        // batch.
        final Map<LiveId, LiveStatus> newStatusMap = new HashMap<LiveId, LiveStatus>();
        newStatusMap.putAll(statusMap);
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (ImageLoader2.isActivityDestroyed(context)) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                if (liveIds.isEmpty()) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                boolean updated = false;
                for (Map.Entry<LiveId, LiveStatus> entry : newStatusMap.entrySet()) {
                    LiveId liveId = entry.getKey();
                    LiveStatus status = entry.getValue();
                    // Statuses for ids this screen does not track are ignored.
                    if (!liveIds.contains(liveId)) {
                        continue;
                    }
                    LiveStatus oldStatus = LiveStatusManager2.this.statusMap.get(liveId);
                    // A first status for an id, or one that differs by equalsStatus, marks the
                    // batch as changed. The new status is stored either way, so one listener call
                    // covers the whole batch.
                    if (oldStatus == null || !oldStatus.equalsStatus(status)) {
                        updated = true;
                    }
                    LiveStatusManager2.this.statusMap.put(liveId, status);
                }
                newStatusMap.clear();
                // updateListener is checked again because release may clear it after the task was
                // posted.
                if (updated && updateListener != null) {
                    updateListener.onUpdate();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });

    }

    /**
     * Afterwards, new dispatches return early because updateListener is null, and a task already
     * posted exits because liveIds is empty.
     */
    public void release() {
        listening = false;
        LiveStatusManager.getInstance().removeHelper(this);
        updateListener = null;
        liveIds.clear();
        statusMap.clear();
    }

    /**
     * 从StatusUpdateListener中移除;
     * 调用该函数{@link StatusUpdateListener}将不再接受LiveStatusManager的数据更新通知
     */
    public void resume() {
        listening = true;
        LiveStatusManager.getInstance().removeHelper(this);
    }

    /**
     * 注册到StatusUpdateListener;
     * 调用该函数{@link StatusUpdateListener}将接受LiveStatusManager的数据更新通知
     */
    public void pause() {
        listening = false;
        LiveStatusManager.getInstance().addHelper(this);
    }

    /**
     * Tracks the id and passes the status to the singleton's updateStatus; this object's statusMap
     * is filled only when a dispatch arrives.
     */
    public void recordLiveStatus(LiveId liveId, LiveStatus status) {
        liveIds.add(liveId);
        LiveStatusManager.getInstance().updateStatus(liveId, status);
    }

    public interface StatusUpdateListener {

        void onUpdate();
    }

}
