/*
 * Shows one account's follow lists in two radio tabs: the people it follows and the people
 * following it. The account is either the signed-in user or another account passed in the intent.
 * onCreate reads the extras, then initView wires the back button and a tab listener that swaps a
 * fragment into fl_frame_context. Only after that does initData check the followers tab, which
 * fires the listener and loads the first list. For another account, the tab labels change pronoun
 * by its sex field.
 */
package com.elnoren.study.contacts.ui;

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
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MyFollowToFansActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static accessor the anonymous tab listener uses to reach the manager assigned in initView.
     */
    public static FragmentManager managerOf(MyFollowToFansActivity activity) {
        return activity.fragmentManager;
    }

    public Account account;
    public boolean isCurrentUser = false;
    public Button leftButton;
    public RadioGroup tabGroup;
    public RadioButton radioMyRadio;
    public RadioButton radioMyRadioMe;
    public FragmentManager fragmentManager;
    public NBSTraceUnit traceUnit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollowtofans);
        // A missing flag reads as false, meaning another account, which then needs the "user"
        // parcelable for its sex and for the fragment arguments.
        isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
        account = getIntent().getParcelableExtra("user");
        // initView must run first. It registers the tab listener and sets fragmentManager, and
        // both must exist before initData checks a tab, or no fragment would be shown at start.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    public final void initData() {
        radioMyRadio = findViewById(R.id.rb_myradio);
        radioMyRadioMe = findViewById(R.id.rb_myradiome);
        // Checking this button goes through the radio group and calls onCheckedChanged, so the
        // screen opens on the followers list.
        radioMyRadioMe.setChecked(true);
        // Only another account's tabs are relabelled; the signed-in user keeps the labels from the
        // layout.
        if(!isCurrentUser) {
            int sex = account.getSex();
            String Str;
            String manStr;
            // Sex 1 gives the 他 forms, 0 gives the 她 forms, and any other value gives the neutral
            // ta forms.
            if (sex == 1) {
                Str = "他关注的";
                manStr = "关注他的";
            } else if (sex == 0) {
                Str = "她关注的";
                manStr = "关注她的";
            } else {
                Str = "ta关注的";
                manStr = "关注ta的";
            }
            radioMyRadio.setText(""+Str);
            radioMyRadioMe.setText(""+manStr);
        }

    }
    public final void initView() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        tabGroup = findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change commits a new fragment that replaces the frame's content rather
                // than reusing the previous one.
                FragmentTransaction transaction = managerOf(MyFollowToFansActivity.this).beginTransaction();
                Fragment fragment = createFragment(checkedId);
                transaction.replace(R.id.fl_frame_context, fragment);
                transaction.commit();
            }
        });
    }

    public Fragment createFragment(int id) {
        Fragment fragment = null;
        // The following tab passes isfollower 1 and the followers tab passes 0, both with ui_flag
        // 11. For another account the fragment type differs and the account is added under "user".
        if (id == R.id.rb_myradio) {
            if(isCurrentUser) {
                fragment = new AttentionMemberFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("isfollower", 1);
                bundle.putInt("ui_flag", 11);
                fragment.setArguments(bundle);
            }else{
                fragment = new AttentionMemberForOtherFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("isfollower", 1);
                bundle.putInt("ui_flag", 11);
                bundle.putParcelable("user", account);
                fragment.setArguments(bundle);
            }
        }
        else if (id == R.id.rb_myradiome) {
            if(isCurrentUser) {
                fragment = new AttentionMemberFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("isfollower", 0);
                bundle.putInt("ui_flag", 11);
                fragment.setArguments(bundle);
            }else{
                fragment = new AttentionMemberForOtherFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("isfollower", 0);
                bundle.putInt("ui_flag", 11);
                bundle.putParcelable("user", account);
                fragment.setArguments(bundle);
            }
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit hooks surround the click handling; only the back button reacts, by
        // closing this screen.
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        if (i == R.id.btnLeft) {
            finish();

        } NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is reported to the instrumentation agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Start, resume and restart each surround the super call with the agent's begin and end
        // hooks; stop only reports the event before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
