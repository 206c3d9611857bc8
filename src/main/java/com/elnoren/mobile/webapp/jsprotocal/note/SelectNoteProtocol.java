/*
 * Lets the web page pick notes or notebooks through the native note list and returns the choices
 * as JSON. execute reads the selection options into fields and launches the picker under
 * REQUEST_CODE_SELECT_NOTE. onActivityResult then takes the chosen items from a DataHolder cache,
 * converts them with toSelectJson, and sends the result to the page with callbackToJs.
 * canSelectFile is shared by both steps: it shapes the picker intent and also filters notebooks
 * out of the reply.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_NOTE")
public class SelectNoteProtocol extends BaseJsExecutor{

    public static final String NAME_KEY = "name";
    public static final String LINK_KEY = "link";
    public static final int REQUEST_CODE_SELECT_NOTE = 25314;
    /**
     * Set by each execute call that carries an argument, and read again later by toSelectJson when
     * the reply is built.
     */
    public int canSelectFile = 1;//是否可以选择文件夹 1-可以 0-否
    public int onlyCanSelectOne = 0 ;//是否只可选择一个 1-是 0-否

    public SelectNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Builds {"selectInfo": "<array>"}, where the array is nested as a string rather than as a
     * JSON array. A null or empty list returns "" instead of an object. Items that are neither
     * notes nor allowed notebooks are skipped.
     */
    public final String toSelectJson(List<Parcelable> infos) {
        if (infos == null || infos.isEmpty()) {
            return "";
        }
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Parcelable info : infos) {
                // Note and NoteInfo items share one shape. NoteInfo entries also carry the creator
                // name and id.
                if (info instanceof Note || info instanceof NoteInfo) {
                    Note note = (Note) info;
                    JSONObject json = new JSONObject();
                    json.put(NAME_KEY, note.getNoteTitle(activity));
                    // The link is the fixed share address with the note's cid put in place of %s.
                    json.put(LINK_KEY, String.format("https://share.example/share/%s?t=3", note.getCid()));
                    json.put("title", note.getTitle());
                    json.put("noteCid", note.getCid());
                    json.put("shareUrl", note.getShareUrl());

                    if (info instanceof NoteInfo) {
                        NoteInfo noteInfo = (NoteInfo) info;
                        json.put("createrName", noteInfo.getCreaterName());
                        json.put("createrId ", noteInfo.getCreaterId());
                    }

                    array.put(json);
                } else if (info instanceof NoteBook && canSelectFile != 0) {
                    // Notebooks are included only while canSelectFile is non-zero. They are marked
                    // with isNoteFile 1 so the page can tell them apart from notes.
                    NoteBook note = (NoteBook) info;
                    JSONObject json = new JSONObject();
                    json.put("cid", note.getCid());
                    json.put("introduce", note.getIntroduce());
                    json.put("isNoteFile", 1);
                    json.put("name", note.getName());
                    json.put("openedState", note.getOpenedState());
                    array.put(json);
                }
            }
            result.put("selectInfo", array.toString());
        } catch (Exception e) {
            // A failed put skips result.put, so the reply becomes "{}" and every item gathered so
            // far is dropped.
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or a null data intent, produces no callback at all.
        if (requestCode == REQUEST_CODE_SELECT_NOTE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns only a cache id. The selected list itself is read out of
                // DataHolder with take().
                String cacheId = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> infos = new ArrayList<>();
                if (!StringUtils3.isEmpty(cacheId)) {
                    DataHolder holder = DataHolder.findById(cacheId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData d = (SelectNoteData) holder.take();
                        if (d != null) {
                            // A missing id, holder or data leaves infos empty. toSelectJson then
                            // yields "", and the page still gets a callback.
                            infos.addAll(d);
                        }
                    }
                }
                String result = toSelectJson(infos);
                webClient.callbackToJs(protocolName, result);
            }
        }
    }

    @Override
    public void execute(String arg) {
        // When arg is empty or malformed, the picker gets no onlyCanSelectOne extra, and the two
        // fields keep their previous values.
        Intent i = new Intent(activity, NoteListResultFragment.class);
        if (!StringUtils3.isEmpty(arg)) {
            try {
                JSONObject json = new JSONObject(arg);
                // Absent keys fall back to defaults: canSelectFile 1 allows notebooks, and
                // onlyCanSelectOne 0 allows several picks.
                canSelectFile = json.optInt("canSelectFile", 1);
                onlyCanSelectOne = json.optInt("onlyCanSelectOne", 0);
                i.putExtra("onlyCanSelectOne", onlyCanSelectOne == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        i.putExtra("choiceModel", true);
        // With notebooks disallowed, the picker is also told it was opened from note selection.
        if (canSelectFile==0){
            i.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_SELECT_NOTE);
        }
        startActivityForResult2(i, REQUEST_CODE_SELECT_NOTE);
    }
}
