/*
 * Shows who has and has not read one group message, as two radio-button tabs over a two-page
 * ViewPager. onCreate inflates the layout and wires the views through initViews. It then reads
 * groupId and msgId from the intent, looks up the cached read users and the cached group, and
 * either toasts and finishes or fills both tab labels from the counts. Tabs and pager stay in step
 * both ways: a tab click sets the page, and a page change checks the matching tab. Both fragments
 * receive the intent extras plus a "read" flag, and can refresh the labels later through
 * updateReadCount and updateUnreadCount.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.model.GroupWrapper;

@NBSInstrumented
public class GroupMsgReadersActivity extends BaseActivity {
    /**
     * View references are filled by initViews and stay null until it has run.
     */
    public RadioButton leftTab;
    public RadioButton rightTab;
    public RadioGroup headTabGroup;
    public ViewPager viewPager;
    /**
     * Holds the cached group for groupId; when it is null, onCreate closes the screen.
     */
    public GroupWrapper groupInfo;
    public String msgId;
    /**
     * Set only when the pager adapter builds page 1, so it stays null until then and
     * updateUnreadCount skips the reminder.
     */
    public GroupMsgUnReadersFragment unreadFragment;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Must run after setContentView, because every lookup here uses findViewById on the inflated
     * layout.
     */
    public final void initViews() {
        headTabGroup = (RadioGroup) findViewById(R.id.rg_head);
        leftTab = (RadioButton) findViewById(R.id.rb_tab_left);
        rightTab = (RadioButton) findViewById(R.id.rb_tab_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Page 0 holds the readers list and page 1 the unread list, matching the left and right
        // tabs.
        viewPager.setAdapter(new ReadersPagerAdapter(getSupportFragmentManager()));

        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Passing false jumps straight to the page without a smooth scroll.
                viewPager.setCurrentItem(0, false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                viewPager.setCurrentItem(1, false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Position 0 checks the left tab; any other position checks the right one, and
                // with two pages that can only be 1.
                if (position == 0) {
                    headTabGroup.check(leftTab.getId());
                } else {
                    headTabGroup.check(rightTab.getId());
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The header's left button closes the screen.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * For example, a count of 3 sets the left label to 已读(3).
     */
    public void updateReadCount(int count){
        leftTab.setText("已读(" + count + ")");

    }

    /**
     * The reminder in the unread page follows the count: 2 makes it VISIBLE, 0 makes it GONE.
     */
    public void updateUnreadCount(int count){
        rightTab.setText("未读(" + count + ")");
        if (unreadFragment != null){
            unreadFragment.updateRemindVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A state pager adapter may destroy and later rebuild pages, so getItem can run again and
     * reassign unreadFragment.
     */
    public class ReadersPagerAdapter extends FragmentStatePagerAdapter {

        public ReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new GroupMsgReadersFragment();
                // The intent extras carry groupId and msgId to the fragment, and the "read" key
                // tells it which list to show.
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("read", true);
                fragment.setArguments(bundle);
                return fragment;
            } else {
                unreadFragment = new GroupMsgUnReadersFragment();
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("read", false);
                unreadFragment.setArguments(bundle);
                return unreadFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, one for each tab.
            return 2;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the touch before normal dispatch, which still decides the return value.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and both exit paths below call
        // activityCreateEndIns to close it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_msg_readers);

        initViews();

        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupId");

        msgId = intent.getStringExtra("msgId");
        MsgReadUsers users = ReadUsersCache.getInstance().getReadUsersById(msgId);

        groupInfo = ChatManager.getCachedGroup(groupId);
        // The page closes when no group is cached, or when the group reports more than one member
        // but both its admin and member lists are empty, for example a member count of 5 with two
        // empty lists.
        if(groupInfo == null || (groupInfo.getMemberCount() > 1 && groupInfo.getAdmins().isEmpty() && groupInfo.getMembers().isEmpty())){
            //没有可用的群数据时提示并关闭页面
            CxToast.makeText(this,getString(R.string.fail_to_get_group_chat_info)).show();
            finish();
            // The early return still ends the create trace.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        int readCount = users.getReadUserCount();
        // Unread is the total minus the read users: with 10 users and 4 read, the count is 6.
        int unreadCount = users.size() - readCount;
        rightTab.setText("未读(" + unreadCount + ")");
        leftTab.setText("已读(" + readCount + ")");
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Only delegates to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
        // The state monitor is told about the start before super.onStart runs.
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
