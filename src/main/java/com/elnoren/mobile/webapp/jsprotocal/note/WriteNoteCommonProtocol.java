/*
 * Opens the native note editor for a general note request from the web page. It then reports the
 * saved note back, or says whether a draft exists. execute parses many options into instance
 * fields. For a non-zero type, it goes through fetchNoteBook, whose observer calls openCreateNote
 * to turn those fields into intent extras. onActivityResult answers with the saved note's cid and
 * title. Otherwise it sends CLIENT_NOTE_CHECK_DRAFT with has_draft 0 or 1. Each execute call
 * overwrites the shared fields.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteApi;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_NOTE_COMMON")
public class WriteNoteCommonProtocol extends BaseJsExecutor {

    public WriteNoteCommonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    /**
     * Both DAOs are fetched once per executor, after the super constructor returns. noteDao stores
     * fetched notebooks, and noteDraftDao answers the draft check after a cancel.
     */
    public NoteBookDao noteDao = NoteBookDao.getInstance(activity);
    public NoteDraftDao noteDraftDao = NoteDraftDao.getInstance(activity);

    public static final int REQUEST_WRITE_NOTE = 1005;

    public int type;
    public boolean loading;//加载中
    /**
     * 更改笔记本权限：
     * changeFile=0代表有权限，其他则无权限
     */
    public int changeFile;
    /**
     * saveDraft and showSaveDraftPmt are inverted when passed on: 0 turns the feature on and any
     * other value turns it off. readNoteDraft is the reverse, since only 1 turns it on.
     */
    public int saveDraft;
    public int showSaveDraftPmt;
    public int readNoteDraft;
    /**
     * Empty means no relation. The draft check then reports has_draft 0 without querying.
     */
    public String relatedId;
    /**
     * 1, 展示笔记详情页面
     * 0, 不展示
     */
    public int showNoteDetail;
    /**
     * 是否需要返回数据 1-是 0-否
     */
    public int needReturnData;
    /**
     * 其他参数
     */
    public String other;

    public int resourcesType;//资源类型
    public String resourcesId;//资源id
    public ArrayList<Attachment> attachments;//引用附件

    /**
     * A null book is resolved from the recorded notebook cid. "-1" makes a bare NoteBook, and any
     * other non-empty cid is loaded locally. An empty cid leaves book null, with no fallback by
     * name.
     */
    public void openCreateNote(NoteBook book) {
        if (book == null) {
            String cid = NoteRecordHelper.resolveNoteBookCid(activity, 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    book = new NoteBook();
                    book.setCid("-1");
                } else {
                    NoteBookDao dao = NoteBookDao.getInstance(activity);
                    book = dao.getByLocalId(cid);
                }
            }
        }
        NoteBook noteBook = book;
        Intent intent = new Intent(activity, CreateNoteActivity.class);

        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }

        intent.putExtra("noteBook", noteBook);
        intent.putExtra("showNoteDetail", showNoteDetail == 1);
        // The extra uses the key releateId, the same spelling execute reads from the page.
        intent.putExtra("releateId", relatedId);
        intent.putExtra("canChangeFolder", changeFile == 0);
        intent.putExtra("isSaveDraft", saveDraft == 0);
        intent.putExtra("isShowSaveDraftPmt", showSaveDraftPmt == 0);
        intent.putExtra("isReadNoteDraft", readNoteDraft == 1);
        intent.putExtra("needReturnData", needReturnData == 1);
        intent.putExtra("other", other);
        intent.putExtra("useNewEditor", true);
        // Resource extras are added only for a positive resourcesType. resourcesId may be null,
        // since execute defaults it to null.
        if (resourcesType > 0) {
            intent.putExtra("resourcesType", resourcesType);
            intent.putExtra("resourcesId", resourcesId);
        }
        // Started from the fragment rather than the activity. The reply is matched under
        // REQUEST_WRITE_NOTE.
        getFragment().startActivityForResult(intent, REQUEST_WRITE_NOTE);
    }

    public final void fetchNoteBook(String tag) {
        // Prevents a second server request while one is still in flight.
        if (loading) {
            return;
        }
        String url = ApiUrls.getFixedNotebookUrl(type + "", tag);
        NoteApi api = RetrofitProvider.createTokenRetrofit("https://notes.example/").create(NoteApi.class);
        LiveData<Resource2<TData<NoteBook>>> source = api.getNoteBook(url);
        source.observe(getFragment(), new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> apiResponse) {
                if (apiResponse.isLoading()) {
                    loading = true;
                } else if (apiResponse.isSuccess()) {
                    loading = false;
                    TData<NoteBook> r = apiResponse.data;
                    if (r != null) {
                        NoteBook book = null;
                        // A fetched book is upserted so it exists locally. A result other than 1
                        // still opens the editor, with a null book that openCreateNote resolves.
                        if (r.getResult() == 1) {
                            book = r.getData();
                            if (book != null) {
                                noteDao.upsertBook(book);
                            }
                        }
                        openCreateNote(book);
                    }
                } else if (apiResponse.isError()) {
                    // On error, only loading is reset. Nothing opens and the page gets no reply.
                    loading = false;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK with data, including a cancel, counts as no note returned and
        // runs the draft check.
        if (requestCode == REQUEST_WRITE_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                // OK with data but no note extra sends nothing to the page.
                if (note != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cid", note.getCid());
                        json.put("title", note.getTitle());
                        triggerCallback(json.toString());
                    } catch (Exception e) {

                    }
                }
            } else {//未返回笔记时检测草稿
                if (StringUtils3.isEmpty(relatedId)) {
                    triggerJsBridge("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + 0 + "}");
                    return;
                }
                // Drafts are looked up by relatedId. Any non-empty list sends {"has_draft":1};
                // otherwise the page gets {"has_draft":0}.
                List<?> noteDraftList = noteDraftDao.getDraftsByRelation(5, relatedId);
                int hasDraft = 0;
                if (noteDraftList != null && !noteDraftList.isEmpty()) {
                    hasDraft = 1;
                }
                triggerJsBridge("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + hasDraft + "}");
            }
        }
    }

    @Override
    public void execute(String arg) {
        // A blank argument does nothing. An absent or zero type returns after changing only the
        // type field.
        if (StringUtils3.isBlank(arg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            type = json.optInt("type", 0);
            if (type == 0) {//type都拿不到,不做处理
                return;
            }
            changeFile = json.optInt("changeFile", 0);
            // The page sends this flag under the key saveDarft.
            saveDraft = json.optInt("saveDarft", 0);
            showSaveDraftPmt = json.optInt("showSaveDraftPmt", 0);
            readNoteDraft = json.optInt("readNoteDraft", 0);
            relatedId = json.optString("releateId", "");
            showNoteDetail = json.optInt("showNoteDetail", 0);
            // Defaults to 0 here, so data comes back only when the page sends 1.
            needReturnData = json.optInt("needReturnData", 0);
            String quoteInfo = json.optString("quoteInfo", "");
            other = json.optString("other", "");
            String tag = json.optString("tag", "");
            resourcesType = json.optInt("resourcesType", 0);
            // Defaults to null rather than an empty string, and is only used when resourcesType is
            // positive.
            resourcesId = json.optString("resourcesId", null);
            attachments = null;
            if (!StringUtils3.isEmpty(quoteInfo)) {
                // quoteInfo is parsed as a JSON list of Attachment. attachments is cleared first, so
                // a later call without quoteInfo carries no old list.
                attachments = (ArrayList) GsonHolder.gson().fromJson(quoteInfo, new com.google.gson.reflect.TypeToken<ArrayList<Attachment>>() {
                }.getType());
            }

            // Every request with a non-zero type goes through the server notebook lookup before
            // the editor opens.
            fetchNoteBook(tag);
        } catch (JSONException e) {
            // Only the JSONObject constructor throws JSONException here. So malformed JSON changes
            // no field and opens nothing.
            e.printStackTrace();
        }
    }

}
