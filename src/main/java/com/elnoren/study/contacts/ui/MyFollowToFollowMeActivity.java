/*
 * Shows one account's follow lists in two radio tabs and can open on either tab. onCreate
 * registers with the default EventBus and reads isCurrentUser, the "user" account and displayChild
 * from the intent. It then runs initView before initData, so checking the starting tab fires the
 * listener and loads that tab's fragment into fl_frame_context. While another account is shown, a
 * CurrentUserEvent re-derives the tab labels from the event's sex. onDestroy unregisters from the
 * bus.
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
import com.elnoren.study.contacts.event.CurrentUserEvent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MyFollowToFollowMeActivity extends BaseActivity implements View.OnClickListener {
    public static FragmentManager managerOf(MyFollowToFollowMeActivity activity) {
        return activity.fragmentManager;
    }

    public Account account;
    /**
     * Selects the starting tab: 1 opens the followers tab, and any other value, including the
     * default 0, opens the following tab.
     */
    public int displayChild;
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
        // Registration lasts until onDestroy, so any CurrentUserEvent posted in that span reaches
        // refreshTitle.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_myfollowtofollowme);
        isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
        account = getIntent().getParcelableExtra("user");
        displayChild = getIntent().getIntExtra("displayChild", 0);
        // initView must precede initData so the listener and fragmentManager exist when the
        // starting tab is checked.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    public final void initData() {
        radioMyRadio = findViewById(R.id.rb_myradio);
        radioMyRadioMe = findViewById(R.id.rb_myradiome);
        // Either setChecked call goes through the radio group and fires onCheckedChanged, which
        // commits the first fragment.
        if(displayChild == 1) radioMyRadioMe.setChecked(true);
        else radioMyRadio.setChecked(true);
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
                // Each tab change commits a new fragment that replaces whatever the frame held.
                FragmentTransaction transaction = managerOf(MyFollowToFollowMeActivity.this).beginTransaction();
                Fragment fragment = createFragment(checkedId);
                transaction.replace(R.id.fl_frame_context, fragment);
                transaction.commit();
            }
        });
    }

    public Fragment createFragment(int id) {
        Fragment fragment = null;
        // The following tab always uses the other-account fragment with the account under "user",
        // isfollower 1 and ui_flag 11. For the signed-in user it also gets default_state 2.
        if (id == R.id.rb_myradio) {
            if(isCurrentUser) {
                fragment = new AttentionMemberForOtherFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("isfollower", 1);
                bundle.putInt("ui_flag", 11);
                bundle.putInt("default_state", 2);
                bundle.putParcelable("user", account);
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
        // The followers tab passes isfollower 0. The signed-in user gets AttentionMemberFragment
        // without an account, while another account gets the other-account fragment with it.
        if (id == R.id.rb_myradiome) {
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void refreshTitle(CurrentUserEvent event){
        if(!isCurrentUser) {
            int sex = event.getSex();
            String Str;
            String manStr;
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
    @Override
    public void onStart() {
        // Start, resume and restart each surround the super call with the agent's begin and end
        // hooks; stop only reports the event first.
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
