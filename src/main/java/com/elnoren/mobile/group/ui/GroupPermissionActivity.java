/*
 * Lets a group manager turn six group permissions on or off, each shown as a switch row, and sends
 * every change to the server through GroupViewModel. onCreate runs initView, initData and
 * setupViews in that order. First the views are looked up, then the group and its GroupAuth are
 * read from the launching intent, then each setup method either hides its row or loads the switch
 * from the group and attaches a change listener. Each listener calls a toggle method that builds a
 * request from buildUpdateParams plus one flag. A successful reply sets dataChanged, and leaving
 * through back or the toolbar's left action returns the group as the result.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import java.util.Hashtable;
import java.util.Map;

import event.DismissListener;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class GroupPermissionActivity extends BaseActivity2 {
    public static final String TAG = "GroupPermissionActivity";
    public CToolbar toolbar;
    public RelativeLayout topicStatisticsLayout;
    public SwitchButton topicStatisticsSwitch;
    public RelativeLayout onlyMgrScoreLayout;
    public SwitchButton onlyMgrScoreSwitch;
    public RelativeLayout onlyManagerReplyLayout;
    public SwitchButton onlyManagerReplySwitch;
    public RelativeLayout lockAddLayout;
    public SwitchButton lockAddSwitch;
    public RelativeLayout deleteTopicLayout;
    public SwitchButton deleteTopicSwitch;
    public RelativeLayout shareTopicLayout;
    public SwitchButton shareTopicSwitch;
    public Group group;
    public GroupAuth groupAuth;
    /**
     * Starts false and is only ever set to true, by a successful update; nothing resets it, so a
     * single success is enough for finishWithResult to report a change.
     */
    public boolean dataChanged;
    public GroupViewModel viewModel;
    public View loadingView;
    public NBSTraceUnit traceUnit;

    //是否进行了数据更改
    public final void finishWithResult() {
        // If nothing changed, no result is set here and the caller gets the activity's default
        // result. The extra carries the group object held here; the toggles never write their new
        // values into it.
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("groupInfo", group);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            group = intent.getParcelableExtra("group");
            groupAuth = group.getGroupAuth();
            // An empty GroupAuth takes the place of a missing one, so the setup methods can read
            // its show flags without a null check.
            if (groupAuth == null) {
                groupAuth = new GroupAuth();
            }
        }
        // The toolbar is looked up in initView, so initView must run before this method.
        toolbar.setTitle(getString(R.string.pcenter_groupsetting_permission_set));
        toolbar.setOnActionClickListener((toolbar, action) -> {
            onToolbarAction(toolbar, action);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is passed to the NBS gesture instrument before normal dispatch, and the value
        // from the super call is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void onToolbarAction(CToolbar toolbar, View action) {
        // Only the left action closes the screen; other toolbar actions are ignored here.
        // finishWithResult runs before finish because the result must be set before the activity
        // finishes for the caller to receive it.
        if (action == this.toolbar.getLeftAction()) {
            finishWithResult();
            finish();
        }
    }

    public final void initView() {
        LogFacade.createWriter().t().i(TAG, "initView");
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setBackgroundColor(getResources().getColor(com.gartetor.R.color.DividerColor));
        //仅管理可回复
        onlyManagerReplyLayout = (RelativeLayout) findViewById(R.id.rlAdminBanComments);
        onlyManagerReplySwitch = (SwitchButton) findViewById(R.id.cbAdminBanComments);
        //仅管理可发
        lockAddLayout = (RelativeLayout) findViewById(R.id.rlAdminBan);
        lockAddSwitch = (SwitchButton) findViewById(R.id.cbAdminBan);
        //仅管理可删
        deleteTopicLayout = (RelativeLayout) findViewById(R.id.rlAdminBanDelect);
        deleteTopicSwitch = (SwitchButton) findViewById(R.id.cbAdminBanDelect);
        //仅管理批分
        onlyMgrScoreLayout = (RelativeLayout) findViewById(R.id.rlAdminBan_pf);
        onlyMgrScoreSwitch = (SwitchButton) findViewById(R.id.cbAdminBan_pf);

        //仅管理可转发
        shareTopicLayout = (RelativeLayout) findViewById(R.id.rlAdminBan_share);
        shareTopicSwitch = (SwitchButton) findViewById(R.id.cbAdminBan_share);

        //帖子统计
        topicStatisticsSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_statistics);
        topicStatisticsLayout = (RelativeLayout) findViewById(R.id.rlCheckTopic_statistics);
    }

    //仅管理可回复 开关
    public final void setupOnlyManagerReplySwitch() {
        // Both listeners are cleared before the switch is set from the group, so loading the
        // stored value does not fire toggleOnlyManagerReply and send an update request.
        onlyManagerReplyLayout.setOnClickListener(null);
        onlyManagerReplySwitch.setOnCheckedChangeListener(null);
        // A show flag of 0 hides the whole row; any other value shows it, with the switch checked
        // when the group's onlyManagerReply is nonzero.
        int show = groupAuth.getShowOnlyManagerReplySet();
        if (show == 0) {
            onlyManagerReplyLayout.setVisibility(View.GONE);
        } else {
            if (group.getOnlyManagerReply() == 0) {
                onlyManagerReplySwitch.setChecked(false);
            } else {
                onlyManagerReplySwitch.setChecked(true);
            }
            // When CommonUtils.isFastClick reports a rapid repeat, the listener returns true to
            // consume the editor action; otherwise it returns false and the action gets default
            // handling.
            onlyManagerReplySwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            onlyManagerReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle reads the switch's checked state to decide the value it sends.
                    toggleOnlyManagerReply();
                }
            });
            onlyManagerReplyLayout.setVisibility(View.VISIBLE);
        }
    }

    //仅管理删 开关
    public final void setupDeleteTopicSwitch() {
        // As in the reply row, the change listener is cleared before setChecked so the initial
        // state sends no request; this row's layout click listener is not touched.
        deleteTopicSwitch.setOnCheckedChangeListener(null);
        int show = groupAuth.getShowOnlyMgrDeleteTopicSet();
        if (show == 0) {
            deleteTopicLayout.setVisibility(View.GONE);
        } else {
            if (group.getOnlyMgrDeleteTopic() == 0) {
                deleteTopicSwitch.setChecked(false);
            } else {
                deleteTopicSwitch.setChecked(true);
            }
            deleteTopicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            deleteTopicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleOnlyMgrDeleteTopic();
                }
            });
            deleteTopicLayout.setVisibility(View.VISIBLE);
        }
    }

    //仅管理转发 开关 --- 仅管理可转发功能
    public final void setupShareTopicSwitch() {
        shareTopicSwitch.setOnCheckedChangeListener(null);
        int show = groupAuth.getShowOnlyMgrShareTopicSet();
        if (show == 0) {
            shareTopicLayout.setVisibility(View.GONE);
        } else {
            if (group.getOnlyMgrShareTopic() == 0) {
                shareTopicSwitch.setChecked(false);
            } else {
                shareTopicSwitch.setChecked(true);
            }
            shareTopicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            shareTopicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleOnlyMgrShareTopic();
                }
            });
            shareTopicLayout.setVisibility(View.VISIBLE);
        }
    }

    //仅管理可发 开关
    public final void setupLockAddSwitch() {
        lockAddSwitch.setOnCheckedChangeListener(null);
        // For example, a show flag of 1 with a stored lockAdd of 2 shows the row with the switch
        // checked, because any nonzero value counts as on.
        int show = groupAuth.getShowLockAddSet();
        if (show == 0) {
            lockAddLayout.setVisibility(View.GONE);
        } else {
            if (group.getLockAdd() == 0) {
                lockAddSwitch.setChecked(false);
            } else {
                lockAddSwitch.setChecked(true);
            }
            lockAddSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            lockAddSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleLockAdd();
                }
            });
            lockAddLayout.setVisibility(View.VISIBLE);
        }
    }

    //帖子统计
    public final void setupTopicStatisticsSwitch() {
        topicStatisticsSwitch.setOnCheckedChangeListener(null);
        topicStatisticsLayout.setOnClickListener(null);
        int show = groupAuth.getMemberShowRankSet();
        if (show == 0) {
            topicStatisticsLayout.setVisibility(View.GONE);
        } else {
            // The mapping is inverted here: a stored memberShowRank of 0 checks the switch and any
            // other value unchecks it, which matches the value chosen in toggleMemberShowRank.
            if (group.getMemberShowRank() == 0) {
                topicStatisticsSwitch.setChecked(true);
            } else {
                topicStatisticsSwitch.setChecked(false);
            }
            topicStatisticsSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            topicStatisticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleMemberShowRank();
                }
            });
            topicStatisticsLayout.setVisibility(View.VISIBLE);
        }
    }

    // 仅管理批分
    public final void setupOnlyMgrScoreSwitch() {
        onlyMgrScoreLayout.setOnClickListener(null);
        onlyMgrScoreSwitch.setOnCheckedChangeListener(null);
        // Unlike the other rows, this one is hidden only when groupAuth exists and its flag is 0,
        // so a null groupAuth leaves the row visible.
        if (groupAuth != null && groupAuth.getOnlyMgrScoreSet() == 0) {
            onlyMgrScoreLayout.setVisibility(View.GONE);
        } else {
            if (group.getOnlyMgrScore() == 0) {
                onlyMgrScoreSwitch.setChecked(false);
            } else {
                onlyMgrScoreSwitch.setChecked(true);
            }
            onlyMgrScoreSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            onlyMgrScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleOnlyMgrScore();
                }
            });
            onlyMgrScoreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller still
        // receives it.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NBS tracing starts before super.onCreate and is closed by activityCreateEndIns after the
        // screen is fully set up.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_permission);
        // The view model is created before any switch is wired, so a toggle fired by the user
        // finds it already set.
        viewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        // These three calls must run in this order: initData uses the toolbar found by initView,
        // and setupViews reads the group and groupAuth loaded by initData.
        initView();
        initData();
        setupViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end markers surround super.onRestart so the NBS agent can time it; onResume
        // and onStart follow the same pattern.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public final void toggleMemberShowRank() {
        LogFacade.createWriter().t().i(TAG, "switchQRCodeStatus");
        // With no group or view model the toggle does nothing, and the switch stays where the user
        // left it without any request being sent.
        if (group == null || viewModel == null) return;
        // Sends the value matching the inverted switch: checked sends 0, unchecked sends 1.
        int memberShowRank = topicStatisticsSwitch.isChecked() ? 0 : 1;
        Map params = buildUpdateParams();
        params.put("memberShowRank", String.valueOf(memberShowRank));
        // Only onSuccess is overridden here; the label and loadingView are passed to the observer
        // class built on GroupManageActivity.
        viewModel.updateGroupData(params).observe(this, new GroupManageActivity.MyUpdateCircleExtendObserver("setTopicStatisticsCheck", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> resource) {
                LogFacade.createWriter().t().i(TAG, "setTopicStatisticsCheck onSuccess");
                // The posted value is the inverse of the group's stored topicNeedCheck: a stored 0
                // posts 1, and any other value posts 0.
                int topicNeedCheck = group.getTopicNeedCheck() == 0 ? 1 : 0;
                // The DismissListener event goes to subscribers on the default EventBus, separate
                // from the activity result.
                EventBus.getDefault().post(new DismissListener(topicNeedCheck));
                // Only the flag is set; the local group keeps its old value, while the next toggle
                // reads the switch state.
                dataChanged = true;
            }
        });
    }

    public final void setupViews() {
        LogFacade.createWriter().t().i(TAG, "setup");
        //帖子统计
        setupTopicStatisticsSwitch();
        //是否仅管理员批分
        setupOnlyMgrScoreSwitch();
        //仅管理可回复
        setupOnlyManagerReplySwitch();
        //仅管理可发
        setupLockAddSwitch();
        //仅管理可删
        setupDeleteTopicSwitch();
        //仅管理可转发
        setupShareTopicSwitch();
    }

    //是否仅管理员批分 切换接口
    public final void toggleOnlyMgrScore() {
        LogFacade.createWriter().t().i(TAG, "swicthUpdateCircleExtend");
        if (group == null || viewModel == null) return;
        // Sends 1 when the switch is checked and 0 otherwise.
        int onlyMgrScore = 0;
        // The switch has already changed when this runs, so the value reflects the user's new
        // choice. For example, a group with bbsid "b1" and the switch checked sends bbsid=b1, the
        // account puid and onlyMgrScore=1.
        if (onlyMgrScoreSwitch.isChecked()) {
            onlyMgrScore = 1;//开启仅仅管理批分
        }
        Map params = buildUpdateParams();
        params.put("onlyMgrScore", String.valueOf(onlyMgrScore));
        viewModel.updateGroupData(params).observe(this, new GroupManageActivity.MyUpdateCircleExtendObserver("swicthUpdateCircleExtend", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> resource) {
                LogFacade.createWriter().t().i(TAG, "swicthUpdateCircleExtend onSuccess");
                dataChanged = true;
            }
        });
    }

    //仅管理可回复 切换接口
    public final void toggleOnlyManagerReply() {
        LogFacade.createWriter().t().i(TAG, "switchAdminBanCommentsVisible");
        if (group == null || viewModel == null) return;
        int onlyManagerReply = 0;
        // Checked sends 1 and unchecked sends 0, read after the change, so turning the switch off
        // sends onlyManagerReply=0.
        if (onlyManagerReplySwitch.isChecked()) onlyManagerReply = 1;
        Map params = buildUpdateParams();
        params.put("onlyManagerReply", String.valueOf(onlyManagerReply));
        viewModel.updateGroupData(params).observe(this, new GroupManageActivity.MyUpdateCircleExtendObserver("switchAdminBanCommentsVisible", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> resource) {
                LogFacade.createWriter().t().i(TAG, "switchAdminBanCommentsVisible onSuccess");
                // Only the flag changes, so the group's onlyManagerReply keeps its loaded value
                // until the screen is rebuilt.
                dataChanged = true;
            }
        });
    }

    //仅管理可删接口
    public final void toggleOnlyMgrDeleteTopic() {
        LogFacade.createWriter().t().i(TAG, "switchAdminBanDelectVisible");
        if (group == null || viewModel == null) return;
        int onlyMgrDeleteTopic = 0;
        // Uses the same 1/0 rule as the other toggles, taken from the delete switch's new state.
        if (deleteTopicSwitch.isChecked()) onlyMgrDeleteTopic = 1;
        Map params = buildUpdateParams();
        params.put("onlyMgrDeleteTopic", String.valueOf(onlyMgrDeleteTopic));
        viewModel.updateGroupData(params).observe(this, new GroupManageActivity.MyUpdateCircleExtendObserver("switchAdminBanDelectVisible", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> resource) {
                LogFacade.createWriter().t().i(TAG, "switchAdminBanDelectVisible onSuccess");
                dataChanged = true;
            }
        });
    }

    //仅管理可转发了接口
    public final void toggleOnlyMgrShareTopic() {
        LogFacade.createWriter().t().i(TAG, "switchAdminBanDelectVisible");
        if (group == null || viewModel == null) return;
        int onlyMgrShareTopic = 0;
        // The share switch's new state gives onlyMgrShareTopic: checked sends 1, unchecked sends
        // 0.
        if (shareTopicSwitch.isChecked()) onlyMgrShareTopic = 1;
        Map params = buildUpdateParams();
        params.put("onlyMgrShareTopic", String.valueOf(onlyMgrShareTopic));
        viewModel.updateGroupData(params).observe(this, new GroupManageActivity.MyUpdateCircleExtendObserver("switchAdminBanShareVisible", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> resource) {
                LogFacade.createWriter().t().i(TAG, "switchAdminBanShareVisible onSuccess");
                dataChanged = true;
            }
        });
    }

    //仅管理可发接口
    public final void toggleLockAdd() {
        LogFacade.createWriter().t().i(TAG, "switchAdminBanVisible");
        if (group == null || viewModel == null) return;
        int adminBan = 0;
        if (lockAddSwitch.isChecked()) {
            adminBan = 1;
        }
        Map params = buildUpdateParams();
        // This flag goes out under the key lock_add through postGroupData, while every other
        // toggle calls updateGroupData with a camel-case key.
        params.put("lock_add", String.valueOf(adminBan));
        viewModel.postGroupData(params).observe(this, new GroupManageActivity.MyUpdateCircleExtendObserver("switchAdminBanVisible", loadingView) {
            @Override
            public void onSuccess(Resource2<TData> resource) {
                LogFacade.createWriter().t().i(TAG, "switchAdminBanVisible onSuccess");
                dataChanged = true;
            }
        });
    }

    //获取接口请求的一些信息
    public final Map buildUpdateParams() {
        // Hashtable rejects null keys and values, so each value put here, including the puid, must
        // be non-null or put throws NullPointerException.
        Map params = new Hashtable();
        // With no group the map comes back empty, but each toggle has already returned before
        // calling this when group is null.
        if (group != null) {
            // A non-empty bbsid identifies the group; only when it is empty does the request use
            // circleId instead, so the map never carries both keys.
            if (!StringUtils3.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
            // Each request also carries the current account's puid, read from AccountManager at
            // call time rather than when the screen opened.
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        }
        return params;
    }
}
