/*
 * Shows a user's topics in up to four tabs. Each tab is backed by a new
 * UsersTopicTabOverallFragment that carries the group and a typeValue from 0 to 3. onCreate reads
 * choiceModel, the group and the open mode from the intent before building views. In mode 1 the
 * tab bar is hidden and the group is reloaded through GroupModel, and refreshTabViews runs once a
 * success or error response arrives. In any other mode the first tab is checked at once. The
 * toolbar's right action opens batch edit on the current fragment, and its enabled state follows
 * that fragment's menu visibility.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.net2.Resource2;
import app.book.ThrottleGate;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

@NBSInstrumented
public class UsersTopicTabActivity extends BaseActivity {

    public final static String TAG = "UsersTopicTabActivity";

    public Group group;
    public CToolbar toolbar;
    public RadioButton beenIssuedButton;
    public RadioButton auditButton;
    public RadioButton notPassButton;
    public RadioButton deleteButton;
    public boolean choiceModel;
    public FragmentManager fragmentManager;
    public UsersTopicTabOverallFragment overallFragment = null;
    public View tabContainer;
    public RadioGroup tabGroup;
    /**
     * Comes from the "client_open_my_topic_list" extra. A value of 1 hides the tab bar and reloads
     * the group first. Any other value, including the default 0, goes straight to refreshTabViews.
     */
    public int openMyTopicMode;
    public GroupModel groupModel;


    /**
     * 启动该页面的入口函数
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UsersTopicTabActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_topictab);
        // The ViewModel is obtained before initData because loadGroupInfo needs it in mode 1.
        groupModel = new ViewModelProvider(this).get(GroupModel.class);
        if (getIntent() != null) {
            choiceModel = getIntent().getBooleanExtra("choiceModel", false);
            group = getIntent().getParcelableExtra("group");
            openMyTopicMode = getIntent().getIntExtra("client_open_my_topic_list", 0);
        }
        initView();
        initData();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(actionClickListener);
        toolbar.getTitleView().setText(getString(R.string.personcenter_myTopic));
        toolbar.getRightAction().setText(getString(R.string.edit_resource));
        // The edit action starts disabled and grey. It is enabled later by the menu visibility
        // listener attached in updateTabIcons.
        setRightActionEnabled(false);
        tabContainer = findViewById(R.id.rl_tab_view);

        fragmentManager = getSupportFragmentManager();
        tabGroup = (RadioGroup) this.findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mContent = createTabFragment(checkedId);
                transaction.replace(R.id.fl_frame_context, mContent);
                transaction.commit();
            }
        });

        beenIssuedButton = findViewById(R.id.rb_been_issued);
        auditButton = findViewById(R.id.rb_audit);
        notPassButton = findViewById(R.id.rb_notpass);
        deleteButton = findViewById(R.id.rb_bedelete);
    }

    public final void initData() {
        if (openMyTopicMode == 1) {
            tabContainer.setVisibility(View.GONE);
            loadGroupInfo();
        } else {
            refreshTabViews();
        }
    }

    public Fragment createTabFragment(int tabId) {
        // Every tab switch creates a new fragment. The current group field goes into its
        // arguments, so a group reloaded by loadGroupInfo reaches any fragment created afterwards.
        // For an id that matches no tab, the arguments carry no typeValue.
        overallFragment = new UsersTopicTabOverallFragment();
        Bundle args = new Bundle(getIntent().getExtras());
        args.putParcelable("group", group);
        if (tabId == R.id.rb_been_issued) {
            args.putInt("typeValue", 0);
            updateTabIcons(0);
        } else if (tabId == R.id.rb_audit) {
            args.putInt("typeValue", 1);
            updateTabIcons(1);
        } else if (tabId == R.id.rb_notpass) {
            args.putInt("typeValue", 2);
            updateTabIcons(2);
        } else if (tabId == R.id.rb_bedelete) {
            args.putInt("typeValue", 3);
            updateTabIcons(3);
        }
        overallFragment.setArguments(args);
        return overallFragment;
    }

    public final void updateTabIcons(int position) {
        // The right action is made visible first and hidden only for position 3, so the fourth tab
        // shows no edit action.
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (position == 0) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (position == 1) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (position == 2) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (position == 3) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        // While the fragment's menu shows, the edit action is disabled, and it is re-enabled when
        // the menu closes.
        if (overallFragment != null) {
            overallFragment.setMenuVisibilityListener(new UsersTopicTabOverallFragment.MenuVisibilityListener() {
                @Override
                public void onMenuVisibilityChanged(boolean isShowing) {
                    if (isShowing) {
                        setRightActionEnabled(false);
                    } else {
                        setRightActionEnabled(true);
                    }
                }
            });
        }
    }

    public final void setRightActionEnabled(boolean enabled) {
        // The text colour is switched along with the enabled state, so a disabled action also
        // looks grey.
        if (enabled) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        }
    }

    public final void refreshTabViews() {
        // Checking the first tab fires the group listener, which builds the first fragment. The
        // tab bar is hidden when the auth has modifyName 1 or addMem 1 and shown otherwise, so in
        // mode 1 a loaded group with neither flag brings the bar back. With no group or no auth,
        // the bar's visibility is left unchanged.
        beenIssuedButton.setChecked(true);
        if (group != null && group.getGroupAuth() != null) {
            if (group.getGroupAuth().getModifyName() == 1 || hasAddMemberAuth()) {
                tabContainer.setVisibility(View.GONE);
            } else {
                tabContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == getToolbarOf(UsersTopicTabActivity.this).getLeftAction()) {
                onBackPressed();
            } else if (view == getToolbarOf(UsersTopicTabActivity.this).getRightAction()) {
                // When ThrottleGate.isThrottled(500L) reports true, the click is dropped before it
                // reaches the fragment.
                if (ThrottleGate.isThrottled(500L)){
                    return;
                }
                // Batch edit is requested only if a tab fragment has been created.
                if (getOverallFragmentOf(UsersTopicTabActivity.this) != null){
                    getOverallFragmentOf(UsersTopicTabActivity.this).openBatchEdit();
                }
            }
        }
    };

    /**
     * Static accessors over the instance state. The toolbar listener and the group-load callback
     * use getToolbarOf, getOverallFragmentOf, getGroupOf, setGroupOf and refreshTabViewsOf.
     */
    public static FragmentManager getFragmentManagerOf(UsersTopicTabActivity that) {
        return that.fragmentManager;
    }

    public static CToolbar getToolbarOf(UsersTopicTabActivity that) {
        return that.toolbar;
    }

    public static UsersTopicTabOverallFragment getOverallFragmentOf(UsersTopicTabActivity that) {
        return that.overallFragment;
    }

    public static void setRightActionEnabledOf(UsersTopicTabActivity that, boolean enabled) {
        that.setRightActionEnabled(enabled);
    }

    /**
     * Only an addMem value of exactly 1 counts, and a null group or null auth yields false.
     */
    public boolean hasAddMemberAuth(){
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onStart() {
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
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public static void refreshTabViewsOf(UsersTopicTabActivity that) {
        that.refreshTabViews();
    }

    public static Group getGroupOf(UsersTopicTabActivity that){
        return that.group;
    }

    /**
     * Returns the group it was given, so a caller can store it and use it in one expression.
     */
    public static Group setGroupOf(UsersTopicTabActivity that, Group group){
        that.group = group;
        return group;
    }

    public final void loadGroupInfo() {
        // With no group, nothing is requested and refreshTabViews is never reached. In mode 1 the
        // tabs then stay unchecked.
        if(group == null) {
            return;
        }
        HashMap<String,Object> extra=  new HashMap<>();
        // The request passes the group's bbsid, an empty string, the value 256 and an empty extras
        // map. The observer is tied to this activity's lifecycle.
        groupModel.loadGroup(group.getBbsid(), "", 256, extra)
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null) {
                                // A result of 1 marks a usable payload. Only then is the group
                                // replaced.
                                if (apiResponse.data.getResult() == 1) {
                                    LogFacade.createWriter().logger().d("UsersTopicTabActivity", "getGroupInfo getResult = 1");
                                    setGroupOf(UsersTopicTabActivity.this, apiResponse.data.getData());
                                    if (getGroupOf(UsersTopicTabActivity.this)  != null){
                                        refreshTabViewsOf(UsersTopicTabActivity.this);
                                    }
                                }
                            }
                            LogFacade.createWriter().logger().d("UsersTopicTabActivity", "getGroupInfo isSuccessful");
                            // After a success, the first tab is checked if no tab is selected yet.
                            // This covers a result other than 1, null data, or a null group in the
                            // payload.
                            if (tabGroup.getCheckedRadioButtonId() == View.NO_ID) {
                                refreshTabViewsOf(UsersTopicTabActivity.this);
                            }
                        } else if (apiResponse.isError()) {
                            // An error falls back in the same way, checking the first tab with the
                            // group taken from the intent.
                            if (tabGroup.getCheckedRadioButtonId() == View.NO_ID) {
                                refreshTabViewsOf(UsersTopicTabActivity.this);
                            }
                        } else if (apiResponse.isLoading()) {
                        }
                    }
                });
    }

}
