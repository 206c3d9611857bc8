/*
 * Saves a resource coming from the page as a new note. execute parses the request into a NoteInfo
 * on a background job and, on completion, opens NoteBookSelectorActivity so the user can pick a
 * notebook. The NoteInfo is handed over through a lifecycle-bound DataHolder, and the transInfo
 * attachment goes in the launch bundle. When the selector returns RESULT_OK, a toast is shown; the
 * page itself receives no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonSyntaxException;

import app.content.GsonHolder;
import attachment2.AttachmentParser;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SAVE_OTHERRESOURCE_NOTE")
public class SaveOtherResourceNoteProtocol extends BaseJsExecutor {

    /**
     * Request code linking showNoteBookSelector's launch to the branch in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_NOTEBOOK = 0xFF09;


    public SaveOtherResourceNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // Empty params start no job.
        if (StringUtils3.isEmpty(params)) return;
        // Enqueued without a lifecycle owner, unlike CheckSummaryDraftProtocol, so onComplete runs
        // whether or not the activity is still alive.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<NoteInfo>() {
                    @Override
                    public NoteInfo doInBackground() {
                        // Returns null on malformed input, and onComplete then does nothing.
                        return buildNoteInfoFromJson(params);
                    }
                })
                .enqueue(new TaskCallback<NoteInfo>() {
                    @Override
                    public void onComplete(NoteInfo noteInfo) {
                        if (noteInfo != null) {
                            // Parses the transInfo JSON that buildNoteInfoFromJson stored back
                            // into an Attachment for the selector. When the request had no
                            // transInfo, this JSON is never set.
                            String json = noteInfo.getTransInfo();
                            Attachment attachment = AttachmentParser.parseAttachment(json);
                            showNoteBookSelector(noteInfo, attachment);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Requires the hosting Activity to be a LifecycleOwner. A deep copy of the NoteInfo is stored
     * so later changes to the original do not reach the selector, and autoclear is enabled on the
     * holder.
     */
    public final void showNoteBookSelector(NoteInfo noteInfo, Attachment attachment) {
        if (noteInfo == null) return;
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSave", true);
        String dataKey = DataHolder.create((LifecycleOwner) activity, NoteInfo.class)
                .setValue(ObjectSerializer.deepCopy(noteInfo))
                .setAutoClear(true)
                .getHolderId();
        // Only the holder id travels in the bundle; the receiving screen must look up the NoteInfo
        // under this same key.
        bundle.putString("_data_holder_id_sel_person", dataKey);
        bundle.putParcelable("attachment", attachment);
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_OTHER_RESOURCE);
        intent.putExtra("args", bundle);
        // The selector's result comes back with REQUEST_CODE_SELECT_NOTEBOOK to onActivityResult.
        startFragmentForResult(intent, REQUEST_CODE_SELECT_NOTEBOOK);
    }

    /**
     * Builds a new rich-text NoteInfo from the page JSON. It reads title, content, rtf_content, an
     * attachment array, an optional transInfo object and an imgs array. Each array is parsed only
     * when present and non-empty, otherwise its field stays null. The creator fields come from the
     * current account. Returns null when the JSON or the image list cannot be parsed.
     */
    public final NoteInfo buildNoteInfoFromJson(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String title = object.optString("title");

            ArrayList<Attachment> attachment = null;
            ArrayList<NoteImage> imageList = null;

            JSONArray array = object.optJSONArray("attachment");
            if (array != null && array.length() > 0) {
                attachment = AttachmentParser.parseAttachmentList(array.toString());
            }
            String content = object.optString("content");
            String rtfContent = object.optString("rtf_content");

            JSONObject transInfoObject = object.optJSONObject("transInfo");
            Attachment transInfo = null;
            if (transInfoObject != null) {
                transInfo = AttachmentParser.parseAttachmentObject(transInfoObject);
            }
            JSONArray imgArray = object.optJSONArray("imgs");
            if (imgArray != null && imgArray.length() > 0) {
                // The TypeToken keeps the generic ArrayList<NoteImage> type so Gson builds
                // NoteImage objects rather than maps.
                Type listType = new com.google.gson.reflect.TypeToken<ArrayList<NoteImage>>() {}.getType();
                imageList = (ArrayList<NoteImage>) GsonHolder.gson().fromJson(imgArray.toString(), listType);
            }

            NoteInfo noteInfo = new NoteInfo();
            // A fresh random cid per call; the EditorData below reuses it as its id so both
            // objects refer to the same note.
            noteInfo.setCid(UUID.randomUUID().toString());
            noteInfo.setIsRtf(1);
            noteInfo.setTitle(title);
            noteInfo.setContent(content);
            if (transInfo != null) {
                // transInfo is stored as Gson JSON, and execute's onComplete parses it back into
                // an Attachment.
                noteInfo.setTransInfo(GsonHolder.gson().toJson(transInfo));
            }
            noteInfo.setAttachment(attachment);
            noteInfo.setImgs(imageList);
            noteInfo.setCreateTime(System.currentTimeMillis());
            noteInfo.setEditStatus(3);
            // Collects the non-empty attachment titles. For two attachments titled "A" and "",
            // attachTitles becomes ["A"]; when every title is empty, attachTitles stays unset.
            if (attachment != null && !attachment.isEmpty()) {
                JSONArray titleJsonArray = new JSONArray();
                for (Attachment item : attachment) {
                    String attTitle = AttachmentHelper.getAttachmentTitle(item);
                    if (!TextUtils.isEmpty(attTitle)) {
                        titleJsonArray.put(attTitle);
                    }
                }
                if (titleJsonArray.length() > 0) {
                    noteInfo.setAttachTitles(titleJsonArray.toString());
                }
            }
            EditorData editorData = new EditorData();
            editorData.setId(noteInfo.getCid());
            editorData.setTitle(title);
            editorData.setAttachmentList(attachment);
            // The editor gets rtf_content as its content and the plain content as noteContent,
            // while NoteInfo itself keeps the plain content.
            editorData.setContent(rtfContent);
            editorData.setNoteContent(content);
            noteInfo.setEditorData(editorData);
            noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
            noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
            return noteInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first, then only the notebook-selector result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_NOTEBOOK:
                if (resultCode == Activity.RESULT_OK) {
                    CxToast.makeText(activity, "").show();
                }
                break;
            default:
                break;
        }
    }
}
