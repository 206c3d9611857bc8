/*
 * Shows a single follow list, without tabs, chosen by the attentionType extra. TAB_FOLLOWING lists
 * the people an account follows, and TAB_FOLLOWERS lists the people following it. onCreate reads
 * the extras, and initView finds the title and back button and takes the fragment manager.
 * initData then sets a title from the type, the viewer and the account's sex, and commits the
 * matching fragment into fl_frame_context. Because initData uses the manager, it must run after
 * initView.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
public class PersonAttentionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Expected values of attentionType; createFragment builds a fragment only for these two.
     */
    public static final int TAB_FOLLOWING = 1;
    public static final int TAB_FOLLOWERS = 2;

    public boolean isCurrentUser = false;
    public Button leftButton;
    public TextView titleView;
    public FragmentManager fragmentManager;
    public int attentionType;
    public Account account;
    public NBSTraceUnit traceUnit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personattention);
        Bundle extras = getIntent().getExtras();
        // getExtras is read directly, so the launching intent must carry extras. A missing
        // attentionType reads as 0.
        isCurrentUser = extras.getBoolean("isCurrentUser",false);
        account = extras.getParcelable("user");
        attentionType = extras.getInt("attentionType");
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        titleView = findViewById(R.id.tvTitle);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
    }

    public final void initData() {
        String title;
        // For the signed-in user only TAB_FOLLOWING gets 我关注的人; any other type, including 0, gets
        // 关注我的人.
        if(isCurrentUser){
            title = attentionType == TAB_FOLLOWING ? "我关注的人" : "关注我的人";
        }else{
            // Only another account needs its sex: 1 gives 他, 0 gives 她, anything else gives ta.
            // For example, type 2 with sex 1 gives 关注他的人.
            int sex = account.getSex();
            if(attentionType == TAB_FOLLOWING){
                if(sex == 1){
                    title = "他关注的人";
                }else if(sex == 0){
                    title = "她关注的人";
                }else{
                    title = "ta关注的人";
                }
            }else{
                if(sex == 1){
                    title = "关注他的人";
                }else if(sex == 0){
                    title = "关注她的人";
                }else{
                    title = "关注ta的人";
                }
            }
        }
        titleView.setText(title);
        // The fragment is built from the same attentionType that chose the title, and the commit
        // replaces whatever the frame holds.
        Fragment fragment = createFragment(attentionType);
        fragmentManager.beginTransaction()
                .replace(R.id.fl_frame_context, fragment)
                .commit();
    }

    public Fragment createFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            // Following passes isfollower 1 and followers passes 0, both with ui_flag 11. Another
            // account adds itself under "user" for the other-account fragment.
            case TAB_FOLLOWING:
                if (isCurrentUser) {
                    fragment = new AttentionMemberFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("isfollower", 1);
                    bundle.putInt("ui_flag", 11);
                    fragment.setArguments(bundle);
                } else {
                    fragment = new AttentionMemberForOtherFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("isfollower", 1);
                    bundle.putInt("ui_flag", 11);
                    bundle.putParcelable("user", account);
                    fragment.setArguments(bundle);
                }
                break;
            case TAB_FOLLOWERS:
                if (isCurrentUser) {
                    fragment = new AttentionMemberFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("isfollower", 0);
                    bundle.putInt("ui_flag", 11);
                    fragment.setArguments(bundle);
                } else {
                    fragment = new AttentionMemberForOtherFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("isfollower", 0);
                    bundle.putInt("ui_flag", 11);
                    bundle.putParcelable("user", account);
                    fragment.setArguments(bundle);
                }
                break;
        }
        // When the id is neither 1 nor 2, no case matches and the initial null is returned.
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
