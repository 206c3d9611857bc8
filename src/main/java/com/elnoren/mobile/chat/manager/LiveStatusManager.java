/*
 * Tracks live-stream status for registered listeners. Each registration creates or reuses a
 * LiveWatchEntry in a copy-on-write list, matched by liveId when one is given and otherwise by
 * vdoid and stream name. A Timer runs pollLiveStatuses every 3 seconds: it marks due entries as
 * loading, evicts entries unread for 90 seconds, and submits one background job. That job queries
 * all due statuses over HTTP, stores them on matching entries, resets their load state, then calls
 * each entry's listener with its current status. Two separate one-shot fetches deliver a parsed
 * result, or null, to a TaskListener.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.mobile.live.LiveStatusResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ImageLoader2;
import com.google.gson.JsonSyntaxException;

import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import app.chat3.CustomerServiceApi;

import app.sso.HttpHelper;

import app.util4.CommonUtils2;

import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class LiveStatusManager {
    /**
     * Entries are refreshed once their last query is more than this old, and evicted once unread
     * for nine times this, 90,000 ms.
     */
    public final static int staleThresholdMillis = 10000; // 10秒
    public static Executor executor = ThreadPools.getExecutor();

    public static LiveStatusManager instance = null;
    public Context context;
    /**
     * Copy-on-write iteration walks a snapshot, so the timer thread, the background job and
     * callers can add or remove entries during loops without a ConcurrentModificationException.
     */
    public List<LiveWatchEntry> liveItems = new CopyOnWriteArrayList<>();
    public Timer timer;

    public static class LiveWatchEntry {
        public LiveId liveId;
        public LiveStatus status;
        public LiveStatusListener listener;
        /**
         * 0 means idle and 1 means a query is in flight. pollLiveStatuses sets it to 1 and
         * queryLiveStatuses sets it back to 0.
         */
        public int loadStatus = 0;
        /**
         * Time the listener was last handed this entry's status; eviction is based on it. It
         * starts at 0, so an entry that never reaches a listener is evicted on the first poll that
         * does not refresh it.
         */
        public long lastGetTime = 0l;
        /**
         * Start time of the last query that included this entry, set even when that query failed.
         * It starts at 0, so a new entry is due at the first poll.
         */
        public long updateTime;

        public long getLastGetTime() {
            return lastGetTime;
        }

        public LiveId getLiveId() {
            return liveId;
        }

        public LiveStatus getStatus() {
            return status;
        }

        public LiveStatusListener getListener() {
            return listener;
        }

        public int getLoadStatus() {
            return loadStatus;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setLastGetTime(long lastGetTime) {
            this.lastGetTime = lastGetTime;
        }

        public void setLiveId(LiveId liveId) {
            this.liveId = liveId;
        }

        public void setStatus(LiveStatus status) {
            this.status = status;
        }

        public void setListener(LiveStatusListener listener) {
            this.listener = listener;
        }

        public void setLoadStatus(int loadStatus) {
            this.loadStatus = loadStatus;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * Keeps the application context, not the caller's, and only on the first call; later calls
     * ignore the argument.
     */
    public static LiveStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveStatusManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Polling starts as soon as the singleton is built.
     */
    public LiveStatusManager(Context ctx) {
        this.context = ctx;
        restartPolling(true);
    }

    public static LiveParams parseLiveParams(String json) {
        return GsonHolder.gson().fromJson(json, LiveParams.class);
    }

    public void clearItems() {
        liveItems.clear();
    }

    /**
     * Cancelling the old timer first keeps only one polling thread alive. The first run comes
     * after 1 ms on first start or 2000 ms otherwise, then every 3000 ms on the Timer's own
     * thread.
     */
    public void restartPolling(boolean isFirstTime) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                pollLiveStatuses();
            }
        };
        timer.schedule(task, isFirstTime ? 1 : 2000, 3000);
    }

    /**
     * Treats null and "" as equal: (null, "") gives true, ("a", "a") gives true, and ("a", null)
     * gives false.
     */
    public final boolean equalsOrBothEmpty(String v1, String v2) {
        if ((TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) || TextUtils.equals(v1, v2))
            return true;
        return false;
    }

    /**
     * A non-empty liveId in the query matches on liveId alone. Otherwise both vdoid and stream
     * name must be equal or both empty, so vdoid "v" with a null stream name matches an entry with
     * vdoid "v" and stream name "". The first match wins.
     */
    public LiveWatchEntry findItem(LiveId liveId) {
        if (liveId == null) return null;
        for (LiveWatchEntry item : liveItems) {
            LiveId itemId = item.getLiveId();
            if (TextUtils.isEmpty(liveId.getLiveId()) == false) {
                if (TextUtils.equals(liveId.getLiveId(), itemId.getLiveId())) return item;
            } else if (equalsOrBothEmpty(liveId.getVdoid(), itemId.getVdoid()) &&
                    equalsOrBothEmpty(liveId.getStreamName(), itemId.getStreamName())) return item;
        }
        return null;
    }

    /**
     * Reads the cached status only, with no network call. It returns null when the stream is
     * untracked or not yet loaded.
     */
    public LiveStatus findLiveStatus(LiveParams params) {
        LiveId liveId = new LiveId();
        liveId.setStreamName(params.getStreamName());
        liveId.setVdoid(params.getVdoid());
        liveId.setLiveId(params.getLiveId());
        LiveWatchEntry entry = findItem(liveId);
        if (entry != null)
            return entry.getStatus();
        return null;
    }

    public void onStop() {

    }

    public void onStart() {

    }

    public void pollLiveStatuses() {
        List<LiveId> toRefreshIds = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (LiveWatchEntry entry : liveItems) {
            LiveStatus status = entry.getStatus();
            boolean needsRefresh = false;
            // An entry is due when it has a listener, is not already loading, has no status or one
            // that is neither livestatus 4 nor isDelete 1, and was last queried more than 10 s
            // ago. Entries with livestatus 4 or isDelete 1 are never queried again.
            if (entry.getListener() != null && entry.getLoadStatus() == 0 &&
                    (status == null || (status.getLivestatus() != 4 && status.getIsDelete() != 1)) &&
                    now - entry.getUpdateTime() > staleThresholdMillis) {
                // Marking the entry as loading before the job runs keeps the next 3-second tick
                // from requesting the same id while this query is still pending.
                entry.setLoadStatus(1);
                needsRefresh = true;
                toRefreshIds.add(entry.getLiveId());
            }

            // 长时间未被读取的条目移除
            if (needsRefresh == false && now - entry.getLastGetTime() > staleThresholdMillis * 9) {
                // The loop walks a snapshot, so removing here does not disturb it.
                liveItems.remove(entry);
            }
        }
        if (toRefreshIds.isEmpty()) return;
        // All due ids go out in a single batched request per tick.
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // queryLiveStatuses catches its own exceptions and always resets load state, so a
                // failed request cannot leave entries stuck at loadStatus 1.
                queryLiveStatuses(toRefreshIds);
                return null;
            }
        }, executor).enqueue(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // Every entry that has a listener is notified, not only the ones just refreshed.
                notifyListeners();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Builds a Retrofit client for each call and runs the request synchronously on the executor.
     * The listener gets the parsed info, or null when the body is empty, parsing or I/O fails, or
     * the job reports an error.
     */
    public void fetchNoFinishActiveInfo(final Context ctx, final String activeId, final TaskListener listener) {
        JobFactory.createRetryJob().submit(new BackgroundWork<NoFinishActiveInfo>() {
            @Override
            public NoFinishActiveInfo doInBackground() {
                Response<String> bodyResponse = null;
                NoFinishActiveInfo res = null;
                try {
                    retrofit2.Retrofit p = RetrofitProvider.createRetrofit("https://mobile-api.example/");
                    retrofit2.Call<String> call = p.create(CustomerServiceApi.class).
                            getNoFinishActiveInfo(activeId, AccountManager.getInstance().getAccount().getUid());
                    bodyResponse = call.execute();
                    // An empty body leaves the result null instead of calling the parser.
                    if (bodyResponse != null && TextUtils.isEmpty(bodyResponse.body()) == false) {
                        res = GsonHolder.gson().fromJson(bodyResponse.body(), NoFinishActiveInfo.class);
                    }
                } catch (JsonSyntaxException es) {
                    es.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res;
            }
        }, executor).enqueue(new TaskCallback<NoFinishActiveInfo>() {
            @Override
            public void onComplete(NoFinishActiveInfo info) {
                if (listener != null) {
                    listener.onPostExecute(info);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Same pattern as fetchNoFinishActiveInfo, keyed by chatId against the live endpoint.
     */
    public void fetchChatLiveList(final String chatId, final TaskListener listener) {
        JobFactory.createRetryJob().submit(new BackgroundWork<ChatLiveList>() {
            @Override
            public ChatLiveList doInBackground() {
                Response<String> bodyResponse = null;
                ChatLiveList res = null;
                try {
                    retrofit2.Retrofit p = RetrofitProvider.createRetrofit("https://live-api.example/");
                    retrofit2.Call<String> call = p.create(CustomerServiceApi.class).
                            getChatLiveList(chatId);
                    bodyResponse = call.execute();
                    if (bodyResponse != null && TextUtils.isEmpty(bodyResponse.body()) == false) {
                        res = GsonHolder.gson().fromJson(bodyResponse.body(), ChatLiveList.class);
                    }
                } catch (JsonSyntaxException es) {
                    es.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res;
            }
        }, executor).enqueue(new TaskCallback<ChatLiveList>() {
            @Override
            public void onComplete(ChatLiveList info) {
                if (listener != null) {
                    listener.onPostExecute(info);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onPostExecute(null);
                }
            }
        });
    }

    /**
     * At least one of stream name or vdoid is required; a liveId alone is rejected. A listener is
     * meant to watch one entry, so any entry it watched before is detached first.
     */
    public void registerListener(LiveParams params, LiveStatusListener listener) {
        if (params == null) return;
        if (TextUtils.isEmpty(params.getStreamName()) &&
                TextUtils.isEmpty(params.getVdoid())) return;
        LiveId liveId = new LiveId();
        liveId.setStreamName(params.getStreamName());
        liveId.setVdoid(params.getVdoid());
        liveId.setLiveId(params.getLiveId());
        LiveWatchEntry entry = findItem(liveId);
        if (entry == null) {
            // A new entry has no status and an updateTime of 0, so the next poll queries it. The
            // listener is not called now.
            unregisterListener(listener);
            entry = new LiveWatchEntry();
            entry.setLiveId(liveId);
            entry.setListener(listener);
            liveItems.add(entry);
        } else {
            // 如果这个监听器原来是关联的其他item，现在需要移除
            if (entry.getListener() != listener) unregisterListener(listener);
            entry.setListener(listener);
            // A status of -1 is not delivered. Any other cached status goes to the listener at
            // once, and the read time is stamped to postpone eviction.
            if (entry.getStatus() != null &&
                    entry.getStatus().getLivestatus() != -1) {
                entry.setLastGetTime(System.currentTimeMillis());
                listener.onLiveStatusChanged(entry.getStatus());
            }
        }
    }

    /**
     * Sends the id list as JSON in the "data" query parameter. A result of 1 with data stores each
     * returned status on the entry matched by the ids the server echoes back.
     */
    public final void queryLiveStatuses(List<LiveId> liveIdList) {
        String url = ApiUrls.getLiveStatusUrl();
        // Captured before the request, so updateTime records when the query started, not when it
        // ended.
        long currentTime = System.currentTimeMillis();
        LiveStatusResult queryResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("data", GsonHolder.gson().toJson(liveIdList));
            String queryResultStr = HttpHelper.getTextWithQuery(url, params);
            if (!CommonUtils2.isBlank(queryResultStr)) {
                queryResult = GsonHolder.gson().fromJson(queryResultStr, LiveStatusResult.class);
            }
            if (queryResult != null && queryResult.getResult() == 1 &&
                    queryResult.getData() != null) {
                for (LiveStatus status : queryResult.getData()) {
                    if (status == null) continue;
                    LiveId id = new LiveId();
                    id.setStreamName(status.getStreamName());
                    id.setVdoid(status.getVdoid());
                    id.setLiveId(status.getLiveId());
                    // A returned status whose ids match no entry is dropped.
                    LiveWatchEntry entry = findItem(id);
                    if (entry != null) {
                        entry.setStatus(status);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the request succeeded. For example, a failed request at t=100000
        // sets updateTime to 100000, and the id becomes due again once a poll runs after t=110000.
        for (LiveId id : liveIdList) {
            LiveWatchEntry entry = findItem(id);
            if (entry != null) {
                entry.setLoadStatus(0);
                entry.setUpdateTime(currentTime);
            }
        }
    }


    /**
     * Matches listeners by identity and clears only the first entry holding one. The entry itself
     * stays until eviction removes it.
     */
    public void unregisterListener(LiveStatusListener listener) {
        if (listener == null) return;
        for (LiveWatchEntry item : liveItems) {
            if (listener == item.getListener()) {
                item.setListener(null);
                break;
            }
        }
    }

    public void notifyListeners() {
        // Nothing is delivered when ImageLoader2.isActivityDestroyed reports true for the stored
        // context.
        if (ImageLoader2.isActivityDestroyed(this.context)) {
            return;
        }
        for (LiveWatchEntry entry : liveItems) {
            LiveStatusListener listener = entry.getListener();
            if (listener != null) {
                // Stamping the read time on each delivery keeps watched entries from being
                // evicted. The status passed on may still be null.
                entry.setLastGetTime(System.currentTimeMillis());
                listener.onLiveStatusChanged(entry.getStatus());
            }
        }
    }
}
