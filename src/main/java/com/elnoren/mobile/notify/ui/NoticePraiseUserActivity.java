/*
 * Shows the users who liked a notice in a pull-to-refresh, load-more list, fetched page by page
 * through NoticeViewModel and rendered by FriendAdapter over the shared praiseUsers list. onCreate
 * reads the notice id and like count from the intent, builds the views, then starts the first
 * fetch. fetchPraiseUsers is the single entry for the first load, pull-to-refresh, next page and
 * reload; the isLoading and isRefreshing flags keep these from overlapping and decide whether a
 * response replaces or extends the list. lastValue and pageNum carry the paging cursor from one
 * response to the next request. EventBus events and the validate-friend screen's result only
 * trigger a redraw of the existing rows.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.ui.FriendAdapter;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import image.ImageScrollListener;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.format.CountFormatter;

import app.social.bean.AttentionItemHolder;
import event.UpdateMyFriendEvent;

@NBSInstrumented
public class NoticePraiseUserActivity extends BaseActivity implements ContactListAdapter2.ItemListener {
    /**
     * Request code shared by onFriendAction, which starts the validate screen, and
     * onActivityResult, which matches its result.
     */
    public final static int REQUEST_VALIDATE = 65303;
    /**
     * Rows requested per page; it is sent to the server as a string.
     */
    public static final int PAGE_SIZE = 20;

    public Button btnLeft;
    public Button btnRight;
    public TextView titleView;
    /**
     * Like count passed in the intent, or -1 when the extra is absent; it only sets the initial
     * title.
     */
    public int praiseCount;
    public TextView tvNoData;

    public PullToRefreshAndLoadListView lvPraiseUser;
    public ArrayList<NotePraiseUser> praiseUsers;

    public View viewLoading;
    public View viewReload;
    /**
     * True from the start of a pull-to-refresh until its response or failure is handled; it makes
     * the next response replace the list instead of appending to it.
     */
    public boolean isRefreshing;
    /**
     * Guards fetchPraiseUsers so only one request is in flight; it is cleared only when a success
     * or error response arrives.
     */
    public boolean isLoading;
    public Context context;

    public int noticeId;
    /** lastValue 获取下一页时使用 */
    public String lastValue = "";
    public int startIndex = 0;
    /**
     * Next page to ask for; it is reset to 1 on refresh and incremented after each successful
     * page.
     */
    public int pageNum = 1;
    /**
     * Total count reported by the server; the list stops offering more pages once praiseUsers
     * reaches it.
     */
    public int allCount;
    /** 该参数标识最后一页 */
    public int lastPage;

    public Handler handler = new Handler();
    public LoaderManager loaderManager;
    public NoticeViewModel viewModel;
    public FriendAdapter adapter;
    public ContactFlowerLoader contactActionHelper;
    public AttentionManager contactsManager;
    public NBSTraceUnit traceUnit;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the gesture to the tracing instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after contactsManager is created, since the adapter receives it here.
     */
    public final void initView() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        // A count of exactly 1 uses the notice_liked_list1 string with the raw number; any other
        // value, including the -1 default, goes through CountFormatter.formatCapped with
        // notice_liked_list.
        if (praiseCount == 1) {
            titleView.setText(praiseCount + getString(R.string.notice_liked_list1));
        } else {
            titleView.setText(CountFormatter.formatCapped(praiseCount) + getString(R.string.notice_liked_list));
        }

        btnRight = (Button) findViewById(R.id.btnRight);

        lvPraiseUser = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
        lvPraiseUser.setOnScrollListener(new ImageScrollListener(SSImageLoader.getInstance(), false, true));
        praiseUsers = new ArrayList<NotePraiseUser>();
        adapter = new FriendAdapter(this, praiseUsers);
        adapter.setItemListener(this);
        adapter.setFollowStatusManager(contactsManager);
        lvPraiseUser.setAdapter(adapter);
        lvPraiseUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Rows that yield no item are ignored, so tapping them opens no profile.
                NotePraiseUser notePraiseUser = (NotePraiseUser) lvPraiseUser.getItemAtPosition(position);
                if (notePraiseUser != null) {
                    openUserProfile(notePraiseUser.getUid(), notePraiseUser.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        lvPraiseUser.attachHeader();
        lvPraiseUser.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A pull that arrives while a page load is running is closed at once rather than
                // queued, so a refresh never overlaps another request.
                if (isLoading) {
                    lvPraiseUser.onRefreshComplete();
                    return;
                }
                // Set before fetching so the request sends an empty lastValue, resets pageNum to 1
                // and clears the list on success.
                isRefreshing = true;
                fetchPraiseUsers();
            }
        });
        lvPraiseUser.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                fetchPraiseUsers();
            }
        });

        viewLoading = findViewById(R.id.viewLoading);
        viewReload = findViewById(R.id.viewReload);

        tvNoData = (TextView) findViewById(R.id.tvNoData);

        viewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Hidden before retrying; showLoadError shows it again if the retry fails while
                // the list is still empty.
                viewReload.setVisibility(View.GONE);
                fetchPraiseUsers();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    public final void openUserProfile(String uid, String puid) {
        startActivity(ProfileIntents.createIntentWithUid(this, puid, uid));
    }

    // 页面创建及每次数据加载成功后调用，此处为空实现
    public void onPraiseDataChanged() {
    }

    /**
     * Copies the adapter's list before scanning, so the loop walks a snapshot, and returns the
     * entries that have no flower data yet.
     */
    public final List<ContactPersonInfo> getUsersWithoutFlower() {
        List<ContactPersonInfo> userNoneFlower = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> list = adapter.getDataList();
        ArrayList<ContactPersonInfo> listCopy = new ArrayList<ContactPersonInfo>(list);
        for (ContactPersonInfo personInfo : listCopy) {
            if (personInfo.getUserFlowerData() == null) {
                userNoneFlower.add(personInfo);
            }
        }

        return userNoneFlower;
    }

    /**
     * Looks up each UserFlower's owner among praiseUsers and stores the flower count on that user
     * object.
     */
    public final void applyUserFlowers(List<UserFlower> data) {
        ArrayList<NotePraiseUser> listCopy = new ArrayList<NotePraiseUser>(praiseUsers);
        for (UserFlower u : data) {
            for (NotePraiseUser user : listCopy) {
                // Skips a user only when both uid and puid differ, so a match on either id is
                // enough; the break below means each flower updates at most the first matching
                // user.
                if (!StringUtils3.isEqual(user.getUid(), u.getUid()) && !StringUtils3.isEqual(user.getPuid(), u.getPuid())) {
                    continue;
                }
                // 如果此时的puid是空的，则将获取到的puid赋值给原对象的puid
                if(StringUtils3.isEmpty(user.getPuid())){
                    user.setPuid(u.getPuid());
                }
                // listCopy holds the same objects as praiseUsers, so this change shows in the
                // list, though this method does not notify the adapter.
                user.setUserFlowerData(u.getCount());
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE && resultCode == RESULT_OK) {
            // Only a successful validation redraws the rows; a cancelled one leaves the list as it
            // was.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo contactPersonInfo, boolean isAttention) {
        // The validate screen receives the inverse of isAttention, and its result comes back
        // through REQUEST_VALIDATE.
        ValidateFriendActivity.startWithAccount(this, REQUEST_VALIDATE,contactPersonInfo.getUid(),contactPersonInfo.getPuid(), !isAttention);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_praise_user);
        // context is set before fetchPraiseUsers, which needs it for the network check and toasts.
        this.context = this;

        // The view model, loader and attention manager are built before initView and the first
        // fetch, both of which use them.
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        contactActionHelper = new ContactFlowerLoader(this);

        contactsManager = new AttentionManager(this);
        loaderManager = getSupportLoaderManager();

        Intent intent = this.getIntent();
        // Missing extras default to -1, and that id is still sent to the server as "-1".
        noticeId = intent.getIntExtra("noticeId", -1);
        praiseCount = intent.getIntExtra("praiseCount", -1);

        initView();
        fetchPraiseUsers();
        // Called once after the first request starts; it runs again after each successful page.
        onPraiseDataChanged();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Detaches the attention manager that the adapter was given in initView.
        contactsManager.onDetach();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Events are received only while the activity is started; updates posted while it is
        // stopped do not redraw the list.
        EventBus.getDefault().register(this); //注册
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the reload view only when nothing is listed yet, so a failed page load keeps the rows
     * already shown; it clears isRefreshing but leaves isLoading to the caller.
     */
    public final void showLoadError() {
        if (praiseUsers == null || praiseUsers.isEmpty()) {
            viewReload.setVisibility(View.VISIBLE);
        }
        CxToast.makeText(context, "数据加载失败了").show();
        isRefreshing = false;
    }

    public final void fetchPraiseUsers() {
        // The offline check runs before the isLoading guard, so with no network every trigger
        // shows the error toast and closes a pending refresh.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (isRefreshing) {
                lvPraiseUser.onRefreshComplete();
            }
            showLoadError();
            return;
        }

        if (isLoading)
            return;
        isLoading = true;

        // The full-screen loading view is shown only when there is no cursor yet, as on the first
        // load; later pages rely on the list's own footer.
        if(TextUtils.isEmpty(lastValue)){
            viewLoading.setVisibility(View.VISIBLE);
        }

        if (isRefreshing) {
            pageNum = 1;
        }
        // On refresh the cursor is sent empty while lastValue itself is kept until the response
        // replaces it; a response that is neither success nor error changes nothing and leaves
        // isLoading set.
        viewModel.getPraiseUsers(noticeId + "", isRefreshing ? "" : lastValue, PAGE_SIZE + "", startIndex + "", pageNum + "").observe(this, new Observer<Resource2<TDataList<NotePraiseUser>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NotePraiseUser>> response) {
                if (response.isSuccess()) {
                    isLoading = false;
                    viewLoading.setVisibility(View.GONE);
                    if (isRefreshing) {
                        lvPraiseUser.onRefreshComplete();
                    }
                    TDataList<NotePraiseUser> data = response.data;
                    // A success with no body is treated as a load failure; isLoading has already
                    // been cleared above.
                    if (data == null) {
                        showLoadError();
                        return;
                    }

                    // Result 1 means the page was delivered; any other result takes the error
                    // branch below.
                    if (data.getResult() == 1) {

                        if (isRefreshing) {
                            praiseUsers.clear();
                        }

                        // An empty or missing page adds nothing, but the counters and cursor below
                        // are still updated from the response.
                        if (CommonUtils2.allCollectionsNotEmpty(data.getData().getList())){
                            praiseUsers.addAll(data.getData().getList());
                        }

                        allCount = data.getData().getAllCount();
                        lastValue = data.getData().getLastValue();
                        lastPage = data.getData().getLastPage();
                        // Example: after a refresh pageNum is 1 for the request, then 2 once it
                        // succeeds, so the next load-more asks for page 2 with the new lastValue.
                        pageNum++;
                        if (allCount > 0) {
                            // With a positive total the title is rewritten from allCount using
                            // notice_liked_list1, replacing the text set in initView.
                            titleView.setText(allCount + getString(R.string.notice_liked_list1));
                        }
                        onPraiseDataChanged();
                        adapter.notifyDataSetChanged();
                        if (praiseUsers.isEmpty()) {
                            tvNoData.setVisibility(View.VISIBLE);
                            lvPraiseUser.setHasMoreData(false);
                            lvPraiseUser.updateFooterTip(false, null);
                        } else {
                            // Example: allCount 45 and pages of 20 give 20 and then 40 rows with
                            // more data, and 45 rows with none.
                            if (praiseUsers.size() >= allCount) {
                                lvPraiseUser.setHasMoreData(false);
                            } else {
                                lvPraiseUser.setHasMoreData(true);
                            }
                            // The footer tip is updated 10 ms later, after the adapter has been
                            // notified of the new rows.
                            handler.postDelayed(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    lvPraiseUser.updateFooterTip(true, null);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            }, 10);
                        }
                    } else {
                        // With nothing listed the reload view is shown without a toast; with rows
                        // already listed they stay and the server's message, or a default one, is
                        // shown.
                        if (praiseUsers == null || praiseUsers.isEmpty()) {
                            viewReload.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(data.getErrorMsg())) {
                                CxToast.makeText(context, data.getErrorMsg()).show();
                            } else {
                                CxToast.makeText(context, "获取信息失败").show();
                            }
                            // Result 0 with error code -1 is treated as the end of the list, so
                            // load-more is switched off.
                            if (data.getResult() == 0 && data.getErrorCode() == -1) {
                                lvPraiseUser.setHasMoreData(false);

                                handler.postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        lvPraiseUser.updateFooterTip(true, null);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 10);
                            }
                        }
                    }
                    // Reached after both the success and error results, so the next load appends
                    // unless another refresh starts.
                    isRefreshing = false;

                } else if (response.isError()) {
                    // A transport error releases the loading guard and follows the same path as a
                    // network failure.
                    isLoading = false;
                    viewLoading.setVisibility(View.GONE);
                    if (isRefreshing) {
                        lvPraiseUser.onRefreshComplete();
                    }
                    showLoadError();
                }
            }
        });
    }

    @Subscribe
    public void updateFriendInfo(UpdateMyFriendEvent updateMyFriendEvent) {
        // Events can arrive before initView has built the adapter, hence the null check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFriendList(AttentionItemHolder followStatusUpdateEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
