/*
 * Shows two paged lists of course missions behind a two-button tab bar, with a loading view until
 * the first counts arrive. onCreate finds the views, builds two CourseMissionListFragment pages
 * that differ only in their "type" argument, wires up the tabs and the back button, then shows
 * page 0. Each fragment reports back through onMissionsLoaded, which writes both counts onto the
 * tab labels. The activity and its inner adapter share the fragments list, so indexes 0 and 1 must
 * stay matched to the left and right tabs. The lifecycle overrides wrap the framework calls with
 * tracing hooks.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseMissionListActivity extends BaseActivity implements View.OnClickListener, CourseMissionListFragment.OnMissionLoadListener {

    public TextView backButton, rightButton;
    public RadioButton underWayRadio, finishedRadio;
    public RadioGroup tabGroup;
    public View loadingView;
    public View titleBar;
    public NoScrollViewPager viewPager;
    public MissionViewPageAdapter pagerAdapter;
    public NBSTraceUnit traceUnit;
    /**
     * Index 0 is the left-tab page and index 1 is the right-tab page. The adapter reads this list
     * and may replace its entries.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //插桩代码
        NBSTraceEngine.startTracing(this.getClass().getName()); //TRACE代码,必须位于super.onCreate()之前
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_mission_list);

        // initViews must run first, because initData and initListeners use the views it assigns.
        // Calling them in another order would dereference null fields.
        initViews();
        initData();
        initListeners();
        // Passing false jumps to page 0 with no animation.
        viewPager.setCurrentItem(0,false);
        //插桩代码
        NBSAppInstrumentation.activityCreateEndIns(); //TRACE代码,必须位于onCreate()最后
        //插桩代码结束
    }

    public final void initViews(){
        backButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        underWayRadio = findViewById(R.id.rbtnLeft);
        finishedRadio = findViewById(R.id.rbtnRight);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        tabGroup = findViewById(R.id.rgContainer);
        loadingView = findViewById(R.id.viewLoading2);
        // The loading view stays visible until a fragment calls onMissionsLoaded.
        loadingView.setVisibility(View.VISIBLE);
        titleBar = findViewById(R.id.titlebar);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch event goes to the gesture instrumentation first, then dispatch continues as
        // usual.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void initListeners(){
        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the left button selects page 1.
                if(checkedId == R.id.rbtnLeft){
                    viewPager.setCurrentItem(0,false);
                }else {
                    viewPager.setCurrentItem(1,false);
                }
                ((CourseMissionListFragment)fragments.get(viewPager.getCurrentItem())).finishRefresh();
            }
        });
    }

    @Override
    public void onMissionsLoaded(MissionStatusBean missionStatusBean) {
        // Both fragments register this listener, so whichever page loads updates both labels.
        // Later calls overwrite the earlier counts.
        underWayRadio.setText("进行中: " + missionStatusBean.getUnderWayCount());
        finishedRadio.setText("已结束: " + missionStatusBean.getFinishCount());
        // Repeated calls leave the view hidden.
        loadingView.setVisibility(View.GONE);
    }

    public final void initData(){
        // The same height value is passed to both pages.
        int titlebarHeight = titleBar.getHeight();

        Bundle underWayBundle = new Bundle();
        // The left page gets type 1 and the right page gets type 2. Swapping them would show each
        // tab's list under the other tab's label.
        underWayBundle.putInt("type", 1);
        underWayBundle.putInt("titlebarHeight", titlebarHeight);
        CourseMissionListFragment underwayFragment = CourseMissionListFragment.newInstance(underWayBundle);
        underwayFragment.setOnMissionLoadListener(this);
        fragments.add(underwayFragment);


        Bundle finishedBundle = new Bundle();
        finishedBundle.putInt("type", 2);
        finishedBundle.putInt("titlebarHeight", titlebarHeight);
        CourseMissionListFragment finishedFragment = CourseMissionListFragment.newInstance(finishedBundle);
        finishedFragment.setOnMissionLoadListener(this);
        fragments.add(finishedFragment);

        pagerAdapter = new MissionViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        /**
         * 插桩代码块
         */
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Only the back button is registered with this listener, and it goes back through
        // onBackPressed.
        if (id == R.id.btnLeft) {
            onBackPressed();
        }

        /**
         * 插桩代码块
         */
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Serves pages straight from the shared fragments list, so getCount is 2 once initData has
     * run.
     */
    public class MissionViewPageAdapter extends FragmentPagerAdapter {

        public MissionViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentPagerAdapter superclass can return a fragment that the FragmentManager
            // already holds, for example after the activity is recreated, instead of calling
            // getItem. Writing that instance back into the list keeps later fragments.get calls
            // pointing at the attached page. Setting the listener again lets the restored page
            // report counts to this activity.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            ((CourseMissionListFragment) fragment).setOnMissionLoadListener(CourseMissionListActivity.this);
            return fragment;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates straight to the superclass and adds no key handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        //插桩代码
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        //插桩代码结束
        super.onRestart();
        //插桩代码
        NBSAppInstrumentation.activityRestartEndIns();
        //插桩代码结束
    }

    @Override
    public void onResume() {
        //插桩代码
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        //插桩代码结束
        super.onResume();
        //插桩代码
        NBSAppInstrumentation.activityResumeEndIns();
        //插桩代码结束
    }

    @Override
    public void onStart() {
        //插桩代码
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        //插桩代码结束
        super.onStart();
        //插桩代码
        NBSAppInstrumentation.activityStartEndIns();
        //插桩代码结束
    }

    @Override
    public void onStop() {
        //插桩代码
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        //插桩代码结束
        super.onStop();
    }


}
