/*
 * Opens the native note editor for a collaborative note when the web page asks, then reports the
 * saved note's cid back to the page. execute parses the request into instance fields. When type is
 * positive, it first asks the server for a notebook through fetchNoteBook; otherwise it goes
 * straight to openNoteEditor. Both paths end in openNoteEditor, which reads those shared fields to
 * build the intent, so they must be set before it runs. The editor's reply comes back through
 * onActivityResult, which answers the page with triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteApi;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_COOPERATE_EDITOR")
public class OpenCooperateEditorProtocol extends BaseJsExecutor {

    /**
     * A value above zero makes execute fetch the notebook from the server, and the value becomes
     * part of that request URL.
     */
    public int type;
    public String title;//标题
    public String content;//内容
    public boolean cooperate;//是否为协作笔记
    public int needReturnData;//是否需要返回数据 1-是 0-否

    public OpenCooperateEditorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Matched in onActivityResult. Results under any other request code are ignored by this
     * executor.
     */
    public static final int REQUEST_COOPERATE_EDITOR = 1004;

    /**
     * Passed to the editor as the cooperatePuids extra without change. execute sets it to an empty
     * string when the key is absent.
     */
    public String cooperatePuids;
    /**
     * A null book is filled from the recorded notebook cid. A cid of "-1" yields a bare NoteBook
     * carrying that cid, and any other non-empty cid is loaded from NoteBookDao. An empty cid
     * falls back to the local notebook named 个人笔记.
     */
    public void openNoteEditor(NoteBook book) {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        if (book == null) {
            String cid = NoteRecordHelper.resolveNoteBookCid(getActivity(), 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    book = new NoteBook();
                    book.setCid("-1");
                } else {
                    NoteBookDao dao = NoteBookDao.getInstance(getActivity());
                    book = dao.getByLocalId(cid);
                }
            } else {
                NoteBookDao dao = NoteBookDao.getInstance(getActivity());
                book = dao.findByName(null, "个人笔记");
            }
        }
        // Empty title or content add no extra at all, rather than an empty string.
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("titleData", title);
        }
        intent.putExtra("noteBook", book);
        intent.putExtra("isCooperateNoteNew", true);
        intent.putExtra("cooperate", cooperate);//是否为协作
        intent.putExtra("cooperatePuids", cooperatePuids);
        // The page sends 1 for yes; every other number becomes false.
        intent.putExtra("needReturnData", needReturnData == 1);
        intent.putExtra("useNewEditor", true);
        // The editor's reply is expected under REQUEST_COOPERATE_EDITOR in onActivityResult.
        startFragmentForResult(intent, REQUEST_COOPERATE_EDITOR);
    }

    /**
     * True while the notebook request is in flight. fetchNoteBook returns at once while it is set,
     * so a repeated call does not start a second request.
     */
    public boolean loading;

    public final void fetchNoteBook(String tag) {
        if (loading) {
            return;
        }
        // The URL comes from type and tag. For example, type 2 with tag "a" passes "2" and "a" to
        // getFixedNotebookUrl.
        String url = ApiUrls.getFixedNotebookUrl(type + "", tag);
        NoteApi api = RetrofitProvider.createTokenRetrofit("https://notes.example/").create(NoteApi.class);
        LiveData<Resource2<TData<NoteBook>>> source = api.getNoteBook(url);
        // The observer is tied to the fragment's lifecycle, so it stops receiving updates once
        // that fragment is destroyed.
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
                        // A fetched book is upserted locally before use. A result code other than
                        // 1, or missing data, still opens the editor with a null book, which
                        // openNoteEditor then resolves locally.
                        if (r.getResult() == 1) {
                            book = r.getData();
                            if (book != null) {
                                NoteBookDao dao = NoteBookDao.getInstance(activity);
                                dao.upsertBook(book);
                            }
                        }
                        openNoteEditor(book);
                    }
                } else if (apiResponse.isError()) {
                    // On error, only the loading flag is reset. No editor opens and the page gets
                    // no reply.
                    loading = false;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result with data answers the page; a cancelled editor sends nothing
        // back.
        if (requestCode == REQUEST_COOPERATE_EDITOR && data != null && resultCode == Activity.RESULT_OK) {
            String cid = data.getStringExtra("noteCid");
            try {
                // The page receives an object like {"cid":"..."}. The log line below runs even if
                // building the JSON fails.
                JSONObject json = new JSONObject();
                json.put("cid", cid);
                triggerCallback(json.toString());
            } catch (Exception e) {

            }
            LogFacade.createWriter().i("CLIENT_OPEN_COOPERATE_EDITOR", cid);
        }
    }

    @Override
    public void execute(String arg) {
        // With no argument, the fields keep whatever a previous call left in them. The notebook is
        // chosen locally.
        if (StringUtils3.isEmpty(arg)) {
            openNoteEditor(null);
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            type = json.optInt("type", 0);
            String tag = json.optString("tag", "");
            title = json.optString("title");
            content = json.optString("content");
            cooperate = json.optBoolean("cooperate");
            // needReturnData defaults to 1 here, so the editor returns data unless the page sends
            // 0.
            needReturnData = json.optInt("needReturnData", 1);
            cooperatePuids = json.optString("cooperatePuids" , "");
            if (type > 0) {
                fetchNoteBook(tag);
            } else {
                openNoteEditor(null);
            }
        } catch (JSONException e) {
            // The JSONObject constructor is the only call here that throws. So malformed JSON
            // changes no field and opens nothing.
            e.printStackTrace();
        }
    }

}
