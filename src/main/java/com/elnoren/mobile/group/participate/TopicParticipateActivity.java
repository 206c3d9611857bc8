package com.elnoren.mobile.group.participate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.fanya.aphone.view.tablayout.ScaleTransitionPagerTitleView;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.participate.ireply.IReplyFragment;
import com.elnoren.mobile.group.participate.replyme.ReplyMeFragment;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

@NBSInstrumented
public class TopicParticipateActivity extends BaseActivity {
    /**
     * Keeps fragments and their titles in two parallel lists. Every method that changes one list
     * changes the other at the same index, so position i always pairs fragments[i] with titles[i].
     */
    public static class TopicPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public final void insertFragment(int position, Fragment fragment, String title) {
            // A position past the end is clamped to append. For example, with two pages,
            // insertFragment(5, f, t) adds at index 2.
            if (position > fragments.size()) {
                position = fragments.size();
            }
            fragments.add(position, fragment);
            titles.add(position, title);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public void clearPages() {
            fragments.clear();
            titles.clear();
            // Clearing without notifying would leave the ViewPager showing pages the adapter no
            // longer counts.
            this.notifyDataSetChanged();
        }

        public final int indexOfTitle(String title) {
            return titles.indexOf(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments.isEmpty()) {
                // With no pages this returns null instead of throwing from get(0).
                return null;
            }
            return fragments.get(position);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every existing page as gone on
            // notifyDataSetChanged, so pages are rebuilt from the current lists after a clear or
            // any other change.
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    public MagicIndicator magicIndicator;
    public ScrollableViewPager viewPager;
    public CToolbar toolbar;
    public TopicPagerAdapter pagerAdapter;
    /**
     * This is updated by pageChangeListener and read by initNavigator to highlight the matching
     * tab. It starts at 0, the first page.
     */
    public int selectedPosition=0;

    public View progressBar;
    public View reloadView;
    public Group group;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture is reported to tracing first, then dispatched normally, so touch handling is
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Only the left (back) action is handled here; clicks on other toolbar actions do
            // nothing in this listener.
            if (view == TopicParticipateActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // The start and exit hooks bracket the only real work of the callback, which is
            // recording the selected index.
            selectedPosition=position;
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // The tab count comes from the pager's adapter, so the adapter must be set on
            // viewPager before the navigator asks for it, as initView does before initContent.
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);

            ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
            // Tab text is taken from the adapter's titles, so each tab matches the page at the
            // same index.
            simplePagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
            simplePagerTitleView.setTextSize(17);
            simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // index is captured as final, so each tab's click selects its own page.
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);

            pagerAdapter.getItem(index);

            // 设置badgeView显示的位置，相对于外层的偏移
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4.0)));

            // The y offset is a raw -20 pixels, unlike the x offset, which is converted from dp.
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));

            // 取消自动取消红点
            badgePagerTitleView.setAutoCancelBadge(false);
            // Focusable tabs marked important for accessibility can be reached one by one by
            // keyboard and screen-reader navigation.
            badgePagerTitleView.setFocusable(true);
            badgePagerTitleView.setFocusableInTouchMode(true);
            badgePagerTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            return badgePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(final Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setRoundRadius(UIUtil.dip2px(context, 3.0));
            indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
            return indicator;
        }
    };

    public final void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(navigatorAdapter);
        // Adjust mode spreads the tabs to share the strip's width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards pager scroll and selection events to the indicator so the tab highlight
        // follows the page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // This syncs the highlight with the stored position, which is 0 on a fresh start.
        magicIndicator.onPageSelected(selectedPosition);
    }

    public final ReleasedFragment createReleasedFragment() {
        Bundle args = new Bundle();
        // Each fragment gets its own Bundle under the same "group" key. If the Intent carried no
        // extras, group is null here.
        args.putParcelable("group", group);
        return ReleasedFragment.newInstance(args);
    }
    public final IReplyFragment createReplyFragment() {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        return IReplyFragment.newInstance(args);
    }

    public final ReplyMeFragment createReplyMeFragment() {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        return ReplyMeFragment.newInstance(args);
    }

    public final void initContent(){
        populatePages();
    }

    public final void populatePages(){
        // The right action is made visible here, but toolbarActionListener does nothing when it is
        // clicked.
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        ReleasedFragment  releasedFragment = createReleasedFragment();
        // The order of the three addFragment calls fixes the page positions: released is 0,
        // I-replied is 1, and replied-to-me is 2.
        pagerAdapter.addFragment(releasedFragment, getResources().getString(R.string.topic_i_issue_in));

        IReplyFragment iReplyFragment = createReplyFragment();
        pagerAdapter.addFragment(iReplyFragment, getResources().getString(R.string.pcenter_myreply_title));

        ReplyMeFragment replyMeFragment = createReplyMeFragment();
        pagerAdapter.addFragment(replyMeFragment, getResources().getString(R.string.pcenter_replyme_title));

        // Notify comes before initNavigator, so the pager reports three pages when the tab strip
        // reads its count.
        pagerAdapter.notifyDataSetChanged();
        initNavigator();



    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        // 去除 toolbar-title 获焦
        toolbar.getTitleView().setFocusable(false);
        toolbar.getTitleView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.getTitleView().setText(getString(R.string.topic_i_participate_in));

        magicIndicator = (MagicIndicator) findViewById(R.id.tabs);
        viewPager = (ScrollableViewPager) findViewById(R.id.vp_course);
        viewPager.setScrollable(false);
        // The adapter is created and attached here, before populatePages fills it.
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 3 keeps every page alive while the others are shown, since there are only
        // three.
        viewPager.setOffscreenPageLimit(3);

        progressBar = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate_topic);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // group stays null when no extras were passed. It is still handed to every fragment.
            group = bundle.getParcelable("group");
        }
        // initView must run before initContent, because populatePages uses toolbar, pagerAdapter,
        // magicIndicator and viewPager, which are all assigned in initView.
        initView();
        initContent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This only delegates, so key handling is the base activity's.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, resume and start hooks run before super and the end hooks after it,
        // bracketing the framework call for timing.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
