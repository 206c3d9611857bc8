/*
 * Counts how many notes would need syncing, without changing any note. checkNoteSync adds the
 * caller's callback to a shared list and, unless a check is already loading, starts a retry job
 * that runs countUpdatedNotes. When the job finishes or fails, every waiting callback gets the
 * same result, and then the list is cleared. countUpdatedNotes starts from the number of local
 * notes waiting to upload, pages through the server's version list 500 at a time, and adds the
 * count that countNotesNeedingUpdate finds on each page.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.content.GsonHolder;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteSyncChecker {

    private Context context;
    private SqliteNoteDao noteDao;
    /**
     * The puid is appended to this key. This class only reads the value and never saves one.
     */
    private static final String NOTE_LAST_UPDATE_TIME_KEY = "note_last_update_time";
    /**
     * Set once the job starts running and reset in both callbacks. While it is true, new callers
     * only join the callback list.
     */
    private boolean loading = false;
    /**
     * Lets several callers share one check, with each caller getting the same count.
     */
    private List<TaskCallback<Integer>> callbacks = new ArrayList<>();

    private static NoteSyncChecker instance;

    private NoteSyncChecker(Context context) {
        this.context = context;
        noteDao = SqliteNoteDao.getInstance(context);
    }

    public synchronized static NoteSyncChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncChecker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 检查云笔记是否需要同步
     */
    public void checkNoteSync(TaskCallback<Integer> callback) {
        LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----check---");
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (loading) {
            LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----check---isLoading====" + loading);
            return;
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Integer>() {
                    @Override
                    public Integer doInBackground() {
                        loading = true;
                        return countUpdatedNotes();
                    }
                }).enqueue(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer integer) {
                LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----check---onComplete====");
                if (!callbacks.isEmpty()) {
                    // Every waiting callback gets the same count, including those that joined
                    // while the job was running.
                    for (TaskCallback<Integer> cb : callbacks) {
                        if (cb != null) {
                            cb.onComplete(integer);
                        }
                    }
                }
                // Cleared after delivery, so callers of the next check are not called back for
                // this one.
                callbacks.clear();
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----check---onError====" + throwable.getMessage());
                if (!callbacks.isEmpty()) {
                    for (TaskCallback<Integer> cb : callbacks) {
                        if (cb != null) {
                            cb.onError(throwable);
                        }
                    }
                }
                callbacks.clear();
                loading = false;
            }
        });
    }

    /**
     * 计算更新的笔记数量
     */
    private int countUpdatedNotes() {
        LogFacade.createWriter().write("getNoteVersionList...");
        List<Note> listLocalNoteChanged;
        // Every pending local upload counts as needing sync, so the total starts from their
        // number.
        listLocalNoteChanged = noteDao.getPendingUploadNotes();
        int allCountLocal = noteDao.countNotes();
        int size = listLocalNoteChanged.size();
        LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====count===="
                + size + "----allCountLocal==" + allCountLocal);
        long updateTime = SharedPrefsUtils.getLong2(context, NOTE_LAST_UPDATE_TIME_KEY
                + AccountManager.getInstance().getAccount().getPuid(), 0);
        int page = 0;
        int pageCount = 1;
        // Pages work as in notebook fetching: page 1 always runs, and after that the server's
        // pageCount decides how many more pages are requested.
        while (page < pageCount) {
            String url = null;
            page++;
            url = ApiUrls.getNotesVersionUrl(context, "" + updateTime, "" + page, "500");
            LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====url====" + url);
            try {
                String utf8 = null;
                utf8 = HttpHelper.getText(url);
                LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====response====" + utf8, "note");
                if (!TextUtils.isEmpty(utf8)) {
                    JSONObject json = new JSONObject(utf8);
                    int result = json.optInt("result", 0);
                    // A response with result 0 is skipped without changing pageCount, so if it was
                    // the last known page, the loop ends.
                    if (result != 0) {
                        Type type = newParameterizedType(TNoteListData.class, NoteVersion.class);
                        TNoteListData<NoteVersion> noteListData = null;
                        noteListData = GsonHolder.gson().fromJson(json.optString("data"), type);
                        if (noteListData != null) {
                            if (noteListData.getList() != null) {
                                if (page == 1) {
                                    int realCount = noteListData.getRealCount();
                                    int count = listLocalNoteChanged.size();
                                    int allCount = count + allCountLocal;
                                    LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====realCount===="
                                            + realCount + "---size===" + allCount + "---allCountLocal===" + allCountLocal);
                                    // On page 1 only, the server's realCount is compared with the
                                    // local total. For example, realCount 300 with 5 pending and
                                    // 150 local gives 155, a gap of 145 > 99, so the method
                                    // returns 100 at once without counting further.
                                    if (realCount - allCount > 99 || allCount - realCount > 99) {
                                        return 100;
                                    }
                                }
                                // The count for each page is added to the running total in size.
                                int count = countNotesNeedingUpdate(noteListData.getList(), listLocalNoteChanged);
                                size += count;
                                LogUtil.log(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====count===="
                                        + size);
                            }
                            pageCount = noteListData.getPageCount();
                            if (page == pageCount) {
                                updateTime = noteListData.getLastUpdateTime();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 统计需要同步的笔记的数量
     *
     * @param listNoteVersion       待同步的笔记版本信息列表
     * @param listLocalNoteChanged  本地已变更的笔记列表
     * @return  需要同步的笔记数量
     */
    private int countNotesNeedingUpdate(List<NoteVersion> listNoteVersion, List<Note> listLocalNoteChanged) {
        // Works in two passes and removes entries from listNoteVersion, the caller's page list.
        // Pass one drops notes already pending upload and server deletions with no local copy.
        // Pass two drops notes whose local version is already current.
        List<String> listNeedUpdate = new ArrayList<>();
        boolean isContainNote = false;
        // 1.过滤出需要同步的笔记信息
        for (int i = 0; i < listNoteVersion.size(); i++) {
            isContainNote = false;
            NoteVersion noteVersion = listNoteVersion.get(i);
            for (Note noteNeedUpload : listLocalNoteChanged) {
                if (TextUtils.equals(noteVersion.getNoteCid(), noteNeedUpload.getCid())) {
                    // Dropped because the pending upload was already counted in size. --i revisits
                    // this index, since removal shifts the next element into it.
                    listNoteVersion.remove(noteVersion);
                    --i;
                    isContainNote = true;
                    break;
                }
            }
            if (!isContainNote) {
                if (noteVersion.getDeleted() != 1) {
                    listNeedUpdate.add(noteVersion.getNoteCid());
                } else {
                    //如果本地没有这条笔记，在服务器上删除的，则不需要同步
                    Note note = noteDao.getNote(noteVersion.getNoteCid());
                    if (null == note) {
                        listNoteVersion.remove(noteVersion);
                        --i;
                    } else {
                        listNeedUpdate.add(noteVersion.getNoteCid());
                    }
                }
            }
        }
        // Loads all candidate notes in one query. Candidates with no local copy are not in the
        // result, so they stay counted.
        List<Note> listLocalNotes = noteDao.getNotesByCids(listNeedUpdate);
        // 2.传入服务器上这些笔记的版本信息，过滤出需要同步的笔记信息
        if (!listLocalNotes.isEmpty()) {
            for (int i = 0; i < listNoteVersion.size(); i++) {
                NoteVersion noteVersion = listNoteVersion.get(i);
                for (Note noteNeedUpdate : listLocalNotes) {
                    if (TextUtils.equals(noteVersion.getNoteCid(), noteNeedUpdate.getCid())) {
                        // A server version no higher than the local one means the local copy is
                        // current. For example, 3 and 3 drops the note, while server 4 against
                        // local 3 keeps it counted.
                        if (noteVersion.getVersion() <= noteNeedUpdate.getVersion()) {
                            listNoteVersion.remove(noteVersion);
                            // remove(String) removes the first matching cid by value, not by
                            // index.
                            listNeedUpdate.remove(noteVersion.getNoteCid());
                            --i;
                        }
                        break;
                    }
                }
            }
        }
        LogFacade.createWriter().write("calculateCount... listNeedUpdate = " + listNeedUpdate.size());
        return listNeedUpdate.size();
    }

    /**
     * The same helper again, used here to parse TNoteListData<NoteVersion>.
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
