/*
 * Opens the shared rich-text editor fragment from a page request and sends the edited content back
 * to the page. execute parses the request JSON and hands the values to openRichEditor.
 * openRichEditor packs them into a Bundle and stages any initial title or content in
 * TempObjectCache before launching CommonEditorFragment for a result. onActivityResult then
 * serializes the returned EditorData with Gson and triggers the page callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.note.ui.CommonEditorFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_COMMON_RICHEDITOR")
public class CommonRichEditorProtocol extends BaseJsExecutor {

    /**
     * Request code that links the launch in openRichEditor to the branch in onActivityResult; both
     * must use the same value.
     */
    public final static int REQUEST_CODE_RICH_EDITOR = 1005;

    public CommonRichEditorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // A blank request opens nothing and produces no callback.
        if (StringUtils3.isBlank(params)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            String navTitle = object.optString("navTitle");
            String rightTitle = object.optString("rightItemTitle");
            String title = object.optString("title");
            String content = object.optString("content");
            String titlePlaceholder = object.optString("titlePlaceholder");
            String contentPlaceholder = object.optString("contentPlaceholder");
            // Missing titleDiv defaults to 0, which openRichEditor turns into true.
            int titleDiv = object.optInt("titleDiv", 0);
            JSONArray array = object.optJSONArray("tools");
            // A missing or empty tools array passes null, so no tool list is supplied. Non-numeric
            // entries become 0 through optInt, so [1,"x",3] becomes {1,0,3}.
            if (array != null && array.length() > 0) {
                int[] tools = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    tools[i] = array.optInt(i);
                }
                openRichEditor(navTitle, rightTitle, title, content, titlePlaceholder, contentPlaceholder, titleDiv, tools);
            } else {
                openRichEditor(navTitle, rightTitle, title, content, titlePlaceholder, contentPlaceholder, titleDiv, null);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the editor is not opened and the page gets no
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * The page is called back only when the editor returns RESULT_OK with a non-null editorData
     * extra. A cancelled or empty result produces no callback at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RICH_EDITOR:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        EditorData editorData = data.getParcelableExtra("editorData");
                        if (editorData != null) {
                            String jsonData = GsonHolder.gson().toJson(editorData);
                            triggerCallback(jsonData);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The name parameter is stored as "editorName". It also receives navTitle from execute.
     */
    public void openRichEditor(String name, String rightTitle, String title, String content, String titlePlaceholder, String contentPlaceholder, int titleDiv, int[] toolArray) {
        Bundle extras = new Bundle();
        extras.putString("editorName", name);
        extras.putString("rightItemTitle", rightTitle);
        // Initial data is staged only when the title or the content is non-empty. Each staging
        // gets a fresh random UUID as its id and is stored under the "editorData" key.
        if (!StringUtils3.isEmpty(title) || !StringUtils3.isEmpty(content)) {
            EditorData editorData = new EditorData();
            editorData.setId(UUID.randomUUID().toString());
            editorData.setTitle(title);
            editorData.setContent(content);
            TempObjectCache.getInstance().putObject("editorData", editorData);
        }
        extras.putIntArray("list_tools", toolArray);
        extras.putString("titlePlaceholder", titlePlaceholder);
        extras.putString("contentPlaceholder", contentPlaceholder);
        // Inverted mapping: titleDiv 1 gives false, and every other value, including the default
        // 0, gives true.
        extras.putBoolean("titleDiv", titleDiv != 1);
        // Launched from the executor's fragment with REQUEST_CODE_RICH_EDITOR so that
        // onActivityResult can recognise the returned editor result.
        FragmentLauncher.startFragmentForResultFromFragment(getFragment(), CommonEditorFragment.class, extras, REQUEST_CODE_RICH_EDITOR);
    }
}
