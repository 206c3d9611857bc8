/*
 * Group task editor built on the HTML editor fragment: the title is edited in a native field and
 * the body in a web editor page. onAttach stores the editor page URL in the arguments, and
 * onActivityCreated reads the task key and the needLoad flag. When needLoad is 1, the existing
 * task is fetched from the server. The page and the task data arrive independently, so pageLoaded
 * and dataLoaded gate fillMissionData. Submitting posts the key, title and body, and a status of 1
 * closes the activity.
 */
package com.elnoren.mobile.editor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.MobileLearnRepository;
import com.elnoren.mobile.fanya.MissionTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;

import app.net2.Resource2;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小组任务编辑器
 */
public class EditorForGroupTaskFragment extends EditorForHtmlFragment {

    /**
     * Server key of the task, read from the "key" argument and used in both the load URL and the
     * save request.
     */
    public String missionKey;
    /**
     * 1 means the task is fetched and filled once the page is ready; 0 skips the fetch and enables
     * submit as soon as the page loads.
     */
    public int needLoad;
    public MissionTask missionTask;
    /**
     * Set by onPageLoaded; together with dataLoaded it must be true before fillMissionData fills
     * anything, so whichever arrives second triggers the fill.
     */
    public boolean pageLoaded = false;
    public boolean dataLoaded = false;
    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String title = s.toString().trim();
            // The LengthFilter set in onActivityCreated caps input at 200 characters, so this
            // warning fires once the trimmed title reaches that cap.
            if (!StringUtils3.isEmpty(title) && title.length() >= 200) {
                CxToast.makeText(getActivity(), "标题字数不能超过200字").show();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any title edit re-enables submit after onActivityCreated disabled it.
            setSubmitEnabled(true);
        }
    };

    public final WebViewerParams createWebViewerParams() {
        WebViewerParams params = new WebViewerParams();
        try {
            // conf is URL-encoded, while paramsJson, always "{}" here, is inserted as is; the
            // timestamp gives each URL a distinct t value.
            String conf = URLEncoder.encode("{nojob:true,nomenu:true}", "UTF-8");
            String paramsJson = new JSONObject().toString();
            params.setUrl(String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    conf, paramsJson, "" + System.currentTimeMillis()));
            params.setTitle(getContext().getString(R.string.group_mission));
            params.setUseClientTool(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public final void onMissionLoaded(Result result) {
        if (result != null) {
            // A status of 1 marks success; otherwise the server message is shown, with a generic
            // error text when the message is empty.
            if (result.getStatus() == 1) {
                missionTask = (MissionTask) result.getData();
                dataLoaded = true;
                fillMissionData();
            } else {
                String message = result.getMessage();
                String tip = !StringUtils3.isEmpty(message) ? message : "获取任务出错";
                CxToast.makeText(getContext(), tip).show();
            }
        } else {
            CxToast.makeText(getContext(), "获取任务出错").show();
        }
    }

    public final void onMissionSaved(Result result) {
        dismissLoading();
        if (result.getStatus() == 1) {
            getActivity().finish();
        } else {
            String message = result.getMessage();
            String tip = StringUtils3.isEmpty(message) ? "保存任务出错" : message;
            CxToast.makeText(getContext(), tip).show();
        }
    }

    public final void initTools() {
        try {
            JSONObject object = new JSONObject();
            object.put("nojob", true);
            JSONArray array = new JSONArray();
            array.put("image");
            array.put("camera");
            array.put("audio");
            array.put("video");
            array.put("cloud");
            array.put("file");
            array.put("note");
            array.put("chapter");
            object.put("tools", array);
            // optString turns the array back into its JSON text, so parseToolList receives the
            // eight tool names as a JSON array string; the nojob entry is not read here.
            tools = parseToolList(object.optString("tools"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //页面和任务数据都就绪后才填充
    public final void fillMissionData() {
        if (dataLoaded && pageLoaded) {
            MissionTask task = missionTask;
            if (task != null) {
                if (!StringUtils3.isEmpty(task.getTitle())) {
                    titleEdit.setText(missionTask.getTitle());
                    titleEdit.setSelection(titleEdit.getText().length());
                    titleEdit.setFocusable(true);
                }
                if (!StringUtils3.isEmpty(missionTask.getContent())) {
                    editorBridge.setContent(missionTask.getContent());
                }
            }
            // Submit is enabled and loading dismissed even when the task or its fields are empty.
            setSubmitEnabled(true);
            dismissLoading();
        }
        // The placeholder is set on every call, including an early call that finds one side still
        // missing.
        editorBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
    }

    public final void loadMission() {
        String url = ApiUrls.getRenWuTitleAndContentUrl(missionKey);
        MobileLearnRepository.getInstance().fetchUrl(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // Loading only hides the web progress; success hands the result to
                // onMissionLoaded, and an error just dismisses loading without a message.
                if (apiResponse.isLoading()) {
                    hideWebProgress();
                } else if (apiResponse.isSuccess()) {
                    dismissLoading();
                    onMissionLoaded(apiResponse.data);
                } else if (apiResponse.isError()) {
                    dismissLoading();
                }
            }
        });
    }

    public final void saveMission(String title, String content) {
        try {
            String url = ApiUrls.buildRenWuUpdateUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", missionKey);
            map.put("title", title);
            map.put("content", content);
            MobileLearnRepository.getInstance().postQuery(url, map).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    // Same handling as loadMission, except an error result shows a toast.
                    if (apiResponse.isLoading()) {
                        hideWebProgress();
                    } else if (apiResponse.isSuccess()) {
                        dismissLoading();
                        onMissionSaved(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        dismissLoading();
                        CxToast.makeText(getContext(), "保存任务出错").show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pushToolsToPanel() {
        // The tools are rebuilt just before the parent pushes them, so the panel gets this
        // fragment's tool list.
        initTools();
        super.pushToolsToPanel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set on this fragment; the key defaults to an empty string and needLoad
        // to 0 when missing.
        missionKey = bundle.getString("key", "");
        needLoad = bundle.getInt("needLoad");
        //设置标题的属性
        titleEdit.setHint(getContext().getString(R.string.group_mission_introduce));
        titleEdit.addTextChangedListener(titleWatcher);
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // Submit starts disabled until the title changes, the page loads with needLoad 0, or the
        // task data is filled.
        setSubmitEnabled(false);
        if (needLoad == 1) {
            loadMission();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The editor page parameters go into the arguments under webViewerParams during attach,
        // ahead of the later lifecycle callbacks.
        getArguments().putParcelable("webViewerParams", createWebViewerParams());
    }

    @Override
    public void submitCard(String answer, String content) {
        // The answer argument is not used; a null body is saved as an empty string along with the
        // trimmed title.
        if (content == null) {
            content = "";
        }
        saveMission(titleEdit.getText().toString().trim(), content);
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);
        pageLoaded = true;
        // With needLoad 0 there is no data to wait for, so the page alone makes the editor ready.
        // Otherwise the fill is attempted and runs only if the data has already arrived.
        if (needLoad == 0) {
            editorBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
            setSubmitEnabled(true);
        } else {
            fillMissionData();
        }
    }
}
