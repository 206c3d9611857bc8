/*
 * Top tab bar that pairs a MagicIndicator with a ViewPager and chooses between spreading the
 * titles evenly across the width and letting them scroll. updateAdjustMode decides from the page
 * count and, for four or more pages, from the measured width of the widest title at 17dp; it then
 * rebuilds the titles. It runs when a pager is attached and whenever the measured width changes.
 * Pager events are forwarded to the indicator, and a tap on a title jumps the pager without
 * animation. Each title is tagged "title_" plus its index so getTitleView can find it.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class MainPageTabLayout extends LinearLayout {

    public static final String TAG_PREFIX = "title_";

    public MagicIndicator magicIndicator;

    public ViewPager viewPager;

    public CommonNavigator navigator;

    /**
     * Last measured width in pixels. It stays 0 until the first size change, and while it is 0,
     * page counts of four or more keep the current mode.
     */
    public int lastWidth;

    public boolean adjustMode = true;

    /**
     * Sized at 17dp, the same as the title text, so the measured widths match the title font size.
     */
    public TextPaint textPaint = new TextPaint();

    public MainPageTabLayout(Context context) {
        this(context, null);
    }

    public MainPageTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        textPaint.setTextSize(DimensionUtils.dpToPx(getContext(), 17));
        initViews();
    }

    public final void initViews() {
        magicIndicator = new MagicIndicator(getContext());
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(adjustMode);
        navigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(navigator);
        // The indicator fills this vertical layout.
        addView(magicIndicator, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT

        ));
    }

    /**
     * Returns null if no title with that index has been built, for example before a pager with
     * pages is attached.
     */
    public View getTitleView(int index) {
        return findViewWithTag(TAG_PREFIX + index);
    }

    /**
     * Example: with lastWidth 1080 and five pages, each tab's share is 216px; a widest title of
     * 200px turns adjust mode on, and one of 230px turns it off. A null title is measured as two
     * spaces. With zero pages and a known width, the share divides by zero to infinity and the
     * mode turns on. The adapter is notified afterwards because each title's padding is chosen
     * from adjustMode when the title is built.
     */
    public void updateAdjustMode() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter.getCount();
            if (count == 1) {
                adjustMode = false;
            } else if (count == 2 || count == 3) {
                adjustMode = true;
            } else if (lastWidth > 0) {
                float maxTitleWidth = 0f;
                for (int i = 0; i < count; i++) {
                    CharSequence chars = adapter.getPageTitle(i);
                    String title = chars != null ? chars.toString() : "  ";
                    float width = textPaint.measureText(title);
                    if (width > maxTitleWidth) {
                        maxTitleWidth = width;
                    }
                }
                adjustMode = (lastWidth * 1.0f / (float) count) > maxTitleWidth;
            }
        }
        // Applied even when no pager is attached, so the navigator always matches the field.
        navigator.setAdjustMode(adjustMode);
        navigatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the measured width rather than w, and recomputes only when it differs from the last
        // one, so repeated layouts at the same width do not rebuild the titles.
        int width = getMeasuredWidth();
        if (lastWidth != width) {
            lastWidth = width;
            updateAdjustMode();
        }
    }

    /**
     * Moves only the indicator's selection; the pager stays on its current page.
     */
    public void setCurrentItem(int position) {
        magicIndicator.onPageSelected(position);
    }

    /**
     * Removes the listener from the previous pager first, so switching pagers never leaves two
     * pagers driving the indicator.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Recomputes spread mode and rebuilds titles immediately so they match the new pager.
        updateAdjustMode();
    }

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
        @Override
        public int getCount() {
            if (viewPager != null && viewPager.getAdapter() != null) {
                return viewPager.getAdapter().getCount();
            }
            return 0;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            CharSequence title = "";
            if (viewPager != null && viewPager.getAdapter() != null) {
                title = viewPager.getAdapter().getPageTitle(index);
            }
            ScalePagerTitleView titleView = new ScalePagerTitleView(context);
            titleView.setTag(TAG_PREFIX + index);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F);
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#333333"));
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Jumps without smooth scrolling and reads the viewPager field at tap time,
                    // not when the title was built.
                    viewPager.setCurrentItem(index, false);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Spread titles share the width equally and get no side padding. Scrolling titles get
            // 15dp on each side so neighboring titles do not touch.
            int padding = (int) DimensionUtils.dpToPx(getContext(), adjustMode ? 0 : 15);
            titleView.setPadding(padding, 0, padding, 0);
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // A 16dp wide, 3dp high blue line with 2dp rounded corners, kept at that fixed width
            // by MODE_EXACTLY. Because indicator-on-top is set, it is layered above the titles.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setRoundRadius(DimensionUtils.dpToPx(context, 2));
            indicator.setLineHeight(DimensionUtils.dpToPx(context, 3));
            indicator.setLineWidth(DimensionUtils.dpToPx(context, 16));
            return indicator;
        }
    };

}
