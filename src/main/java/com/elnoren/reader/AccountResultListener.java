/*
 * Keeps a book's page marks in a local repository in step with a label server through a paged,
 * callback-driven loop. pullVersions fetches one page of server version records and hands them to
 * mergeVersions. mergeVersions deletes locally the marks the server reports deleted, uploads local
 * marks whose operation is not DEFAULT, and asks fetchLabelList for the full records that are
 * newer or unknown locally. fetchLabelList stores those records, then either saves the sync point
 * and posts a completion message or calls pullVersions again from lastSyncValue. The fields
 * syncFailed, lastSyncValue, pageState and versionList carry state across these asynchronous steps
 * without locking, so overlapping syncs on one instance would share them.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.reader.epub.mark.LabelVersions;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import app.font.dao.NoteRepository;
import sync.HttpSender;
import sync.SyncApi;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ProgressStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountResultListener {
    /**
     * Sent as the page size of each version request; pullVersions always asks for page 1 and moves
     * forward by passing lastSyncValue as lastSyncTime instead of a page number.
     */
    public static final int pageSize = 100;
    /**
     * Value of the "result" field that every response handler in this class treats as success.
     */
    public static final int successCode = 1;
    public static final String logTag = "z";

    /**
     * Repository that every read and write of marks goes through, built from the application
     * context rather than the caller's.
     */
    public final NoteRepository database;
    /**
     * Set to true by failures in the sync path, and nothing in this class sets it back to false.
     * After one failure, saveLastSyncValue stops saving for the life of this instance.
     */
    public boolean syncFailed;
    /**
     * Server cursor from the latest version page, and the lastSyncTime of the next page request.
     * The value -1 means no page has supplied "lastValue" yet, and saveLastSyncValue will not
     * store it.
     */
    public long lastSyncValue = -1L;
    /**
     * Copy of the server's "lastPage" flag from the latest version page; fetchLabelList treats 1
     * as the end of the loop and resets it to 0 then.
     */
    public int pageState;
    /**
     * Version records of the current page only; cleared at the start of each pullVersions call and
     * handed to mergeVersions.
     */
    public final List<LabelVersions> versionList = new ArrayList<>();

    public AccountResultListener(Context context) {
        database = NoteRepository.getInstance(context.getApplicationContext());
    }

    public static AccountResultListener create(Context context) {
        return new AccountResultListener(context);
    }

    /**
     * Posts the comma-separated server ids and stores each returned mark that belongs to bookId
     * and to the current user, matching both case-insensitively.
     */
    public final void fetchLabelList(Context context, String needModifyIds, String bookId, Handler resultHandler) {
        FormBody body = SyncApi.buildLabelIdsBody(CReader.get().getUserPuid(), needModifyIds, "");
        HttpSender.getInstance().post4("https://label-sync.example/apis/label/getLabelList", body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the loop here: no completion message is sent and no next
                // page is requested.
                syncFailed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String result = body.string();
                            JSONObject jsonObject = new JSONObject(result);
                            // When result is not 1 nothing is stored, but the finally block below
                            // still advances or ends the paging.
                            if (jsonObject.getInt("result") == successCode) {
                                List<PageMark> updatePageMarkList = new ArrayList<>();
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                JSONArray jsonArray = new JSONArray(data.getString("list"));
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        PageMark mark = new PageMark();
                                        // Items without a "bookId" key are dropped without being
                                        // logged. Items with an empty book id or puid, or
                                        // belonging to another book or user, are skipped as well.
                                        if (item.has("bookId")) {
                                            String markBookId = item.getString("bookId");
                                            String puid = item.getString("puid");
                                            if (TextUtils.isEmpty(markBookId) || TextUtils.isEmpty(puid)) {
                                                continue;
                                            }
                                            if (markBookId.equalsIgnoreCase(bookId) &&
                                                    puid.equalsIgnoreCase(CReader.get().getUserPuid())) {
                                                mark.setBookId(markBookId);
                                                mark.setCreateTime(item.getLong("createTime"));
                                                mark.setModifyTime(item.getLong("modifyTime"));
                                                // The server's deleted flag is stored directly as
                                                // the mark's operation value.
                                                mark.setOperation(item.getInt("deleted"));
                                                mark.setUuid(item.getString("uuid"));
                                                mark.setVersion(item.getInt("version"));
                                                mark.setPuid(puid);
                                                if (item.has("type")) {
                                                    mark.setType(item.getInt("type"));
                                                }
                                                if (item.has("noteCid")) {
                                                    mark.setNoteCid(item.getString("noteCid"));
                                                }
                                                if (item.has("mark")) {
                                                    mark.setMark(item.getString("mark"));
                                                }
                                                // The "2" fields describe the end of a range and the
                                                // plain fields its start. Once an end key is
                                                // present, the start key is read with getInt, which
                                                // throws if it is absent and sends the whole page to
                                                // the catch block.
                                                if (item.has("contentId2")) {
                                                    mark.setContentId2(item.getInt("contentId2"));
                                                    mark.setContentId(item.getInt("contentId"));
                                                }
                                                if (item.has("fileId2")) {
                                                    mark.setFileId2(item.getInt("fileId2"));
                                                    mark.setFileId(item.getInt("fileId"));
                                                }
                                                if (item.has("offset2")) {
                                                    mark.setOffset2(item.getInt("offset2"));
                                                    mark.setOffset(item.getInt("offset"));
                                                }
                                                // Only when all three end fields are present is the
                                                // marked text read back from the document that
                                                // EpubDocument.get() returns. An empty result leaves
                                                // the mark's content unset.
                                                if (item.has("contentId2") && item.has("offset2") && item.has("fileId2")) {
                                                    Bookmark startBookmark = new Bookmark();
                                                    startBookmark.fileId = mark.getFileId();
                                                    startBookmark.contentId = mark.getContentId();
                                                    startBookmark.offset = mark.getOffset();
                                                    Bookmark endBookmark = new Bookmark();
                                                    endBookmark.fileId = mark.getFileId2();
                                                    endBookmark.contentId = mark.getContentId2();
                                                    endBookmark.offset = mark.getOffset2();
                                                    String content = EpubDocument.get().nativeGetTextByBookmark(startBookmark, endBookmark);
                                                    if (!TextUtils.isEmpty(content)) {
                                                        mark.setContent(content);
                                                    }
                                                }
                                                updatePageMarkList.add(mark);
                                            }
                                        }
                                    }
                                }
                                // Kept marks go to the repository only after the whole array is
                                // parsed, so an exception midway discards marks parsed earlier in
                                // the same page.
                                if (!ListUtils.isEmpty(updatePageMarkList)) {
                                    storeMarkList(updatePageMarkList);
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors mark the sync as failed, which later keeps
                            // saveLastSyncValue from saving the cursor.
                            syncFailed = true;
                            Log.e(logTag, Log.getStackTraceString(e));
                        } finally {
                            // Runs after success, after a non-1 result and after an exception
                            // alike. With pageState 1 the last page is done, so the cursor is
                            // saved and the completion message posted. Otherwise the next version
                            // page is requested from lastSyncValue, for example "-1" if the server
                            // never sent lastValue.
                            if (pageState == 1) {
                                saveLastSyncValue(context, bookId);
                                sendCompletion(resultHandler);
                                pageState = 0;
                                Log.i(logTag, "async complete");
                            } else {
                                Log.i(logTag, "continue async");
                                pullVersions(context, String.valueOf(lastSyncValue), bookId, resultHandler);
                            }
                        }
                    }
                } else {
                    // An unsuccessful HTTP status only closes the response; like onFailure, it
                    // neither finishes nor continues the loop.
                    response.close();
                }
            }
        });
    }

    /**
     * Requests one page of version records newer than lastSyncTime. The list is cleared first, so
     * a result code other than 1 leaves it empty when it reaches mergeVersions.
     */
    public void pullVersions(Context context, String lastSyncTime, String bookId, Handler resultHandler) {
        versionList.clear();
        String requestUrl = SyncApi.getLabelsVersionUrl(CReader.get().getUserPuid(), lastSyncTime, "", pageSize, 1);

        HttpSender.getInstance().get2(requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncFailed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String result = body.string();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("result") == successCode) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                JSONArray jsonArray = new JSONArray(data.getString("list"));
                                // The cursor only moves when the server sends lastValue; otherwise
                                // the previous value is kept and reused for the next request.
                                if (data.has("lastValue")) {
                                    lastSyncValue = data.getLong("lastValue");
                                }
                                // getInt throws when "lastPage" is absent, which skips
                                // mergeVersions and stops the loop through the catch block.
                                pageState = data.getInt("lastPage");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    LabelVersions labelVersion = new LabelVersions();
                                    labelVersion.setDeleted(item.getInt("deleted"));
                                    labelVersion.setId(item.getInt("id"));
                                    labelVersion.setModifyTime(item.getLong("modifyTime"));
                                    labelVersion.setVersion(item.getInt("version"));
                                    labelVersion.setUuid(item.getString("uuid"));
                                    versionList.add(labelVersion);
                                }
                            }
                            // Called regardless of the result code. With an empty list,
                            // mergeVersions still uploads local changes and fetches with an empty
                            // id string.
                            mergeVersions(versionList, context, bookId, resultHandler);
                        } catch (Exception e) {
                            syncFailed = true;
                            Log.e(logTag, Log.getStackTraceString(e));
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Posts arg1 = 3 with an empty PageMark as the end-of-sync signal; with a null handler the
     * completion goes unreported.
     */
    public final void sendCompletion(Handler resultHandler) {
        if (resultHandler != null) {
            Message msg = resultHandler.obtainMessage();
            msg.arg1 = 3;
            msg.obj = new PageMark();
            msg.sendToTarget();
        }
    }

    /**
     * Upload used by the sync loop, with no result reported to the caller. On success the local
     * copy is settled by operation: a DELETE mark is removed by uuid, a MODIFY mark is reset to
     * DEFAULT and updated, and any other value is left as it is.
     */
    public final void uploadMark(String bookId, PageMark pageMark) {
        if (pageMark == null) return;

        FormBody body = SyncApi.buildPageMarkBody(pageMark, CReader.get().getUserPuid());

        HttpSender.getInstance().post4("https://label-sync.example/apis/label/uploadLabel", body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncFailed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String result = body.string();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("result") == successCode) {
                                if (pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
                                    deleteMark(bookId, pageMark);
                                } else if (pageMark.getOperation() == PageMark.OPERATION.MODIFY.ordinal()) {
                                    pageMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
                                    database.updatePageMark(pageMark);
                                }
                            }
                        } catch (Exception e) {
                            syncFailed = true;
                            Log.e(logTag, Log.getStackTraceString(e));
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Uploads one mark and reports to resultHandler: arg1 0 for a failed result or an exception, 1
     * after an add or edit with the server's fields copied in, and 2 after a delete. A network
     * failure or an HTTP error status posts nothing.
     */
    public void uploadMarkWithCallback(PageMark pageMark, Handler resultHandler) {
        if (pageMark == null) return;

        FormBody body = SyncApi.buildPageMarkBody(pageMark, CReader.get().getUserPuid());

        HttpSender.getInstance().post4("https://label-sync.example/apis/label/uploadLabel", body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            // Runs on the handler's thread because onResponse posts it there, so body.string() is
            // read on that thread rather than in the network callback.
            private void handleBody(ResponseBody body, Handler resultHandler, PageMark obj) {
                if (body != null) {
                    try {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        Message message = resultHandler.obtainMessage();

                        // label发送请求失败
                        if (jsonObject.getInt("result") != successCode) {
                            message.arg1 = 0;
                            message.obj = obj;
                            message.sendToTarget();
                            return;
                        }

                        // 新增和编辑操作需要同步服务端新数据到本地
                        if (obj.getOperation() == PageMark.OPERATION.DEFAULT.ordinal()) {
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            long modifyTime = data.getLong("modifyTime");
                            int version = data.getInt("version");
                            int deleted = data.getInt("deleted");
                            String uuid = data.getString("uuid");

                            // 更新数据
                            obj.setModifyTime(modifyTime);
                            obj.setVersion(version);
                            // A server-side deleted flag of 1 turns the mark into a DELETE
                            // operation; any other value makes it DEFAULT.
                            obj.setOperation(deleted == 1 ?
                                    PageMark.OPERATION.DELETE.ordinal() :
                                    PageMark.OPERATION.DEFAULT.ordinal());
                            obj.setUuid(uuid);

                            // 新增和编辑操作发送成功
                            message.arg1 = 1;

                        } else if (obj.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
                            // 删除操作发送成功
                            message.arg1 = 2;
                            // After the server confirms a delete, the mark is passed to
                            // insertMark, which hands it to the repository's deletePageMark.
                            insertMark(obj);
                        }
                        // For an operation that is neither DEFAULT nor DELETE, no arg1 is assigned
                        // in this method before the message is sent.
                        message.obj = obj;
                        message.sendToTarget();
                    } catch (Exception e) {
                        Message message = resultHandler.obtainMessage();
                        message.arg1 = 0;
                        message.obj = obj;
                        message.sendToTarget();
                        Log.e(logTag, Log.getStackTraceString(e));
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // The response body is read later on the handler's thread, inside handleBody,
                    // instead of in this callback.
                    resultHandler.post(() -> handleBody(body, resultHandler, pageMark));
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns null when the book has no marks at all. Otherwise it returns a list, possibly empty,
     * of marks whose operation is not DEFAULT, that is, local changes still waiting for upload.
     */
    public final ArrayList<PageMark> getModifiedMarks(String bookId) {
        List<PageMark> result = database.getPageMarks(bookId);
        if (ListUtils.isEmpty(result)) return null;

        ArrayList<PageMark> needModifyMarks = new ArrayList<>();
        for (PageMark mark : result) {
            if (mark.getOperation() != PageMark.OPERATION.DEFAULT.ordinal()) {
                needModifyMarks.add(mark);
            }
        }
        return needModifyMarks;
    }

    /**
     * Decides for each server version record. Found locally and deleted on the server means delete
     * it locally; found with a higher server version means fetch it; found and not newer means
     * nothing; not found and not deleted means fetch it. For example, a local mark with uuid A at
     * version 2 against record A, version 3, id 15 adds "15" to the fetch list. The uploads
     * started before the fetch are asynchronous, so requestLabels does not wait for them.
     */
    public final void mergeVersions(List<LabelVersions> versionList, Context cxt, String bookId, Handler resultHandler) {
        List<PageMark> allMarks = getAllMarks(bookId);
        List<String> needModifyIDs = new ArrayList<>();
        List<String> needDeleteUUIDs = new ArrayList<>();
        // Matching needs both lists non-empty; with an empty versionList neither branch adds
        // anything.
        if (!ListUtils.isEmpty(versionList) && !ListUtils.isEmpty(allMarks)) {
            for (int i = 0; i < versionList.size(); i++) {
                LabelVersions version = versionList.get(i);
                boolean found = false;
                for (int j = 0; j < allMarks.size(); j++) {
                    PageMark mark = allMarks.get(j);
                    // Uuids are compared case-insensitively, and the first matching local mark
                    // decides the outcome for that record.
                    if (mark.getUuid().equalsIgnoreCase(version.getUuid())) {
                        found = true;
                        if (version.getDeleted() == 1) {
                            needDeleteUUIDs.add(version.getUuid());
                            break;
                        }
                        if (version.getVersion() > mark.getVersion()) {
                            needModifyIDs.add(String.valueOf(version.getId()));
                            break;
                        }
                        break;
                    }
                }
                // 本地没有的服务端标注，未删除则拉取
                if (!found && version.getDeleted() != 1) {
                    needModifyIDs.add(String.valueOf(version.getId()));
                }
            }
        } else if (!ListUtils.isEmpty(versionList) && ListUtils.isEmpty(allMarks)) {
            // With no local marks, every non-deleted record is fetched, and server deletions have
            // nothing to remove.
            for (int i = 0; i < versionList.size(); i++) {
                LabelVersions version = versionList.get(i);
                if (version.getDeleted() != 1) {
                    needModifyIDs.add(String.valueOf(version.getId()));
                }
            }
        }

        // 先删除本地
        deleteMarksByUuid(bookId, needDeleteUUIDs);

        // 再上传修改
        uploadModifiedMarks(bookId);

        // 最后拉取新版本数据
        requestLabels(cxt, needModifyIDs, bookId, resultHandler);
    }

    /**
     * Called by handleBody after the server confirms a delete.
     */
    public final void insertMark(PageMark m) {
        database.deletePageMark(m);
    }

    /**
     * Removes by book id and uuid rather than by the mark object, so any local row of that book
     * with the same uuid is removed.
     */
    public final void deleteMark(String bookId, PageMark pageMark) {
        database.deletePageMarkByUuid(bookId, pageMark.getUuid());
    }

    public final void deleteMarksByUuid(String bookId, List<String> needDeleteUUIDs) {
        // Null or empty input does nothing.
        if (ListUtils.isEmpty(needDeleteUUIDs)) return;
        for (String uuid : needDeleteUUIDs) {
            database.deletePageMarkByUuid(bookId, uuid);
        }
    }

    /**
     * Marks are inserted one at a time; how an existing uuid is treated is left to the repository.
     */
    public final void storeMarkList(List<PageMark> updatePageMarkList) {
        if (ListUtils.isEmpty(updatePageMarkList)) return;
        for (PageMark mark : updatePageMarkList) {
            database.insertPageMark(mark);
        }
    }

    /**
     * A null result from getModifiedMarks is treated as empty, and each upload starts without
     * waiting for the previous one.
     */
    public final void uploadModifiedMarks(String bookId) {
        ArrayList<PageMark> modifiedMarks = getModifiedMarks(bookId);
        if (ListUtils.isEmpty(modifiedMarks)) return;
        for (PageMark mark : modifiedMarks) {
            uploadMark(bookId, mark);
        }
    }

    public final List<PageMark> getAllMarks(String bookId) {
        return database.getPageMarks(bookId);
    }

    /**
     * Joins ids with commas and no trailing comma, so ["12","7","30"] gives "12,7,30", while null
     * or empty input gives "".
     */
    public final String joinIds(List<String> needModifyIDs) {
        if (ListUtils.isEmpty(needModifyIDs)) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < needModifyIDs.size(); i++) {
            if (i != needModifyIDs.size() - 1) {
                builder.append(needModifyIDs.get(i)).append(",");
            } else {
                builder.append(needModifyIDs.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * Stores the cursor for this book only when no failure was recorded and a lastValue was
     * received, so a later sync can start from it.
     */
    public final void saveLastSyncValue(Context cxt, String bookId) {
        if (syncFailed || lastSyncValue == -1L)
            return;
        ProgressStore.saveLabelSyncValue(cxt, bookId, lastSyncValue);
    }

    /**
     * Exceptions thrown while joining the ids or starting the request are recorded as a sync
     * failure. Errors inside the response callback are handled in fetchLabelList.
     */
    public final void requestLabels(Context cxt, List<String> needModifyIDs, String bookId, Handler resultHandler) {
        try {
            String ids = joinIds(needModifyIDs);
            fetchLabelList(cxt, ids, bookId, resultHandler);
        } catch (Exception e) {
            syncFailed = true;
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

}
