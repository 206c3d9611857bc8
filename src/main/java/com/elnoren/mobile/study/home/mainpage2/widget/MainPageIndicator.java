/*
 * Channel tab strip built on MagicIndicator, with a "more" button and optional dividers, kept in
 * step with a ViewPager. The constructor inflates the layout and attaches a CommonNavigator whose
 * adapter reads the page count and titles from whichever pager is attached. setupWithViewPager
 * forwards the pager's scroll and selection events to the indicator, and a tap on a title moves
 * the pager. Titles are rebuilt only through refresh(), so it has to be called after the pager or
 * its adapter changes. Taps on the more button go to the IndicatorCallback, if one is set.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

@NBSInstrumented
public class MainPageIndicator extends FrameLayout implements View.OnClickListener {

    public TextView moreButton;
    public ImageView dividerIcon;
    public View bottomDivider;
    public MagicIndicator magicIndicator;

    public ViewPager viewPager;
    public IndicatorCallback indicatorCallback;

    public MainPageIndicator(@NonNull Context context) {
        this(context, null);
    }

    public MainPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field initializers for pageChangeListener and navigatorAdapter have already run at
        // this point, even though they are declared further down, so initViews can hand the
        // adapter to the navigator.
        initViews();
        bindListeners();
    }

    /**
     * Goes to GONE at once; no exit animation is played.
     */
    public void hide(boolean anim) {
        setVisibility(View.GONE);
    }

    public final void bindListeners() {
        moreButton.setOnClickListener(this);
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.view_main_page_indicator, this);
        magicIndicator = findViewById(R.id.indicator_channel);
        moreButton = findViewById(R.id.tv_more);
        dividerIcon = findViewById(R.id.iv_divider);
        bottomDivider = findViewById(R.id.view_divider);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // The navigator reads its count through navigatorAdapter, which reports 0 until a pager
        // with an adapter is attached and refresh() is called. Adjust mode off lets the titles
        // keep their own widths instead of sharing the bar equally.
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(false);
        magicIndicator.setNavigator(commonNavigator);
    }

    public void refresh() {
        navigatorAdapter.notifyDataSetChanged();
    }

    /**
     * With anim true, the resource animation starts and the view is made visible in the same call;
     * with false, the view just appears.
     */
    public void show(boolean anim) {
        if (anim) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_indicator_in);
            startAnimation(animation);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Checked by id, so only the more button reaches the callback.
        if (v.getId() == R.id.tv_more) {
            if (indicatorCallback != null) {
                indicatorCallback.onMoreClick(v);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setCurrentItem(int position) {
        // Moves only the indicator's selection; the pager itself is not changed.
        magicIndicator.onPageSelected(position);
    }

    public void setOnIndicatorCallback(IndicatorCallback indicatorCallback) {
        this.indicatorCallback = indicatorCallback;
    }

    public void setShowBottomDivider(boolean show) {
        bottomDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The more button and its divider icon appear and disappear together. While they are shown,
     * the 36dp right margin keeps the scrolling titles from running under the button.
     */
    public void setShowMoreButton(boolean show) {
        moreButton.setVisibility(show ? View.VISIBLE : View.GONE);
        dividerIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams lp = magicIndicator.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = show ?
                    (int) DimensionUtils.dpToPx(getContext(), 36) : 0;
        }
    }

    /**
     * The old pager loses the listener first, so its events stop reaching the indicator. Titles
     * are not rebuilt here.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Forwards each pager event to the indicator unchanged, so the indicator's selection and
     * scroll follow swipes.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            magicIndicator.onPageSelected(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }
    };

    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        // Changes the pager's page; the resulting selection then comes back through
        // pageChangeListener to highlight the title.
        private void onTitleClick(int index, View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // 切换Tab
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public int getCount() {
            if (viewPager != null && viewPager.getAdapter() != null) {
                return viewPager.getAdapter().getCount();
            }
            return 0;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            // Starts empty, so a missing pager gives a blank title. A null page title also becomes
            // an empty string in setTitle, while the tag keeps the raw CharSequence, which may be
            // null.
            CharSequence title = "";
            if (viewPager != null && viewPager.getAdapter() != null) {
                title = viewPager.getAdapter().getPageTitle(index);
            }
            MainChannelTitleView titleView = new MainChannelTitleView(context);
            titleView.setTag(title);
            // Gray text when idle and white when selected, drawn over the selector background.
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            titleView.setTitle(title != null ? title.toString() : "");
            titleView.setTitleBackground(R.drawable.selector_main_pager_title_bg);
            titleView.setOnClickListener(v -> onTitleClick(index, v));
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No indicator line is drawn; selection shows only through the title's color and
            // background.
            return null;
        }

    };

    public interface IndicatorCallback {
        void onMoreClick(View view);
    }
}
