/*
 * Shows a class's content page in the shared web viewer and opens chat-course attachments from
 * that class in a new web viewer. When the view is created it reads the viewer params from its
 * arguments, takes the class, course and chat ids from their JSON extras, and starts a loader that
 * fetches and parses the class's attachment list in the background. Attachments also arrive one at
 * a time as main-thread EventBus events for the same chat id. Attachments that arrive while the
 * fragment is not resumed wait in a queue that onResume and onLoadFinished draw from.
 */
package com.elnoren.mobile.fanya.ui;

import events.ActiveResultParser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;

import app.content.GsonHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import attachment2.AttachmentParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * 班级内容首页
 */
@NBSInstrumented
public class FanYaLessonWebFragment extends WebAppCommonViewerFragment {
    // 接收到的 webViewerParams
    public WebViewerParams viewerParams2;
    /**
     * True from onResume until onPause; decides whether an incoming attachment is opened at once
     * or queued.
     */
    public boolean resumed;
    /**
     * FIFO queue of attachments not yet opened; each draw takes only the head, so the rest wait
     * for later resumes.
     */
    public List<Attachment> pendingAttachments = new ArrayList<>();

    /**
     * Single loader id, destroyed before each init and after each finish so every call to
     * loadChatParams issues a fresh request.
     */
    public static final int LOADER_ID = 0x8002;
    /**
     * These ids come from the params' extras JSON; chatId also filters which events this fragment
     * accepts.
     */
    public String clazzId;
    public String courseId;
    public String chatId;
    public NBSTraceUnit traceUnit;

    public FanYaLessonWebFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the params under the same key that onCreateView reads back, so fragments built
     * without this factory have no arguments to read.
     */
    public static FanYaLessonWebFragment newInstance3(WebViewerParams params) {
        FanYaLessonWebFragment fragment = new FanYaLessonWebFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment", container);
        // Registered here but unregistered only in onDestroy. If the view is created twice, the
        // registration from the first call is kept.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewerParams2 = (WebViewerParams) getArguments().get("webViewerParams");
        // Runs before super.onCreateView, so the fetch starts as soon as the ids are known.
        loadChatParams();
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
        return layoutView;
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        // Cleared before super so events arriving from now on are queued instead of opened.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
        resumed = true;
        // Only one attachment is opened per resume: opening starts another activity, which pauses
        // this fragment, and the next entry opens on a later return. A null head is removed
        // without opening anything.
        if (pendingAttachments.size() > 0) {
            Attachment attachment = pendingAttachments.get(0);
            pendingAttachments.remove(0);
            if (attachment != null) {
                openChatCourse(attachment);
            }
        }
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ActiveResultParser result) {
        // Events for other chats are ignored.
        if (StringUtils3.isEqual(result.getChatId(), chatId)) {
            Attachment attachment = attachment2.AttachmentParser.parseAttachment(result.getData());
            if (resumed) {
                openChatCourse(attachment);
            } else {
                // Queued so it opens on the next onResume.
                pendingAttachments.add(attachment);
            }
        }
    }

    public final void loadChatParams() {
        if (viewerParams2 != null) {
            try {
                // Extras must be a JSON object string; if parsing fails the exception is caught
                // and no loader starts. org.json's optString gives "" for missing keys, so absent
                // ids go into the URL as empty strings.
                JSONObject json = new JSONObject(viewerParams2.getExtras());
                clazzId = json.optString("clazzId");
                courseId = json.optString("courseId");
                chatId = json.optString("chatId");

                // initLoader reuses an existing loader with the same id and ignores the new
                // bundle, so the old one is destroyed first to make the new URL take effect.
                getLoaderManager().destroyLoader(LOADER_ID);
                Bundle bundle = new Bundle();
                String uid = AccountManager.getInstance().getAccount().getUid();
                // Argument order chatId, uid, courseId, clazzId must match the placeholders in the
                // URL template.
                String apiUrl = String.format(ApiUrls.classroomActiveListUrl(), chatId, uid, courseId, clazzId);
                bundle.putString("apiUrl", apiUrl);
                getLoaderManager().initLoader(LOADER_ID, bundle, new AttachmentLoaderCallbacks());
                webClient.showLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class AttachmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader reads the "apiUrl" from args, and AttachmentParser fills the Result in
            // the background before onLoadFinished runs.
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new AttachmentParser());
            return loader;
        }


        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            webClient.hideLoading();
            // Status comes from the response's "result" field as set by AttachmentParser; other
            // statuses leave the queue untouched.
            if (result.getStatus() == 1) {
                // Appended, so attachments queued earlier from events stay ahead of the loaded
                // ones and are opened first.
                pendingAttachments.addAll((List<Attachment>) result.getData());
                if (pendingAttachments.size() > 0) {
                    Attachment attachment = pendingAttachments.get(0);
                    // A null first entry is left at the head of the queue. The onResume path drops
                    // it without opening anything.
                    if (attachment != null && resumed) {
                        pendingAttachments.remove(0);
                        openChatCourse(attachment);
                    }
                }
            }
            // Destroyed after handling so the same result is not delivered again and the next
            // loadChatParams starts clean.
            getLoaderManager().destroyLoader(LOADER_ID);
        }


        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public final void openChatCourse(Attachment attachment) {
        // Attachments without a chat course are skipped silently.
        if (attachment.getAtt_chat_course() != null) {
            String tid = AccountManager.getInstance().getAccount().getUid();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            AttChatCourse attCourse = attachment.getAtt_chat_course();
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            String url = attCourse.getUrl();
            if (!StringUtils3.isEmpty(url)) {
                // Picks the query separator: "h/p?a=1" becomes "h/p?a=1&tid=…", while "h/p"
                // becomes "h/p?tid=…". tid carries the account uid and uid carries the puid.
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                url += "tid=" + tid + "&uid=" + puid + "&appTypeSk=" + "9";
                params.setUrl(url);
                params.setTitle("");
                Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                getActivity().startActivity(intent);
            }
        }
    }

    public class AttachmentParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String data = result.getRawData();
                JSONObject json = new JSONObject(data);
                Gson gson = GsonHolder.gson();
                List<Attachment> attList = new ArrayList<>();
                result.setStatus(json.optInt("result"));
                JSONArray jsonArray = json.optJSONArray("data");
                // The null check inside the condition makes a missing "data" array produce an
                // empty list.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // A TypeToken keeps the generic element type that Gson needs to build
                    // Attachment objects, not untyped maps.
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    JSONArray messages = jsonObject.optJSONArray("message");
                    // Entries without a "message" array add nothing.
                    if (messages == null) {
                        continue;
                    }
                    final List<Attachment> contents = gson.fromJson(messages.toString(), type);
                    attList.addAll(contents);
                }

                result.setData(attList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


}
