/*
 * Shows a paged list of messages that mention the current user and opens whatever each message
 * points to. onCreate builds the views and then calls requestAtMeList, which fetches one page
 * through a one-shot loader. AtMeLoaderCallbacks appends that page to mAtMes, the same list the
 * adapter renders, and updates the footer. The page number comes from how many items mAtMes
 * already holds, and the shown code only appends to that list. Reaching the end of the list, the
 * footer's load-more callback and the reload view all call requestAtMeList again.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtMe;
import com.elnoren.mobile.group.AtMeAdapter;
import com.elnoren.mobile.group.AtMeMessageManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.User4AtMe;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AtMeActivity extends BaseActivity {
    public static final String TAG = "AtMeActivity";

    /**
     * Only one loader is used. Its id is checked in onCreateLoader and destroyed after every
     * result, so each request starts a fresh loader.
     */
    public final static int LOADER_ID = 1;
    /**
     * Page size sent to the server. It is also the divisor that turns the current item count into
     * the next page number.
     */
    public final static int PAGE_SIZE = 20;

    public Button mBtnLeft;
    public TextView mTvTitle;

    public View mViewLoading;
    public View mViewReload;
    public ListView mLvAtMe;
    public ViewTopicListFooter mTopicListFooter;
    /**
     * Total number of items the server reports. It is compared with mAtMes.size() to decide
     * whether more pages remain.
     */
    public int totalCount;

    /**
     * The adapter is built over this same list instance, so appending here and calling
     * notifyDataSetChanged is how new rows appear.
     */
    public List<AtMe> mAtMes = new ArrayList<>();
    public AtMeAdapter mAdapter;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me);
        initView();
        requestAtMeList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are passed to the gesture instrumentation first, then handled normally by
        // super.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    public final void initView() {
        mBtnLeft = findViewById(R.id.btnLeft);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvTitle = findViewById(R.id.tvTitle);
        mTvTitle.setText("@我的");
        mLvAtMe = findViewById(R.id.lvAtMe);
        // The footer shows the "no more" hint and the load-more state. It is added as a ListView
        // footer, so it is counted in getCount but has no data item.
        mTopicListFooter = new ViewTopicListFooter(this);
        mTopicListFooter.setPublishHint("没有更多内容了");
        mLvAtMe.addFooterView(mTopicListFooter);
        mAdapter = new AtMeAdapter(this, mAtMes);
        mLvAtMe.setAdapter(mAdapter);
        mLvAtMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated taps within CommonUtils' fast-click window are ignored, so one item is
                // not opened twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                LogFacade.createWriter().t().i(TAG, "ItemClick...mLvAtMe....");
                AtMe at = (AtMe) parent.getItemAtPosition(position);
                // A footer added with addFooterView(view) has null data, so tapping the footer row
                // lands here and does nothing.
                if (at == null) {
                    return;
                }
                openAtMeItem(at);
            }
        });
        mTopicListFooter
                .setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {

                    @Override
                    public void onLoadMore() {
                        requestAtMeList();
                    }
                });
        mLvAtMe.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when scrolling has stopped with the last row visible. That
                // row is the footer, since getCount includes it. The footer must also be in state
                // 0 with load-more enabled, which keeps a load from starting while another is
                // running or when everything is loaded.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && mTopicListFooter.getState() == 0
                        && mTopicListFooter.isLoadMoreEnabled()) {
                    mTopicListFooter.startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        mViewLoading = findViewById(R.id.viewLoading);
        mViewReload = findViewById(R.id.viewReload);
        mViewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAtMeList();
            }
        });
    }

    /**
     * 获取@我的列表
     */
    public final void requestAtMeList() {
        // Any earlier failure view is hidden before retrying.
        mViewReload.setVisibility(View.GONE);
        // Integer division gives the next page. For example, 0 items gives page 1, 20 gives page
        // 2, and 25 also gives page 2, so a short last page is requested again rather than
        // skipped.
        int page = 1 + mAtMes.size() / PAGE_SIZE;
        // The full-screen loading view appears only for the first page. Later pages show progress
        // in the footer instead.
        if (page == 1) {
            mViewLoading.setVisibility(View.VISIBLE);
        }
        // 64dp is converted to pixels for the current screen density and sent as the requested
        // image size.
        int imageSize = (int) DimensionUtils.dpToPx(this, 64.0F);
        String url = ApiUrls.getMessageNewsListUrl(
                AccountManager.getInstance().getAccount().getPuid(), 5, "", imageSize, page,
                PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        // initLoader reuses an existing loader with the same id and ignores the new args. This
        // call fetches the new URL only because onLoadFinished destroys the loader first.
        getSupportLoaderManager().initLoader(LOADER_ID, args, new AtMeLoaderCallbacks());
    }

    /**
     * If the message is unread, a read request is sent first. The code then opens the target
     * screen chosen by the message's at-type. A type other than 0 to 3 opens nothing, but the read
     * request is still sent.
     */
    public final void openAtMeItem(final AtMe atMe) {
        if (atMe.getIsRead() == 0) {
            MessageReadTask readTask = new MessageReadTask();
            readTask.setSendListener(new MessageReadTask.OnSendListener() {
                @Override
                public void onSendSuccess(int pb) {
                    // The callback can arrive after the screen is closing. The row is marked read
                    // and the list redrawn only while the activity is alive.
                    if (!AtMeActivity.this.isFinishing()) {
                        // 读取成功的话，改变状态
                        atMe.setIsRead(1);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            readTask.sendMemberRequest("", atMe.getMsgId());
        }

        int atType = atMe.getAtType();
        // Type 0 is routed the same way as type 1. For example, a message with at-type 0 opens the
        // topic screen.
        if (atType == 0)
            atType = 1;//如果为0，按定位回复处理
        LogFacade.createWriter().t().i(TAG, "locationReply...type-" + atType);
        if (atType == 1) {
            // Without a circle there is no group id for the topic screen, so nothing is opened.
            if (atMe.getCircle() == null) {
                return;
            }

            Group group = new Group();
            group.setId("" + atMe.getCircle().getId());
            Topic topic = new Topic();
            topic.setId(atMe.getTopic_id());


            TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 3);
            topicArgsBean.setPosition(atMe.getReplyCurNum());
            topicArgsBean.setReplyId(atMe.getId());
            topicArgsBean.setShowFrom(true);

            TopicManager.getInstance().buildTopicIntent(this, topicArgsBean);

            // The topic screen receives its arguments in a nested bundle under "args": from = 3,
            // the reply position, group id, topic id, reply id and showFrom.
            Intent intent = new Intent(this, TopicBodyActivity.class);
            Bundle args = new Bundle();
            args.putInt("from", 3);
            args.putInt("position", atMe.getReplyCurNum());
            args.putString("groupId", "" + atMe.getCircle().getId());
            args.putLong("topicId", atMe.getTopic_id());
            args.putLong("replyId", atMe.getId());
            args.putBoolean("showFrom", true);
            intent.putExtra("args", args);

            startActivity(intent);
        } else if (atType == 2) {
            //笔记回复@我的节点
            if (atMe.getNote() == null)
                return;
            // Opens the note using the current account's uid and the message's note id.
            Intent intent = new Intent(this, ShowNoteActivity.class);
            String uid = AccountManager.getInstance().getAccount().getUid();
            intent.putExtra("uId", uid);
            intent.putExtra("noteId", atMe.getNoteCid());
            startActivity(intent);
        } else if (atType == 3) {
            //跳转到通知详情
            if (atMe.getNotice() == null)
                return;
            Intent intent = new Intent(this, NoticeBodyActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is added only for the notice screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("noticeId", atMe.getNoticeId());
            startActivity(intent);
        }
    }

    /**
     * Connects the loader to the list. It creates a DataListLoader from the URL in args, then
     * merges or reports each result.
     */
    public final class AtMeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<AtMe>> {

        @Override
        public Loader<TDataList<AtMe>> onCreateLoader(int id, Bundle args) {
            // Any other id yields null, so only LOADER_ID produces a loader.
            if (id == LOADER_ID) {
                return new DataListLoader<>(
                        AtMeActivity.this, args, AtMe.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<AtMe>> loader, TDataList<AtMe> data) {
            // The loader is destroyed before anything else. The next requestAtMeList can then
            // create a new loader with the next page's URL.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            mViewLoading.setVisibility(View.GONE);
            mTopicListFooter.reset();
            if (data.getResult() == 1) {
                // A successful load clears the shared unread-mention count kept by
                // AtMeMessageManager.
                AtMeMessageManager.getInstance().setCount(0);
                totalCount = data.getData().getAllCount();
                for (AtMe atMe : data.getData().getList()) {
                    if (atMe.getUsers() != null) {
                        for (User4AtMe user4AtMe : atMe.getUsers()) {
                            // Only the newly received page is prefixed, so names already in mAtMes
                            // do not get a second "@".
                            user4AtMe.setName("@" + user4AtMe.getName());
                        }
                    }
                }
                mAtMes.addAll(data.getData().getList());
                mAdapter.notifyDataSetChanged();

                // Decides the footer state. For example, with totalCount 45, the first 20 items
                // leave load-more enabled (true, false). At 45 or more items it shows the end
                // state (false, true). With no items at all it shows (false, false).
                if (mAtMes.size() >= totalCount) {
                    if (mAtMes.isEmpty()) {
                        mTopicListFooter.updateFooter(false, false);
                    } else {
                        mTopicListFooter.updateFooter(false, true);
                    }
                } else {
                    mTopicListFooter.updateFooter(true, false);
                }
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加载失败";
                }
                CxToast.makeText(AtMeActivity.this, errorMsg).show();
                // The reload view appears only when nothing is listed yet. A failed later page
                // keeps the loaded rows and only shows the toast.
                if (mAtMes.isEmpty()) {
                    mViewReload.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<AtMe>> loader) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is passed straight to super.
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onRestart() {
        // Each lifecycle callback below wraps super with the tracing hooks, keeping the same
        // begin, super, end order.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
