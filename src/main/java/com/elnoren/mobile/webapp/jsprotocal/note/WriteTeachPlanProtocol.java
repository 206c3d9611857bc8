/*
 * Opens the native rich editor for a teaching plan at the web page's request. It passes the
 * editor's returned JSON straight back to the page. execute parses the course, class, editor name,
 * title, content, uuid, an optional parent folder and a list of tool ids into fields, then calls
 * openEditor to turn them into intent extras. When a uuid is given, the existing document is
 * handed over through a DataHolder. onActivityResult forwards the editor's "data" string with
 * triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import app.util4.CommonUtils2;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_TEACH_PLAN")
public class WriteTeachPlanProtocol extends BaseJsExecutor {

    public WriteTeachPlanProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Matched in onActivityResult; results under any other code are ignored here.
     */
    public static final int REQUEST_WRITE_TEACH_PLAN = 1005;
    public String courseId, classId, editorName;
    public String title;
    public String content;
    public String uuid;
    /**
     * Reset to null at the start of each parse. It is set only when parentFolderId is present and
     * numeric.
     */
    public ClassPPT folder;


    public void openEditor(int[] tools, int type) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // Detail view, folder change, draft handling and returned data are all switched off for
        // this editor.
        intent.putExtra("showNoteDetail", false);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("isSaveDraft", false);
        intent.putExtra("isShowSaveDraftPmt", false);
        intent.putExtra("isReadNoteDraft", false);
        intent.putExtra("needReturnData", false);
        intent.putExtra("useNewEditor", true);

        intent.putExtra("courseId",courseId);
        intent.putExtra("classId",classId);
        intent.putExtra("editorName",editorName);

        // fromType 3 opens inside a folder; folder is null if parentFolderId was absent.
        if(type==3){
            intent.putExtra(CommonConstants.EXTRA_FROM,CommonConstants.FROM_TEACH_PLAN_FOLDER);
            intent.putExtra("folder",folder);
        }else {//默认
            // Any fromType other than 3 opens the teaching-plan mode instead of the folder view.
            intent.putExtra(CommonConstants.KEY_MODE,CommonConstants.MODE_TEACH_PLAN);
        }
        // Tools go into the intent only when the page sent a non-empty array.
        if(tools!=null){
            intent.putExtra("list_tools",tools);
        }
        // A uuid marks an existing document. A Note is built with the uuid as both cid and editor
        // id, the page's title and content, and isRtf 1. It is stored in a DataHolder bound to the
        // activity's lifecycle, and only the holder id travels in the intent.
        if(!StringUtils3.isEmpty(uuid)){
            Note note = new Note();
            note.setTitle(title);
            note.setCid(uuid);
            EditorData editorData = new EditorData();
            editorData.setId(uuid);
            editorData.setContent(content);
            editorData.setTitle(title);
            note.setEditorData(editorData);
            note.setIsRtf(1);
            intent.putExtra("_note_holder_id", DataHolder.create((LifecycleOwner) activity, Note.class).setValue(note).setAutoClear(true).getHolderId());
        }
        getFragment().startActivityForResult(intent, REQUEST_WRITE_TEACH_PLAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_TEACH_PLAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String json = data.getStringExtra("data");
                // An empty or missing data string sends nothing to the page.
                if(!StringUtils3.isEmpty(json)){
                    triggerCallback(json);
                }
            }
        }
    }

    @Override
    public void execute(String arg) {
        if (StringUtils3.isBlank(arg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            // optString returns an empty string for an absent key, so missing values become ""
            // rather than null.
            courseId = json.optString("courseId");
            classId = json.optString("classId");
            editorName = json.optString("editorName");

            title = json.optString("title");
            content = json.optString("content");

            uuid = json.optString("uuid");
            // Defaults to 0, which takes the teaching-plan branch in openEditor.
            int type = json.optInt("fromType",0);

            String parentFolderId = json.optString("parentFolderId");
            folder = null;
            if(!CommonUtils2.isEmpty(parentFolderId)){
                // A non-numeric parentFolderId throws NumberFormatException, which is
                // caught below along with JSONException.
                long id = Long.parseLong(parentFolderId);
                folder = new ClassPPT();
                folder.setAid(id);
            }

            JSONArray array = json.optJSONArray("tools");
            if(array!=null&&array.length()>0){
                int[] mList = new int[array.length()];
                // Each entry goes through optInt, so a non-numeric entry becomes 0. For example,
                // [2,"a",5] gives {2,0,5}.
                for (int i = 0; i < array.length(); i++) {
                    mList[i] = array.optInt(i);
                }
                openEditor(mList,type);
            }else {
                openEditor(null,type);
            }

        } catch (JSONException | NumberFormatException e) {
            // Either failure leaves the editor closed. For a bad folder id, the fields parsed
            // before it keep their new values, and folder stays null.
            e.printStackTrace();
        }
    }

}
