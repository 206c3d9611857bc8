/*
 * Opens an editor screen in one of three modes and reacts when it returns. With "from" 1 execute
 * opens EditorForTaskFragment for a student, with 2 for a teacher, and without a "from" key it
 * builds an editor-inner.html URL with a tool config and opens EditorForHtmlFragment. Each launch
 * records its request code in pendingRequestCodes and starts for result from the fragment field;
 * onActivityResult reloads after the HTML editor and finishes the activity after a successful
 * teacher edit.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.DomainConfig;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterCardFragment;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateProtocol extends BaseJsExecutor {
    /**
     * Shared between the launches in execute and the checks in onActivityResult; the student code
     * has no branch in onActivityResult.
     */
    public static final int REQUEST_CODE_TASK_STUDENT = 34049;
    public static final int REQUEST_CODE_TASK_TEACHER = 34050;
    public static final int REQUEST_CODE_EDITOR = 7191;

    public RichEditorCreateProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor case reloads whatever the result code, so a cancelled edit refreshes too; a
        // ChapterDetailActivity host reloads its chapter instead of the web view.
        if (requestCode == REQUEST_CODE_EDITOR) {
            if (getActivity() instanceof ChapterDetailActivity) {
                ((ChapterDetailActivity) activity).reloadChapter();
            } else {
                webClient.getWebView().reload();
            }
        } else if (requestCode == REQUEST_CODE_TASK_TEACHER && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void execute(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Presence of the key chooses the branch: a "from" of 0 or 3 opens nothing, while a
            // missing key goes to the HTML editor.
            if (jsonObject.has("from")) {
                int from = jsonObject.optInt("from");
                if (from == 1) {
                    String stuId = jsonObject.optString("stuId");
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    int groupActive = jsonObject.optInt("groupActive");
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 1);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    bundle.putString("aid", activeId);
                    pendingRequestCodes.add(REQUEST_CODE_TASK_STUDENT);
                    FragmentLauncher.startFragmentForResultFromFragmentWithSwipe(fragment, EditorForTaskFragment.class, bundle, REQUEST_CODE_TASK_STUDENT, false);
                } else if (from == 2) {
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    int editType = jsonObject.optInt("editType");
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    // The teacher launch sends from 0, not 2, in the bundle; the student launch
                    // above sends from 1 with stuId and groupActive.
                    bundle.putInt("from", 0);
                    pendingRequestCodes.add(REQUEST_CODE_TASK_TEACHER);
                    FragmentLauncher.startFragmentForResultFromFragmentWithSwipe(fragment, EditorForTaskFragment.class, bundle, REQUEST_CODE_TASK_TEACHER, false);
                }
            } else {
                WebViewerParams params = new WebViewerParams();
                int isMirror = jsonObject.optInt("isMirror", 0);
                String fid = jsonObject.optString("fid");
                String mirrorConfig = jsonObject.optString("mirrorConfig", "");
                JSONObject jsonObjectConf = new JSONObject();
                // nojob is set unless the host is a ChapterDetailActivity or the fragment a
                // ChapterCardFragment, e.g. a plain web page gets {"nojob":true,"tools":[...]}
                // while a chapter screen gets only the tools.
                if (activity == null || !(activity instanceof ChapterDetailActivity)) {
                    if (getFragment() == null || !(getFragment() instanceof ChapterCardFragment)) {
                        jsonObjectConf.put("nojob", true);
                    }
                }
                JSONArray jsonArray = new JSONArray();
                jsonArray.put("image");
                jsonArray.put("camera");
                jsonArray.put("audio");
                jsonArray.put("cloud");
                jsonArray.put("file");
                jsonArray.put("note");
                jsonArray.put("qa");
                jsonArray.put("cx_copy_link");
                jsonArray.put("bbs");
                jsonArray.put("chapter");
                jsonArray.put("work");
                jsonArray.put("experience");
                jsonObjectConf.put("tools", jsonArray);
                String conf = jsonObjectConf.toString();
                String conf_src = conf;
                // conf always holds the tools array, so this encoding always runs; URLEncoder
                // turns { into %7B and " into %22, while conf_src keeps the raw text for the
                // bundle.
                if (!TextUtils.isEmpty(conf)) {
                    conf = URLEncoder.encode(conf, "utf-8");

                }
                String string = jsonObject.optString("params", "");
                String params_src=string;
                // An empty params string stays empty in the URL; the raw value travels separately
                // as params_src.
                if (!TextUtils.isEmpty(string)) {
                    string = URLEncoder.encode(string, "utf-8");

                }
                // The current time in milliseconds goes into the URL as t, so each launch gets a
                // distinct URL.
                long t = System.currentTimeMillis();
                String url = String.format(DomainConfig.ANANAS_URL+"ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                        conf, string, "" + t);
                params.setUrl(url);
                params.setTitle(jsonObject.optString("title"));
                // A missing or empty title falls back to the fixed label for a new chapter.
                if (TextUtils.isEmpty(params.getTitle())) {
                    params.setTitle("新建章节");
                }
                params.setUseClientTool(1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("webViewerParams", params);
                bundle.putString("params", params_src);
                bundle.putString("conf", conf_src);
                bundle.putInt("isMirror", isMirror);
                bundle.putString("fid", fid);
                bundle.putString("mirrorConfig", mirrorConfig);
                pendingRequestCodes.add(REQUEST_CODE_EDITOR);
                FragmentLauncher.startFragmentForResultFromFragmentWithSwipe(fragment,
                        EditorForHtmlFragment.class, bundle, REQUEST_CODE_EDITOR, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
