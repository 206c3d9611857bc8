/*
 * Lists the messages of one conversation that matched a message search, and opens that chat at a
 * tapped message. onCreate reads the keyword and a MessageSearchResult, sets up the toolbar and
 * list, then buildDetailList runs on a shared executor. It turns each message into a
 * MsgRecordDetail, takes sender names and avatars from the local contact store, notes the senders
 * it cannot find, and sorts the list. Work then returns to the main thread through a Handler,
 * which installs the adapter, hides the loading view and asks the web for the missing senders.
 * When that load answers, applyContactNames reads the store again and refreshes the list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.MsgRecordDetail;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.common.ThreadPools;
import app.contacts.ContactPersonDao;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import app.util4.CommonUtils2;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class MsgRecordSearchResultActivity extends BaseActivity implements KeywordProvider
        , MsgRecordSearchResultAdapter.MsgRecordItemClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * One static executor is shared by every instance of this screen.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public String keyword;
    public MessageSearchResult searchResult;
    /**
     * details and pendingUids are written on the background thread in buildDetailList, and read on
     * the main thread only after the handler post.
     */
    public List<MsgRecordDetail> details;
    public MsgRecordSearchResultAdapter adapter;

    public LoadMoreFooter loadMoreFooter;
    // 一些需要异步加载的人名
    public List<String> pendingUids;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread, so posted runnables can touch views.
     */
    public Handler handler = new Handler();

    public View loadingView;
    public SwipeRecyclerView recyclerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_record_search_result);
        keyword = getIntent().getStringExtra("kw");
        searchResult = getIntent().getParcelableExtra("messageSearchResult");
        initView();
        // Must follow initView, because the posted result runnable uses recyclerView and
        // loadingView.
        loadSearchResultsAsync();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        CToolbar cToolbar = findViewById(R.id.cToolBar);
        cToolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar mToolbar, View v) {
                if (v == mToolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        loadingView = findViewById(R.id.viewLoading);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreFooter = new LoadMoreFooter(this);
        // The footer starts hidden; handleListScrolled shows or hides it as the list scrolls.
        loadMoreFooter.hideFootView();
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleListScrolled();
            }
        });
        // The title is filled from the search result's title, so searchResult must be present by
        // this point.
        cToolbar.setTitle(getString(R.string.message_title_related_to, searchResult.getTitle()));
    }

    /**
     * Does nothing while the footer reports more data. Otherwise it hides the footer when every
     * item fits on screen. For example, 10 items with positions 0 to 9 visible gives 9 <= 9, so
     * the footer is hidden; 20 items with 0 to 9 visible gives 19 > 9, so it is shown. It is also
     * hidden when nothing is laid out (NO_POSITION).
     */
    public final void handleListScrolled() {
        if (loadMoreFooter.hasMore()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
        if ((recyclerView.getAdapter().getItemCount() - 1) <= (lastVisibleItemPosition - firstVisibleItemPosition)
                || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            loadMoreFooter.hideFootView();
        } else {
            loadMoreFooter.showFootView();
        }
    }


    /**
     * For each detail, it finds the first pending uid equal to the sender, looks that uid up again
     * in the local store, and copies the name and avatar if found. The break stops after the first
     * match, since further duplicates of the same uid add nothing. The whole list is then redrawn.
     */
    public void applyContactNames() {
        for (MsgRecordDetail detail : details) {
            for (String uid : pendingUids) {
                if (TextUtils.equals(detail.getFrom(), uid)) {
                    ContactPersonInfo person = ContactPersonDao.getInstance(this).getPersonByUid(uid);
                    if (person != null) {
                        detail.setName(person.getShowName());
                        detail.setPic(person.getPic());
                    }
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void loadContactNames(List<String> uidList) {
        // A null or empty list starts no web request.
        if (uidList == null || uidList.isEmpty()) {
            return;
        }
        UserLoadManager manager = UserLoadManager.getInstance(this);
        manager.loadUsersFromWeb("MsgRecordSearchResultActivity", uidList, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // A null result leaves the blank names as they are.
                if (result == null) {
                    return;
                }
                // Stops here when the screen was destroyed while the request ran, so no views or
                // adapter are touched afterward.
                if (ImageLoader2.isActivityDestroyed(MsgRecordSearchResultActivity.this)) {
                    // 页面已经销毁
                    return;
                }
                applyContactNames();
            }
        });
    }

    public final void loadSearchResultsAsync() {
        backgroundExecutor.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                buildDetailList();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }


    /**
     * 在线程池中构建消息记录列表，完成后回到主线程刷新界面
     */
    public final void buildDetailList() {
        // Without a search result nothing is built or posted, and the loading view stays visible.
        if (searchResult == null) {
            return;
        }
        details = new ArrayList<>();
        pendingUids = new ArrayList<>();
        List<EmMessage> messages = searchResult.getListMsg();
        for (EmMessage message : messages) {
            // Messages without an underlying EMMessage are dropped from the list.
            if (message.getEMMessage() == null) {
                continue;
            }
            MsgRecordDetail detail = new MsgRecordDetail();
            detail.setId(message.getMsgId());
            // The body is cast to a text body, so every kept message is expected to be a text
            // message.
            detail.setContent(((EMTextMessageBody) message.getEMMessage().getBody()).getMessage());
            detail.setLastMsgTime(message.getMsgTime());
            String from = message.getFrom();
            detail.setFrom(from);
            ContactPersonInfo person = ContactPersonDao.getInstance(this).getPersonByUid(from);
            if (person == null) {
                // An unknown sender gets blank name and avatar until loaded. A sender who appears
                // in several messages is added once per message.
                pendingUids.add(from);
                detail.setName("");
                detail.setPic("");
            } else {
                detail.setName(person.getShowName());
                detail.setPic(person.getPic());
            }
            details.add(detail);
        }
        // Orders the list by MsgRecordDetail's own natural ordering.
        Collections.sort(details);
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The activity may have been destroyed during the background work; in that case
                // the results are thrown away.
                if (ImageLoader2.isActivityDestroyed(MsgRecordSearchResultActivity.this)) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                if (!CommonUtils2.anyCollectionEmpty(pendingUids)) {
                    loadContactNames(pendingUids);
                }
                adapter = new MsgRecordSearchResultAdapter(MsgRecordSearchResultActivity.this, details);
                adapter.setItemClickListener(MsgRecordSearchResultActivity.this);
                recyclerView.setAdapter(adapter);
                // All results are delivered at once, so the list is told that loading has
                // finished, with both flags false.
                recyclerView.loadMoreFinish(false, false);
                loadingView.setVisibility(View.GONE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });

    }

    /**
     * Opens the course chat screen when the result carries course info, and the plain chat screen
     * otherwise. It passes the conversation id, the message time as "firstMsgTime", the keyword,
     * and a marker that the chat was opened from a message record search.
     */
    public final void openChatFromDetail(MsgRecordDetail detail) {
        int conversationType = searchResult.getConversationType();
        ChatCourseInfo chatCourseInfo = searchResult.getChatCourseInfo();
        Intent intent;
        if (chatCourseInfo != null) {
            intent = new Intent(this, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
        } else {
            intent = new Intent(this, ChattingActivity.class);
        }

        // 会话类型为1、2时按群组打开
        if (conversationType != 1 && conversationType != 2) {
            // Every type other than 1 or 2, for example 0, is treated as a one-to-one chat and
            // passes the id as "imUsername".
            intent.putExtra("imUsername", searchResult.getId());
        } else {
            intent.putExtra("imGroupName", searchResult.getId());
        }
        intent.putExtra("firstMsgTime", detail.getLastMsgTime());
        intent.putExtra("kw", this.keyword);
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE_MSG_RECORD_SEARCH);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDetailClick(MsgRecordDetail detail) {
        // Adapter row taps come here and open the chat at that message.
        openChatFromDetail(detail);
    }

    @Override
    public String getKeyword() {
        // Never returns null; with no "kw" extra the adapter gets "" as its keyword.
        return keyword == null ? "" : keyword;
    }
}
