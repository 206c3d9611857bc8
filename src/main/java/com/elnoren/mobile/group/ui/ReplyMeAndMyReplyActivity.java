/*
 * Shows one of two reply lists in a single container and switches between them through a filter
 * popup anchored to the toolbar title. onCreate builds the toolbar, title view and popup first,
 * then attaches click listeners, then creates both fragments and shows the reply-me list. A tap on
 * the title opens or closes the popup. Choosing an entry in the popup runs dropdownListener, which
 * swaps the fragment, resets the title text and arrow, and records the choice in replyMeSelected.
 * That flag decides which index the next popup opening receives. The lifecycle overrides wrap
 * their super calls with NBS tracing calls.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.NewMyReplyListFragment;
import com.elnoren.mobile.group.NewReplyMeListFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ReplyMeAndMyReplyActivity extends BaseActivity {
    public static final String REPLY_ME_TAG = "replyme";
    public static final String MY_REPLY_TAG = "myreply";

    public NewReplyMeListFragment replyMeFragment;
    public NewMyReplyListFragment myReplyFragment;

    public CToolbar toolbar;
    public TextView titleText;//标题View
    public Button actionButton;

    public ReplyFilterPopup dropdownPopup;
    public boolean replyMeSelected = true;//当前展示的是否是回复我的
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);

        // The order matters: initTitleBar assigns toolbar, titleText and dropdownPopup, which
        // setupListener and showReplyMe (via initData) then dereference.
        setContentView(R.layout.fragment_replyme_myreply);
        initTitleBar();
        setupListener();
        initData();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initData(){
        // The same Bundle instance, with isShowTopBar set to false, is handed to both fragments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTopBar",false);
        replyMeFragment = NewReplyMeListFragment.newInstance(bundle);
        myReplyFragment = NewMyReplyListFragment.newInstance(bundle);
        // Starts on the reply-me list, matching the initial true value of replyMeSelected.
        showReplyMe();

    }

    public final void setupListener(){
        // Each view gets its own ClickListener instance, and onClick tells them apart by id or
        // identity.
        toolbar.setOnClickListener(new ClickListener());
        toolbar.getTitleView().setOnClickListener(new ClickListener());
    }

    @NBSInstrumented
    public class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // A tap on the toolbar body can only close an open popup and turn the arrow back down.
            // It never opens the popup.
            if (v.getId() == R.id.titleBar){
                if(dropdownPopup.isShowing()) {
                    dropdownPopup.dismiss();
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                }
            }else if (v == toolbar.getTitleView()){
                onTabSelected();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public final void initTitleBar() {

        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View action) {
                // Only the left action is handled, and it behaves like the back key. Any other
                // action is ignored.
                if (action == ReplyMeAndMyReplyActivity.this.toolbar.getLeftAction()) {
                    onBackPressed();
                }

            }
        });
        titleText = toolbar.getTitleView();
        titleText.setVisibility(View.VISIBLE);
        // The popup is created once, anchored to the toolbar, and reused for every later open and
        // close.
        dropdownPopup = new ReplyFilterPopup(this, toolbar);

    }

    public final void onTabSelected() {


        // Passes 0 while the reply-me list is shown and 1 while the my-reply list is shown.
        if (replyMeSelected) {
            showDropDownMenu(0);

        } else {

            showDropDownMenu(1);

        }


    }

    // Toggles the filter popup and flips the title arrow accordingly
    public final void showDropDownMenu(int type) {


        // Sets the same dropdownListener field object each time, so repeated calls do not stack
        // listeners.
        dropdownPopup.setListener(dropdownListener);
        int drawable;
        // For example, a first tap finds the popup hidden, so it shows it and the arrow points up.
        // A second tap finds it showing, so it dismisses it and the arrow points down.
        if (dropdownPopup.isShowing()) {
            drawable = R.drawable.blue_ic_down;
            dropdownPopup.dismiss();
        } else {
            drawable = R.drawable.blue_ic_up;
            dropdownPopup.show(type);
        }

        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to replyMeFragment, and only while it is attached.
        // myReplyFragment never receives them here.
        Fragment fragment = replyMeFragment;
        if (fragment != null && fragment.isAdded()){
            replyMeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    public ReplyFilterPopup.OnFilterActionListener dropdownListener = new ReplyFilterPopup.OnFilterActionListener() {
        @Override
        public void onDismissed() {
            // Puts the arrow back down whenever the popup closes, including closes that do not go
            // through showDropDownMenu.
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }

        @Override
        public void onMyReplySelected() {
            showMyReply();
        }

        @Override
        public void onReplyMeSelected() {

            showReplyMe();
        }
    };



    public void showMyReply() {
        replyMeSelected = false;
        titleText.setText(getString(R.string.pcenter_myreply_title));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(this, 4.0F));
        // replace removes whichever fragment currently fills rlContainer. commit() schedules the
        // swap for a later main-thread pass instead of running it immediately. The two fragment
        // instances are reused on every switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, myReplyFragment, MY_REPLY_TAG).commit();
    }

    public void showReplyMe() {
        titleText.setText(getString(R.string.pcenter_replyme_title));
        replyMeSelected = true;
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(this, 4.0F));
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, replyMeFragment, REPLY_ME_TAG).commit();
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
        // The state monitor is notified before super.onStart, and the start-end mark is recorded
        // after it.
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
    public void onBackPressed() {

        super.onBackPressed();
    }

}
