/*
 * Hosts two tabs over one container, a member list and a chat room, and switches between them by
 * hiding and showing fragments rather than replacing them. onCreate reads the chat room id from
 * the intent and re-adopts any fragments the FragmentManager restored after recreation. initView
 * then wires the tabs and checks the members tab; onCheckedChanged creates or shows the matching
 * fragment. Lifecycle overrides wrap the superclass calls with performance-tracing hooks.
 */
package com.elnoren.mobile.conferencehx;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatRoomFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/** 查看所有成员列表 */
@NBSInstrumented
public class LessonMemberActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public ImageView backButton;
    public RadioGroup tabGroup;
    public RadioButton membersTab;
    public RadioButton chatTab;
    /**
     * Set only from the "chatRoomId" intent extra in onCreate; while it is empty, selecting the
     * chat tab does nothing.
     */
    public String chatRoomId;
    /**
     * Both fragments are created on first selection and then reused, so each tab keeps its state
     * while hidden.
     */
    public LessonMemberFragment memberFragment;/*主列表*/
    public ChatRoomFragment chatFragment; //聊天
    public NBSTraceUnit traceUnit;
    /**
     * Hides the member list, then adds the chat fragment on first use or shows the existing one,
     * and restyles the labels so chat is emphasized at 18 against 17. Commits allow state loss, so
     * switching after the state has been saved does not throw.
     */
    public final void showChatFragment() {
        if (memberFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(memberFragment).commitAllowingStateLoss();
        }
        if (chatFragment == null) {
            chatFragment = ChatRoomFragment.newInstance(chatRoomId, null);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, chatFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(chatFragment).commitAllowingStateLoss();
        }
        membersTab.setTextColor(getResources().getColor(R.color.gray_999999));
        membersTab.setTextSize(17);
        chatTab.setTextColor(getResources().getColor(R.color.normal_black));
        chatTab.setTextSize(18);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        tabGroup = findViewById(R.id.rg_head);
        membersTab = findViewById(R.id.rb_members);
        chatTab = findViewById(R.id.rb_chat);

        backButton.setOnClickListener(this);
        // The listener is set before check so that a change of selection reaches onCheckedChanged,
        // which is where the member fragment gets added.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.rb_members);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_members) {
            membersTab.setTextColor(getResources().getColor(R.color.normal_black));
            membersTab.setTextSize(18);
            chatTab.setTextColor(getResources().getColor(R.color.gray_999999));
            chatTab.setTextSize(17);
            if (chatFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(chatFragment).commitAllowingStateLoss();
            }
            if (memberFragment == null) {
                memberFragment = new LessonMemberFragment();
                // The member fragment receives the activity's own intent extras, so everything the
                // launcher passed is visible to it.
                memberFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, memberFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(memberFragment).commitAllowingStateLoss();
            }
        } else if (checkedId == R.id.rb_chat) {
            // Without a chat room id the switch is ignored and the member fragment stays visible.
            if (StringUtils3.isEmpty(chatRoomId)) {
                // 尚未获取到聊天室ID
                return;
            }
            showChatFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit hooks bracket the handler for the tracing library; only the back
        // button registers this listener.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initView, so the traced span covers
        // layout inflation and fragment setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_member);

        chatRoomId = getIntent().getStringExtra("chatRoomId");
        // After recreation the FragmentManager has already re-added the fragments. This loop links
        // them back to the fields so onCheckedChanged shows them instead of adding duplicates on
        // top.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LessonMemberFragment) {
                    memberFragment = (LessonMemberFragment) fragment;
                } else if (fragment instanceof ChatRoomFragment) {
                    chatFragment = (ChatRoomFragment) fragment;
                }
            }
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its superclass call with begin and end hooks from the
        // same tracing library.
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
