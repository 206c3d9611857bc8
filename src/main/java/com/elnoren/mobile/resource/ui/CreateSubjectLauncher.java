/*
 * Starts CreateSubjectActivity from an activity, packing the source into intent extras. A single
 * course folder, notebook or plain folder is sent as a folder id and title, while a selection of
 * notebooks and notes is sent as one JSON text. Each path also sends a numeric type that differs
 * between course folder, note and plain folder sources. openResourceSubject turns a resource into
 * folder info and reuses the course folder path.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;

import app.config.DomainConfig;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开新建专题界面的公共调用
 */

public class CreateSubjectLauncher {

    /**
     * Format string with two placeholders, filled in order with the folder id and then the title.
     */
    public static final String FACTORS_URL = DomainConfig.MOOC1_API_URL + "phone/coursecontroller/factors?type=hb&folderid=%s&title=%s";

    public static void openCourseFolderSubject(Activity mActivity, FolderInfo folderInfo) {
        Intent intent = new Intent(mActivity, CreateSubjectActivity.class);
        // Concatenating with an empty string sends the id as a String extra; a null folderInfo
        // throws here.
        intent.putExtra("folderId", "" + folderInfo.getCfid());
        intent.putExtra("title", folderInfo.getFolderName());
        intent.putExtra("type", 30721);
        mActivity.startActivity(intent);
    }

    public static void openNoteBookSubject(Activity mActivity, NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        Intent intent = new Intent(mActivity, CreateSubjectActivity.class);
        intent.putExtra("folderId", noteBook.getCid());
        intent.putExtra("title", noteBook.getName());
        intent.putExtra("type", 30722);
        mActivity.startActivity(intent);
    }

    public static void openNotesSubject(Activity mActivity, ArrayList<NoteBook> noteBooks, ArrayList<Note> notes) {
        // Only both lists being null is rejected. A null or empty list on one side just leaves its
        // key out, and two empty lists still launch with only the flag.
        if (noteBooks == null && notes == null) {
            return;
        }
        Intent intent = new Intent(mActivity, CreateSubjectActivity.class);
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // For one notebook and no notes the extra becomes a one-element array such as
            // [{"flag":"1","noteFolderList":[{"title":...,"noteFolderId":...}]}].
            jsonObject.put("flag", "1");
            if (noteBooks != null && !noteBooks.isEmpty()) {
                JSONArray noteBookJsonArray = new JSONArray();
                for (NoteBook noteBook : noteBooks) {
                    JSONObject noteBookJsonObject = new JSONObject();
                    noteBookJsonObject.put("title", noteBook.getName());
                    noteBookJsonObject.put("noteFolderId", noteBook.getCid());
                    noteBookJsonArray.put(noteBookJsonObject);
                }
                jsonObject.put("noteFolderList", noteBookJsonArray);
            }
            if (notes != null && !notes.isEmpty()) {
                JSONArray noteJsonArray = new JSONArray();
                for (Note note : notes) {
                    JSONObject noteJsonObject = new JSONObject();
                    noteJsonObject.put("title", note.getTitle());
                    noteJsonObject.put("noteId", note.getCid());
                    noteJsonArray.put(noteJsonObject);
                }
                jsonObject.put("noteList", noteJsonArray);
            }
            jsonArray.put(jsonObject);
            intent.putExtra("jsontext", jsonArray.toString());
            // This path sends no folderId or title extras, only the JSON text and the same type as
            // a single notebook.
            intent.putExtra("type", 30722);
            mActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openFolderSubject(Activity mActivity, FolderInfo folderInfo) {
        Intent intent = new Intent(mActivity, CreateSubjectActivity.class);
        intent.putExtra("folderId", "" + folderInfo.getCfid());
        intent.putExtra("title", folderInfo.getFolderName());
        intent.putExtra("type", 30723);
        mActivity.startActivity(intent);
    }

    public static void openResourceSubject(Activity mActivity, Resource resource) {
        if (resource == null) {
            return;
        }
        // The parsed content must be a FolderInfo or the cast throws; a null result passes the
        // cast but fails in openCourseFolderSubject when it reads the id.
        FolderInfo folderInfo = (FolderInfo) ResourceClassBridge.parseContentByCataid(resource);
        openCourseFolderSubject(mActivity, folderInfo);
    }
}
