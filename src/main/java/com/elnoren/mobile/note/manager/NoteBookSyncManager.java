/*
 * Syncs the current user's notebooks between the server and the local NoteBookDao. startSync runs
 * a retry job that first calls fetchNoteBooks, which pages through the server's notebook list from
 * the last saved update time for this puid. It then calls syncNoteBooks, which matches each server
 * notebook to a local one by cid and merges them through mergeNoteBook, then pushes the local
 * notebooks the server did not return through pushNoteBook. These steps share the instance fields
 * lastUpdateTime, allSucceeded and retryCount. Any step that fails clears allSucceeded, and the
 * new timestamp is saved only if it is still true at the end, so a partly failed run starts again
 * from the old time next time. The static syncing flag stops a second run while one is in
 * progress.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;

import app.content.GsonHolder;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookSyncManager {

    private Context context;
    private NoteBookDao noteBookDao;
    /**
     * Loaded from preferences in fetchNoteBooks, replaced by the server's value from the last
     * page, and saved by syncNoteBooks only after a fully successful run.
     */
    private long lastUpdateTime;
    /**
     * static, so it also guards against a second sync. It is set before the background job is
     * submitted, so a call made right after another is skipped.
     */
    private static boolean syncing = false;
    /**
     * The current account's puid is appended to this key, so each account keeps its own timestamp.
     */
    public static final String NOTEBOOK_LAST_UPDATE_TIME_KEY = "notebook_last_update_time";
    //同步有错误标记
    private boolean allSucceeded = true;
    //同步异常，重试3次更新本地时间戳
    private int retryCount = 0;

    private static NoteBookSyncManager instance;

    private NoteBookSyncManager(Context context) {
        this.context = context;
        noteBookDao = NoteBookDao.getInstance(context);
    }

    public synchronized static NoteBookSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * If a sync is already running, this returns at once and the callback is never called.
     * Otherwise the callback gets "true" when the job finishes, even if some steps failed.
     */
    public void startSync(final TaskCallback callback) {
        if (syncing) return;
        syncing = true;
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        // These fields live as long as the singleton, so each run resets them
                        // before it starts.
                        retryCount = 0;
                        allSucceeded = true;
                        final List<NoteBook> noteBookList = new ArrayList<>();
                        // A failed fetch still lets the notebooks collected so far be merged. Only
                        // the timestamp save is held back.
                        if (!fetchNoteBooks(noteBookList)) {
                            allSucceeded = false;
                        }
                        syncNoteBooks(noteBookList);
                        return "true";
                    }
                }).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String cloudResult) {
                retryCount = 0;
                // syncing is cleared on both success and error; otherwise no later startSync could
                // run.
                syncing = false;
                if (callback != null) {
                    callback.onComplete(cloudResult);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                retryCount = 0;
                syncing = false;
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        });

    }

    /**
     * 拉取当前用户的笔记本列表
     */
    private boolean fetchNoteBooks(List<NoteBook> listNoteBooks) {
        // Cleared first because the retry path below calls this method again with the same list.
        listNoteBooks.clear();
        int page = 0;
        int pageCount = 1;
        // Defaults to 0 when no timestamp has been saved for this puid.
        lastUpdateTime = SharedPrefsUtils.getLong2(context, NOTEBOOK_LAST_UPDATE_TIME_KEY
                + AccountManager.getInstance().getAccount().getPuid(), 0);
        boolean result = true;
        // page starts at 0 and pageCount at 1, so the first page is always requested. After that
        // the server's pageCount controls the loop. For example, a pageCount of 3 means pages 1, 2
        // and 3 are requested, 20 items each.
        while (page < pageCount) {
            if (isLoggedIn()) {
                page++;
                String url = ApiUrls.notebookListUrl(context, "" + lastUpdateTime, "" + page, "20");
                try {
                    String utf8 = HttpHelper.getText(url);
                    if (!TextUtils.isEmpty(utf8)) {
                        JSONObject json = new JSONObject(utf8);
                        int resultCode = json.optInt("result", 0);
                        //接口访问失败
                        if (resultCode == 0) {
                            result = false;
                            continue;
                        }
                        Type type = newParameterizedType(TNoteListData.class, NoteBook.class);
                        TNoteListData<NoteBook> noteListData = null;
                        noteListData = GsonHolder.gson().fromJson(json.optString("data"), type);
                        if (noteListData != null) {
                            List<NoteBook> listTemp = noteListData.getList();
                            //第一次访问，获取到数据为空
                            if ((noteListData.getList() == null || noteListData.getList().isEmpty()) && 1 == page) {
                                if (retryCount < 3 && noteListData.getRealCount() - noteBookDao.countAll() > 0) {
                                    retryCount++;
                                    SharedPrefsUtils.remove(context, NOTEBOOK_LAST_UPDATE_TIME_KEY
                                            + AccountManager.getInstance().getAccount().getPuid());
                                    // The result of the new call replaces this call's result, and
                                    // any list it had collected is cleared again.
                                    return fetchNoteBooks(listNoteBooks);
                                }
                            }
                            if (listTemp != null) {
                                listNoteBooks.addAll(listTemp);
                            }
                            pageCount = noteListData.getPageCount();
                            if (page == pageCount) {
                                // The time from the last page is kept for later. It is saved only
                                // if the whole run succeeds.
                                lastUpdateTime = noteListData.getLastUpdateTime();
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
            } else {
                // Logging out mid-fetch stops paging and marks the whole run as failed.
                allSucceeded = false;
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * @param listNoteBooks 服务器上返回的笔记本列表
     */
    private void syncNoteBooks(List<NoteBook> listNoteBooks) {
        //获取本地所有笔记本
        List<NoteBook> listLocalNoteBooks = noteBookDao.getAllByUser();
        // Every local notebook that matches a server notebook is removed from listLocalNoteBooks.
        // After the loop, the list holds only notebooks the server did not return.
        if (listNoteBooks != null) {
            for (NoteBook onlineNoteBook : listNoteBooks) {
                if (isLoggedIn()) {
                    boolean isExist = false;
                    if (listLocalNoteBooks != null) {
                        for (NoteBook localNoteBook : listLocalNoteBooks) {
                            if (TextUtils.equals(localNoteBook.getCid(), onlineNoteBook.getCid())) {
                                mergeNoteBook(onlineNoteBook, localNoteBook);
                                // Removing from the list inside the for-each is followed at once
                                // by break, so the iterator does not move on after the change.
                                listLocalNoteBooks.remove(localNoteBook);
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        mergeNoteBook(onlineNoteBook, null);
                    }
                } else {
                    allSucceeded = false;
                    break;
                }
            }
        }
        // 把本地的笔记本列表中，在线上没有的笔记本上传到云端
        for (NoteBook localNoteBook : listLocalNoteBooks) {
            if (isLoggedIn()) {
                // Local-only notebooks with edit status 0 are left alone. Any other status is
                // pushed.
                if (localNoteBook.getEditStatus() != 0) {
                    //同步笔记本到云端
                    pushNoteBook(localNoteBook);
                }
            } else {
                allSucceeded = false;
                break;
            }
        }
        //同步成功，更新本地时间戳
        if (allSucceeded) {
            // The timestamp is saved only when no step cleared allSucceeded, so the next run asks
            // the server for changes made after this time.
            SharedPrefsUtils.putValue(context, NOTEBOOK_LAST_UPDATE_TIME_KEY
                    + AccountManager.getInstance().getAccount().getPuid(), lastUpdateTime);
        }
    }

    /***
     * 合并笔记本
     */
    private void mergeNoteBook(NoteBook onlineNoteBook, NoteBook localNoteBook) {
        // Handles three cases. A deleted server copy removes the local one. A server copy with no
        // local match is inserted. If both exist, the server copy wins unless the local one has
        // edits, and then the local one is pushed.
        if (onlineNoteBook == null) {
            return;
        }
        boolean result = true;
        //服务器笔记本为已删除，如果本地笔记本还存在，则删除本地
        if (onlineNoteBook.getDeleted() == 1) {
            if (localNoteBook != null) {
                noteBookDao.deleteBook(localNoteBook);
            }
        } else {
            if (localNoteBook == null) {
                result = noteBookDao.upsertBook(onlineNoteBook);
            } else {
                // With local edit status 0, the server copy is stored only if its version is
                // strictly higher. For example, versions 5 and 4 cause an update, while 4 and 4
                // change nothing.
                if (localNoteBook.getEditStatus() == 0) {
                    //如果本地和服务器都有，但是本地笔记本更加老旧，则更新本地的笔记本信息
                    if (onlineNoteBook.getVersion() > localNoteBook.getVersion()) {
                        onlineNoteBook.setCid(localNoteBook.getCid());
                        result = noteBookDao.upsertBook(onlineNoteBook);
                    }
                } else {
                    //本地有更新的笔记本，推送到服务器
                    pushNoteBook(localNoteBook);
                }
            }
        }
        // Only upsert results count here. pushNoteBook updates allSucceeded itself, and the result
        // of deleteBook is not checked.
        allSucceeded = result && allSucceeded;
    }


    /**
     * 将笔记本修改信息推送到服务器
     *
     * @param noteBook 被上传的笔记本
     */
    private void pushNoteBook(NoteBook noteBook) {
        // An empty parent cid is sent to the server as "0".
        String pcid = noteBook.getPcid();
        if (TextUtils.isEmpty(pcid)) {
            pcid = "0";
        }
        // 有的笔记本，虽然被标记为被要上传，但是删除笔记本在服务器未同步，如果同步出错，会导致一直无法同步
        if (noteBook.getEditStatus() == 2 && noteBook.getCanSync() == 1) {
            // Skipping this notebook also clears allSucceeded, so the run's timestamp is not
            // saved.
            allSucceeded = false;
            return;
        }
        // An edit status of 2 is passed to the URL builder as a boolean.
        String url = ApiUrls.buildUploadNotebookUrl(context, noteBook.getCid(),
                noteBook.getName(), pcid, noteBook.getOpenedState(),
                noteBook.getTop(), noteBook.getSort(),
                noteBook.getEditStatus() == 2,
                noteBook.getFriendsGroupIds(), noteBook.getCircleGroupIds(), noteBook.getVersion(),
                noteBook.getIntroduce(), noteBook.getUsersGroupId(),
                noteBook.getDeptIds(), null, noteBook.getLogo(), noteBook.getAuthorName(), noteBook.getCategory());
        boolean fail = false;
        try {
            String utf8 = HttpHelper.getText(url);
            if (TextUtils.isEmpty(utf8)) {
                allSucceeded = false;
                return;
            }
            JSONObject json = new JSONObject(utf8);
            int result = json.optInt("result", 0);
            // Only result 1 counts as success; any other value sets fail.
            if (result == 1) {
                JSONObject object = json.optJSONObject("data");
                // If the data object is missing, this line throws, and the catch below treats that
                // as a failure. An empty action means the server accepted the upload.
                String tag = object.optString("action");
                if (TextUtils.isEmpty(tag)) {
                    JSONObject notebook = object.optJSONObject("notebook");
                    int version = notebook.optInt("version");
                    long updatetime = notebook.optLong("updateTime");
                    // The notebook's tag is a JSON string nested inside the response. A tag that
                    // fails to parse is ignored, and the version is still saved.
                    String text = notebook.optString("tag");
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            JSONObject tagJSONObj = new JSONObject(text);
                            String authorName = tagJSONObj.optString("authorName");
                            if (!TextUtils.isEmpty(authorName)) {
                                noteBook.setAuthorName(authorName);
                            }

                        } catch (JSONException e) {
                        }
                    }
                    fail = false;
                    noteBook.setVersion(version);
                    noteBook.setUpdateTime(updatetime);
                    // Saving the server's version means the next merge compares against it, so the
                    // notebook is not pushed again as newer.
                    noteBookDao.upsertBook(noteBook);
                } else if ("update".equals(tag)) //服务器和本地都被更新
                {
                    //拉取云端修改的笔记本信息
                    String s = object.optString("notebook");
                    // On "update", the server copy replaces the local one, but only if it has a
                    // cid.
                    NoteBook onlineNoteBook = GsonHolder.gson().fromJson(s, NoteBook.class);
                    if (onlineNoteBook != null && !TextUtils.isEmpty(onlineNoteBook.getCid())) {
                        String noteBookTag = onlineNoteBook.getTag();
                        if (!TextUtils.isEmpty(noteBookTag)) {
                            try {
                                JSONObject tagJSONObj = new JSONObject(noteBookTag);
                                String authorName = tagJSONObj.optString("authorName");
                                if (!TextUtils.isEmpty(authorName)) {
                                    // The author name is set on onlineNoteBook, the object that is
                                    // saved.
                                    onlineNoteBook.setAuthorName(authorName);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        noteBookDao.upsertBook(onlineNoteBook);
                    }
                } else if ("delete".equals(tag)) {
                    // On "delete", the local copy is removed. Any other action value changes
                    // nothing and is not treated as a failure.
                    noteBookDao.deleteBook(noteBook);
                }
            } else {
                fail = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail = true;
        }
        allSucceeded = !fail && allSucceeded;
    }

    private boolean isLoggedIn() {
        // Not logged in means an empty uid or the literal "guest". The sync loops check this each
        // time round, so a logout during a sync stops further work.
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return false;
        }
        return true;
    }


    /**
     * Works the same as the helper in DynamicListManager: it builds a ParameterizedType with no
     * owner, so Gson can parse TNoteListData<NoteBook>.
     */
    public static ParameterizedType newParameterizedType(final Class rawClass, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawClass;
            }
        };
    }
}
