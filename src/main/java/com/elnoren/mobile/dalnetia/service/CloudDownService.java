/*
 * Runs cloud-file downloads on top of okdownload, as a service that is both started and bound.
 * Callers send lists of DownCloudData through a local broadcast. The receiver refreshes download
 * URLs for unfinished items, builds one DownloadTask per objectId in that object's storage
 * directory, and enqueues the tasks with a speed listener. Two static maps keyed by objectId track
 * every created task and the subset counted as running, and each task's tag carries its objectId
 * back into the callbacks. Task-end callbacks rename finished temp files, report pause, error or
 * completion to one registered OnDownloadListener, and retry server-cancelled tasks by fetching
 * fresh data and broadcasting it again.
 */
package com.elnoren.mobile.dalnetia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.json.JsonUtils;
import app.net2.NetworkManager;
import app.util4.CommonUtils2;

import cloud.zendezo.CloudDownManager;
import cloud.zendezo.DownloadRepository;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.ui.CloudDownCenterActivity;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.exception.ServerCanceledException;

import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CloudDownService extends Service {

    /**
     * Handed to every binding client so it can reach this instance directly and call setListener,
     * pauseOrResumeTask, cancelTask and the other public methods.
     */
    private final IBinder binder = new LocalBinder();
    public static final String ACTION_DOWNLOAD = "com.elnoren.mobile.dalnetia.download";
    public static final String EXTRA_DOWN_DATA = "downData";
    /**
     * Every task created and not yet completed, cancelled through cancelTask or retried, keyed by
     * objectId. It is static, so it is shared by all instances of the service, and
     * createAndStartTasks uses it to skip objectIds that already have a task.
     */
    private static Map<String, DownloadTask> downloadTasks = new HashMap<>();
    /**
     * The tasks treated as running, keyed by objectId. Entries leave this map on pause, error,
     * completion, cancel or retry, while downloadTasks may still hold them.
     */
    private static Map<String, DownloadTask> activeTasks = new HashMap<>();
    private OnDownloadListener listener;
    /**
     * Receives the local broadcasts sent by broadcastDownData. A null or empty list is dropped
     * before any work starts.
     */
    private BroadcastReceiver downReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<DownCloudData> downData = intent.getParcelableArrayListExtra(EXTRA_DOWN_DATA);
            if (CommonUtils2.anyCollectionEmpty(downData)) {
                return;
            }
            prepareDownloads(downData);
        }
    };
    public static final String CHANNEL_ID = "cx-cloud-download";
    public static final String CHANNEL_NAME = "云盘文件下载";
    /**
     * Read from resources in onCreate, and used as the id of the foreground notification posted in
     * onStartCommand.
     */
    private int foregroundNotificationId;


    /**
     * Local binding only: getService returns this same service object, not a proxy.
     */
    public class LocalBinder extends Binder {
        public CloudDownService getService() {
            return CloudDownService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The id must be read before onStartCommand can run, because startForeground uses it.
        foregroundNotificationId = getResources().getInteger(R.integer.foreground_service_cloud_down);
        /**
         * 设置同时下载的数量
         */
        DownloadDispatcher.setMaxParallelRunningCount(3);
        // The receiver is registered here and unregistered in onDestroy. Broadcasts sent through
        // enqueue therefore start downloads only while the service exists.
        registerDownloadReceiver();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel and the foreground notification are created only on API 26 and above. On
        // older versions the service runs without being in the foreground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            // The channel is configured as high importance, but with no sound, vibration or
            // lights, and hidden on the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setName(CHANNEL_NAME);
            notificationChannel.setDescription(getString(R.string.cloud_down));
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationManager.createNotificationChannel(notificationChannel);
            // Tapping the notification opens the download center activity.
            Intent clickIntent = new Intent(this, CloudDownCenterActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    clickIntent, 0);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.cloud_downloading))
                    .setSmallIcon(R.drawable.ic_launcher_study)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            startForeground(foregroundNotificationId, notification);
        }
        // The start flag comes from the base Service implementation, since no explicit restart
        // mode is returned.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载
     */
    public static void enqueue(Context context, DownCloudData downData) {
        // Wraps one item into a list so that single and batch requests share the same broadcast
        // path.
        ArrayList<DownCloudData> downDataList = new ArrayList<>();
        downDataList.add(downData);
        broadcastDownData(context, downDataList);
    }

    /**
     * 发送广播
     */
    public static void broadcastDownData(Context context, ArrayList<DownCloudData> downList) {
        Intent intent = new Intent(ACTION_DOWNLOAD);//创建意图对象
        intent.putParcelableArrayListExtra(EXTRA_DOWN_DATA, downList);
        // Delivery goes to downReceiver, which hands the list to prepareDownloads.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);//发送广播
    }


    public List<DownloadTask> getActiveTaskList() {
        // Returns a new list built from the running tasks, so callers can iterate it while the
        // static map changes.
        List<DownloadTask> list = new ArrayList<>();
        list.addAll(activeTasks.values());
        return list;
    }


    private void prepareDownloads(List<DownCloudData> downData) {
        /**
         * 如果是新开始的任务还需要重新获取下载链接
         */
        List<DownCloudData> updateUrls = new ArrayList<>();
        // An item skips URL refresh when it is already complete or its resId is "-1000" or
        // "-2000". Every other item goes to CloudDownManager for a fresh remote URL.
        for (DownCloudData downCloudData : downData) {
            if (downCloudData.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()
                    || "-1000".equals(downCloudData.getResId())
                    || "-2000".equals(downCloudData.getResId())
            ) {
                continue;
            }
            updateUrls.add(downCloudData);
        }
        // When some items need refresh, only the list returned by CloudDownManager reaches
        // createAndStartTasks. The items skipped here are not passed on at all. When none need
        // refresh, the whole input is passed on and filtered there.
        if (updateUrls.size() > 0) {
            CloudDownManager.getInstance().updateDownUrls(getApplicationContext(), updateUrls)
                    .observeForever(new Observer<List<DownCloudData>>() {
                        @Override
                        public void onChanged(@Nullable List<DownCloudData> downData) {
                            createAndStartTasks(downData);
                        }
                    });
        } else {
            createAndStartTasks(downData);
        }
    }

    /**
     * Builds and enqueues tasks for eligible items as one batch with a single listener instance.
     * The batch is added to both maps first, so callbacks can find them.
     */
    private void createAndStartTasks(List<DownCloudData> downData) {
        Map<String, DownloadTask> createSuccessTasks = new HashMap<>();
        for (DownCloudData downCloudData : downData) {
            // An item is eligible only if all of these hold: its resId is neither "-1000" nor
            // "-2000", its objectId is not blank, no task exists for that objectId yet, and its
            // state is prepare, downloading or pause. Complete and error items are never restarted
            // here.
            if (!"-1000".equals(downCloudData.getResId()) && !"-2000".equals(downCloudData.getResId())
                    && CommonUtils2.isNotBlank(downCloudData.getObjectId())
                    && !downloadTasks.containsKey(downCloudData.getObjectId())
                    && (downCloudData.getDownState() == DownCloudData.DownState.STATE_PREPARE.ordinal()
                    || downCloudData.getDownState() == DownCloudData.DownState.STATE_DOWNLOADING.ordinal()
                    || downCloudData.getDownState() == DownCloudData.DownState.STATE_PAUSE.ordinal())
            ) {
                File directory = DalneTiaStorage.getStorage(CloudDownService.this, downCloudData.getObjectId())
                        .getDirectory();
                // The name always goes through File.getName(), which keeps just the last path
                // segment, so "a/b.pdf" becomes "b.pdf".
                String downFileName = new File(downCloudData.getName()).getName();
                // On a fresh directory, the name is rebuilt from a File child of that directory.
                // getName again yields only the last segment, so the result matches the line
                // above.
                if (!directory.exists()) {
                    directory.mkdirs();
                    File file = new File(directory, downCloudData.getName());
                    downFileName = file.getName();
                }
                // ensureDirectory creates the directory if it is still missing and returns the
                // same File.
                File parentPath = ensureDirectory(directory);
                // download into a ".temp" file, renamed once the task completes
                downFileName = tempFileName(downFileName);
                // The task uses one connection and reports progress at most once every 1000 ms,
                // which paces handleProgress. setPassIfAlreadyCompleted(false) makes okdownload
                // download again instead of finishing at once for a file it already considers
                // complete.
                DownloadTask task = new DownloadTask.Builder(downCloudData.getRemoteUrl(),
                        parentPath)
                        .setFilename(downFileName)
                        .setHeaderMapFields(buildRequestHeaders(parentPath, downFileName))
                        .setMinIntervalMillisCallbackProcess(1000)
                        .setConnectionCount(1)
                        .setPassIfAlreadyCompleted(false)
                        .build();
                // The objectId tag is how every callback and control method finds the
                // DownCloudData record and the map entries for a task.
                task.setTag(downCloudData.getObjectId());
                createSuccessTasks.put(downCloudData.getObjectId(), task);
            }
        }
        if (!createSuccessTasks.isEmpty()) {
            downloadTasks.putAll(createSuccessTasks);
            activeTasks.putAll(createSuccessTasks);
            DownloadTask.enqueue(createSuccessTasks.values().toArray(new DownloadTask[0]), new DownloadTaskListener());
        }
    }


    /**
     * Example: "b.pdf" becomes "b.pdf.temp". handleTaskComplete strips the suffix back off at the
     * last ".temp".
     */
    private String tempFileName(String downFileName) {
        return downFileName + ".temp";
    }


    /**
     * Sends the app's User-Agent and Accept-Language with every request. When a partial temp file
     * exists, it also adds a "rang" header whose value starts at the existing length. For example,
     * 2048 bytes on disk gives "bytes=2048-".
     */
    private Map<String, List<String>> buildRequestHeaders(File parentPath, String fileName) {
        Map<String, List<String>> map = new HashMap<>();
        List<String> values = new ArrayList<>();
        values.add(NetworkManager.getUserAgent());
        List<String> languageValues = new ArrayList<>();
        languageValues.add(NetworkManager.getDefaultAcceptLanguage());
        map.put("User-Agent", values);
        map.put("Accept-Language", languageValues);
        long fileSize = existingFileLength(parentPath, fileName);
        // existingFileLength returns -1 for a missing file, and an empty file returns 0. In both
        // cases no range entry is added.
        if (fileSize > 0) {
            List<String> rangValues = new ArrayList<>();
            rangValues.add("bytes=" + fileSize + "-");
            map.put("rang", rangValues);
        }
        return map;
    }


    private File ensureDirectory(File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    private long existingFileLength(File parentPath, String fileName) {
        File file = new File(parentPath, fileName);
        if (file.exists()) {
            return file.length();
        } else {
            return -1;
        }
    }

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }


    /**
     * One instance is created per enqueue call and shared by every task in that batch.
     */
    class DownloadTaskListener extends DownloadListener4WithSpeed {

        /**
         * Set from the breakpoint info's total length each time a task in the batch becomes ready,
         * so it holds the value reported last.
         */
        private long contentLength;

        public DownloadTaskListener() {
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                      boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            contentLength = info.getTotalLength();
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                               @NonNull Map<String, List<String>> responseHeaderFields) {
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex,
                                 @NonNull Map<String, List<String>> requestHeaderFields) {
        }

        /**
         * Routes each finished task by cause. COMPLETED renames and reports completion. CANCELED,
         * which comes from cancel or stopAll, reports a pause. Any other cause either retries,
         * when the real cause is a ServerCanceledException, or reports an error.
         */
        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                      @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            // A fresh record is passed to each handler, which fills it from the task tag and the
            // file on disk.
            DownCloudData downCloudData = new DownCloudData();
            if (cause == EndCause.COMPLETED) {
                LogFacade.createWriter().write("cloud_down service taskEnd complete" +
                        JsonUtils.toJson(downCloudData));
                handleTaskComplete(task, downCloudData);
            } else if (cause == EndCause.CANCELED) {
                LogFacade.createWriter().write("cloud_down service taskEnd cancel" +
                        JsonUtils.toJson(downCloudData));
                handleTaskPause(task, downCloudData);
            } else {
                LogFacade.createWriter().write("cloud_down service taskEnd other " + cause.ordinal());
                if (realCause instanceof ServerCanceledException) {
                    retryTask(task);
                } else {
                    handleTaskError(task, realCause, downCloudData);
                }
            }
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset,
                      @NonNull SpeedCalculator taskSpeed) {
            // Called at most once a second per task because of the builder's callback interval.
            handleProgress(task, currentOffset, taskSpeed);
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex,
                      BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset,
                      @NonNull SpeedCalculator blockSpeed) {
        }

    }

    /**
     * Builds a downloading-state snapshot holding the current byte offset, the speed text and the
     * account puid, with the objectId as both objectId and id. The snapshot goes to
     * DownloadRepository.cancelDownload and then to the listener.
     */
    private void handleProgress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        String speed = taskSpeed.speed();
        DownCloudData downCloudData = new DownCloudData();
        downCloudData.setDownState(DownCloudData.DownState.STATE_DOWNLOADING.ordinal());
        //当前下载的进度
        downCloudData.setDownSize(currentOffset);
        //当前下载的速度
        downCloudData.setSpeed(speed);
        downCloudData.setPuid(AccountManager.getInstance().getAccount().getPuid());
        downCloudData.setObjectId((String) task.getTag());
        downCloudData.setId((String) task.getTag());
        LogFacade.createWriter().write("cloud_down service handleProgress " + JsonUtils.toJson(downCloudData));
        DownloadRepository.getInstance().cancelDownload(CloudDownService.this.getApplicationContext(),
                downCloudData);
        if (this.listener != null) {
            this.listener.onProgress(downCloudData);
        }
    }

    /**
     * Asks CloudDownManager for fresh data for this task. On a non-null result, the old task is
     * removed from both maps, untagged and cancelled. The data, marked downloading, is then
     * broadcast again, so prepareDownloads refreshes its URL and creates a new task.
     */
    private void retryTask(DownloadTask task) {
        CloudDownManager.getInstance().fetchDownCloudData(this, task)
                .observeForever(new Observer<DownCloudData>() {
                    @Override
                    public void onChanged(@Nullable DownCloudData downCloudData) {
                        if (downCloudData != null) {
                            activeTasks.remove(task.getTag());
                            downloadTasks.remove(task.getTag());
                            // The tag is removed before cancel, so the CANCELED callback this
                            // produces returns early in handleTaskPause and reports no pause.
                            task.removeTag();
                            task.cancel();
                            downCloudData.setDownState(DownCloudData.DownState.STATE_DOWNLOADING.ordinal());
                            CloudDownService.enqueue(getApplicationContext(), downCloudData);
                        }
                    }
                });
    }


    /**
     * Reports nothing when realCause is null. The task stays in downloadTasks, so
     * pauseOrResumeTask can later find it and enqueue it again.
     */
    private void handleTaskError(DownloadTask task, @Nullable Exception realCause, DownCloudData downCloudData) {
        if (realCause != null) {
            downCloudData.setDownState(DownCloudData.DownState.STATE_ERROR.ordinal());
            downCloudData.setPuid(AccountManager.getInstance().getAccount().getPuid());
            downCloudData.setLastInsertTime(System.currentTimeMillis());
            downCloudData.setObjectId((String) task.getTag());
            downCloudData.setId((String) task.getTag());
            activeTasks.remove(task.getTag());
            if (this.listener != null) {
                this.listener.onError(downCloudData);
            }
        }
    }

    /**
     * A pause is reported only if the temp file exists on disk. Otherwise nothing is reported and
     * activeTasks keeps the entry. A null tag, as left by cancelTask or retryTask, ends the method
     * at once.
     */
    private void handleTaskPause(DownloadTask task, DownCloudData downCloudData) {
        if (task.getTag() == null) return;
        File directory = DalneTiaStorage.getStorage(this.getApplicationContext(),
                (String) task.getTag()).getDirectory();
        File parentPath = ensureDirectory(directory);
        File saveFile = new File(parentPath, task.getFilename());
        if (saveFile.exists()) {
            downCloudData.setDownState(DownCloudData.DownState.STATE_PAUSE.ordinal());
            downCloudData.setPuid(AccountManager.getInstance().getAccount().getPuid());
            downCloudData.setLastInsertTime(System.currentTimeMillis());
            downCloudData.setName(saveFile.getName());
            downCloudData.setLocalPath(saveFile.getAbsolutePath());
            downCloudData.setObjectId((String) task.getTag());
            downCloudData.setId((String) task.getTag());
            activeTasks.remove(task.getTag());
            if (this.listener != null) {
                this.listener.onPause(downCloudData);
            }
        }
    }

    private void handleTaskComplete(DownloadTask task, DownCloudData downCloudData) {
        if (task.getTag() == null) return;
        File directory = DalneTiaStorage.getStorage(this.getApplicationContext(),
                (String) task.getTag()).getDirectory();
        // Example: "b.pdf.temp" has ".temp" at index 5, so newFileName becomes "b.pdf".
        String newFileName = task.getFilename().substring(0, task.getFilename().lastIndexOf(".temp"));
        File parentPath = ensureDirectory(directory);
        File saveFile = new File(parentPath, task.getFilename());
        if (saveFile.exists()) {
            File targetFile = new File(directory, newFileName);
            //重新命名正在下载的文件
            boolean success = saveFile.renameTo(targetFile);
            // Down size and total size are both taken from the renamed file's length on disk, and
            // the speed text is cleared.
            downCloudData.setDownState(DownCloudData.DownState.STATE_COMPLETE.ordinal());
            downCloudData.setPuid(AccountManager.getInstance().getAccount().getPuid());
            downCloudData.setLastInsertTime(System.currentTimeMillis());
            downCloudData.setName(targetFile.getName());
            downCloudData.setDownSize(targetFile.length());
            downCloudData.setTotalSize(targetFile.length());
            downCloudData.setSpeed("");
            downCloudData.setObjectId((String) task.getTag());
            downCloudData.setId((String) task.getTag());
            downCloudData.setLocalPath(targetFile.getAbsolutePath());
            // A completed task leaves both maps and loses its tag, so later requests for the same
            // objectId build a new task.
            downloadTasks.remove(task.getTag());
            activeTasks.remove(task.getTag());
            task.removeTag();
            DownloadRepository.getInstance().cancelDownload(CloudDownService.this.getApplicationContext(),
                    downCloudData);
            if (this.listener != null) {
                this.listener.onComplete(downCloudData);
            }
        }
    }


    /**
     * Cancels every known task. Each one then ends with CANCELED and goes through handleTaskPause,
     * while the tasks stay in downloadTasks for resumeDownloads.
     */
    public void stopAll() {
        activeTasks.clear();
        if (CommonUtils2.allCollectionsNotEmpty(downloadTasks.values())) {
            DownloadTask.cancel(downloadTasks.values().toArray(new DownloadTask[0]));
        }
    }

    /**
     * If tasks already exist, all of them are marked running again and enqueued as one batch with
     * a new listener. Only when none exist is the given list broadcast, so it can build new tasks.
     */
    public void resumeDownloads(ArrayList<DownCloudData> downCloudData) {
        if (CommonUtils2.allCollectionsNotEmpty(downloadTasks.values())) {
            activeTasks.clear();
            activeTasks.putAll(downloadTasks);
            DownloadTask.enqueue(downloadTasks.values().toArray(new DownloadTask[0]), new DownloadTaskListener());
        } else if (CommonUtils2.allCollectionsNotEmpty(downCloudData)) {
            broadcastDownData(this, downCloudData);
        }
    }

    /**
     * For a known objectId, the entry is first removed from activeTasks. The task tagged with that
     * objectId is then cancelled to pause it, or enqueued to resume it. If no task carries that
     * tag, the stale map entry is dropped and the data is broadcast to build a new task.
     */
    public void pauseOrResumeTask(DownCloudData downData, boolean isPause) {
        String objectId = downData.getObjectId();
        if (downloadTasks.containsKey(objectId)) {
            activeTasks.remove(objectId);
            Iterator<DownloadTask> entryIterator = downloadTasks.values().iterator();
            while (entryIterator.hasNext()) {
                DownloadTask task = entryIterator.next();
                if (task != null && Objects.equals(objectId, task.getTag())) {
                    if (isPause) {
                        task.cancel();
                    } else {
                        // Resuming here does not put the task back into activeTasks.
                        task.enqueue(new DownloadTaskListener());
                    }
                    return;
                }
            }
            downloadTasks.remove(objectId);
            enqueue(CloudDownService.this, downData);
        } else {
            // An unknown objectId is always broadcast, whatever isPause says.
            enqueue(CloudDownService.this, downData);
        }


    }

    /**
     * Only the first task with this objectId is handled, and it is removed from downloadTasks
     * and activeTasks.
     */
    public void cancelTask(String objectId) {
        Iterator<Map.Entry<String, DownloadTask>> entryIterator = downloadTasks.entrySet().iterator();
        while (entryIterator.hasNext()) {
            DownloadTask task = entryIterator.next().getValue();
            if (task != null && Objects.equals(objectId, task.getTag())) {
                // After removeTag, the CANCELED callback finds no tag in handleTaskPause and
                // reports no pause.
                task.cancel();
                activeTasks.remove(objectId);
                task.removeTag();
                entryIterator.remove();
                break;
            }
        }

    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_DOWNLOAD);//设置意图扫描器
        LocalBroadcastManager.getInstance(this).registerReceiver(downReceiver, intentFilter);//进行广播注册
    }


    /**
     * Only one listener is held at a time. Each callback receives a DownCloudData filled from the
     * task tag, the account and, for pause and complete, the file on disk.
     */
    public interface OnDownloadListener {

        void onError(DownCloudData downCloudData);

        void onProgress(DownCloudData downCloudData);

        void onComplete(DownCloudData downCloudData);

        void onPause(DownCloudData downCloudData);
    }


}
