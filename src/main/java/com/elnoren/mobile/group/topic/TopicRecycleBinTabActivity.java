package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * In onCreate, the choiceModel extra is read before initView, so the second left button's
 * visibility can depend on it. initData then checks the first tab, which fires the radio group
 * listener and builds the first fragment. Each later selection swaps a new
 * TopicRecycleBinOverallFragment into the same frame. overallFragment always points at the most
 * recently built fragment, and the add-menu and select-all clicks are forwarded to it. Lifecycle
 * and touch callbacks are bracketed by NBS instrumentation calls.
 */
@NBSInstrumented
public class TopicRecycleBinTabActivity extends BaseActivity implements android.view.View.OnClickListener {
    public Button leftButton;
    public RadioButton myRadio;
    public RadioButton myRadioMe;
    public RadioGroup tabGroup;
    public FragmentManager fragmentManager;
    public Button leftButton2;
    /**
     * Comes from the launching intent's "choiceModel" extra and defaults to false when the extra
     * is absent. When true, the second left button is shown.
     */
    public boolean choiceModel;
    /**
     * Null until initData checks the first tab, and reassigned to a new instance on every tab
     * switch.
     */
    public TopicRecycleBinOverallFragment overallFragment = null;
    public ImageView addMenuView;
    
    /**
     * 启动该页面的入口函数
     */
    public static void launch(Context context, Bundle bundle){
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity. The
        // bundle's extras are later copied into each tab fragment's arguments.
        Intent intent = new Intent(context, TopicRecycleBinTabActivity.class);
        intent.putExtras(bundle);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns as the last
        // step of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicrecyclebintab);
        if(getIntent() != null){
            choiceModel = getIntent().getBooleanExtra("choiceModel",false);
        }
        // initView must run before initData. setChecked in initData fires the listener that
        // initView registers, and that listener needs fragmentManager already assigned.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        addMenuView = findViewById(R.id.ivAddMenu);
        addMenuView.setOnClickListener(this);

        leftButton2 = findViewById(R.id.btnLeft2);
        leftButton2.setTextColor(Color.parseColor("#0099ff"));
        if(choiceModel){
            leftButton2.setVisibility(View.VISIBLE);
        }else{
            leftButton2.setVisibility(View.GONE);
        }
        fragmentManager = getSupportFragmentManager();
        tabGroup = (RadioGroup) this.findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){
                // Each selection replaces the frame's contents with a brand-new fragment instead
                // of reusing the earlier one.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mContent = createTabFragment(checkedId);
                transaction.replace(R.id.fl_frame_context,mContent);
                transaction.commit();
            }
        });
    }

    public final void initData() {
        myRadio = findViewById(R.id.rb_myradio);
        myRadioMe = findViewById(R.id.rb_myradiome);
        // Checking the first tab here is what creates and shows the initial fragment, through the
        // radio group listener.
        myRadio.setChecked(true);
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The add-menu and select-all branches go through overallFragment, which exists once
        // initData has checked the first tab.
        if(v.getId()== R.id.btnLeft){
                finish();
        }else if(v.getId()== R.id.ivAddMenu){
            overallFragment.showPopupMenu(addMenuView);
        }else if(v.getId()== R.id.btnLeft2){
            overallFragment.selectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public Fragment createTabFragment(int tabId){
        // Both tabs build the same fragment type and differ only in the "typeValue" argument: 0
        // for the first tab and 1 for the second. The intent extras are copied into a new Bundle
        // before typeValue is added. For any other id, the previous overallFragment is returned
        // unchanged.
        if (tabId == R.id.rb_myradio) {
            overallFragment = new TopicRecycleBinOverallFragment();
            Bundle args = new Bundle(getIntent().getExtras());
            args.putInt("typeValue", 0);
            overallFragment.setArguments(args);
            updateTabIcons(1);
        } else if (tabId == R.id.rb_myradiome) {
            overallFragment = new TopicRecycleBinOverallFragment();
            Bundle args = new Bundle(getIntent().getExtras());
            args.putInt("typeValue", 1);
            overallFragment.setArguments(args);
            updateTabIcons(2);
        }
        return overallFragment;
    }

    public final void updateTabIcons(int position) {
        // Position 1 puts the tab indicator drawable under the first tab. Any other position moves
        // it under the second tab and clears the first.
        if (position == 1) {
            myRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            myRadioMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            myRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            myRadioMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
        }
        // Runs after overallFragment has been reassigned, so the listener attaches to the new
        // fragment. The add-menu icon is hidden while the fragment's menu shows and restored when
        // the menu closes.
        if(overallFragment != null){
            overallFragment.setMenuListener(new TopicRecycleBinOverallFragment.MenuVisibilityListener() {
                @Override
                public void onMenuVisibilityChanged(boolean isShowing) {
                    if(isShowing){
                        addMenuView.setVisibility(View.GONE);
                    } else {
                        addMenuView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public static FragmentManager getFragmentManagerOf(TopicRecycleBinTabActivity that) {
        return that.fragmentManager;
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
        // The gesture monitor sees each touch event before normal dispatch continues.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
