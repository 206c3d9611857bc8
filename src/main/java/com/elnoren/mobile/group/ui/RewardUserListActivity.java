/*
 * Shows the users who gave a reward, in a pull-to-refresh list, with the reward count in the
 * title. onCreate reads the "category", "id", "rewardCount" and "createid" extras, creates the
 * follow-state manager, and builds the views through initView. The initial load, the next-page
 * requests and the reload button all go through refreshData. The adapter's row actions open friend
 * validation for adding or removing a friend, or open the user's profile. A successful validation
 * result only re-renders the list.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageScrollListener;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RewardUserListActivity extends BaseActivity {

    /**
     * Request code sent with ValidateFriendActivity and matched in onActivityResult.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65303;

    public static final int PAGE_SIZE = 20;
    // extra
    private String targetId;
    private String category;
    private LoaderManager loaderManager;
    // view
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private PullToRefreshAndLoadListView listView;
    private View loadingView;
    private View reloadView;
    private TextView emptyView;
    // data
    private ArrayList<RewardListUserBean> rewardUsers;
    private RewardUserAdapter adapter;
    private Context context;
    private AttentionManager contactsManager;
    private int pageOffset = 0;
    private int startPage = 1;
    private int loadState = 0;
    private FlowerManager flowerManager;
    private List<UserFlower> userFlowers;
    private int rewardCount;
    private String createId;
    private int pageIndex;

    public NBSTraceUnit _nbs_trace;

    /**
     * Starts ValidateFriendActivity for a result under REQUEST_VALIDATE_FRIEND. isAdd is true for
     * an add and false for a removal.
     */
    private void validateFriend(String psfid, boolean isAdd) {
        ValidateFriendActivity.startByUid(this, REQUEST_VALIDATE_FRIEND,
                psfid, isAdd);
    }

    private String buildPuidList(List<RewardListUserBean> users) {
        int N = users.size();
        String puids = "";
        for (int i = 0; i < N; i++) {
            if (i == N - 1) {
                puids += users.get(i).getPuid();
            } else {
                puids += users.get(i).getPuid() + ",";
            }
        }
        return puids;
    }

    private void refreshData() {
    }

    private void showRewardUsers(List<RewardListUserBean> users) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The profile intent takes the uid as a string, and null is passed as its second argument.
     */
    public void openUserProfile(int uid) {
        Intent profileIntent = ProfileIntents.createIntentWithUid(this, null, uid + "");
        startActivity(profileIntent);
    }

    /**
     * Relies on onCreate having set context, contactsManager and createId, since the adapter is
     * built from them here.
     */
    private void initView() {
        flowerManager = FlowerManager.getInstance();

        // left button
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // title
        titleView = (TextView) findViewById(R.id.tvTitle);
        String title = getString(R.string.user_reward);
        // The count is placed before the localized label. With no "rewardCount" extra the default
        // of -1 is shown, for example "-1" followed by the label.
        titleView.setText(rewardCount + title);

        // right button
        rightButton = (Button) findViewById(R.id.btnRight);

        // PullToRefreshAndLoadListView
        listView = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
        // Attaches ImageScrollListener with the shared SSImageLoader instance to the list's scroll
        // events.
        listView.setOnScrollListener(new ImageScrollListener(SSImageLoader.getInstance(), false, true));

        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        emptyView = (TextView) findViewById(R.id.tvNoData);

        // Reaching the list end requests the next page through refreshData.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                refreshData();
            }
        });

        // Both lists start empty and are handed to the adapter together with the creator id.
        rewardUsers = new ArrayList<RewardListUserBean>();
        userFlowers = new ArrayList<>();
        adapter = new RewardUserAdapter(context, rewardUsers, userFlowers, createId);
        adapter.setFollowStatusManager(contactsManager);
        // Rows pass the user's numeric uid, turned into a string, to friend validation; a row tap
        // opens that user's profile.
        adapter.setListener(new RewardUserAdapter.OnRewardUserActionListener() {
            @Override
            public void onAddFriend(RewardListUserBean user) {
                validateFriend(user.getUid() + "", true);
            }

            @Override
            public void onRemoveFriend(RewardListUserBean user) {
                validateFriend(user.getUid() + "", false);
            }

            @Override
            public void onItemClick(RewardListUserBean user) {
                openUserProfile(user.getUid());

            }
        });

        listView.setAdapter(adapter);
        // The reload view hides itself before asking for data again.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                reloadView.setVisibility(View.GONE);
                refreshData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a canceled result leaves the list as it is.
        if (requestCode == REQUEST_VALIDATE_FRIEND
                && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarduserlist);
        // The manager is created before initView because the adapter receives it, and it is
        // detached in onDestroy.
        contactsManager = new AttentionManager(this);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        targetId = intent.getStringExtra("id");
        rewardCount = intent.getIntExtra("rewardCount", -1);
        createId = intent.getStringExtra("createid");
        initView();
        refreshData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Detached before the superclass teardown runs.
        contactsManager.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
