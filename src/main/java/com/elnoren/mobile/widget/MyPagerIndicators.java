/*
 * A strip of square Button views used as a page indicator, where each button stands for one or
 * more pages and the current one is painted in selectedColor. Page counts come from
 * PagerIndicatorsListener, which has to be set before updateIndicator, setSelectedIndicator or any
 * touch, because the page mapping calls it without a null check. updateIndicator grows the strip
 * to maxIndicatorNum buttons and then only moves the selection. recycleIndicators empties the
 * strip while keeping the buttons for reuse, and drags along the strip are turned into pages and
 * reported back to the listener.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

import java.util.Stack;

public class MyPagerIndicators extends LinearLayout {

    public int indicatorMargin;
    public PagerIndicatorsListener pagerIndicatorsListener;
    public int selectedColor;
    public int normalColor;
    public int marginDp = 3;
    public Stack<View> recycledViews;
    /**
     * Set to 12 in initValues as raw pixels, not converted from dp like the margin.
     */
    public int buttonWidth;
    public int buttonHeight;
    public int maxIndicatorNum = 8;
    public int nowPage = 0;
    public int selectedIndex = 0;
    /**
     * Holds a page number, not a child index: the page under the finger when a drag began or last
     * moved.
     */
    public int lastTouchIndex = 0;
    public boolean dragging = false;

    public MyPagerIndicators(Context context) {
        super(context);
        initValues();
    }

    public MyPagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public int getMaxIndicatorNum() {
        return maxIndicatorNum;
    }

    public int getNormalColor() {
        return normalColor;
    }


    public int getNowPage() {
        return nowPage;
    }

    public PagerIndicatorsListener getPagerIndicatorsListener() {
        return pagerIndicatorsListener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setMaxIndicatorNum(int maxIndicatorNum) {
        this.maxIndicatorNum = maxIndicatorNum;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }


    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public void setPagerIndicatorsListener(PagerIndicatorsListener pagerIndicatorsListener) {
        this.pagerIndicatorsListener = pagerIndicatorsListener;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Maps the page to a child index, clamps it to the last child and repaints every button, the
     * chosen one in selectedColor. With 20 pages and 8 buttons each button covers 2 pages, so page
     * 17 gives index 8, clamped to 7. Returns without change when there are no buttons or no
     * pages.
     */
    public void setSelectedIndicator(int pageNo) {
        int newIndex = getIndicatorIndex(pageNo);
        if (newIndex < 0)
            return;
        // 刷新当前页
        nowPage = pageNo;
        selectedIndex = newIndex;
        if (selectedIndex > getChildCount() - 1) {
            selectedIndex = getChildCount() - 1;
        }
        for (int i = 0; i < this.getChildCount(); i++) {

            LayoutParams layoutParams = (LayoutParams) this.getChildAt(i).getLayoutParams();

            layoutParams.width = buttonWidth;
            layoutParams.height = buttonHeight;


            ((Button) this.getChildAt(i)).setText("");
            if (i == selectedIndex) {
                (this.getChildAt(i)).setLayoutParams(layoutParams);
                this.getChildAt(i).setBackgroundColor(selectedColor);
            } else {
                (this.getChildAt(i)).setLayoutParams(layoutParams);
                this.getChildAt(i).setBackgroundColor(normalColor);
            }
        }
    }

    /**
     * Uses integer division with a floor of 1: 20 pages over 8 buttons gives 2, and 5 pages over 8
     * buttons gives 1. Returns 0 when either count is zero, which callers treat as nothing to map.
     */
    private int getPagesPerIndicator() {
        int pagesCount = pagerIndicatorsListener.getPageCount();
        if (getChildCount() == 0 || pagesCount == 0)
            return 0;
        int ret = pagesCount / getChildCount();
        if (ret == 0)
            ret = 1;
        return ret;
    }

    /**
     * 添加index
     *
     * @param pageNo
     */
    public final void addIndicator(int pageNo) {
        Button textView;
        if (recycledViews.empty())
            textView = new Button(getContext());
        else
            textView = (Button) recycledViews.pop();
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, 0, 0);
        android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = indicatorMargin;
        layoutParams.rightMargin = indicatorMargin;
        if (pageNo == nowPage) {
            textView.setText("");
            layoutParams.width = buttonWidth;
            layoutParams.height = buttonHeight;
            textView.setBackgroundColor(selectedColor);
            selectedIndex = nowPage;
        } else {
            textView.setText("");
            layoutParams.width = buttonWidth;
            layoutParams.height = buttonHeight;
            textView.setBackgroundColor(normalColor);
        }
        textView.setClickable(false);
        textView.setFocusable(false);
        addView(textView, layoutParams);
        if (getChildCount() > 0)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }

    /**
     * The argument is the page number the new button will represent. Calls with 0 to
     * maxIndicatorNum - 1 each add a button; later calls only reselect nowPage, after nowPage has
     * been pulled back to the last page the listener reports, or to -1 when it reports none.
     */
    public void updateIndicator(int pageCount) {
        int allPageCount = pagerIndicatorsListener.getPageCount();
        if (nowPage >= allPageCount) {
            nowPage = allPageCount - 1;
        }
        if (pageCount < maxIndicatorNum) {
            addIndicator(pageCount);
        } else {
            setSelectedIndicator(nowPage);
        }
    }

    /**
     * 根据当前页，获取index
     *
     * @param nowPage
     * @return
     */
    public final int getIndicatorIndex(int nowPage) {
        int pagesPerIndicator = getPagesPerIndicator();
        if (pagesPerIndicator == 0)
            return -1;
        return nowPage / pagesPerIndicator;
    }

    /**
     * Pushes the buttons in child order and then detaches them, so the next addIndicator pops the
     * last child first.
     */
    public void recycleIndicators() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            recycledViews.push(view);
        }
        removeAllViews();
    }

    /**
     * 根据手势，获取page
     *
     * @param pos
     * @return
     */
    public final int getPageForPosition(float pos) {
        int pagesPerIndicator = getPagesPerIndicator();
        if (pagesPerIndicator == 0)
            return 0;
        int total = 2 * indicatorMargin + buttonWidth;
        int index = selectedIndex;
        if (pos < selectedIndex * total) {
            index = (int) (pos / total);
        } else if (pos > selectedIndex * total + buttonWidth) {
            index = selectedIndex + (int) ((pos - selectedIndex * total - buttonWidth) / total);
        }
        return index * pagesPerIndicator;
    }

    public final void initValues() {
        buttonWidth = 12;
        buttonHeight = 12;
        indicatorMargin = (int) DimensionUtils.dpToPx(getContext(), marginDp);
        selectedColor = getResources().getColor(R.color.normal_blue);
        normalColor = getResources().getColor(R.color.normal_gray);
        recycledViews = new Stack<View>();
    }

    /**
     * A drag only starts when the finger goes down on the selected button. Each move to a new
     * in-range page reports onPageSelected, and lifting reports onPageReleased with the last page
     * reached. Returning true claims the whole gesture for this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pos = getOrientation() == VERTICAL ? event.getY() : event.getX();
        int page = getPageForPosition(pos);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selectedIndex == getIndicatorIndex(page)) {
                    dragging = true;
                    lastTouchIndex = page;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pagerIndicatorsListener != null) {
                    if (page >= 0
                            && page < pagerIndicatorsListener.getPageCount()) {
                        if (dragging && page != lastTouchIndex) {
                            lastTouchIndex = page;
                            pagerIndicatorsListener.onPageSelected(page);
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (pagerIndicatorsListener != null) {
                        pagerIndicatorsListener.onPageReleased(lastTouchIndex);
                        dragging = false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * getPageCount drives all page-to-button mapping; onPageReleased receives the page from the
     * down event when the finger never reached another page.
     */
    public interface PagerIndicatorsListener {
        /**
         * 拖动到新页时的回调
         *
         * @param pageNo
         */
        void onPageSelected(int pageNo);


        int getPageCount();

        void onPageReleased(int pageNo);
    }
}
