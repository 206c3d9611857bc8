/*
 * Shows a "join this group chat" screen for the group named in the launching intent's extras, and
 * closes at once if no group id was given. A worker thread asks ChatManager whether the group is
 * already cached. Back on the UI thread, a cached group goes straight to ChattingActivity.
 * Otherwise the member count is requested through a loader, and the name and avatar from the
 * extras are shown with a join button. A successful join opens the chat and may post an
 * OperationResult on EventBus. The activity field doubles as a liveness flag: onDestroy nulls it,
 * and every asynchronous callback checks it and isFinishing before touching views.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class JoinChatMiddleActivity extends BaseActivity implements View.OnClickListener {

    // Loader id for the group member count request.
    public static final int LOADER_MEMBER_COUNT = 65333;

    public Activity activity;
    public LoaderManager loaderManager;
    public TextView tvTitle;

    public GroupAvatar groupAvatar;

    public ChatManager chatManager;

    public String chatGroupId;

    public String chatGroupName;

    public View pbWait;

    public View llContent;

    public Button btnAdd;

    public Button btnLeft;

    public TextView tvName;

    public TextView tvCount;

    public ArrayList<String> picList;

    public String validateMsgId;
    public NBSTraceUnit _nbs_trace;

    /**
     * loadMemberCount creates a new instance of these callbacks for each request; they hold no
     * state of their own.
     */
    public class MemberCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public MemberCountLoaderCallbacks() {
        }

        @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The id is ignored, so every loader is a DataLoader. It reads its request from the
            // args bundle, whose "apiUrl" entry is set in loadMemberCount.
            return new DataLoader(JoinChatMiddleActivity.this.activity, args);
        }

        @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader as soon as data arrives means each result is handled once, and
            // a later initLoader with the same id starts a new request instead of redelivering old
            // data.
            JoinChatMiddleActivity.this.loaderManager.destroyLoader(loader.getId());
            // Only LOADER_MEMBER_COUNT results reach the view; loaders with any other id are
            // destroyed and their data dropped.
            if (loader.getId() == JoinChatMiddleActivity.LOADER_MEMBER_COUNT) {
                JoinChatMiddleActivity.this.updateMemberCount(data);
            }
        }

        @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public final void loadMemberCount() {
        // initLoader reuses an existing loader with the same id and would not send a new request,
        // so any previous one is destroyed first.
        this.loaderManager.destroyLoader(LOADER_MEMBER_COUNT);
        String url = ApiUrls.getGroupInfoUrl(this.chatGroupId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        this.loaderManager.initLoader(LOADER_MEMBER_COUNT, bundle, new MemberCountLoaderCallbacks());
    }

    public final void initView() {
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle = textView;
        textView.setText(R.string.addChat_title_middle);
        this.btnLeft = (Button) findViewById(R.id.btnLeft);
        GroupAvatar avatar = (GroupAvatar) findViewById(R.id.ivLogo);
        this.groupAvatar = avatar;
        avatar.setShape(1);
        this.tvName = (TextView) findViewById(R.id.tvName);
        this.tvCount = (TextView) findViewById(R.id.tvCount);
        this.btnAdd = (Button) findViewById(R.id.btnAdd);
        View waitView = findViewById(R.id.pbWait);
        this.pbWait = waitView;
        // Both the spinner and the content start GONE; content becomes VISIBLE only once the
        // group is known not to be cached, so a cached group never flashes the join screen.
        waitView.setVisibility(View.GONE);
        View contentView = findViewById(R.id.llContent);
        this.llContent = contentView;
        contentView.setVisibility(View.GONE);
        // Both buttons share the activity as listener; onClick tells them apart by reference.
        this.btnAdd.setOnClickListener(this);
        this.btnLeft.setOnClickListener(this);
    }

    public final void updateMemberCount(Result result) {
        String rawData = result.getRawData();
        try {
            // The expected shape is {"data":{"data":[...]}}. If either level is missing, the opt
            // call returns null and the next call throws; the catch below then leaves the count
            // text as it was. Malformed rawData is handled the same way.
            JSONArray dataArray = new JSONObject(rawData).optJSONObject("data").optJSONArray("data");
            // An empty array leaves tvCount at whatever the layout set.
            if (dataArray.length() > 0) {
                // Only the first element is read, and a missing key yields 0. For example,
                // [{"affiliations_count":12}] shows "12人", and an element without the key shows
                // "0人".
                int memberCount = dataArray.getJSONObject(0).optInt("affiliations_count");
                this.tvCount.setText(memberCount + "人");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void joinGroup() {
        // The spinner is hidden again only in the callback, and only while the screen is still
        // alive.
        this.pbWait.setVisibility(View.VISIBLE);
        // An empty SelPersonInfo is passed; the request is driven by chatGroupId through
        // joinGroupByChatId.
        new CreateChatOrAddMemberManager(this.activity, new SelPersonInfo(), new TaskCallback() {
            @Override // com.gartetor.task.TaskCallback
            public void onPostExecute(Object resultStatus) {
                // The callback can arrive after the user has left. Once onDestroy has run,
                // activity is null, so returning here avoids touching a dead screen.
                if (JoinChatMiddleActivity.this.activity == null || JoinChatMiddleActivity.this.activity.isFinishing()) {
                    return;
                }
                JoinChatMiddleActivity.this.pbWait.setVisibility(View.GONE);
                TData tData = (TData) resultStatus;
                // A result of 1 opens the chat. Any other value shows the error message as a toast
                // and keeps this screen open, so the user can tap join again or leave.
                if (tData.getResult() == 1) {
                    JoinChatMiddleActivity.this.openChatting();
                    // The OperationResult with status 1 is posted only when the intent carried a
                    // non-empty validateMsgId; otherwise nothing is broadcast.
                    if (!TextUtils.isEmpty(JoinChatMiddleActivity.this.validateMsgId)) {
                        EventBus.getDefault().post(new OperationResult(JoinChatMiddleActivity.this.validateMsgId, 1));
                    }
                    return;
                }
                CxToast.makeText(JoinChatMiddleActivity.this.activity, tData.getErrorMsg()).show();
            }
        }).joinGroupByChatId(this.chatGroupId);
    }

    public final void checkJoinStatus() {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                // ensureGroupCached is called off the main thread. Its answer is kept in a final
                // local so the UI runnable can read it.
                final boolean ensureGroupCached = JoinChatMiddleActivity.this.chatManager.ensureGroupCached(JoinChatMiddleActivity.this.chatGroupId);
                JoinChatMiddleActivity.this.runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override // java.lang.Runnable
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // The worker thread may finish after the screen was closed, so the same
                        // liveness check as in the join callback applies.
                        if (JoinChatMiddleActivity.this.activity == null || JoinChatMiddleActivity.this.activity.isFinishing()) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        // For a cached group the content view never becomes visible before the
                        // chat opens. Otherwise the count request is started before the info is
                        // shown, but its result arrives later and fills tvCount on its own.
                        if (ensureGroupCached) {
                            JoinChatMiddleActivity.this.openChatting();
                        } else {
                            JoinChatMiddleActivity.this.loadMemberCount();
                            JoinChatMiddleActivity.this.showGroupInfo();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }.start();
    }

    public final void showGroupInfo() {
        // Name and pictures come straight from the intent extras; only the member count is fetched
        // from the server.
        this.groupAvatar.setImage(this.picList);
        this.tvName.setText(this.chatGroupName);
        this.llContent.setVisibility(View.VISIBLE);
    }

    public final void openChatting() {
        Intent intent = new Intent(this.activity, ChattingActivity.class);
        // The chat is keyed by the group id, passed under the extra "imGroupName" even though it
        // holds the id, not the name.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("imGroupName", this.chatGroupId);
        this.activity.startActivity(intent);
        // Close this screen shortly after the chat has been opened.
        new Handler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override // java.lang.Runnable
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // During the 100 ms delay the user may already have closed or destroyed the
                // screen, so finish is skipped in that case.
                if (JoinChatMiddleActivity.this.activity == null || JoinChatMiddleActivity.this.activity.isFinishing()) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                JoinChatMiddleActivity.this.activity.finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100L);
    }

    @Override // android.app.Activity
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The left button leaves without joining; the add button starts the join. Clicks on any
        // other view do nothing beyond the tracing enter and exit calls.
        if (view == this.btnLeft) {
            this.activity.finish();
        } else if (view == this.btnAdd) {
            joinGroup();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(@Nullable Bundle bundle) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.layout_middle_joinchat);
        // activity must be set before checkJoinStatus starts, because every async callback reads
        // it as the liveness flag.
        this.activity = this;
        this.loaderManager = getSupportLoaderManager();
        this.chatManager = ChatManager.getInstance(this.activity);
        Bundle extras = getIntent().getExtras();
        this.chatGroupId = extras.getString("chatGroupId");
        this.chatGroupName = extras.getString("chatGroupName");
        this.picList = extras.getStringArrayList("picList");
        this.validateMsgId = extras.getString("validateMsgId");
        // Without a group id nothing can be checked or joined, so the screen finishes before any
        // view is looked up. The trace end call is still made on this path.
        if (StringUtils3.isEmpty(this.chatGroupId)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        // initView must run first, since checkJoinStatus's UI step uses views and loaderManager
        // set up here and above.
        checkJoinStatus();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field tells any pending worker-thread, join or delayed-close callback that
        // the screen is gone.
        this.activity = null;
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    public void onRestart() {
        // Like the other lifecycle overrides below, this only wraps the superclass call with
        // tracing calls.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override // android.app.Activity
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override // android.app.Activity
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override // android.app.Activity
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
