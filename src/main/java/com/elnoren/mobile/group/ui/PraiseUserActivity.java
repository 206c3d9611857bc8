/*
 * Shows a paged list of the users who praised one topic, whose id and count come from the
 * launching intent. onCreate builds the views and then calls getServerData, which fetches one page
 * in a background job, parses the JSON into PraiseUser items and, in its callback, appends them to
 * praiseUsers, the same list the adapter draws from. Paging state (lastValue, currentPage,
 * lastPage) is written by the background parse and read by the callback and the next request; an
 * empty lastValue means the next fetch starts again from page one with the full loading view. More
 * pages are requested by the list's load-next-page listener and the reload view. Follow and
 * unfollow go through ValidateFriendActivity, whose OK result redraws the list.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageScrollListener;

import app.util4.CommonUtils2;

import app.sso.HttpHelper;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class PraiseUserActivity extends BaseActivity {
    public Button backButton;
    public Button rightButton;
    public TextView titleView;
    public PullToRefreshAndLoadListView listView;
    public View loadingView;
    public View reloadView;
    public TextView noDataView;
    public PraiseUserAdapter adapter;

    /**
     * Accumulates every loaded page; initView passes this same instance to the adapter, so
     * appending plus notifyDataSetChanged is enough to show new rows, and its emptiness decides
     * between the reload view and a toast on failure.
     */
    public ArrayList<PraiseUser> praiseUsers;

    /**
     * Handle of the fetch in flight; getServerData cancels it before starting another, and
     * onDestroy cancels it.
     */
    public BackgroundTaskHandle currentTask;

    public List<UserFlower> userFlowers;
    public FlowerManager flowerManager;
    public AttentionManager contactsManager;
    /**
     * Sent in each request URL; reset to 1 whenever lastValue is empty and incremented once per
     * successful page.
     */
    public int currentPage = 1;
    public int startIndex = 0;
    public int pageCount = 1;
    /**
     * Written by the background parse and read by the callback to choose the list footer state.
     */
    public int lastPage;// 1 表示当前为最后一页
    public String offsetValue;// 服务端返回的本页的和下一页相连接的值
    /**
     * Paging cursor from the server; it starts empty so the first call shows the loading view and
     * asks for page 1, and each successful response overwrites it, with optString giving an empty
     * string when the key is absent.
     */
    public String lastValue = "";

    /**
     * Page size passed to ApiUrls.getPraisesUrl on every request.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Request code for ValidateFriendActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65303;

    public LoaderManager loaderManager;
    public NBSTraceUnit _nbs_trace;

    /**
     * Both default to -1 when the intent lacks the extra; praiseCount is only used to build the
     * title.
     */
    public long topicId;
    public int praiseCount;
    public Context context;
    public int loadedCount = 0;
    public int allCount;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after getServerData, so it covers layout
        // inflation and the start of the first request.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        // Created before initView because the adapter receives it as its follow status manager;
        // onDestroy detaches it.
        contactsManager = new AttentionManager(this);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = getIntent();
        topicId = intent.getLongExtra("topicId", -1L);
        praiseCount = intent.getIntExtra("praiseCount", -1);
        // initView must run before getServerData, which uses loadingView, praiseUsers, listView
        // and the adapter.
        initView();
        getServerData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        flowerManager = FlowerManager.getInstance();
        backButton = (Button) this.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        // A count of exactly 1 uses one string resource, any other value, including the -1
        // default, uses the other; with a count of 5 the title is "5" followed by that second
        // string.
        if (praiseCount == 1) {
            titleView.setText(praiseCount + getString(R.string.topic_person_praise));

        } else {
            titleView.setText(praiseCount + getString(R.string.topic_person_praise1));
        }
        rightButton = (Button) this.findViewById(R.id.btnRight);
        listView = (PullToRefreshAndLoadListView) this.findViewById(R.id.lvPraiseUser);
        // Scroll events go to ImageScrollListener with the shared SSImageLoader instance.
        listView.setOnScrollListener(new ImageScrollListener(SSImageLoader.getInstance(), false, true));
        loadingView = this.findViewById(R.id.viewLoading);
        reloadView = this.findViewById(R.id.viewReload);
        noDataView = this.findViewById(R.id.tvNoData);
        // Each load-next-page request calls getServerData with the current lastValue, so it
        // continues from the cursor of the last successful page.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                getServerData();
            }
        });

        // The adapter keeps these list instances, so later changes appear after
        // notifyDataSetChanged without resetting the adapter.
        praiseUsers = new ArrayList<PraiseUser>();
        userFlowers = new ArrayList<UserFlower>();
        adapter = new PraiseUserAdapter(context, praiseUsers, userFlowers);
        adapter.setFollowStatusManager(contactsManager);
        // Tapping a row opens the profile; adding and removing attention both open
        // ValidateFriendActivity and differ only in the remove flag.
        adapter.setListener(new PraiseUserAdapter.PraiseUserListener() {
            @Override
            public void onItemClick(PraiseUser praiseUser) {
                openUserProfile(praiseUser.getUid());
            }

            @Override
            public void onAddAttention(PraiseUser praiseUser) {
                startValidateFriend("" + praiseUser.getUid(), false);
            }

            @Override
            public void onRemoveAttention(PraiseUser praiseUser) {
                startValidateFriend("" + praiseUser.getUid(), true);
            }
        });

        listView.setAdapter(adapter);

        // The reload view hides itself and retries; if that fetch fails while the list is still
        // empty, the callback shows it again.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                reloadView.setVisibility(View.GONE);
                getServerData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    public void openUserProfile(int uid) {
        // The int uid is turned into a string for the profile intent; the second argument is
        // passed as null.
        Intent mIntent = ProfileIntents.createIntentWithUid(PraiseUserActivity.this, null, String.valueOf(uid));
        startActivity(mIntent);
    }

    public final void startValidateFriend(String uid, boolean remove) {
        // Started for a result with REQUEST_CODE_VALIDATE_FRIEND so onActivityResult can redraw
        // follow states.
        ValidateFriendActivity.startByUid(this, REQUEST_CODE_VALIDATE_FRIEND, uid, remove);
    }

    /**
     * Builds a comma-separated list of puids by appending "id," for each user and cutting the last
     * character; puids 7 and 9 give "7,9," and then "7,9". A null list returns an empty string.
     */
    public final String joinPuids(List<PraiseUser> users) {
        String puids = "";
        if (users == null) {
            return "";
        }
        for (PraiseUser user : users) {
            puids += user.getPuid() + ",";
        }
        // With an empty list the string stays empty, and substring(0, -1) would throw, so the trim
        // only runs when something was appended.
        if (!CommonUtils2.isBlank(puids)) {
            puids = puids.substring(0, puids.length() - 1);
        }
        return puids;
    }


    /**
     * Receives each successful page's items after the adapter has been notified; its body does
     * nothing.
     */
    public final void onPageLoaded(List<PraiseUser> users) {
    }

    // 获取从服务端获取的数据
    public final void getServerData() {
        // No cursor yet means a fresh load: show the full loading view and restart at page 1.
        // Later pages skip this, so the list keeps its rows visible while loading.
        if (StringUtils3.isEmpty(lastValue)) {
            loadingView.setVisibility(View.VISIBLE);
            currentPage = 1;
        }
        // 网络不可用，显示网络连接失败
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogFacade.createWriter().info("无网络");
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(context, "网络已断开").show();
            // The reload view appears only when nothing is listed; otherwise the toast alone is
            // shown and existing rows stay.
            if (praiseUsers.isEmpty()) {
                reloadView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // An earlier request is cancelled so it is not left running alongside the new one.
        if (currentTask != null && !currentTask.isCanceled()) {
            currentTask.cancel();
        }
        // The URL combines the topic id, cursor, page size, startIndex (still 0 unless changed
        // elsewhere) and currentPage.
        final String url = ApiUrls.getPraisesUrl(topicId, lastValue, PAGE_SIZE, startIndex, currentPage);
        (currentTask = JobFactory.createBatchJob()
                .submit(new BackgroundWork<TDataList<PraiseUser>>() {
                    // Runs off the UI thread; it returns null for an empty URL or any exception,
                    // and the callback treats null as a load failure.
                    public TDataList<PraiseUser> doInBackground() {
                        try {
                            if (TextUtils.isEmpty(url)) {
                                return null;
                            }

                            String dataContent = HttpHelper.getText(url);
                            TDataList<PraiseUser> result = new TDataList<PraiseUser>();
                            // A blank body becomes a result of 0 with a message instead of null,
                            // so the callback takes its error branch rather than its null branch.
                            if (StringUtils3.isBlank(dataContent)) {
                                result.setResult(0);
                                result.setErrorMsg("数据加载失败了");
                            } else {
                                JSONObject json = new JSONObject(dataContent);

                                // optInt yields 0 when "result" is missing, so a response without
                                // it counts as a failure.
                                int state = json.optInt("result");
                                result.setResult(state);
                                result.setErrorCode(json.optInt("errorCode"));
                                if (state == 1) {
                                    TList<PraiseUser> data = new TList<PraiseUser>();
                                    List<PraiseUser> praiseUserList = new ArrayList<PraiseUser>();
                                    JSONObject jsonData = json.optJSONObject("data");
                                    // These fields are written here, on the background thread,
                                    // before the callback reads lastPage. A missing "data" object
                                    // makes jsonData null, and the resulting exception is caught
                                    // and returns null.
                                    lastValue = jsonData.optString("lastValue");
                                    offsetValue = jsonData.optString("offsetValue");
                                    data.setAllCount(jsonData.optInt("allCount"));
                                    lastPage = jsonData.optInt("lastPage");
                                    data.setPageCount(jsonData.optInt("pageCount"));
                                    // getJSONArray throws when "list" is absent, which ends in a
                                    // null result; inside each item, missing fields fall back to 0
                                    // or an empty string.
                                    JSONArray array = jsonData.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        PraiseUser item = new PraiseUser();
                                        JSONObject object = array.getJSONObject(i);
                                        item.setUid(object.optInt("uid"));
                                        item.setUname(object.optString("name"));
                                        item.setUphoto(object.optString("pic"));
                                        item.setInsertTime(object.optLong("insertTime"));
                                        item.setSchoolName(object.optString("schoolname"));
                                        item.setPuid(object.optInt("puid"));
                                        praiseUserList.add(item);
                                    }
                                    data.setList(praiseUserList);
                                    result.setData(data);
                                } else {
                                    result.setErrorMsg(json.optString("errorMsg"));
                                }
                            }
                            return result;
                        } catch (Exception e) {
                            LogFacade.createWriter().error(e.toString());
                            return null;
                        }
                    }
                })).enqueue(new TaskCallback<TDataList<PraiseUser>>() {
                    @Override
                    public void onComplete(TDataList<PraiseUser> t) {
                        loadingView.setVisibility(View.GONE);
                        // 通知listView刷新操作已完成
                        listView.onRefreshComplete();
                        // On a null result nothing is appended; with nothing shown yet the reload
                        // view is offered.
                        if (t == null) {
                            if (praiseUsers.isEmpty()) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                            CxToast.makeText(context, "数据加载失败了").show();
                            return;
                        }
                        // On success the page number advances and the new items are appended and
                        // drawn before the counts are copied.
                        if (t.getResult() == 1) {
                            currentPage++;
                            praiseUsers.addAll(t.getData().getList());
                            adapter.notifyDataSetChanged();
                            onPageLoaded(t.getData().getList());
                            allCount = t.getData().getAllCount();
                            pageCount = t.getData().getPageCount();
                            // An empty list after appending means even the first page had no rows,
                            // so paging stops and the no-data view is shown.
                            if (praiseUsers.isEmpty()) {
                                // 当前为无更多数据的状态
                                listView.setHasMoreData(false);
                                listView.setHasMoreData(false);
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                // lastPage 1 ends paging, any other value keeps loading enabled;
                                // in both cases the footer tip is updated 10 ms later through the
                                // weak handler rather than immediately.
                                if (lastPage == 1) {
                                    // 当前为无更多数据的状态
                                    listView.setHasMoreData(false);
                                    getWeakHandler().postDelayed(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            listView.updateFooterTip(true, null);
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    }, 10);
                                } else {
                                    // 还有下一页 则当前状态都改为可加载更多
                                    listView.setHasMoreData(true);
                                    getWeakHandler().postDelayed(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            listView.updateFooterTip(true, null);
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    }, 10);
                                }
                            }
                        } else {
                            // A failed page shows the reload view when nothing is listed;
                            // otherwise it toasts the server's errorMsg, or a fixed message when
                            // that is blank.
                            if (praiseUsers == null || praiseUsers.isEmpty()) {
                                reloadView.setVisibility(View.VISIBLE);
                            } else {
                                if (!StringUtils3.isBlank(t.getErrorMsg())) {
                                    CxToast.makeText(context, t.getErrorMsg()).show();
                                } else {
                                    CxToast.makeText(context, "获取信息失败").show();
                                }
                            }
                            // A result of 0 with errorCode -1 also ends paging and updates the
                            // footer the same way as the last page.
                            if (t.getResult() == 0) {
                                if (t.getErrorCode() == -1) {
                                    // 当前为无更多数据的状态
                                    listView.setHasMoreData(false);
                                    getWeakHandler().postDelayed(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            listView.updateFooterTip(true, null);
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    }, 10);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable pThrowable) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onStart() {
        // The state monitor is told of the start before super.onStart, and the start trace ends
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_VALIDATE_FRIEND:
                if (resultCode == RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The manager is detached and any pending fetch is cancelled before the activity's views
        // go away.
        contactsManager.onDetach();
        if (currentTask != null && !currentTask.isCanceled()) {
            currentTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates every key unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // The list is redrawn on every resume, for example after returning from a profile, so row
        // state is refreshed.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
