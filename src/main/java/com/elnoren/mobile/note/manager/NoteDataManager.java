/*
 * Serves as the app-wide entry point for note and notebook work: uploads with event broadcasts,
 * notebook sync, a one-time per-account backfill of attachment titles, sync kick-offs handed to
 * other managers, and local search. Uploads run through NoteUploader. A result of 1 posts
 * NoteCidHolder and CidHolder events, and every non-null result is also posted as a CidPayload
 * before the caller's callback runs. The backfill is guarded by the running flag and a
 * shared-preferences marker keyed by the account puid. Search methods narrow with DAO queries,
 * then filter in memory against the title, attachment titles and plain content text.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.event2.CidHolder;
import app.event2.CidPayload;
import app.event2.NoteCidHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteDataManager extends com.elnoren.mobile.common.BaseManager {

    public static NoteDataManager instance;
    public SqliteNoteDao noteDao;
    public NoteBookDao noteBookDao;
    /**
     * volatile because the completion callback clears it without holding the lock that the check
     * in dealNoteAttachments takes.
     */
    public volatile boolean running = false;
    public static String dealAttachmentFlagKey = "hasDealNoteAttachment";
    public static boolean dealingAttachments;

    public NoteDataManager(Context context) {
        super(context);
        noteBookDao = NoteBookDao.getInstance(context);
        noteDao = SqliteNoteDao.getInstance(context);
    }

    public static synchronized NoteDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Schedules an editor update check after a 1000 ms delay.
     */
    public final void startDelayedSync() {
        EditorUpdateManager.getInstance(context).scheduleCheckUpdates(1000L);
    }

    /**
     * A null result goes straight to the caller with no events. A result of 1 posts both
     * cid-holder events, and any non-null result posts a CidPayload carrying the result. The
     * note's cid is read again when the result arrives.
     */
    public void uploadNote(Note note, TaskCallback<TData<String>> uploadCallback) {
        new NoteUploader(context).uploadNoteAsync(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> result) {
                if (result == null) {
                    if (uploadCallback != null) {
                        uploadCallback.onComplete(result);
                    }
                    return;
                }
                if (result.getResult() == 1) {
                    NoteCidHolder noteCidHolder = new NoteCidHolder();
                    noteCidHolder.setCid(note.getCid());
                    EventBus.getDefault().post(noteCidHolder);
                    CidHolder cidHolder = new CidHolder();
                    cidHolder.setCid(note.getCid());
                    EventBus.getDefault().post(cidHolder);
                }
                EventBus.getDefault().post(new CidPayload(note.getCid(), result));
                if (uploadCallback != null) {
                    uploadCallback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (uploadCallback != null) {
                    uploadCallback.onError(t);
                }
            }
        }, note.getCid());
    }

    /**
     * Same flow as uploadNote, with events keyed by the given cid instead of a note.
     */
    public void uploadNoteByCid(String cid, TaskCallback<TData<String>> uploadCallback) {
        new NoteUploader(context).uploadNoteAsync(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> result) {
                if (result == null) {
                    if (uploadCallback != null) {
                        uploadCallback.onComplete(result);
                    }
                    return;
                }
                if (result.getResult() == 1) {
                    NoteCidHolder noteCidHolder = new NoteCidHolder();
                    noteCidHolder.setCid(cid);
                    EventBus.getDefault().post(noteCidHolder);
                    CidHolder cidHolder = new CidHolder();
                    cidHolder.setCid(cid);
                    EventBus.getDefault().post(cidHolder);
                }
                EventBus.getDefault().post(new CidPayload(cid, result));
                if (uploadCallback != null) {
                    uploadCallback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (uploadCallback != null) {
                    uploadCallback.onError(t);
                }
            }
        }, cid);
    }

    public void syncNoteBookByCid(String cid, TaskCallback<TData<String>> uploadCallback) {
        new NoteBookSyncer(context).syncNoteBookAsync(uploadCallback, cid);
    }

    /**
     * Proceeds only when AccountManager reports isLoginDisabled() as true. The marker key is
     * "HASDEALNOTEATTACHMENT" plus the account puid, and a stored 1 means the backfill already ran
     * for that account.
     */
    public void dealNoteAttachments() {
        if (!AccountManager.getInstance().isLoginDisabled()) {
            return;
        }
        int dealed = SharedPrefsUtils.getInt2(context,
                "HASDEALNOTEATTACHMENT" + AccountManager.getInstance().getAccount().getPuid(),
                0);
        synchronized (this) {
            // This is the same as running || dealed == 1. Example: a marker of 1 returns at once,
            // and a run already in progress also returns. Otherwise the flag is claimed under the
            // lock, so only one caller starts the job.
            if (running || (dealed == 1 && !running)) {
                return;
            }
            running = true;
        }
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        // 处理笔记附件
                        List<Note> notes = SqliteNoteDao.getInstance(context).getAllNotes();
                        if (notes != null && !notes.isEmpty()) {
                            for (Note note : notes) {
                                ArrayList<Attachment> attachments = note.getAttachment();
                                // Only notes that have attachments and no stored attachment titles
                                // are touched. Their non-empty titles become a JSON array; for
                                // example, titles "a.pdf" and "" store ["a.pdf"]. Nothing is
                                // written when no title is non-empty.
                                if (attachments != null && !attachments.isEmpty()
                                        && TextUtils.isEmpty(note.getAttachTitles())) {
                                    JSONArray attLabels = new JSONArray();
                                    for (Attachment attachment : attachments) {
                                        String att_title = AttachmentHelper.getAttachmentTitle(attachment);
                                        if (!TextUtils.isEmpty(att_title)) {
                                            attLabels.put(att_title);
                                        }
                                    }
                                    if (attLabels.length() > 0) {
                                        note.setAttachTitles(attLabels.toString());
                                        SqliteNoteDao.getInstance(context).updateAttachTitles(note);
                                    }
                                }
                            }
                        }
                        // 处理草稿箱附件
                        List<Note> drafts = NoteDraftDao.getInstance(context).getAllDrafts();
                        // Drafts get the same backfill, written through the draft DAO.
                        if (drafts != null && !drafts.isEmpty()) {
                            for (Note note : drafts) {
                                ArrayList<Attachment> attachments = note.getAttachment();
                                if (attachments != null && !attachments.isEmpty()
                                        && TextUtils.isEmpty(note.getAttachTitles())) {
                                    JSONArray attLabels = new JSONArray();
                                    for (Attachment attachment : attachments) {
                                        String att_title = AttachmentHelper.getAttachmentTitle(attachment);
                                        if (!TextUtils.isEmpty(att_title)) {
                                            attLabels.put(att_title);
                                        }
                                    }
                                    if (attLabels.length() > 0) {
                                        note.setAttachTitles(attLabels.toString());
                                        NoteDraftDao.getInstance(context).updateAttachTitles(note);
                                    }
                                }
                            }
                        }
                        return null;
                    }
                })
                .enqueue(new TaskCallback<Object>() {
                    @Override
                    public void onComplete(Object data) {
                        // The marker is set on error as well, so a failed run is not started again
                        // for that account.
                        SharedPrefsUtils.putInt2(context,
                                "HASDEALNOTEATTACHMENT" + AccountManager.getInstance().getAccount().getPuid(),
                                1);
                        running = false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        SharedPrefsUtils.putInt2(context,
                                "HASDEALNOTEATTACHMENT" + AccountManager.getInstance().getAccount().getPuid(),
                                1);
                        running = false;
                    }
                });
    }

    public final void resetPendingUploads() {
        NoteSyncLoader.getInstance(context).startSync(null);
    }

    /**
     * Starts four independent steps in this order; only the last one receives the caller's
     * callback.
     */
    public void syncAll(TaskCallback<Integer> userCallback) {
        startDelayedSync();
        NoteSyncManager.getInstance(context).pullDrafts();
        dealNoteAttachments();
        NoteSyncChecker.getInstance(context).checkNoteSync(userCallback);
    }

    public void runSync(TaskCallback jobCallback) {
        NoteBookSyncManager.getInstance(context).startSync(jobCallback);
    }

    /**
     * Reports whether NoteSyncLoader is currently syncing.
     */
    public boolean hasPendingUploads() {
        return NoteSyncLoader.getInstance(context).isSyncing();
    }

    public List<Note> searchNotes(String noteStr) {
        return searchNotesInBook(noteStr, null);
    }

    /**
     * A note is kept only if its title, its attachment titles or its content's plain text contains
     * noteStr, using case-sensitive String.contains. The loop runs backward so that remove(i)
     * never shifts indexes that haven't been visited yet. A null book is passed to the DAO as is.
     */
    public List<Note> searchNotesInBook(String noteStr, NoteBook mNoteBook) {
        List<Note> notes = noteDao.searchNotesInNotebook(noteStr, mNoteBook);
        if (notes == null) {
            return null;
        }
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note note = notes.get(i);
            if (TextUtils.isEmpty(note.getTitle()) || !note.getTitle().contains(noteStr)) {
                if (TextUtils.isEmpty(note.getAttachTitles()) || !note.getAttachTitles().contains(noteStr)) {
                    ContentItems items = new ContentItems(context);
                    items.setContentText(note.getContent());
                    String text = items.getTxtContentText();
                    if (TextUtils.isEmpty(text) || !text.contains(noteStr)) {
                        notes.remove(i);
                    }
                }
            }
        }
        return notes;
    }

    /**
     * An empty keyword returns null. A book that is null or has no cid searches all notes, and a
     * book without children searches only itself. Otherwise the book and its getChildBooks results
     * are each searched and the hits are concatenated.
     */
    public List<Note> searchNotesInBookTree(String noteStr, NoteBook mNoteBook) {
        if (TextUtils.isEmpty(noteStr)) {
            return null;
        }
        if (mNoteBook == null || TextUtils.isEmpty(mNoteBook.getCid())) {
            return searchNotesInBook(noteStr, null);
        }
        List<NoteBook> books = noteBookDao.getChildBooks(mNoteBook.getCid());
        if (books == null || books.isEmpty()) {
            return searchNotesInBook(noteStr, mNoteBook);
        }
        // Inserting the parent at index 0 puts its notes first; this changes the list the DAO
        // returned.
        books.add(0, mNoteBook);
        List<Note> result = new ArrayList<>();
        for (NoteBook book : books) {
            List<Note> tmp = searchNotesInBook(noteStr, book);
            if (tmp == null || tmp.isEmpty()) {
                continue;
            }
            result.addAll(tmp);
        }
        return result;
    }

    public List<NoteBook> searchNoteBooks(String noteStr) {
        return searchNoteBooksIn(noteStr, null);
    }

    /**
     * Each matched book's numCount is set to its note count plus the numCount of each direct child
     * from getBooksOfParent. Example: 3 notes and children holding 2 and 4 give 9.
     */
    public List<NoteBook> searchNoteBooksIn(String noteStr, NoteBook mNoteBook) {
        List<NoteBook> noteBooks = noteBookDao.queryBooks(noteStr, mNoteBook);
        if (noteBooks == null) {
            return null;
        }
        if (!noteBooks.isEmpty()) {
            for (NoteBook book : noteBooks) {
                int num = noteBookDao.countNotesInBook(book.getCid());
                List<NoteBook> subs = noteBookDao.getBooksOfParent(book.getCid());
                if (subs != null && !subs.isEmpty()) {
                    for (NoteBook sub : subs) {
                        num += sub.getNumCount();
                    }
                }
                book.setNumCount(num);
            }
        }
        return noteBooks;
    }

    /**
     * 搜索文件夹
     */
    public List<NoteBook> searchSubNoteBooks(String key, NoteBook mNoteBook) {
        // A null book takes the counting path through searchNoteBooksIn. The child path returns
        // getChildren results without recomputing counts here.
        if (mNoteBook == null) {
            return searchNoteBooksIn(key, mNoteBook);
        } else {
            return noteBookDao.getChildren(mNoteBook.getCid(), key);
        }
    }

    /**
     * Restarts the pending-upload sync only when the account has a non-empty uid.
     */
    public void resetIfLoggedIn() {
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
            return;
        }
        resetPendingUploads();
    }

    public void syncAllNoteData() {
        runSync(null);
    }
}
