/*
 * Provides the shell for a subscribe-market screen: a title bar, back button, radio group of tabs,
 * select bar and a view pager whose adapter each subclass supplies through createPagerAdapter.
 * onCreate sets the layout and then calls injectViews, which finds the views, installs the adapter
 * and registers this activity as click, page-change and checked-change listener. Checking a tab
 * moves the pager, while page scrolling and selection move the select bar and check the matching
 * tab, keeping currentPosition in step.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ForbidenScrollViewPager;
import com.elnoren.mobile.widget.GeneralSelectBar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public abstract class SubscribeMarketActivity extends DefaultFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    
    /**
     * Keeps page fragments alive by not destroying items, records the fragment last made primary
     * and reports a fixed count of one page.
     */
    public abstract class AbstractPagerAdapter<T> extends FragmentPagerAdapter {
        public List<T> items;
        public Fragment currentFragment;
        public boolean reloadNeeded;
        
        public AbstractPagerAdapter(FragmentManager fm) {    
            super(fm);
            items = new ArrayList<T>();
            reloadNeeded = false;
        }

        
        /**
         * Not calling super means a page's fragment is not detached when it leaves the pager's
         * offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 页面不销毁
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Updated on each pager layout pass, so currentFragment follows the page on screen and
            // is null before the first pass.
            super.setPrimaryItem(container, position, object);
            currentFragment = (Fragment) object;
        }
        
        @Override
        public int getCount() {
            return 1;
        }
    };

    public int currentPosition = 0;
    public ForbidenScrollViewPager viewPager;
    public Button backButton;
    public TextView titleView;
    public View rightButton;
    public RadioGroup radioGroup;
    public GeneralSelectBar selectBar;
    public AbstractPagerAdapter<?> pagerAdapter;
    
    public abstract AbstractPagerAdapter<?> createPagerAdapter(FragmentManager fm);
    public void updateRadioSelection(int position) {
        // A position past the last tab leaves the checked tab unchanged instead of failing.
        if (radioGroup.getChildCount() > position) {
            radioGroup.check(radioGroup.getChildAt(position).getId());
        }
    }

    public void updateSelectBar(int position, float positionOffset) {
        // Forwards the page index and swipe fraction, with 0 as the third argument every time.
        selectBar.setScrollOffset(position, positionOffset, 0);
    }

    public void injectViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (Button) findViewById(R.id.btnBack);
        rightButton = findViewById(R.id.btnDone);
        viewPager = (ForbidenScrollViewPager) findViewById(R.id.vpContainer);
        selectBar = (GeneralSelectBar) findViewById(R.id.selectBar);
        radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        // btnDone is hidden even though rightButton keeps a reference to it.
        findViewById(R.id.btnDone).setVisibility(View.GONE);

        // The adapter is created after the views are found and before listeners are set;
        // subclasses overriding injectViews must call super before using these fields.
        pagerAdapter = createPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        
        viewPager.setOnPageChangeListener(this);
        
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every child must be a RadioButton or the cast fails. The child whose id matches is
        // checked, turned white and its index becomes the pager page; the rest are unchecked and
        // turned blue.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setChecked(true);
                rb.setTextColor(getResources().getColor(R.color.white));
                viewPager.setCurrentItem(i);
            } else {
                rb.setChecked(false);
                rb.setTextColor(getResources().getColor(R.color.normal_blue));
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            // Calls the base activity's onBackPressed directly, so any onBackPressed override in a
            // subclass is bypassed.
            super.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injectViews, which finds its views by id.
        setContentView(R.layout.activity_subscribe_market);
        injectViews();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffsex, int pixOffset) {
        // Called repeatedly during a swipe, so the select bar follows the finger.
        updateSelectBar(position, positionOffsex);
    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        // Selection snaps the select bar to offset 0 and checks the tab; that check fires
        // onCheckedChanged, which asks the pager for the same page again.
        updateSelectBar(position, 0);
        updateRadioSelection(position);
        currentPosition = position;
        NBSActionInstrumentation.onPageSelectedExit();
    }
}
