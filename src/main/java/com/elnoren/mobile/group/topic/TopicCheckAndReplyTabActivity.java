/*
 * Shows a group's topic check lists in one of two modes, chosen by the routingType extra. With the
 * value 2, a two-tab bar switches between a TopicCheckListFragment and a
 * TopicReplyCheckListFragment; with any other value the bar is hidden and only the reply list is
 * shown. onCreate reads the extras, initView finds the views and installs a RadioGroup listener,
 * and initData then checks a radio button, which fires that listener to build a fragment and swap
 * it into the frame. Each fragment gets a copy of the intent extras plus the group and an
 * isTabMode flag that tells it which mode it runs in. Lifecycle, click and touch callbacks are
 * wrapped in NBS instrumentation calls.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Locale;

/**
 * 已发布和待发布Fragment容器
 */
@NBSInstrumented
public class TopicCheckAndReplyTabActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key that tells a fragment whether it is shown inside the tab bar (true) or on its own
     * (false).
     */
    public static final String TAB_MODE_KEY = "isTabMode";
    public boolean choiceModel;
    public Button btnLeft;
    public Group group;
    public RadioGroup tabGroup;
    public RadioButton beenIssuedRadio;
    public RadioButton auditRadio;
    public FragmentManager fragmentManager;
    /**
     * Read from the routingType extra, 0 when absent; only the value 2 turns on the two-tab mode.
     */
    public int routingType;
    public View tabView;
    public View lineView;
    public NBSTraceUnit traceUnit;
    /**
     * Each holds the most recently created fragment of its kind; every tab change creates a new
     * fragment and overwrites the field.
     */
    public TopicCheckListFragment checkListFragment = null;
    public TopicReplyCheckListFragment replyCheckListFragment = null;

    /**
     * Copies args into the intent extras and starts this activity; when context is not an
     * Activity, such as an application context, FLAG_ACTIVITY_NEW_TASK is added because Android
     * needs a task to start an activity from outside one.
     */
    public static void launch(Context context, Bundle args) {
        Intent intent = new Intent(context, TopicCheckAndReplyTabActivity.class);
        intent.putExtras(args);
        if (!Activity.class.isInstance(context) )intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topiccheckandreply_tab);
        if (getIntent() != null) {
            choiceModel = getIntent().getBooleanExtra("choiceModel", false);
            group = getIntent().getParcelableExtra("group");
            routingType = getIntent().getIntExtra("routingType", 0);
        }
        // initView must run before initData: initData checks a radio button, which fires the
        // listener installed in initView, and that listener's fragment builders call
        // updateTabDrawables on the radio fields that initView assigns.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Maps the checked radio id to a new fragment: rb_been_issued gives a TopicCheckListFragment
     * and underlines tab 0, and rb_audit gives a TopicReplyCheckListFragment and underlines tab 1.
     * In both cases the arguments are a copy of the intent extras with isTabMode set to true and
     * the group added, so the fragment sees the same extras the activity got.
     */
    public Fragment createTabFragment(int checkedId){
        Fragment fragment = null;
        Bundle bundle = null;
        if (checkedId == R.id.rb_been_issued) {
            checkListFragment = new TopicCheckListFragment();
            bundle = new Bundle(getIntent().getExtras());
            updateTabDrawables(0);
            fragment = checkListFragment;
        } else if (checkedId == R.id.rb_audit) {
            replyCheckListFragment = new TopicReplyCheckListFragment();
            bundle = new Bundle(getIntent().getExtras());
            updateTabDrawables(1);
            fragment = replyCheckListFragment;
        }
        bundle.putBoolean(TAB_MODE_KEY, true);
        bundle.putParcelable("group", group);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used when routingType is not 2: whichever radio is checked, this builds a reply check list
     * with isTabMode set to false, so the fragment knows it stands alone.
     */
    public Fragment createReplyFragment(){
        Fragment fragment = null;
        Bundle bundle = null;
        replyCheckListFragment = new TopicReplyCheckListFragment();
        bundle = new Bundle(getIntent().getExtras());
        updateTabDrawables(1);
        fragment = replyCheckListFragment;
        bundle.putBoolean(TAB_MODE_KEY, false);
        bundle.putParcelable("group", group);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * True only when the group and its auth object are both present and addMem equals 1; a missing
     * group or auth yields false instead of throwing.
     */
    public boolean hasAddMemberAuth() {
        if (group != null &&
                group.getGroupAuth() != null &&
                group.getGroupAuth().getAddMem() == 1 ) {
            return true;
        }
        return false;
    }

    /**
     * Puts the tab underline drawable under the selected radio's bottom edge and clears it from
     * the other radio; 0 marks the issued tab, 1 marks the audit tab, and any other index changes
     * nothing.
     */
    public final void updateTabDrawables(int index) {
        if (index == 0) {
            beenIssuedRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            auditRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (index == 1) {
            beenIssuedRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
        }
    }

    public final void initData() {
        // routingType 2 checks the issued tab, so the screen opens on the check list; any other
        // value checks the audit radio and hides the tab bar and its line, leaving the single
        // reply list built by createReplyFragment.
        if (routingType == 2) {
            beenIssuedRadio.setChecked(true);
        } else {
            auditRadio.setChecked(true);
            tabView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }


    public final void initView() {
        btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        tabView = findViewById(R.id.rl_tab_view);
        lineView = findViewById(R.id.view_line);
        fragmentManager = getSupportFragmentManager();
        tabGroup = findViewById(R.id.rg_tab);
        // Each checked change builds a fresh fragment and replaces whatever is in
        // fl_frame_context. For example, with routingType 2, tapping the audit radio calls
        // createTabFragment(R.id.rb_audit) and swaps in a reply check list with isTabMode set to
        // true.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = null;
                if (routingType == 2){
                    fragment = createTabFragment(checkedId);
                }else {//回复待发布
                    fragment = createReplyFragment();
                }
                transaction.replace(R.id.fl_frame_context, fragment);
                // commit schedules the replace on the main thread rather than running it at once.
                transaction.commit();
            }
        });
        beenIssuedRadio = findViewById(R.id.rb_been_issued);
        auditRadio = findViewById(R.id.rb_audit);

        // English labels on both tabs are set to 13 in scaled pixels, the default unit of
        // setTextSize; other languages keep the size from the layout.
        String lan = Locale.getDefault().getLanguage();
        if (lan.equals("en")) {
            beenIssuedRadio.setTextSize(13);
            auditRadio.setTextSize(13);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handler so the instrumentation can time the click;
        // only btnLeft has an action, which closes the activity.
        NBSActionInstrumentation.onClickEventEnter(v);
        int vId = v.getId();
        if (vId == R.id.btnLeft) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to the gesture instrumentation before normal dispatch, and returns
        // the result of that dispatch unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides wrap the super call in NBS begin/end or state-monitor calls so
        // the agent records each transition; onStop reports the stop before super runs.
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
