/*
 * Backs the note sharing screens with two kinds of calls. Remote ones build a NoteApi or
 * NoteBookApi proxy through RetrofitProvider and return its LiveData of Resource2 unchanged. Local
 * ones run a DAO call on a JobFactory batch job, or hand work to NoteDataManager, and return a
 * MediatorLiveData at once that later receives the result through postValue; no sources are added,
 * so it serves only as a settable LiveData. Failures surface differently per method: most post
 * nothing, the two share-link methods post null, and the cid lookups log the error.
 */
package app.note.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import ud.NoteApi;
import ud.NoteBookApi;

public class NoteShareRepository {
    public static NoteShareRepository instance = new NoteShareRepository();

    public static NoteShareRepository getInstance() {
        return instance;
    }

    /**
     * Sends the signed-in account's puid to NoteApi.clearNoteDraft and returns that request's
     * LiveData; nothing about a share range is computed locally.
     */
    public LiveData<Resource2<TData<String>>> getShareRangeInfo() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .clearNoteDraft(puid);
    }

    /**
     * Removes the rows through NoteDraftDao.deleteAll on a batch job; the value posted on success
     * is always null, so observers should treat any emission as completion rather than read it. A
     * failure emits nothing.
     */
    public MediatorLiveData<Object> clearLocalNotes(Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        NoteDraftDao
                                .getInstance(context)
                                .deleteAll();
                        return null;
                    }
                })
                .enqueue(new TaskCallback<Object>() {
                    @Override
                    public void onComplete(Object aVoid) {
                        if (null != data) {
                            data.postValue(aVoid);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });

        return data;
    }

    /**
     * Uploads by the note's cid with a fixed second argument of 1 and the current account's puid;
     * a null note throws NullPointerException on the calling thread before any request is made.
     */
    public LiveData<Resource2<TData<String>>> shareNote(Note note) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .uploadNote(note.getCid(),
                        1,
                        puid);
    }

    /**
     * Posts the count from NoteBookDao.countAll; a failure leaves the LiveData without a value.
     */
    public LiveData<Integer> getNoteCount(Context context) {
        MediatorLiveData<Integer> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Integer>() {
                    @Override
                    public Integer doInBackground() {
                        return NoteBookDao.getInstance(context).countAll();
                    }
                })
                .enqueue(new TaskCallback<Integer>() {
                    @Override
                    public void onComplete(Integer integer) {
                        if (null != data) {
                            data.postValue(integer);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
        return data;
    }

    public LiveData<Double> getNoteSort(Context context, String notebookCid) {
        MediatorLiveData<Double> data = new MediatorLiveData<>();

        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Double>() {
                    @Override
                    public Double doInBackground() {
                        // An empty or null cid posts null without querying the database, so
                        // observers must accept a null sort.
                        if (TextUtils.isEmpty(notebookCid)) {
                            return null;
                        }

                        return SqliteNoteDao
                                .getInstance(context)
                                .getMaxSort(notebookCid);
                    }
                })
                .enqueue(new TaskCallback<Double>() {
                    @Override
                    public void onComplete(Double sort) {
                        if (null != data) {
                            data.postValue(sort);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Only logged; the LiveData stays without a value after a failure.
                        LogFacade.createWriter()
                                .getLogger()
                                .info("ShareRange", "-----onError----notebookCid---" + error.toString());
                    }
                });

        return data;
    }

    public LiveData<Note> getNoteByCid(Context context, String noteCid) {
        MediatorLiveData<Note> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Note>() {
                    @Override
                    public Note doInBackground() {
                        // Same empty-cid rule as getNoteSort: null is posted and no query runs.
                        if (TextUtils.isEmpty(noteCid)) {
                            return null;
                        }

                        return SqliteNoteDao
                                .getInstance(context)
                                .getNote(noteCid);
                    }
                })
                .enqueue(new TaskCallback<Note>() {
                    @Override
                    public void onComplete(Note note) {
                        if (null != data) {
                            data.postValue(note);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
        return data;
    }

    public LiveData<NoteBook> getNoteBookByCid(Context context, String noteBookCid) {
        MediatorLiveData<NoteBook> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<NoteBook>() {
                    @Override
                    public NoteBook doInBackground() {
                        if (TextUtils.isEmpty(noteBookCid)) {
                            return null;
                        }

                        // The cid is looked up as the notebook's local id through getByLocalId.
                        return NoteBookDao
                                .getInstance(context)
                                .getByLocalId(noteBookCid);
                    }
                })
                .enqueue(new TaskCallback<NoteBook>() {
                    @Override
                    public void onComplete(NoteBook noteBook) {
                        // Logs the cid, or an empty string when nothing was found, before posting
                        // the result, null included.
                        LogFacade.createWriter()
                                .getLogger()
                                .info("ShareRange", "-----onComplete----noteBook---" + (null == noteBook ? "" : noteBook.getCid()));
                        if (null != data) {
                            data.postValue(noteBook);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogFacade.createWriter()
                                .getLogger()
                                .info("ShareRange", "-----onError----notebookCid---" + error.toString());
                    }
                });

        return data;
    }

    public LiveData<Integer> getShareNoteCount(Context context) {

        MediatorLiveData<Integer> result = new MediatorLiveData<>();

        // Starts NoteDataManager.syncAll and posts the integer it reports on completion; a failure
        // leaves the LiveData empty.
        NoteDataManager.getInstance(context).syncAll(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer integer) {
                if (null != result) {
                    result.postValue(integer);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
        return result;
    }

    /**
     * All ten arguments go unchanged and in order to NoteBookApi.getOpenedNoteList, not to
     * NoteApi.
     */
    public LiveData<Resource2<TShareNoteDataList>> getShareNoteList(String puid, String fpuid, String notebookCid, String noteCids, int getDetail, String kw, int contSize, int maxW, int page, int pageSize) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteBookApi.class)
                .getOpenedNoteList(puid,
                        fpuid,
                        notebookCid,
                        noteCids,
                        getDetail,
                        kw,
                        contSize,
                        maxW,
                        page,
                        pageSize);
    }

    /**
     * lastValue and pageSize are handed to getOpenedNotebookList as given; no paging position is
     * kept here between calls.
     */
    public LiveData<Resource2<TDataList<NoteBook>>> getShareNoteBookList(String puid, String fpuid, String notebookCid, String lastValue, int pageSize) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteBookApi.class)
                .getOpenedNotebookList(puid,
                        fpuid,
                        notebookCid,
                        lastValue,
                        pageSize);
    }

    /**
     * Unlike the cid lookups above, an empty notebookCid is not filtered here and goes straight to
     * NoteBookDao.exist.
     */
    public MediatorLiveData<Boolean> isNoteBookExists(Context context, String notebookCid) {
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return NoteBookDao
                                .getInstance(context)
                                .exist(notebookCid);
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {
                        if (null != data) {
                            data.postValue(aBoolean);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
        return data;
    }

    public MediatorLiveData<Object> saveNote(Note note, Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();

        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        // The posted value is whatever SqliteNoteDao.updateNoteStatus returns, so
                        // the save goes through that status update.
                        return SqliteNoteDao
                                .getInstance(context)
                                .updateNoteStatus(note);

                    }
                })
                .enqueue(new TaskCallback<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        if (null != data) {
                            data.postValue(o);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });

        return data;
    }


    public MediatorLiveData<Object> saveNoteBook(NoteBook noteBook, Context context) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        // updateBook's outcome is not returned, so success posts null as a
                        // completion signal.
                        NoteBookDao
                                .getInstance(context)
                                .updateBook(noteBook);
                        return null;
                    }
                })
                .enqueue(new TaskCallback<Object>() {
                    @Override
                    public void onComplete(Object o) {
                        if (null != data) {
                            data.postValue(o);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
        return data;
    }

    public MediatorLiveData<Object> deleteNote(Context context, Note note) {
        MediatorLiveData<Object> data = new MediatorLiveData<>();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        // Deletion goes through NoteDraftDao.markDeleted; the posted value is
                        // always null, and a failure posts nothing.
                        NoteDraftDao.getInstance(context).markDeleted(note);
                        return null;
                    }
                })
                .enqueue(new TaskCallback<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        if (null != data) {
                            data.postValue(result);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
        return data;
    }

    /**
     * An empty cid returns a LiveData that never gets a value, with no request made; an upload
     * error posts null.
     */
    public MediatorLiveData<TData<String>> fetchNoteShareLink(String noteCid, Context context) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        if (TextUtils.isEmpty(noteCid)) {
            return result;
        }

        // The upload and its result come from NoteDataManager.uploadNoteByCid; this method only
        // relays the TData it reports.
        NoteDataManager.getInstance(context)
                .uploadNoteByCid(noteCid, new TaskCallback<TData<String>>() {
                    @Override
                    public void onComplete(TData<String> tData) {
                        if (null != result) {
                            result.postValue(tData);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        result.postValue(null);
                    }
                });

        return result;
    }

    /**
     * Mirrors fetchNoteShareLink for notebooks: an empty cid returns a LiveData that never emits
     * and makes no call, and a failure posts null.
     */
    public MediatorLiveData<TData<String>> fetchNoteBookShareLink(String noteBookCid, Context context) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        if (TextUtils.isEmpty(noteBookCid)) {
            return result;
        }

        // The TData relayed here is whatever syncNoteBookByCid reports on completion.
        NoteDataManager.getInstance(context)
                .syncNoteBookByCid(noteBookCid, new TaskCallback<TData<String>>() {
                    @Override
                    public void onComplete(TData<String> tData) {
                        if (null != result) {
                            result.postValue(tData);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        result.postValue(null);
                    }
                });

        return result;
    }
}
