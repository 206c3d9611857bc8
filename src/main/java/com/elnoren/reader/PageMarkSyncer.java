/*
 * Pages through a book's remote page marks with asynchronous OkHttp requests and stores them in
 * NoteRepository. Each response is parsed from JSON. Marks flagged as deleted are removed from the
 * database, and the remaining marks owned by other users are inserted. The next page is then
 * requested, using lastValue as the new modifyTime, until lastPage is 1. Then lastValue is saved
 * through ProgressStore. The fields failed, lastValue, lastPage and marks are shared across every
 * callback in one fetch chain.
 */
package com.elnoren.reader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ProgressStore;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.font.dao.NoteRepository;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import sync.HttpSender;
import sync.SyncApi;
import com.google.gson.reflect.TypeToken;

public class PageMarkSyncer {

    /**
     * The same tag is used for Log error output and for LogFacade progress messages.
     */
    public static final String TAG = "b0";

    /**
     * Value of the "result" field that means a page can be processed. Any other code ends the
     * fetch without saving.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int PAGE_SIZE = 100;

    public final Context context;
    public final NoteRepository database;

    /**
     * Set by a network failure or by a parse exception. It is cleared before each follow-up
     * request, so only a failure on the final page blocks saving lastValue.
     */
    public boolean failed;
    /**
     * -1 means no cursor has been received. This value is saved at the end and also passed as
     * modifyTime when the next page is requested.
     */
    public long lastValue = -1;
    public int lastPage;
    /**
     * Pending marks for the current page. They are cleared after each successful result check and
     * hold only marks whose puid differs from the current user's.
     */
    public final List<PageMark> marks = new ArrayList<>();

    public static PageMarkSyncer create(Context context) {
        return new PageMarkSyncer(context);
    }

    public PageMarkSyncer(Context context) {
        this.context = context.getApplicationContext();
        this.database = NoteRepository.getInstance(context.getApplicationContext());
    }

    /**
     * Inserts one mark per database call. It returns early when ListUtils.isEmpty reports nothing
     * to insert.
     */
    public final void insertMarks(List<PageMark> needInsertList) {
        if (ListUtils.isEmpty(needInsertList)) {
            return;
        }
        for (PageMark mark : needInsertList) {
            database.insertPageMark(mark);
        }
    }

    public final void deleteMarks(List<PageMark> needDeleteList) {
        if (ListUtils.isEmpty(needDeleteList)) {
            return;
        }
        for (PageMark mark : needDeleteList) {
            database.deletePageMark(mark);
        }
    }

    /**
     * Receives the whole parsed page, not just the pending list. Example: with A (other user,
     * deleted 0), B (other user, deleted 1) and C (own, deleted 1), B and C are deleted, marks
     * shrinks from [A, B] to [A], and only A is inserted.
     */
    public final void syncMarks(List<PageMark> localMarks) {
        if (ListUtils.isEmpty(localMarks)) {
            return;
        }
        List<PageMark> needDeleteList = new ArrayList<>();
        for (PageMark mark : localMarks) {
            if (mark.getDeleted() == 1) {
                needDeleteList.add(mark);
            }
        }
        deleteMarks(needDeleteList);
        // Deleted marks are always removed from the pending list.
        if (!ListUtils.isEmpty(needDeleteList)) {
            // removeAll matches entries by PageMark.equals.
            marks.removeAll(needDeleteList);
        }
        insertMarks(marks);
    }

    /**
     * Returns right away; the work happens on the OkHttp callback thread. Later pages call this
     * method again from inside the callback.
     */
    public void fetchRemoteMarks(String bookId, String modifyTime) {
        String url = SyncApi.getLabelNotesUrl(CReader.get().getUserPuid(), bookId, modifyTime, PAGE_SIZE);
        HttpSender.getInstance().get2(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The finally block below does not run on this path, so a network failure neither
                // saves lastValue nor requests another page.
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-successful status ends the chain without changing any state.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                // Becomes true only after lastPage has been read, and the finally block uses it to
                // choose between continuing and stopping.
                boolean parsed = false;
                try {
                    String responseText = body.string();
                    // Early returns inside the try still run the finally block; with parsed false,
                    // they log completion and stop.
                    if (TextUtils.isEmpty(responseText)) {
                        return;
                    }
                    JSONObject responseObject = new JSONObject(responseText);
                    int code = responseObject.getInt("result");
                    if (RESULT_SUCCESS != code) {
                        return;
                    }
                    // Cleared only after the result check, so a rejected page leaves the previous
                    // page's marks in place.
                    marks.clear();
                    JSONObject data = new JSONObject(responseObject.getString("data"));
                    // If lastValue is missing, the previous cursor is kept and reused for the next
                    // request.
                    if (data.has("lastValue")) {
                        lastValue = data.getLong("lastValue");
                    }
                    // getInt throws if lastPage is absent, which leaves parsed false and ends the
                    // fetch.
                    lastPage = data.getInt("lastPage");
                    parsed = true;
                    // The TypeToken subclass carries the generic List<PageMark> type, which Gson
                    // needs to build PageMark elements.
                    List<PageMark> remoteMarks = new Gson().
                            fromJson(data.getString("list"), new TypeToken<List<PageMark>>() {
                            }.getType());
                    if (!ListUtils.isEmpty(remoteMarks)) {
                        for (PageMark mark : remoteMarks) {
                            // The current user's own marks are not queued for insertion, but they
                            // still reach syncMarks, so their deletions are applied.
                            if (!mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                marks.add(mark);
                            }
                        }
                    }
                    PageMarkSyncer.this.syncMarks(remoteMarks);
                } catch (Exception e) {
                    // An exception after parsed is set, such as a malformed "list", still lets
                    // paging go on when lastPage is not 1.
                    failed = true;
                    Log.e(TAG, Log.getStackTraceString(e));
                } finally {
                    // This runs after failures too. If this page was parsed and lastPage is
                    // anything but 1, another page is requested; a page whose lastPage could not
                    // be read ends the fetch.
                    if (lastPage == 1 || !parsed) {
                        // Example: a page with lastPage 1, no failure and lastValue 1700 saves
                        // 1700 for this book. A final page with no lastValue ever received saves
                        // nothing.
                        if (parsed && !failed && lastValue != -1) {
                            ProgressStore.saveLastValue(context, bookId, lastValue);
                        }
                        LogFacade.createWriter().i(TAG, "async complete");
                    } else {
                        LogFacade.createWriter().i(TAG, "continue async");
                        // Cleared so that a failure on an earlier page does not stop the final
                        // save after later pages succeed.
                        failed = false;
                        fetchRemoteMarks(bookId, String.valueOf(lastValue));
                    }
                }
            }
        });
    }
}
