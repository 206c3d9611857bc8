/*
 * Shows a three-page tabbed browser of music, video and photo fragments for one device, and closes
 * itself when that device is disconnected. onCreate reads the start tab, device name and device IP
 * from the launching intent, then initView builds the fragments with the IP and places them in a
 * ViewPager through TabAdapter. It then links the TabLayout to the pager and selects the requested
 * tab. The tab and page listeners both write the static currentPosition. The back key and the back
 * arrow both stop an active mirror session before finishing. A receiver registered in onCreate and
 * removed in onDestroy finishes the activity on a device-removed broadcast.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.common.BaseFeituActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment;
import com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment;
import com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment;
import com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment;
import com.google.android.material.tabs.TabLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.mirror.control.MirrorController;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the interaction listener for all three fragment types and as the click listener for the
 * back arrow.
 */
@NBSInstrumented
public class MediaBrowserActivity extends BaseFeituActivity implements
        PhotoFragment.PhotoInteractionListener, MusicFragment.OnMusicInteractionListener,
        VideoFragment.VideoInteractionListener, BaseFragment.FragmentInteractionListener,
        View.OnClickListener {

    private final static String logTag = MediaBrowserActivity.class.getSimpleName();

    private ImageView backView;
    /**
     * Must be a valid tab index from 0 to 2, because initView calls select() on the tab returned
     * for this index.
     */
    private int initialPosition = 0;
    /**
     * Static, so the value is shared by every instance of this activity and stays set after it is
     * destroyed.
     */
    private static int currentPosition;
    private String[] tabTitles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    /**
     * Public and static so other classes can read it; each onCreate overwrites it, with null when
     * the extra is absent.
     */
    public static String devName = null;
    /**
     * Passed to each fragment factory in initView, so it must be read before initView runs.
     */
    private String devIp = null;
    /**
     * List order sets the page indices: 0 music, 1 video, 2 photo. The tab titles and
     * initialPosition rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private IntentFilter intentFilter;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A missing extra gives 0, which opens the music tab.
            initialPosition = getIntent().getIntExtra("position", 0);
            devName = getIntent().getStringExtra("dev_name");
            devIp = getIntent().getStringExtra("dev_ip");
            // Seeded here so the value is correct even before any tab or page listener fires.
            currentPosition = initialPosition;
            Log.e(logTag, "onCreate() curTag=" + currentPosition + "; devName=" + devName + "; devIp=" + devIp);
        }
        setContentView(R.layout.activity_feitu_media_browser);
        // The array needs at least one entry per fragment, because getPageTitle indexes it by page
        // position.
        tabTitles = getResources().getStringArray(R.array.fragment_feitu_tab_title);
        // Runs after setContentView because it looks up views, and after the extras are read
        // because it uses devIp and initialPosition.
        initView();

        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mphotool.testtffmobilesdk.DEVICE_REMOVED_FROM_SDK");
            // Paired with unregisterReceiver in onDestroy; the two calls must stay matched.
            registerReceiver(deviceRemovedReceiver, intentFilter);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        Log.e(logTag, "onResume");

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(logTag, "onPause");
    }


    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        Log.e(logTag, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy()");
        unregisterReceiver(deviceRemovedReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Any nonzero status counts as an active session and is stopped before closing; zero skips
        // the stop call. Finishing directly replaces the default back handling.
        if (MirrorController.getInstance().getMirrorStatus2() != 0) {
            MirrorController.getInstance().stopTffMovie2();
        }
        finish();
    }

    @Override
    public void onMusicUriSelected(Uri uri) {
        Log.e(logTag, "onFragmentInteraction Uri=" + uri.toString());
    }

    private void initView() {
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        fragments.add(MusicFragment.newInstance(devIp));
        fragments.add(VideoFragment.newInstance(devIp));
        fragments.add(PhotoFragment.newInstance(devIp));
        // The manager keeps the created fragments, so getItem is only asked for a position that
        // has no fragment yet.
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.setFragments(fragments);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Builds the tabs from the adapter's pages and titles, so it must come after setAdapter.
        // The getTabAt call below depends on those tabs.
        tabLayout.setupWithViewPager(viewPager);
        // For example, position 2 opens the photo tab, and the selection fires
        // tabSelectedListener, which sets currentPosition to 2.
        tabLayout.getTabAt(initialPosition).select();
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A swipe also selects the linked tab, so this listener and onPageSelected can both
            // write the same index.
            currentPosition = tab.getPosition();
            Log.e(logTag, "onTabSelected() curTag=" + currentPosition);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            currentPosition = position;
            Log.e(logTag, "onPageSelected() curTag=" + currentPosition);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Compares by identity; the back arrow is the only view given this listener in initView.
        if (v == backView) {
            // Same stop-then-finish sequence as onBackPressed, so the arrow and the back key
            // behave alike.
            if (MirrorController.getInstance().getMirrorStatus2() != 0) {
                MirrorController.getInstance().stopTffMovie2();
            }
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // Gives zero pages until setFragments has supplied a list.
            return (fragments != null) ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as the fragment list, so the title array must follow the music,
            // video, photo order.
            return tabTitles[position];
        }
    }

    private BroadcastReceiver deviceRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(logTag, "onReceive() action=" + action);
            // Putting the constant first makes a null action compare false instead of throwing.
            if ("com.mphotool.testtffmobilesdk.DEVICE_REMOVED_FROM_SDK".equals(action)) {  //设备断开
                finish();
            }
        }
    };
}
