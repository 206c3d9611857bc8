/*
 * Downloads chapter archives with OkDownload, saves their state to RkChapterDao and RkCourseDao,
 * unzips each finished archive, and reports to the download manager screen over EventBus. Each
 * start intent rebuilds the download context for the account's directory, files the course, share,
 * chapter and password data into static maps, and enqueues one task per entry of its download map.
 * Chapter data is keyed by a tag of the form courseId_chapterId, and course data by course id.
 * Listener callbacks write progress with startDownload 1 and the end state with 0, start the unzip
 * after a completed end write, and then prune the maps. Cancel requests arrive as TagEntry events.
 */
package com.elnoren.mobile.rklive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.HttpUtil2;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import com.liulishuo.okdownload.core.listener.DownloadListener1;

import app.net2.NetworkManager;

import download.DownloadSnapshot;
import download.LabelHolder;
import download.NoteHolder;
import download.TagEntry;
import download.TitleHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RkDownloadService extends Service {

    /**
     * These are the intent extra keys. onStartCommand reads the course and chapter extras without
     * null checks, so a start intent is expected to carry them.
     */
    static final String TIME_STAMP_EXTRA = "time_stamp";
    static final String COURSE_INFO_EXTRA = "course_info";
    static final String CHAPTER_INFO_EXTRA = "chapter_info";
    static final String DOWNLOAD_INFO_EXTRA = "download_info";
    static final String PASSWORD_INFO_EXTRA = "password_info";
    static final String SHARE_INFO_EXTRA = "share_info";
    /**
     * The maps are static, so their entries outlive any one service instance in the process.
     * Course and share data are keyed by course id, and chapter, task and password data by tag.
     */
    private static final Map<String, RkCourseInfoEntity> courseInfoMap = new HashMap<>();
    private static final Map<String, RkChapterEntity> chapterMap = new HashMap<>();
    private static final Map<String, DownloadTask> taskMap = new HashMap<>();
    private static final Map<String, String> shareMap = new HashMap<>();
    private static final Map<String, String> passwordMap = new HashMap<>();
    /**
     * Comes from the latest start intent and is stamped on every later write, including writes for
     * tasks enqueued earlier.
     */
    private String timeStamp;
    private DownloadListener downloadListener;
    private DownloadContext.QueueSet contextBuilder;
    private DownloadContext.Builder downloadContext;

    /**
     * The key of the extra tag slot that carries the delete flag from cancelDownloadTask to
     * taskEnd.
     */
    private static final int DEFAULT_FLAG = 1;
    @Subscribe
    public void cancelDownloadTask(TagEntry tagEntry){
        String tag = tagEntry.getTag();
        boolean isDelete = tagEntry.isDelete();
        DownloadTask downloadTask = taskMap.get(tag);
        if (downloadTask != null) {
            //标记isDelete，然后取消下载
            downloadTask.addTag(DEFAULT_FLAG, isDelete);
            DownloadTask.cancel(new DownloadTask[]{downloadTask});
        }
    }

    /**
     * Called after a completed download. The course and share entries are kept while another
     * chapter of the course remains in chapterMap. Removing "7_3" while "7_5" is present keeps
     * course 7, and removing the last one drops it. Passwords are removed separately, after the
     * unzip.
     */
    private void removeTask(String tag){
        String[] splits = tag.split("_");
        String courseId = splits[0];
        taskMap.remove(tag);

        //删除章节的chapter
        chapterMap.remove(tag);

        //遍历查找有没有该课程下的章节
        boolean isHasSameCourseId = false;
        for (Map.Entry<String, RkChapterEntity> map : chapterMap.entrySet()) {
            String[] mapSplits = map.getKey().split("_");
            if (mapSplits[0].equals(courseId)) {
                isHasSameCourseId = true;
                break;
            }
        }

        //都不相同的话，删除课程信息，share信息
        if (!isHasSameCourseId){
            courseInfoMap.remove(courseId);
            shareMap.remove(courseId);
        }
    }

    /**
     * Runs on an unzip error. It deletes only the table rows, not files.
     */
    private void deleteRecords(String tag){
        String userId = AccountManager.getInstance().getAccount().getPuid();
        String[] splits = tag.split("_");
        String courseId = splits[0];
        String chapterId = splits[1];

        //删除表数据
        RkChapterDao.getInstance(getApplicationContext()).delete(userId, courseId, chapterId);

        //如果课程下没有章节，则删除课程
        String whereTable = "puid=" + userId + " and course_id=" + courseId;
        List<RkChapterEntity> entities = RkChapterDao.getInstance(getApplicationContext()).queryWhere(whereTable);
        if (entities == null || entities.size() == 0) {
            RkCourseDao.getInstance(getApplicationContext()).delete(userId, courseId);
        }
    }
    /**
     * Returns filesDir/rkdownload/<puid> and creates it when missing. A failed mkdirs is not
     * reported.
     */
    private String getDownloadDir(){
        File dir = new File(new File(getApplication().getFilesDir(), "rkdownload"),
                AccountManager.getInstance().getAccount().getPuid());
        String downloadDir = dir.getAbsolutePath();
        File file = new File(downloadDir);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        return downloadDir;
    }

    /**
     * The headers apply to every task bound from the context. The parallel limit of 2 is a global
     * dispatcher setting, not one per context.
     */
    private void initDownloader(){
        contextBuilder = new DownloadContext.QueueSet();
        Map<String, List<String>> headerMap = new HashMap<>(2);
        headerMap.put("User-Agent", Collections.singletonList(HttpUtil2.USER_AGENT));
        headerMap.put("Accept-Language", Collections.singletonList(NetworkManager.getDefaultAcceptLanguage()));
        contextBuilder.setHeaderMapFields(headerMap);

        DownloadDispatcher.setMaxParallelRunningCount(2);

        downloadListener = new DownloadListener1() {
            @Override
            public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause realCause, @Nullable Exception cause, @NonNull Listener1Assist.Listener1Model model) {
                // A cancel is written with startDownload 0, and the -1 sizes keep the stored
                // sizes. Tasks cancelled in onDestroy carry no flag and stop after this write.
                if (realCause == EndCause.CANCELED) {
                    dispatchStatus(RkDownloadService.this, task, 0, -1, -1);
                    if(task.getTag(DEFAULT_FLAG) == null){
                        return;
                    }
                    boolean isDelete = (boolean) (task.getTag(DEFAULT_FLAG));
                    if (isDelete) {
                        //直接取消调用recyclerview刷新回调
                        EventBus.getDefault().post(new TitleHolder(task.getTag().toString()));
                        // The flag is cleared so it cannot affect a later cancel of the same task
                        // object.
                        task.removeTag(DEFAULT_FLAG);
                    }
                }

                // The order matters. persistTask needs the chapterMap entry to save the final
                // state and start the unzip, and removeTask deletes that entry.
                if (realCause == EndCause.COMPLETED) {
                    String tag = task.getTag().toString();
                    dispatchStatus(RkDownloadService.this, task, 0, -1, -1);
                    // The -1 sizes make the activity only switch the row off, keeping its last
                    // sizes.
                    EventBus.getDefault().post(new DownloadSnapshot(task, -1, -1));
                    dispatchRemove(RkDownloadService.this, tag);
                }
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Progress callbacks come at most once per 1200 ms, the interval set in
                // onStartCommand.
                dispatchProgress(RkDownloadService.this, task, currentOffset, totalLength);
                EventBus.getDefault().post(new DownloadSnapshot(task, currentOffset, totalLength));
            }
        };
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private static void dispatchStatus(RkDownloadService service, DownloadTask task, int isStart, long totalDirtyLength, long fileTotalLength) {
        service.persistTask(task, isStart, totalDirtyLength, fileTotalLength);
    }

    private static void dispatchRemove(RkDownloadService service, String tag) {
        service.removeTask(tag);
    }

    /**
     * Saves the course row if it is known, then the chapter row built from the map entry, the
     * task's file and URL, and the current account. isStart comes in as 1 for progress and 0 for
     * task ends.
     */
    private void persistTask(DownloadTask task, int isStart, long totalDirtyLength, long fileTotalLength) {
        String tag = task.getTag().toString();
        String[] tagInfo = tag.split("_");
        String courseId = tagInfo[0];
        RkCourseInfoEntity courseInfoEntity = courseInfoMap.get(courseId);
        if (courseInfoEntity != null) {
            courseInfoEntity.setTimeStamp(timeStamp);
            courseInfoEntity.setShare(shareMap.get(courseId));
            courseInfoEntity.setPuid(AccountManager.getInstance().getAccount().getPuid());
            RkCourseDao.getInstance(getApplicationContext()).saveOrUpdate(courseInfoEntity);
        }
        RkChapterEntity chapterEntity = chapterMap.get(tag);
        if (chapterEntity != null) {
            File file = task.getFile();
            if (file != null) {
                String filePath = file.getPath();
                // The extension is dropped, so "a.zip" is stored as "a". Readers add ".zip" back
                // for the archive.
                chapterEntity.setFilePath(filePath.substring(0, filePath.lastIndexOf(".")));
            }

            if (courseInfoEntity != null) {
                chapterEntity.setClassify(courseInfoEntity.getClassify());
            }

            if (totalDirtyLength > 0) {
                chapterEntity.setCurrentSize(totalDirtyLength);
            }

            if(fileTotalLength > 0){
                chapterEntity.setTotalSize(fileTotalLength);
            }

            // The StatusUtil.Status ordinal is stored, and the activity's queries compare
            // download_status to this number.
            chapterEntity.setDownloadStatus(StatusUtil.getStatus(task).ordinal());
            // Every write resets the unzip state. markUnzipped sets it to 1 later.
            chapterEntity.setUnzipStatus(0);
            chapterEntity.setCourseName(courseInfoEntity == null ? "" : courseInfoEntity.getCourseName());
            chapterEntity.setTimeStamp(timeStamp);
            chapterEntity.setShare(shareMap.get(String.valueOf(chapterEntity.getCourseId())));
            chapterEntity.setExpiryTime(courseInfoEntity == null ? "" : courseInfoEntity.getExpiryTime());
            chapterEntity.setStartDownload(isStart);
            chapterEntity.setDownloadUrl(task.getUrl());
            chapterEntity.setPuid(AccountManager.getInstance().getAccount().getPuid());
            // passwordMap is looked up with the task's tag.
            chapterEntity.setSubRoomId(passwordMap.get(task.getTag()));
            RkChapterDao.getInstance(getApplicationContext()).saveOrUpdate(chapterEntity);
        }
        //下载完成开启线程解压
        // Only at the task's end (isStart 0): an unzip started at its last progress could delete the zip before
        // taskEnd's write, which would then read the file as unknown and undo the chapter's download and unzip.
        if (isStart == 0 && StatusUtil.isCompleted(task)) {
            startUnzip(task);
        }
    }

    /**
     * The stored password is hashed with md5 twice, and the result opens the archive, which is
     * extracted into the account's download directory.
     */
    private void startUnzip(DownloadTask task){
        String tagString = task.getTag().toString();
        String password = passwordMap.get(tagString);
        password = DocumentNameUtils.md5(password);
        String unZipPassword = DocumentNameUtils.md5(password);
        RkUnzipper.unzipAsync(getApplication(), task.getFile(), getDownloadDir(), unZipPassword, tagString, new RkUnzipper.ZipListener() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(String tag) {
                // On success the password is dropped and the table row marked unzipped before
                // NoteHolder tells the activity to drop the row.
                passwordMap.remove(tag);
                markUnzipped(tag);
                EventBus.getDefault().post(new NoteHolder(tag));
            }

            @Override
            public void onError(String tag) {
                // On error the records are deleted before LabelHolder is posted, so the activity
                // removes a row whose data is already gone.
                passwordMap.remove(tag);
                dispatchError(RkDownloadService.this, tag);
                EventBus.getDefault().post(new LabelHolder(tag));
                CxToast.makeText(getApplicationContext(), R.string.ys_download_error).show();
            }
        });
    }

    private void onTaskProgress(DownloadTask task, long totalDirtyLength, long fileTotalLength){
        persistTask(task, 1, totalDirtyLength, fileTotalLength);
    }

    private static void dispatchProgress(RkDownloadService service, DownloadTask task, long totalDirtyLength, long fileTotalLength) {
        service.onTaskProgress(task, totalDirtyLength, fileTotalLength);
    }

    /**
     * Each entry maps a tag to a URL. Each task is bound to the current context, tagged,
     * registered in taskMap, and all are enqueued in one call. A repeated tag replaces the older
     * taskMap entry.
     */
    private void startDownloads(Map<String, String> downLoadInfo){
        DownloadTask[] downloadTasks = new DownloadTask[downLoadInfo.size()];
        int postion = 0;
        Iterator<Map.Entry<String, String>> infoIterator = downLoadInfo.entrySet().iterator();
        while (infoIterator.hasNext()) {
            Map.Entry<String, String> entry = infoIterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            DownloadTask downloadTask = downloadContext.bind(value);
            downloadTask.setTag(key);
            downloadTasks[postion] = downloadTask;
            taskMap.put(key, downloadTask);
            postion++;
        }
        DownloadTask.enqueue(downloadTasks, downloadListener);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerEventBus();
        initDownloader();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every known task is cancelled without a delete flag, so the records stay. The static
        // maps are not cleared.
        unregisterEventBus();
        //取消所有下载任务
        List<DownloadTask> downloadTaskList = new ArrayList<>();
        for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
            if (entry.getValue() != null) {
                downloadTaskList.add(entry.getValue());
            }
        }
        if (downloadTaskList.size() > 0){
            DownloadTask[] params = new DownloadTask [downloadTaskList.size()];
            for (int i = 0, size = downloadTaskList.size(); i < size; i++) {
                params[i] = downloadTaskList.get(i);
            }
            DownloadTask.cancel(params);
        }
    }

    @Override
    public int onStartCommand(Intent intent,  int flags, int startId) {
        // The context is rebuilt on each start so its parent path follows the account signed in
        // now. Progress callbacks are throttled to one per 1200 ms.
        downloadContext = contextBuilder.setParentPath(getDownloadDir()).setMinIntervalMillisCallbackProcess(1200).commit();
        if (intent != null) {
            timeStamp = intent.getStringExtra(TIME_STAMP_EXTRA);
            String shareUrl = intent.getStringExtra(SHARE_INFO_EXTRA);
            RkCourseInfoEntity courseInfoEntity = intent.getParcelableExtra(COURSE_INFO_EXTRA);
            // A later start for the same course replaces its course and share entries.
            courseInfoMap.put(String.valueOf(courseInfoEntity.getId()), courseInfoEntity);
            shareMap.put(String.valueOf(courseInfoEntity.getId()), shareUrl);
            List<RkChapterEntity> chapterEntities = intent.getParcelableArrayListExtra(CHAPTER_INFO_EXTRA);
            for (RkChapterEntity entity : chapterEntities) {
                chapterMap.put(entity.getTag(), entity);
            }
            Map data = (Map) intent.getSerializableExtra(PASSWORD_INFO_EXTRA);
            if (data !=null && data.size() > 0){
                // The extra is read as a raw Map and merged into the password map.
                passwordMap.putAll(data);
            }
            Map<String, String> downLoadInfo = (Map<String, String>) intent.getSerializableExtra(DOWNLOAD_INFO_EXTRA);
            startDownloads(downLoadInfo);
        }
        // The system does not recreate the service after killing it, so queued downloads are not
        // resumed automatically.
        return Service.START_NOT_STICKY;
    }

    /**
     * Exposes the live static map within the package.
     */
    static Map getPasswordMap() {
        return passwordMap;
    }

    /**
     * 解压错误
     */
    private static void dispatchError(RkDownloadService service, String tag) {
        service.deleteRecords(tag);
    }

    private static void dispatchUnzipped(RkDownloadService service, String tag) {
        service.markUnzipped(tag);
    }

    /**
     * Reads the row back from the table rather than chapterMap, since taskEnd removes the chapter
     * from chapterMap right after starting the asynchronous unzip. Only the first matching row is
     * updated.
     */
    private void markUnzipped(String tag){
        String[] splits = tag.split("_");
        String courseId = splits[0];
        String chapterId = splits[1];

        String whereSql = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId + " and id=" + chapterId;
        List<RkChapterEntity> chapterEntities = RkChapterDao.getInstance(getApplicationContext()).queryWhere(whereSql);
        if (chapterEntities != null && chapterEntities.size() > 0) {
            RkChapterEntity chapterEntity = chapterEntities.get(0);
            chapterEntity.setUnzipStatus(1);
            RkChapterDao.getInstance(getApplicationContext()).saveOrUpdate(chapterEntity);
        }
    }
}
