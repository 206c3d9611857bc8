/*
 * Deduplicates preload tasks by key and hands them to one PreloadDispatcher, built from a config
 * allowing 4 running tasks and a queue of 10. submitTask ignores submissions while the app is not
 * active. It keeps the dispatched RealPreloadTask for each key in an LRU cache and resends a
 * cached task only when the new one compares as newer or the cached one needs reloading. A
 * separate static path deletes persisted entries older than 30 days on a new thread.
 */
package preload;

import android.util.LruCache;

import app.util4.CommonUtils2;
import com.elnoren.mobile.webapp.preload.PreloadTask;
import com.elnoren.mobile.webapp.preload.internal.PreloadDispatcher;
import com.elnoren.mobile.webapp.preload.internal.PreloadKeys;
import com.elnoren.mobile.webapp.preload.internal.RealPreloadTask;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;

public class PreloadManager {

    // 全局单例
    public static volatile PreloadManager instance;

    public PreloadDispatcher dispatcher;
    /**
     * Holds at most 1024 entries, each counted as one. Once a key is evicted as least recently
     * used, a later submission with that key is treated as new and dispatched again.
     */
    public LruCache<String, RealPreloadTask> taskCache = new LruCache(1024);

    public PreloadManager() {
        PreloadConfig config = new PreloadConfig()
                .setMaxRunningTaskCount(4)
                .setMaxQueueLength(10);

        dispatcher = new PreloadDispatcher(config);
    }



    public static PreloadManager getInstance() {
        if (instance == null) {
            // Uses double-checked locking; the volatile field ensures other threads see a fully
            // constructed instance.
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清理过期的预加载任务，默认一个月前的数据
     */
    public static void cleanExpiredTasks() {
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds int range; the L suffix keeps
        // the arithmetic in long.
        long cutoff = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);
        PreloadCache.getInstance().deleteExpired(cutoff);
    }

    public void submitTask(PreloadTask newTask) {
        try {
            if (!PreloadKeys.isAppActive()) {
                return;
            }
            String key = PreloadKeys.keyOf(newTask);
            // Tasks with a blank key are dropped and never dispatched.
            if (CommonUtils2.isNotBlank(key)) {
                RealPreloadTask preloadTask = taskCache.get(key);
                if (preloadTask == null) {
                    // 首次提交给新任务, 添加到dispatcher
                    preloadTask = dispatcher.submit(newTask);
                    taskCache.put(key, preloadTask);
                } else {
                    // 之前有提交过任务
                    if (newTask.compareWith(preloadTask.getTask()) == 1
                            || preloadTask.isNeedReload()) {
                        preloadTask.setTask(newTask);
                        dispatcher.sendTask(preloadTask);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call starts a new unmanaged thread that runs the static cleanup.
     */
    public final void startCleanupThread() {
        new Thread(PreloadManager::cleanExpiredTasks).start();
    }

    /**
     * 在后台线程清理过期任务
     */
    public void scheduleCleanup() {
        startCleanupThread();
    }
}
