/*
 * Synchronises one book's bookmarks between the local note repository and a remote bookmark
 * service through asynchronous OkHttp calls. A round starts in fetchLabelVersions, which downloads
 * a page of version records. mergeBookmarks compares them with local rows, deletes rows the server
 * marks deleted, uploads locally pending changes, and then asks fetchBookmarks for full records of
 * the IDs that need refreshing. After each detail download, fetchBookmarks either finishes, saving
 * the sync point and messaging the Handler, or starts another round from the server's lastValue.
 * The fields lastPage, lastSyncValue, hasError and labelVersions carry state between these
 * callbacks across rounds.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.LabelVersions;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ProgressStore;

import app.font.dao.NoteRepository;
import sync.HttpSender;
import sync.SyncApi;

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

/**
 * 书签同步
 *
 */
public class BookmarkSync {
    public static final String TAG = "x";

    /**
     * Maximum number of version records requested per call.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Value of the server's lastPage field that ends the paging loop in fetchBookmarks; any other
     * value starts another fetchLabelVersions round.
     */
    public static final int LAST_PAGE_FLAG = 1;

    // db
    public final NoteRepository bookmarkDb;
    /**
     * Copied from the latest version response, read in the finally block of fetchBookmarks, and
     * reset to 0 once the chain completes.
     */
    public int lastPage;
    /**
     * Filled from the server's lastValue; -1 means no value has been received, and
     * saveReadingProgress then stores nothing. It becomes the lastSyncTime of each follow-up
     * round.
     */
    public long lastSyncValue = -1; // 上次同步点
    /**
     * Only ever set to true in this class, by a failed request or a parse error; once set,
     * saveReadingProgress skips saving the sync point for this instance.
     */
    public boolean hasError;
    /**
     * Version records of the current page, cleared at the start of each fetchLabelVersions call
     * and passed to mergeBookmarks.
     */
    public final List<LabelVersions> labelVersions = new ArrayList<>();

    /**
     * Takes the repository through the application context, so the object keeps no reference to a
     * shorter-lived context passed in, such as an Activity.
     */
    public BookmarkSync(Context context) {
        bookmarkDb = NoteRepository.getInstance(context.getApplicationContext());
    }

    public static BookmarkSync newInstance(Context context) {
        return new BookmarkSync(context);
    }

    // 一、获取更新的标签
    public void fetchLabelVersions(final Context context, String lastSyncTime, final String bookId, final Handler handler) {
        // Cleared before the request so that records of a previous page are not merged again.
        labelVersions.clear();
        // Always asks for page 1; later pages are reached by passing the previous lastValue as
        // lastSyncTime, not by raising the page number.
        final String getBookmarksVersionURL = SyncApi.getBookmarksVersionUrl(CReader.get().getUserPuid(), lastSyncTime, "", PAGE_SIZE, 1);
        HttpSender.getInstance().get2(getBookmarksVersionURL, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only flags the error: no merge runs, so this round neither
                // saves the sync point nor messages the Handler.
                hasError = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String bookmarks = body.string();
                            JSONObject jsonObject = new JSONObject(bookmarks);
                            int result = jsonObject.getInt("result");
                            // A result other than 1 leaves lastPage and lastSyncValue as they
                            // were, yet the merge below still runs with the emptied list.
                            if (result == 1) {
                                JSONObject bookmarksObj = new JSONObject(jsonObject.getString("data"));
                                JSONArray dataArray = new JSONArray(bookmarksObj.getString("list"));
                                // lastValue is optional; when it is absent, lastSyncValue keeps
                                // its previous value, which may still be -1.
                                if (bookmarksObj.has("lastValue")) {
                                    BookmarkSync.this.lastSyncValue = bookmarksObj.getLong("lastValue");
                                }
                                // lastPage is required: if it is missing, getInt throws, the catch
                                // sets hasError and the merge is skipped.
                                lastPage = bookmarksObj.getInt("lastPage");
                                for (int index = 0; index < dataArray.length(); index++) {
                                    JSONObject bookmarkObj = dataArray.getJSONObject(index);
                                    // This local variable shadows the field only inside the loop
                                    // body; the merge call below receives the field list.
                                    LabelVersions labelVersions = new LabelVersions();
                                    // 0.正常,1.删除
                                    labelVersions.setDeleted(bookmarkObj.getInt("deleted"));
                                    labelVersions.setId(bookmarkObj.getInt("id"));
                                    labelVersions.setModifyTime(bookmarkObj.getLong("modifyTime"));
                                    labelVersions.setVersion(bookmarkObj.getInt("version"));
                                    labelVersions.setUuid(bookmarkObj.getString("uuid"));
                                    BookmarkSync.this.labelVersions.add(labelVersions);
                                }
                            }
                            // 合并外网和本地书签
                            mergeBookmarks(labelVersions, context, bookId, handler);
                        } catch (Exception e) {
                            hasError = true;
                            // 忽略所有错误
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                } else {
                    // Releases an unsuccessful response; nothing further runs for this round.
                    response.close();
                }
            }
        });
    }

    /**
     * 这里需要处理的逻辑：1.先删除外网服务器已删除的本地书签。
     * 2.对于外网与本地同时存在的书签，版本不一致则更新这个书签到本地。
     * 3.对于仅存在外网没有本地的书签，更新这个书签到本地，如果外网已被标记为删除则不同步到本地。
     * 4.处理完删除、更新/添加后，转至 uploadModifiedBookmarks() 实时同步没有上传更新的书签
     */
    public final void mergeBookmarks(List<LabelVersions> labelVersions, final Context context, final String bookId,
                                final Handler handler) {
        // Matching uses case-insensitive uuid equality plus version numbers, and remote records
        // are only queued here, never written. With no remote records nothing is queued and the
        // later steps run on empty lists. Deletions run synchronously, while the uploads and the
        // detail fetch are started asynchronously without waiting for each other.
        List<BookMarks> localBookmarks = getLocalBookmarks(bookId);
        List<String> needModifyIDs = new ArrayList<>();
        List<String> needDeleteUUIDs = new ArrayList<>();
        // For each remote record, the scan of local bookmarks stops at the first local entry that
        // decides it. Example with one local bookmark A at version 2: remote A at version 3 queues
        // A's id, remote A at version 2 queues nothing, remote A with deleted 1 queues A's uuid
        // for deletion, and an undeleted remote B queues B's id.
        if (!ListUtils.isEmpty(labelVersions) && !ListUtils.isEmpty(localBookmarks)) {
            for (int i = 0; i < labelVersions.size(); i++) {
                LabelVersions lv = labelVersions.get(i);
                for (int j = 0; j < localBookmarks.size(); j++) {
                    BookMarks lb = localBookmarks.get(j);
                    if (lb.getUuid().equalsIgnoreCase(lv.getUuid())) {
                        if (lv.getDeleted() == 1) {
                            // 已删除： 准备删除
                            needDeleteUUIDs.add(lv.getUuid());
                            break;
                        }
                        // 判断版本号：外网版本号大于本地版本号则更新
                        if (lv.getVersion() > lb.getVersion()) {
                            needModifyIDs.add(String.valueOf(lv.getId()));
                            break;
                        }
                    } else if (lv.getDeleted() != 1) {
                        // uuid 不一致且外网未删除：需要拉取
                        needModifyIDs.add(String.valueOf(lv.getId()));
                        break;
                    }
                }
            }
        } else if (!ListUtils.isEmpty(labelVersions) && ListUtils.isEmpty(localBookmarks)) {
            // 仅外网有书签（新设备），需要同步所有
            for (int i = 0; i < labelVersions.size(); i++) {
                // New device case: every remote record not marked deleted is queued for fetch, and
                // deleted ones are ignored because there is no local row to remove.
                LabelVersions labelVersions1 = labelVersions.get(i);
                if (labelVersions1.getDeleted() != 1) {
                    needModifyIDs.add(String.valueOf(labelVersions1.getId()));
                }
            }
        }

        // 删除书签
        deleteBookmarksByUuid(bookId, needDeleteUUIDs);

        // 同步至服务器
        uploadModifiedBookmarks(bookId);

        // 开始请求详细数据
        startFetch(context, needModifyIDs, bookId, handler);
    }

    /**
     * Does nothing for an empty list; otherwise it deletes one row per uuid within the given book.
     */
    public final void deleteBookmarksByUuid(String bookId, List<String> needDeleteUUIDs) {
        if (ListUtils.isEmpty(needDeleteUUIDs)) {
            return;
        }
        for (String uuid : needDeleteUUIDs) {
            bookmarkDb.deleteBookMarkByUuid(bookId, uuid);
        }
    }

    /**
     * Any exception while building or sending the request is logged and sets hasError; the chain
     * then stops without a Handler message.
     */
    public final void startFetch(final Context context, List<String> needModifyIDs, final String bookId,
                            final Handler handler) {
        try {
            // An empty id list still sends a request with an empty ids string, because its
            // callback is what ends or continues the paging.
            fetchBookmarks(context, joinIds(needModifyIDs), bookId, handler);
        } catch (Exception e) {
            // 忽略所有错误
            hasError = true;
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Joins ids with commas and no trailing comma: ["12", "7", "30"] gives 12,7,30, a single id
     * gives just that id, and an empty list gives an empty string.
     */
    public final String joinIds(List<String> needModifyIDs) {
        if (ListUtils.isEmpty(needModifyIDs)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < needModifyIDs.size(); i++) {
            if (i != needModifyIDs.size() - 1) {
                stringBuilder.append(needModifyIDs.get(i)).append(",");
            } else {
                stringBuilder.append(needModifyIDs.get(i));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Downloads full records for the comma-joined ids and keeps those belonging to this book and
     * the current user; its finally block decides whether the sync ends or another round starts.
     */
    public final void fetchBookmarks(final Context context, String needModifyIds, final String bookId,
                                final Handler handler) {
        FormBody jsonData = SyncApi.buildBookmarkIdsBody(CReader.get().getUserPuid(), needModifyIds, "");
        HttpSender.getInstance().post4("https://bookyd.example/apis/bookmark/getBookmarkList", jsonData, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hasError = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // A missing body returns before the try, so the finally block below does not
                    // run and the chain stops here.
                    if (body == null) {
                        return;
                    }
                    try {
                        String bookmarks = body.string();
                        // 下载数据
                        JSONObject jsonObject = new JSONObject(bookmarks);
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            List<BookMarks> updateBookMarkList = new ArrayList<>();
                            JSONObject bookmarkObject = new JSONObject(jsonObject.getString("data"));
                            JSONArray dataArray = new JSONArray(bookmarkObject.getString("list"));
                            if (dataArray.length() > 0) {
                                for (int index = 0; index < dataArray.length(); index++) {
                                    JSONObject bookmarkObj = dataArray.getJSONObject(index);
                                    BookMarks bookMark = new BookMarks();
                                    String markBookId = bookmarkObj.getString("bookId");
                                    String userId = bookmarkObj.getString("puid");
                                    // Records with an empty bookId or puid are skipped before any
                                    // comparison.
                                    if (TextUtils.isEmpty(markBookId) || TextUtils.isEmpty(userId)) {
                                        continue;
                                    }
                                    // Both ids are compared case-insensitively, and records of
                                    // other books or users are dropped.
                                    if (markBookId.equalsIgnoreCase(bookId)
                                            && userId.equalsIgnoreCase(CReader.get().getUserPuid())) {
                                        bookMark.setBookId(markBookId);
                                        bookMark.setContentId(bookmarkObj.getInt("contentId"));
                                        bookMark.setCreateTime(bookmarkObj.getLong("createTime"));
                                        // The server's deleted flag is stored as the operation
                                        // value.
                                        bookMark.setOperation(bookmarkObj.getInt("deleted"));
                                        bookMark.setFileId(bookmarkObj.getInt("fileId"));
                                        bookMark.setUuid(bookmarkObj.getString("uuid"));
                                        bookMark.setVersion(bookmarkObj.getInt("version"));
                                        bookMark.setOffset(bookmarkObj.getInt("offset"));
                                        bookMark.setUserId(userId);
                                        updateBookMarkList.add(bookMark);
                                    }
                                }
                            }
                            if (!ListUtils.isEmpty(updateBookMarkList)) {
                                fillContentAndSave(updateBookMarkList);
                            }
                        }
                    } catch (Exception e) {
                        hasError = true;
                        // 忽略所有错误
                        Log.e(TAG, Log.getStackTraceString(e));
                    } finally {
                        // Runs after success and after a parse error alike. When lastPage equals
                        // LAST_PAGE_FLAG the sync point is saved, the Handler is told and lastPage
                        // is reset; otherwise a new round starts, e.g. a lastValue of 1700 makes
                        // the next request use lastSyncTime 1700.
                        if (lastPage == LAST_PAGE_FLAG) {
                            saveReadingProgress(context, bookId);
                            notifyComplete(handler);
                            lastPage = 0;
                            Log.i(TAG, "async complete");
                        } else {
                            Log.i(TAG, "continue async");
                            fetchLabelVersions(context, String.valueOf(lastSyncValue), bookId, handler);
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    public final void saveReadingProgress(final Context context, final String bookId) {
        // Stores nothing after any error in this instance, or when no lastValue was ever received.
        if (hasError || lastSyncValue == -1) return;
        ProgressStore.saveLastSyncValue(context, bookId, lastSyncValue);
    }

    public final void notifyComplete(final Handler handler) {
        // 通知界面同步完成
        if (handler != null) {
            // arg1 3 marks sync completion for the receiver, and obj is an empty BookMarks rather
            // than null.
            Message msg = handler.obtainMessage();
            msg.arg1 = 3;
            msg.obj = new BookMarks();
            msg.sendToTarget();
        }
    }

    // 四、执行回调
    public void uploadBookmark(final BookMarks bookMarks, final Handler handler) {
        // Uploads one bookmark and reports the outcome as a Handler message; unlike the sync path
        // it never sets hasError and sends nothing on a network failure.
        if (bookMarks == null) {
            return;
        }
        FormBody jsonData = SyncApi.buildBookmarkBody(bookMarks, CReader.get().getUserPuid());
        HttpSender.getInstance().post4("https://bookyd.example/apis/bookmark/uploadBookmark", jsonData, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    // Parsing is posted to the Handler's thread; handler is dereferenced here, so
                    // callers must pass a non-null one.
                    handler.post(() -> handleResponse(body, handler, bookMarks));
                } else {
                    response.close();
                }
            }

            // Message codes: arg1 1 for an accepted add, with the bookmark updated from the
            // server's version, deleted flag and uuid; 2 for an accepted delete; 0 for a rejected
            // request or a parse error. Any other operation is sent with arg1 left at 0. A null
            // body sends no message.
            private void handleResponse(ResponseBody body, Handler handler, BookMarks bookMark) {
                Message message;
                if (body != null) {
                    try {
                        JSONObject object = new JSONObject(body.string());
                        message = handler.obtainMessage();
                        int result = object.getInt("result");
                        if (result == 1) {
                            // 添加
                            if (bookMark.getOperation() == BookMarks.OPERATION.DEFAULT.ordinal()) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                int version = data.getInt("version");
                                int deleted = data.getInt("deleted");
                                String uuid = data.getString("uuid");
                                bookMark.setVersion(version);
                                // A deleted value of 1 maps to DELETE, and any other value maps to
                                // DEFAULT.
                                bookMark.setOperation(deleted == 1 ? BookMarks.OPERATION.DELETE.ordinal() : BookMarks.OPERATION.DEFAULT.ordinal());
                                bookMark.setUuid(uuid);
                                message.arg1 = 1;
                            } else if (bookMark.getOperation() == BookMarks.OPERATION.DELETE.ordinal()) {
                                // 删除
                                message.arg1 = 2;
                                insertBookmark(bookMark);
                            }
                            message.obj = bookMark;
                            message.sendToTarget();
                        } else {
                            message.arg1 = 0;
                            message.obj = bookMark;
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                        // A fresh message is obtained because parsing can fail before the first
                        // one is assigned.
                        message = handler.obtainMessage();
                        message.arg1 = 0;
                        message.obj = bookMark;
                        message.sendToTarget();
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    // 二、获取未上传的书签
    public final void uploadModifiedBookmarks(String bookId) {
        // Each pending bookmark gets its own request; results are not awaited, so this returns
        // before any upload finishes.
        List<BookMarks> modifyBookmarks = getModifiedBookmarks(bookId);
        if (ListUtils.isEmpty(modifyBookmarks)) {
            return;
        }
        for (BookMarks bookMarks : modifyBookmarks) {
            // 上传未同步标签
            uploadPendingBookmark(bookId, bookMarks);
        }
    }

    // 三、上传未保存的书签到平台
    public final void uploadPendingBookmark(final String bookId, final BookMarks bookMarks) {
        // When an upload is accepted, a DELETE row is removed locally by uuid, and a MODIFY row is
        // set to DEFAULT and replaced, so getModifiedBookmarks no longer returns it. Other
        // operations stay unchanged. Failures only set hasError and leave the row pending.
        if (bookMarks == null) {
            return;
        }
        FormBody jsonData = SyncApi.buildBookmarkBody(bookMarks, CReader.get().getUserPuid());
        HttpSender.getInstance().post4("https://bookyd.example/apis/bookmark/uploadBookmark", jsonData, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hasError = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    try {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("result") == 1) {
                            if (bookMarks.getOperation() == BookMarks.OPERATION.DELETE.ordinal()) {
                                deleteBookmark(bookId, bookMarks);
                            } else if (bookMarks.getOperation() == BookMarks.OPERATION.MODIFY.ordinal()) {
                                bookMarks.setOperation(BookMarks.OPERATION.DEFAULT.ordinal());
                                bookmarkDb.replaceBookMark(bookMarks);
                            }
                        }
                    } catch (Exception e) {
                        hasError = true;
                        // 忽略所有错误
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    // 删除书签
    public final void deleteBookmark(String bookId, BookMarks bookMarks) {
        bookmarkDb.deleteBookMarkByUuid(bookId, bookMarks.getUuid());
    }

    // 添加书签
    public final void insertBookmark(BookMarks bookMarks) {
        bookmarkDb.insertBookMark(bookMarks);
    }

    // 获取未同步的书签
    public final List<BookMarks> getModifiedBookmarks(String bookId) {
        // Takes the rows from the repository's getDeletedBookMarks and keeps those whose operation
        // is not DEFAULT; it returns null, not an empty list, when the repository gives none.
        List<BookMarks> modifyBookmarks = bookmarkDb.getDeletedBookMarks(bookId);
        if (ListUtils.isEmpty(modifyBookmarks)) {
            return null;
        }
        List<BookMarks> tempList = new ArrayList<>();
        for (BookMarks bm : modifyBookmarks) {
            if (bm.getOperation() == BookMarks.OPERATION.DEFAULT.ordinal()) {
                continue;
            }
            tempList.add(bm);
        }
        return tempList;
    }

    // 获取本地书签
    public final List<BookMarks> getLocalBookmarks(String bookId) {
        return bookmarkDb.getBookMarks(bookId);
    }

    /**
     * For each downloaded bookmark, a native Bookmark with the same offset, contentId and fileId
     * asks EpubDocument for text, passing 30 as the second argument. Empty text leaves the content
     * unset. Each entry is then passed to the repository's removeBookMark.
     */
    public final void fillContentAndSave(List<BookMarks> updateBookMarkList) {
        if (ListUtils.isEmpty(updateBookMarkList)) {
            return;
        }
        for (BookMarks bookMark : updateBookMarkList) {
            Bookmark bm = new Bookmark();
            bm.offset = bookMark.getOffset();
            bm.contentId = bookMark.getContentId();
            bm.fileId = bookMark.getFileId();
            String content = EpubDocument.get().nativeGetContentByBookmark(bm, 30);
            if (!TextUtils.isEmpty(content))
                bookMark.setContent(content);
            bookmarkDb.removeBookMark(bookMark);
        }
    }
}
