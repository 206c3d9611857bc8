/*
 * Uploads one local notebook's state to the server and applies the server's reply to the local
 * notebook table. syncNoteBook builds an upload URL from the notebook's fields and fetches it over
 * HTTP. The "action" in the reply then decides the local change: merge the new version, update
 * time and author name; replace the record with the server copy; or delete the notebook. The
 * outcome becomes a TData whose result is 1 on success and 0 on failure, and null is returned when
 * there is nothing to report. syncNoteBookAsync runs the same work on a batch background job and
 * passes the TData to the caller's callback.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.content.GsonHolder;

import app.sso.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteBookSyncer {
    public Context context;
    public NoteBookDao noteBookDao;

    public NoteBookSyncer(Context context) {
        this.context = context;
        noteBookDao = NoteBookDao.getInstance(context);
    }

    /**
     * An empty uid or the literal uid "guest" counts as logged out.
     */
    public final boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return false;
        }
        return true;
    }

    /**
     * Only cids[0] is read, so callers must pass at least one cid. Returns null when logged out,
     * when no local notebook has that id, when the notebook is skipped, or when the response is
     * empty.
     */
    public TData<String> syncNoteBook(String... cids) {
        if (!isLoggedIn()) {
            return null;
        }
        String cid = cids[0];
        NoteBook noteBook = noteBookDao.getByLocalId(cid);
        if (noteBook == null) {
            return null;
        }
        // 1 means failure and 0 means success. Starting at 1 makes any path that never sees result
        // 1 report a failure.
        int status = 1;
        String errorMsg = null;
        String pcid = noteBook.getPcid();
        // A notebook without a parent id is sent with parent "0".
        if (TextUtils.isEmpty(pcid)) {
            pcid = "0";
        }
        // Notebooks with edit status 2 and canSync 1 are skipped without a request. Other status-2
        // notebooks continue, and the URL below flags them through the editStatus == 2 argument.
        if (noteBook.getEditStatus() == 2 &&
                noteBook.getCanSync() == 1) {
            return null;
        }
        String modifyUrl = ApiUrls.buildUploadNotebookUrl(context,
                noteBook.getCid(),
                noteBook.getName(),
                pcid,
                noteBook.getOpenedState(),
                noteBook.getTop(),
                noteBook.getSort(),
                noteBook.getEditStatus() == 2,
                noteBook.getFriendsGroupIds(),
                noteBook.getCircleGroupIds(),
                noteBook.getVersion(), noteBook.getIntroduce(),
                noteBook.getUsersGroupId(), noteBook.getDeptIds(),
                null,
                noteBook.getLogo(), noteBook.getAuthorName(), noteBook.getCategory());

        try {
            String responseJson = HttpHelper.getText(modifyUrl);
            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject response = new JSONObject(responseJson);
                if (response.optInt("result", 0) == 1) {
                    status = 0;
                    JSONObject data = response.optJSONObject("data");
                    // An empty action means the server accepted the local copy. Only the version,
                    // update time and author name from the reply are merged into the local record.
                    String action = data.optString("action");
                    if (TextUtils.isEmpty(action)) {
                        JSONObject newBook = data.optJSONObject("notebook");
                        int version = newBook.optInt("version");
                        long updateTime = newBook.optLong("updateTime");
                        String latestTag = newBook.optString("tag");
                        // The tag is itself a JSON string. A malformed tag is ignored, and the
                        // existing author name is kept.
                        if (!TextUtils.isEmpty(latestTag)) {
                            try {
                                JSONObject tagJson = new JSONObject(latestTag);
                                String name = tagJson.optString("authorName");
                                if (!TextUtils.isEmpty(name)) {
                                    noteBook.setAuthorName(name);
                                }
                            } catch (JSONException e) {
                            }
                        }

                        noteBook.setVersion(version);
                        noteBook.setUpdateTime(updateTime);
                        noteBookDao.upsertBook(noteBook);
                    } else {
                        // On "update", the server copy replaces the local record. The author name
                        // parsed here is set on the server copy saved below.
                        if ("update".equals(action)) {
                            String bookData = data.optString("notebook");
                            NoteBook serverNoteBook = GsonHolder.gson().fromJson(bookData, NoteBook.class);
                            if (serverNoteBook != null && !TextUtils.isEmpty(serverNoteBook.getCid())) {
                                String latestTag = serverNoteBook.getTag();
                                if (!TextUtils.isEmpty(latestTag)) {
                                    try {
                                        JSONObject tagJson = new JSONObject(latestTag);
                                        String name = tagJson.optString("authorName");
                                        if (!TextUtils.isEmpty(name)) {
                                            serverNoteBook.setAuthorName(name);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                noteBookDao.upsertBook(serverNoteBook);
                            }
                        } else if ("delete".equals(action)) {
                            // "delete" removes the local notebook. Any other non-empty action
                            // changes nothing locally but still reports success.
                            noteBookDao.deleteBook(noteBook);
                        }
                    }
                } else {
                    status = 1;
                    // The server's error message is carried into the returned TData.
                    errorMsg = response.optString("errorMsg");
                }
            } else {
                // An empty response yields null rather than a failure TData.
                return null;
            }
        } catch (Exception e) {
            // Any exception, including a missing "data" or "notebook" object, turns even a
            // successful reply into failure with a null error message. Local DAO writes made
            // before the exception stay in place.
            status = 1;
            e.printStackTrace();
        }

        // Example: status 0 gives result 1; status 1 gives result 0 together with errorMsg.
        TData<String> tData = new TData<String>();
        if (0 == status) {
            tData.setResult(1);
        } else {
            tData.setResult(0);
            tData.setErrorMsg(errorMsg);
        }
        return tData;
    }

    /**
     * The callback receives null in the same cases where syncNoteBook returns null.
     */
    public void syncNoteBookAsync(final TaskCallback<TData<String>> callback,
                                  final String... cids) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<TData<String>>() {
                    @Override
                    public TData<String> doInBackground() {
                        return syncNoteBook(cids);
                    }
                })
                .enqueue(callback);
    }
}
