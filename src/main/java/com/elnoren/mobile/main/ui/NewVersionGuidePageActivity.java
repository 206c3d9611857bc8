/*
 * Shows the new-version feature guide as a swipeable series of full-screen images and sends the
 * user on to MainTabActivity from the last page. onCreate looks up the pager and the button,
 * builds one ImageView per entry of guideImages into guideViews, and then attaches the listeners.
 * GuidePagerAdapter serves pages straight from guideViews, so the page count always equals the
 * list size. The page-change listener shows the button only on the last page; its click records
 * the guide as shown, opens the main tabs and finishes this screen, and because the back key is
 * swallowed the button is the only way out.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.CoverGuideManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本特性引导页
 */
@NBSInstrumented
public class NewVersionGuidePageActivity extends DefaultFragmentActivity implements View.OnClickListener {

    public ViewPager viewPager;

    /**
     * Drawables in page order; the array length sets both how many pages initData builds and which
     * index counts as the last page.
     */
    public int[] guideImages = {R.drawable.img_guide_group, R.drawable.img_guide_smail,
            R.drawable.img_guide_live, R.drawable.img_guide_note};
    /**
     * Filled by initData and read by the adapter; views stay in this list when their pages are
     * destroyed, so each page always reuses its own ImageView.
     */
    public List<ImageView> guideViews = new ArrayList<ImageView>();
    public View backButton;
    public NBSTraceUnit traceUnit;

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Needs viewPager and backButton already assigned, which onCreate does before calling this.
     */
    public final void setupListeners() {
        this.backButton.setOnClickListener(this);
        // Page index position is compared with guideImages.length - 1. With four images, only page 3
        // shows the button and pages 0 to 2 hide it.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // 最后一页才显示进入按钮
                if (position == guideImages.length - 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * One LayoutParams instance is shared by every image, each filling its pager page. The list is
     * not cleared first, so a second call would append four more views and the adapter would
     * report eight pages.
     */
    public final void initData() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView image = new ImageView(this);
            image.setBackgroundResource(guideImages[i]);
            image.setLayoutParams(params);
            guideViews.add(image);
        }
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    /**
     * Empty and without a call to super, so the back key neither closes nor skips the guide.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the button is registered with this listener, and the id check limits the action to
        // it.
        if (v.getId() == R.id.ivBack) {
            CoverGuideManager.getInstance().markNewVersionGuidePager00Shown(this, 1);
            startActivity(new Intent(NewVersionGuidePageActivity.this, MainTabActivity.class));
            // Finishing right after starting the main screen takes the guide off the back stack,
            // so back from MainTabActivity does not return here.
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newversion);
        this.viewPager = (ViewPager) findViewById(R.id.vpShowGuidePage);
        this.backButton = findViewById(R.id.ivBack);
        // The page-change listener is attached only after the adapter is set, so it never runs for
        // the first page; hiding the button here gives page 0 its state.
        backButton.setVisibility(View.GONE);
        this.initData();
        this.setupListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public class GuidePagerAdapter extends PagerAdapter {

        public GuidePagerAdapter() {
        }

        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is both added and returned as the page key, which is what lets
            // isViewFromObject match pages by identity.
            container.addView(guideViews.get(position));
            return guideViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container only; it stays in guideViews and is added again
            // if the page is instantiated later.
            container.removeView(guideViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
