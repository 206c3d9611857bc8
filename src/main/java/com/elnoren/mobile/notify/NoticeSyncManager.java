/*
 * Keeps a local notice and folder database in step with a server and sends queued local changes
 * back to it. fetchSyncStatus sends the stored per-account cursors to the server, and when it
 * reports changes it calls startSync. startSync runs one background job that pulls notice pages
 * and folder pages into the database, then uploads read states, notice operations, folder
 * operations and praise operations, in that order. Cursors and tag times are kept in shared
 * preferences under a prefix plus the account puid. The syncing and fetchingSyncStatus flags stop
 * overlapping runs, and pendingNotices is the buffer passed from pullNotices to saveNotices.
 * searchNotices is separate: it only reads the local database on the shared executor.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.AppConfig;

import notice.db.NoticeDao2;
import notice.db.NoticeFolderDao;
import notice.db.NoticeFolderOperDao;
import notice.db.NoticeOperDao;
import notice.db.NoticePraiseDao;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import event.NoticeSyncEvent;

/**
 * Used as a single shared instance through getInstance. It owns the DAO singletons, the
 * unread-count manager and the two guard flags that every sync path checks before starting.
 */
public class NoticeSyncManager {

    public static final String TAG = "NoticeSyncManager";

    /**
     * Each key below is completed by appending the current account's puid, so every account keeps
     * its own cursors. This key holds the notice time cursor, and a value of 0 means no pull has
     * finished.
     */
    public static final String LAST_UPDATE_TIME_PREFIX = "notice_last_update_time_";
    /**
     * Secondary notice cursor, sent to the server as lastId next to the time cursor. It is only
     * advanced when a page returns a positive aux value.
     */
    public static final String LAST_UPDATE_TIME_AUX_KEY = "notice_Last_Update_Time_Aux";
    public static final String FOLDER_LAST_UPDATE_TIME_PREFIX = "notice_folder_last_update_time_";
    /**
     * Tag times are written during a full pull and later sent as tagTime by buildPullParams. They
     * are sent only when they are greater than 0.
     */
    public static final String TAG_TIME_PREFIX = "notice_tag_time_";
    public static final String FOLDER_TAG_TIME_PREFIX = "notice_folder_tag_time_";

    private Context context;
    private static NoticeSyncManager instance;

    /**
     * Static executor shared by all callers; in this class only searchNotices uses it.
     */
    private static Executor executor = ThreadPools.getExecutor();
    private NoticeDao2 noticeDao;
    private NoticeFolderDao folderDao;
    private NoticeOperDao noticeOperDao;
    private NoticeFolderOperDao folderOperDao;
    private NoticePraiseDao praiseOperDao;
    /**
     * Set when fetchSyncStatus starts a request. It is cleared only when the observed response is
     * a success or an error, so a second status check is ignored until then.
     */
    private boolean fetchingSyncStatus;
    /**
     * Set by startSync before the job is queued and cleared in both task callbacks. Because of
     * this, any startSync call while a job is queued or running returns without doing anything.
     */
    private boolean syncing;

    private List<NoticeInfo> cachedNotices;
    /**
     * Notices from pulled pages collect here until saveNotices writes them and clears the list. On
     * an incremental sync it can hold up to ten pages at once.
     */
    private List<NoticeInfo> pendingNotices = new ArrayList<>();


    private MessageManager unreadManager;//未读消息管理

    /**
     * Binds every DAO singleton and the unread manager to the given context. getInstance always
     * passes the application context.
     */
    public NoticeSyncManager(Context context) {
        this.context = context;
        folderDao = NoticeFolderDao.getInstance(context);
        noticeDao = NoticeDao2.getInstance(context);
        noticeOperDao = NoticeOperDao.getInstance(context);
        folderOperDao = NoticeFolderOperDao.getInstance(context);
        praiseOperDao = NoticePraiseDao.getInstance(context);
        unreadManager = MessageManager.getInstance(context);
    }


    /**
     * Creates the instance lazily on the first call. Later calls ignore their context argument and
     * return the same object.
     */
    public static NoticeSyncManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the long-lived singleton does not keep an
            // Activity alive.
            instance = new NoticeSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 检索通知
     *
     * @param kw       关键字
     * @param offset   偏移量
     * @param pageSize 每页数量
     * @return 检索到的通知列表
     */
    public LiveData<List<NoticeInfo>> searchNotices(String kw, int offset, int pageSize) {
        LogFacade.createWriter().getLogger().i(TAG, "searchNoticeInfoFromExecutor = " + kw + " offset = " + offset + ";pageSize = " + pageSize);
        // The returned LiveData starts empty. The query runs on the executor and the result
        // arrives through postValue, so observers get it on the main thread.
        MutableLiveData<List<NoticeInfo>> liveData = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<NoticeInfo> list;
                // Only kw and offset come from the caller; the other arguments are passed as 0, 0
                // and null.
                list = noticeDao.searchNotices(kw, 0, 0, null, offset);
                // A null or empty result skips the parsing and is still posted, so observers
                // always get exactly one value.
                if (!CommonUtils2.anyCollectionEmpty(list)) {
                    for (NoticeInfo notice : list) {
                        if (notice != null) {
                            // The database keeps these four fields as JSON text. Each one is
                            // parsed back into its typed field, which is the reverse of what
                            // saveNotices does before writing.
                            notice.setToNames(JsonUtils.fromJsonType(notice.getToNameStr(), new TypeToken<ArrayList<String>>() {
                            }.getType()));
                            notice.setExtendParam(JsonUtils.fromJsonType(notice.getExtendParamStr(), new TypeToken<ExtendParam>() {
                            }.getType()));
                            notice.setIssuingArray(JsonUtils.fromJsonType(notice.getIssuingArrayStr(), new TypeToken<ArrayList<IssuingArray>>() {
                            }.getType()));
                            notice.setReceiverArray(JsonUtils.fromJsonType(notice.getReceiverArrayStr(), new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                            }.getType()));
                        }
                    }
                }
                liveData.postValue(list);
            }
        });
        return liveData;
    }

    /**
     * Asks for both a notice pull and a folder pull, since only the string "1" enables each one in
     * startSync.
     */
    public void startSyncWithType(String type) {
        startSync(type, "1", "1");
    }

    /**
     * noticeFlag and folderFlag select which pulls run, and only "1" enables a pull. The four
     * upload steps run whatever the flags are. For example, startSync("0", "0", "1") pulls only
     * folders and still uploads every queued change.
     */
    public void startSync(final String type, final String noticeFlag, final String folderFlag) {
        // Without a puid there are no per-account keys to read, so this returns before syncing is
        // set.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }

        if (syncing) {
            return;
        }
        // The flag is set on the calling thread, before the job runs, so a second call made right
        // away is already rejected.
        syncing = true;
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // Returning null here still reaches onComplete, which clears syncing. The puid is
                // checked again because the job runs later than the call that queued it.
                if (!CommonUtils2.isNetworkAvailable(context)) {
                    return null;
                }
                if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                    return null;
                }
                // This must run before the cursor is read. An empty notice table resets both
                // cursors to 0, which makes isFirst true and turns the pulls below into full
                // pulls.
                resetLastUpdateTimes();
                long lastTime = SharedPrefsUtils.getLong2(context,
                        LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
                boolean isFirst = (lastTime == 0);
                // Stage 0 is posted before the pulls and stage 2 after them. On a first sync,
                // pullNotices also posts stage 1 after saving its first page.
                EventBus.getDefault().post(new NoticeSyncEvent(0, type, isFirst));
                if (TextUtils.equals("1", noticeFlag)) {
                    pullNotices();
                }
                if (TextUtils.equals("1", folderFlag)) {
                    pullFolders();
                }
                EventBus.getDefault().post(new NoticeSyncEvent(2, type, isFirst));

                // The uploads run after the pulls. saveNotices and pullFolders use the queued
                // operation rows to keep local edits over the server copy, and the uploads below
                // delete those rows once the server accepts them.
                uploadReadStates();
                uploadNoticeOperations();
                uploadFolderOperations();
                uploadPraiseOperations();
                return null;
            }
        }).enqueue(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                syncing = false;
                LogFacade.createWriter().getLogger().i(TAG, "startSync onComplete");
            }

            @Override
            public void onError(Throwable e) {
                syncing = false;
                LogFacade.createWriter().getLogger().i(TAG, "startSync onError = " + e);
            }
        });
    }

    /**
     * Each queued notice operation is sent with a blocking call on the job thread. A row leaves
     * the queue only when the server answers with result 1. An IOException or any other result
     * keeps the row, so it is sent again on the next sync.
     */
    private void uploadNoticeOperations() {
        List<NoticeOperInfo> list = noticeOperDao.queryAll();
        if (CommonUtils2.anyCollectionEmpty(list)) {
            return;
        }
        int unreadCount = 0;
        for (NoticeOperInfo noticeOperInfo : list) {
            try {
                Response<TData<UploadResult>> baseResponse = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .uploadNotice(buildNoticeUploadParams(noticeOperInfo))
                        .execute();
                if (baseResponse.isSuccessful() && baseResponse.body() != null) {
                    TData<UploadResult> tData = baseResponse.body();
                    if (tData.getResult() == 1) {
                        UploadResult uploadResult = tData.getData();
                        // A "delete" action from the server moves the notice to the recycle state
                        // locally. If the notice was still counted as unread, it is also removed
                        // from the unread total.
                        if (uploadResult != null && TextUtils.equals("delete", uploadResult.getAction())) {
                            NoticeInfo info = new NoticeInfo();
                            info.setId(noticeOperInfo.getId());
                            if (noticeDao.exists(info)) {
                                NoticeInfo temp = noticeDao.findById(noticeOperInfo.getId(), noticeOperInfo.getSendTag());
                                // A stored notice counts as unread when isread is 0 or readStatus
                                // is 1. For example, if three notices are deleted and two of them
                                // match, unreadCount ends at 2.
                                if (temp.getIsread() == 0 || temp.getReadStatus() == 1) {
                                    unreadCount++;
                                }
                            }
                            // The recycle call runs even when exists returned false, using the id
                            // and sendTag from the queued row.
                            noticeDao.recycleNotice(noticeOperInfo.getId(), noticeOperInfo.getSendTag(), 1);
                        }
                        // The queue row is removed whenever result is 1, whether or not the server
                        // asked for a delete.
                        noticeOperDao.delete(noticeOperInfo.getId() + "");
                        LogFacade.createWriter().getLogger().i(TAG, "===deleteRecord==="+noticeOperInfo.getId()+"---"+noticeOperInfo.getIsread());
                    }
                }
                LogFacade.createWriter().getLogger().i(TAG, "===uploadRecord==="+noticeOperInfo.getId()+"---"+noticeOperInfo.getIsread());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The unread total is adjusted once, after all rows are sent, using the summed count.
        if (unreadCount > 0) {
            unreadManager.adjustNoticeUnread(unreadCount, false);
        }
    }

    /**
     * Same pattern as the notice upload. A "delete" action removes the local folder, and result 1
     * always removes the queued folder row. Failed rows stay queued.
     */
    private void uploadFolderOperations() {
        List<NoticeFolderOperInfo> list = folderOperDao.queryAll();
        if (CommonUtils2.anyCollectionEmpty(list)) {
            return;
        }
        for (NoticeFolderOperInfo noticeOperInfo : list) {
            try {
                Response<TData<UploadResult>> baseResponse = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                        .create(NoticeSyncApi.class).uploadFolder(buildFolderUploadParams(noticeOperInfo)).execute();
                if (baseResponse.body() != null && baseResponse.isSuccessful()) {
                    TData<UploadResult> tData = baseResponse.body();
                    if (tData.getResult() == 1) {
                        UploadResult uploadResult = tData.getData();
                        if (uploadResult != null && TextUtils.equals("delete", uploadResult.getAction())) {
                            folderDao.delete(noticeOperInfo.getId() + "");
                        }
                        folderOperDao.delete(noticeOperInfo.getId() + "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Queued praise changes are sent one by one. A row is removed with deleteByInfo only when the
     * server returns result 1, so failures are retried on the next sync.
     */
    private void uploadPraiseOperations() {
        List<NoticePraiseOperInfo> list = praiseOperDao.queryAll();
        if (CommonUtils2.anyCollectionEmpty(list)) {
            return;
        }
        for (NoticePraiseOperInfo info : list) {
            try {
                Response<TData<PraiseResult>> baseResponse = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                        .create(NoticeSyncApi.class).addOrCancelPraise(buildPraiseParams(info)).execute();
                if (baseResponse.body() != null && baseResponse.isSuccessful()) {
                    TData<PraiseResult> tData = baseResponse.body();
                    if (tData.getResult() == 1) {
                        praiseOperDao.deleteByInfo(info);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each notice returned by listUnread is sent to the server with its idCode. When the server
     * accepts it, the local row gets isread, redDot and readStatus set to 0.
     */
    private void uploadReadStates() {
        List<NoticeInfo> list = noticeDao.listUnread();
        if (CommonUtils2.anyCollectionEmpty(list)) {
            return;
        }
        for (NoticeInfo noticeInfo : list) {
            try {
                Response<TData<String>> baseResponse = RetrofitProvider.createTokenRetrofit("https://notice.example/").create(NoticeSyncApi.class)
                        .setNoticeUnread(AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getIdCode()).execute();
                if (baseResponse.isSuccessful() && baseResponse.body() != null && baseResponse.body().getResult() == 1) {
                    // Only rows that are still in the database are updated. A rejected or failed
                    // call leaves the row unchanged, so it is listed and sent again on the next
                    // sync.
                    if (noticeDao.exists(noticeInfo)) {
                        noticeInfo.setIsread(0);
                        noticeInfo.setRedDot(0);
                        noticeInfo.setReadStatus(0);
                        noticeDao.updateNotice(noticeInfo);
                        // The queued operation for the same notice is rewritten too.
                        // uploadNoticeOperations runs next, and without this it would send the old
                        // isread and redDot values from the queue.
                        NoticeOperInfo operInfo = noticeOperDao.getById(noticeInfo.getId() + "");
                        if (operInfo != null) {
                            operInfo.setIsread(0);
                            operInfo.setRedDot(0);
                            noticeOperDao.save(operInfo);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When the local notice table is empty, both the notice cursor and the folder cursor are set
     * to 0. For example, after the table is cleared, countAll returns 0, and the next pulls delete
     * and reload all notices and folders.
     */
    private void resetLastUpdateTimes() {
        int noticeCount = noticeDao.countAll();
        if (noticeCount == 0) {
            SharedPrefsUtils.putValue(context,
                    LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
            SharedPrefsUtils.putValue(context,
                    FOLDER_LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        }
    }

    /**
     * Copies the folder fields that buildFolderUploadParams sends, plus the status and the current
     * time, into a queue row. A status of 2 makes the upload a delete. A null folder returns null.
     */
    public NoticeFolderOperInfo buildFolderOperInfo(Folders folders, int status) {
        if (folders == null) {
            return null;
        }
        NoticeFolderOperInfo info = new NoticeFolderOperInfo();
        info.setId(folders.getId());
        info.setStatus(status);
        info.setInsert_time(System.currentTimeMillis());
        info.setPid(folders.getPid());
        info.setFolderName(folders.getFolderName());
        info.setTop(folders.getTop());
        info.setOrder(folders.getOrder());
        return info;
    }

    /**
     * Returns 0 when no folder pull has ever stored a cursor for this account.
     */
    public long getFolderLastUpdateTime() {
        return SharedPrefsUtils.getLong2(context,
                FOLDER_LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
    }

    /**
     * Returns 0 when no notice cursor is stored for this account, which startSync treats as a
     * first sync.
     */
    public long getLastUpdateTime() {
        return SharedPrefsUtils.getLong2(context,
                LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
    }

    /**
     * Snapshots the notice fields that buildNoticeUploadParams and saveNotices read, together with
     * the status and the insert time. A status of 2 makes the upload a delete. A null notice
     * returns null.
     */
    public NoticeOperInfo buildNoticeOperInfo(NoticeInfo noticeInfo, int status) {
        if (noticeInfo == null) {
            return null;
        }
        NoticeOperInfo info = new NoticeOperInfo();
        info.setId(noticeInfo.getId());
        info.setStatus(status);
        info.setInsert_time(System.currentTimeMillis());
        info.setIdCode(noticeInfo.getIdCode());
        info.setTop(noticeInfo.getTop());
        info.setIsread(noticeInfo.getIsread());
        info.setFolderId(noticeInfo.getFolderId());
        info.setSendTag(noticeInfo.getSendTag());
        info.setRedDot(noticeInfo.getRedDot());
        return info;
    }

    /**
     * synchronized only covers the check and set of the flag; the request itself completes through
     * the observed LiveData. Both cursors go to the server, and if either reported status is 1 a
     * sync starts. For example, noticeStatus 1 and folderStatus 0 become startSync("0", "1", "0"):
     * notices are pulled, folders are not, and everything queued is still uploaded.
     */
    public synchronized void fetchSyncStatus() {
        if (fetchingSyncStatus) {
            return;
        }
        fetchingSyncStatus = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("noticeLastTime", getLastUpdateTime() + "");
        params.put("folderLastTime", getFolderLastUpdateTime() + "");
        params.put("productId", AppConfig.PRODUCT_ID + "");

        LiveData<Resource2<TData<SyncDataInfo>>> liveData = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                .create(NoticeSyncApi.class)
                .getDataChangeStatus(params);
        liveData.observeForever(new Observer<Resource2<TData<SyncDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<SyncDataInfo>> response) {
                // The flag stays set while the request is loading. It is cleared on success or
                // error, and the check at the start of this method then lets a new request
                // through.
                if (response.isLoading()) {
                    fetchingSyncStatus = true;
                } else if (response.isSuccess()) {
                    LogFacade.createWriter().getLogger().i(TAG, "getSyncDataStatus isSuccessful");
                    TData<SyncDataInfo> tData = response.data;
                    fetchingSyncStatus = false;
                    if (tData != null && tData.getResult() == 1) {
                        SyncDataInfo info = tData.getData();
                        if (info != null) {
                            int status = info.getNoticeStatus(); //通知服务器状态
                            int status2 = info.getFolderStatus();//分组服务器状态
                            if (status == 1 || status2 == 1) {
                                LogFacade.createWriter().getLogger().i(TAG, "getSyncDataStatus startSync");
                                // The status ints are turned into strings so that a 1 matches the
                                // "1" test inside startSync. startSync still returns early if a
                                // sync is already running.
                                startSync("0", status + "", status2 + "");
                            }
                        }
                    }
                } else if (response.isError()) {
                    fetchingSyncStatus = false;
                }
            }
        });
    }

    //构造拉取参数
    private HashMap<String, String> buildPullParams(long lastTime, long lastId, boolean isFolder) {
        // A folder pull sends lastTime and filterFolder "0". A notice pull sends maxW "1000",
        // lastTime and lastId. In both cases tagTime is read from that kind's key and added only
        // when it is above 0, which means a full pull has stored it before.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        long tagTime = 0;
        if (isFolder) {
            params.put("lastTime", lastTime + "");
            params.put("filterFolder", "0");
            tagTime = SharedPrefsUtils.getLong2(context, FOLDER_TAG_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        } else {
            params.put("maxW", "1000");
            params.put("lastTime", lastTime + "");
            params.put("lastId", lastId + "");
            tagTime = SharedPrefsUtils.getLong2(context, TAG_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        }
        if (tagTime > 0) {
            params.put("tagTime", tagTime + "");
        }
        return params;
    }

    //构造通知操作上传参数
    private HashMap<String, String> buildNoticeUploadParams(NoticeOperInfo info) {
        // Status 2 sends only the delete flag, sendTag and noticeId. Any other status sends the
        // full local state: id, idCode, top, isread, redDot and folderId.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("sendTag", info.getSendTag() + "");
        if (info.getStatus() == 2) {
            params.put("delete", "1");
            params.put("noticeId", info.getId() + "");
        } else {
            params.put("noticeId", info.getId() + "");
            params.put("sid", info.getIdCode() + "");
            params.put("top", info.getTop() + "");
            params.put("isread", info.getIsread() + "");
            params.put("redDot", info.getRedDot() + "");
            params.put("folderId", info.getFolderId() + "");
        }
        return params;
    }

    //构造分组操作参数
    private HashMap<String, String> buildFolderUploadParams(NoticeFolderOperInfo info) {
        // Status 2 sends the delete flag and the folderId. Any other status sends the folder's
        // parent id, name, top flag and order.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        if (info.getStatus() == 2) {
            params.put("delete", "1");
            params.put("folderId", info.getId() + "");
        } else {
            params.put("folderId", info.getId() + "");
            params.put("pid", info.getPid() + "");
            params.put("folderName", info.getFolderName() + "");
            params.put("top", info.getTop() + "");
            params.put("order", info.getOrder() + "");
        }
        return params;
    }

    //构造点赞操作参数
    private HashMap<String, String> buildPraiseParams(NoticePraiseOperInfo info) {
        // Type 0 refers to the notice, so the notice id is sent as relationId. Any other type
        // refers to a reply, so the reply id is sent instead.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("type", info.getType() + "");
        if (info.getType() == 0) {
            params.put("relationId", info.getNoticeId() + "");
        } else {
            params.put("relationId", info.getReplyId() + "");
        }
        params.put("isPraise", info.getIsPraise() + "");
        return params;
    }


    public boolean isSyncing() {
        return syncing;
    }

    /**
     * 从服务器同步通知到本地数据库中
     */
    private void pullNotices() {
        // Both cursors are read for the current account. Inside the loop they are only held in
        // local variables until a save succeeds.
        long lastTime = SharedPrefsUtils.getLong2(context,
                LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        long lastId = SharedPrefsUtils.getLong2(context,
                LAST_UPDATE_TIME_AUX_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
        // A zero cursor means a full pull. The current unread count is passed to the unread
        // manager before deleteAll, so the total does not keep counts for rows that are about to
        // be wiped.
        if (lastTime == 0) {
            int count = noticeDao.countUnread();
            if (count > 0) {
                unreadManager.adjustNoticeUnread(count, false);
            }
            noticeDao.deleteAll();
        }
        // The loop runs until the server marks a page as the last one. It also stops on an HTTP
        // failure, a result other than 1, any exception, or a failed save.
        boolean isLastPage = false;
        int i = 0;

        while (!isLastPage) {
            try {
                Response<TData<PullNoticeData>> response = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                        .create(NoticeSyncApi.class).pullNoticeData(buildPullParams(lastTime, lastId, false)).execute();

                if (response.isSuccessful() && response.body() != null) {
                    TData<PullNoticeData> tData = response.body();
                    if (tData.getResult() != 1) {
                        LogFacade.createWriter().getLogger().e(TAG, " tData.getErrorMsg()= " + tData.getErrorMsg());
                        break;
                    }
                    PullNoticeData pullData = tData.getData();
                    if (pullData != null) {
                        if (!CommonUtils2.anyCollectionEmpty(pullData.getList())) {
                            // Every page is added to the shared buffer, whatever kind of sync is
                            // running.
                            pendingNotices.addAll(pullData.getList());
                        }
                        // On a full pull the page is saved right away and stage 1 is posted, so
                        // partial data shows up early. lastTime is replaced below once a page
                        // returns a positive lastValue, so this branch usually runs only for the
                        // first page.
                        if (lastTime == 0) {
                            if (pendingNotices.size()> 0) {
                                // saveNotices clears the buffer after every non-empty save, so
                                // index 0 here is the first notice of the current page. Its update
                                // time becomes the notice tag time.
                                long tagTime = pendingNotices.get(0).getUpdateTime();
                                if (tagTime > 0) {
                                    SharedPrefsUtils.putValue(context,
                                            NoticeSyncManager.TAG_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), tagTime);
                                }
                            }
                            boolean isOk = saveNotices();//第一次写入数据库
                            LogFacade.createWriter().getLogger().i(TAG, "pullNotice : saved = " + isOk);
                            EventBus.getDefault().post(new NoticeSyncEvent(1, "0", true));
                        }
                        // Each cursor moves only when the page gives a positive value, so a 0
                        // keeps the previous cursor for the next request.
                        long value = pullData.getLastValue();
                        if (value > 0) {
                            lastTime = value;
                        }
                        long aux = pullData.getLastAuxValue();
                        if (aux > 0) {
                            lastId = aux;
                        }
                        isLastPage = pullData.getLastPage() == 1;
                        long offset = pullData.getOffsetValue();
                        int pageSize = pullData.getPageSize();
                        i++;
                        // Pages are written every tenth page and at the last page. For example, 25
                        // pages are saved after pages 10, 20 and 25. The cursors are stored only
                        // after a successful save, so pages that were not saved are fetched again
                        // from the stored cursor.
                        if (i >= 10 || isLastPage) {
                            boolean result = pendingNotices.isEmpty() || saveNotices();
                            // saveNotices returns false when pendingNotices is empty. On a first
                            // sync the page was already written above, so an empty list here
                            // counts as saved and the cursor is stored.
                            if (result) {
                                // The page counter restarts, so the next batch also waits for ten
                                // pages.
                                i = 0;
                                // Refreshed after each successful save, so the unread total
                                // matches the rows just written.
                                unreadManager.refreshUnreadCount();
                                SharedPrefsUtils.putValue(context,
                                        LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), lastTime);
                                SharedPrefsUtils.putValue(context,
                                        LAST_UPDATE_TIME_AUX_KEY + AccountManager.getInstance().getAccount().getPuid(), lastId);
                                LogFacade.createWriter().getLogger().i(TAG, "pullNotice : noticeLastUpdateTime = " + lastTime);
                            } else {
                                LogFacade.createWriter().getLogger().i(TAG, "pullNotice : saved break...");
                                // A failed save stops the loop without moving the stored cursor.
                                // The next sync pulls again from the last saved point.
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                // Any exception ends the pull. Pages still in the buffer are not written during
                // this run.
                e.printStackTrace();
                LogFacade.createWriter().getLogger().e(TAG, "pullNotice e= " + e);
                break;
            }
        }
    }

    //拉取分组，直接写入数据库
    private void pullFolders() {
        long noticeFolderLastUpdateTime = SharedPrefsUtils.getLong2(context,
                FOLDER_LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        boolean isLastPage = false;
        // A zero cursor means a full reload, so every local folder is deleted first.
        if (noticeFolderLastUpdateTime == 0) {
            folderDao.deleteAll();
        }

        while (!isLastPage) {
            try {
                Response<TData<PullFolderData>> response = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                        .create(NoticeSyncApi.class).pullFolderData(buildPullParams(noticeFolderLastUpdateTime, 0, true)).execute();
                if (response.isSuccessful() && response.body() != null) {
                    TData<PullFolderData> dfHeader = response.body();
                    if (dfHeader.getResult() != 1) {
                        break;
                    }
                    PullFolderData folderData = dfHeader.getData();
                    if (folderData != null) {
                        if (!CommonUtils2.anyCollectionEmpty(folderData.getList())) {
                            for (Folders noticeFolder : folderData.getList()) {
                                if (noticeFolder != null) {
                                    // A server status of 1 marks a removed folder. Its local row
                                    // and any queued operation for it are both deleted.
                                    if (noticeFolder.getStatus() == 1) {
                                        folderDao.delete(noticeFolder.getId() + "");
                                        folderOperDao.delete(noticeFolder.getId() + "");
                                    } else {
                                        // A queued local edit overrides the server's name, top and
                                        // order values, so edits that are not yet uploaded survive
                                        // the pull. A queued delete (status 2) keeps the folder
                                        // from being written back.
                                        NoticeFolderOperInfo operInfo = folderOperDao.getById(noticeFolder.getId() + "");
                                        if (operInfo != null) {
                                            if (operInfo.getStatus() != 2) {
                                                noticeFolder.setFolderName(operInfo.getFolderName());
                                                noticeFolder.setTop(operInfo.getTop());
                                                noticeFolder.setOrder(operInfo.getOrder());
                                                folderDao.save(noticeFolder);
                                            }
                                        } else {
                                            folderDao.save(noticeFolder);
                                        }
                                    }
                                }
                            }
                        }
                        // On a full pull the server tag time is stored for buildPullParams to send
                        // later. An exception from the getter ends the loop before this page's
                        // cursor is stored.
                        if (noticeFolderLastUpdateTime == 0) {
                            long value;
                            try {
                                value = folderData.getsTagTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                            if (value > 0) {
                                SharedPrefsUtils.putValue(context,
                                        FOLDER_TAG_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), value);
                            }

                        }
                        // The cursor is stored after every page, even when it did not move.
                        long value = folderData.getLastValue();
                        if (value > 0) {
                            noticeFolderLastUpdateTime = value;
                        }
                        SharedPrefsUtils.putValue(context,
                                FOLDER_LAST_UPDATE_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), noticeFolderLastUpdateTime);
                        LogFacade.createWriter().getLogger().i(TAG, "pullNoticeFolder : noticeFolderLastUpdateTime = " + noticeFolderLastUpdateTime);
                        isLastPage = folderData.getLastPage() == 1;
                        // The count is written on every page, so the value from the last page read
                        // is the one that stays. Its key has no puid suffix, unlike the cursor
                        // keys.
                        int count = folderData.getMySendNoticeCount();
                        SharedPrefsUtils.putInt2(context, "sendNoticeCount", count);
                        LogFacade.createWriter().getLogger().i(TAG, "pullNoticeFolder : mySendNoticeCount = " + count);

                        long offset = folderData.getOffsetValue();
                        int pageSize = folderData.getPageSize();
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }


    /**
     * @return true 表示保存成功，否则false ...
     */
    private boolean saveNotices() {
        // Stays true unless an update or an insert reports failure. The buffer is still cleared
        // afterwards, so failed rows are not kept in memory.
        boolean result = true;
        if (pendingNotices == null || pendingNotices.size() == 0) {
            LogFacade.createWriter().getLogger().i(TAG, "noticeList is null");
            return false;
        }

        LogFacade.createWriter().getLogger().i(TAG, "saveNotice = " + pendingNotices.size());
        for (NoticeInfo info : pendingNotices) {
            if (info != null) {
                // && binds tighter than ||: a notice is removed when personStatus is -1 and
                // recycle is 0, or when sendTag is 0 and status is 1. Its queued operation is
                // dropped with it.
                if ((info.getPersonStatus() == -1 && info.getRecycle() == 0) || info.getSendTag() == 0 && info.getStatus() == 1) {
                    noticeDao.deleteNotice(info);
                    noticeOperDao.delete(info.getId() + "");
                    LogFacade.createWriter().getLogger().i(TAG, "personStatus -1 recycle 0 = " + info.getId());
                    continue;
                }
                LogFacade.createWriter().getLogger().i(TAG, "===saveNotice===" + info.getId() + "---" + info.getRecycle());
                // The stored row and the queued operation are both looked up before writing, so
                // local state can override the server copy.
                NoticeInfo findNoticeInfo = noticeDao.findNotice(info);
                NoticeOperInfo operInfo = noticeOperDao.getById(info.getId() + "");
                if (findNoticeInfo != null) {
                    // readStatus is always kept from the local row. A queued operation also
                    // overrides top, isread, redDot and folderId, so local changes that are not
                    // yet uploaded are not lost.
                    info.setReadStatus(findNoticeInfo.getReadStatus());
                    if (operInfo != null) {
                        info.setTop(operInfo.getTop());
                        info.setIsread(operInfo.getIsread());
                        info.setRedDot(operInfo.getRedDot());
                        info.setFolderId(operInfo.getFolderId());
                    }
                    // The list fields are turned into JSON text columns, which is the reverse of
                    // the parsing in searchNotices.
                    info.setImgStr(JsonUtils.toJson(info.getImgs()));
                    info.setToNameStr(JsonUtils.toJson(info.getToNames()));
                    info.setReplyStr(JsonUtils.toJson(info.getReply()));

                    if (!noticeDao.updateNotice(info)) {
                        result = false;
                        LogFacade.createWriter().getLogger().i(TAG, "!sqliteNoticeInfoListDao.update(noticeInfo)");
                    }
                    // For a notice with a positive foldId and sendTag 0, the fold tag is updated
                    // using its folderId and foldId.
                    if (info.getFoldId() > 0 && info.getSendTag() == 0) {
                        noticeDao.updateFoldTag(info.getFolderId(), info.getFoldId());
                    }
                    LogFacade.createWriter().getLogger().i(TAG, "===saveNotice---update===" + info.getId() + "---" + info.getRecycle());
                } else {
                    // A notice that is not stored yet is inserted only when no queued operation
                    // exists for its id. If one exists, the notice is skipped.
                    if (operInfo == null) {
                        info.setImgStr(JsonUtils.toJson(info.getImgs()));
                        info.setToNameStr(JsonUtils.toJson(info.getToNames()));
                        info.setReplyStr(JsonUtils.toJson(info.getReply()));
                        if (!noticeDao.saveNotice(info)) {
                            result = false;
                            LogFacade.createWriter().getLogger().i(TAG, "!sqliteNoticeInfoListDao.insert(noticeInfo)");
                        }
                        if (info.getFoldId() > 0 && info.getSendTag() == 0) {
                            noticeDao.updateFoldTag(info.getFolderId(), info.getFoldId());
                        }
                        LogFacade.createWriter().getLogger().i(TAG, "===saveNotice---insert===" + info.getId() + "---" + info.getRecycle());
                    }
                }
            }
        }
        // Cleared whether or not every write succeeded, so the next page starts with an empty
        // buffer.
        pendingNotices.clear();
        return result;
    }


}
