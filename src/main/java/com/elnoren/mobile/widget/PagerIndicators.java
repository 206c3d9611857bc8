/*
 * A page indicator strip of Button views: the current button is an enlarged round shape showing
 * its one-based page number, and the others are thin bars in normalColor. Each button stands for a
 * share of the page count supplied by PagerIndicatorsListener, which has to be set before
 * updateIndicator, setSelectedIndicator or any touch. updateIndicator grows the strip to
 * maxIndicatorNum buttons and then only moves the selection; recycleIndicators empties it but
 * keeps the buttons for reuse. Drags along the strip are converted to pages and reported back to
 * the listener.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

import java.util.Stack;

public class PagerIndicators extends LinearLayout {

    public int indicatorMargin;

    public PagerIndicatorsListener pagerIndicatorsListener;
    public int selectedColor;
    public int normalColor;

    /**
     * Default dp sizes: the selected button is a 20dp square, and the others are 4dp by 10dp bars.
     * These feed the pixel fields only in initValues, except selectedWidthDp, which getDrawable
     * also reads on each call.
     */
    public int selectedWidthDp = 20;
    public int selectedHeightDp = 20;
    public int normalWidthDp = 4;
    public int normalHeightDp = 10;
    public int marginDp = 3;
    public Stack<View> recycledViews;
    /**
     * Pixel sizes computed from the dp fields in initValues; layout and touch mapping use these,
     * not the dp values.
     */
    public int selectedWidth;
    public int selectedHeight;
    public int normalWidth;
    public int normalHeight;
    public int maxIndicatorNum = 8;
    public int nowPage = 0;
    public int selectedIndex = 0;
    public int lastTouchIndex = 0;
    public boolean dragging = false;
    public Context context;

    public PagerIndicators(Context context) {
        super(context);
        this.context = context;
        initValues();
    }

    ;

    public PagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initValues();
    }

    ;

    /**
     * Builds a new rounded shape in selectedColor for the selected button. All eight radii, x and
     * y for each corner, are half of selectedWidthDp in pixels, so the default 20dp square becomes
     * a circle; the integer halving turns 21 into 10.
     */
    private Drawable getDrawable() {
        float outerR = DimensionUtils.dpToPx(context, selectedWidthDp / 2);
        float[] outerRadii = new float[8];
        outerRadii[0] = outerR;
        outerRadii[1] = outerR;
        outerRadii[2] = outerR;
        outerRadii[3] = outerR;
        outerRadii[4] = outerR;
        outerRadii[5] = outerR;
        outerRadii[6] = outerR;
        outerRadii[7] = outerR;
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setAntiAlias(true);
        sd.getPaint().setColor(selectedColor);
        sd.setBounds(10, 10, 10 + selectedWidthDp, 10 + selectedWidthDp);
        return sd;
    }

    public int getMaxIndicatorNum() {
        return maxIndicatorNum;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getNormalIndicatorHeightInDp() {
        return normalHeightDp;
    }

    public int getNormalIndicatorWidthInDp() {
        return normalWidthDp;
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

    public int getSelectedIndicatorHeightInDp() {
        return selectedHeightDp;
    }

    public int getSelectedIndicatorWidthInDp() {
        return selectedWidthDp;
    }

    public void setMaxIndicatorNum(int maxIndicatorNum) {
        this.maxIndicatorNum = maxIndicatorNum;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setNormalIndicatorHeightInDp(int normalIndicatorHeightInDp) {
        this.normalHeightDp = normalIndicatorHeightInDp;
    }

    public void setNormalIndicatorWidthInDp(int normalIndicatorWidthInDp) {
        this.normalWidthDp = normalIndicatorWidthInDp;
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
     * Maps the page to a child index, clamps it to the last child and rebuilds every button. The
     * chosen one gets the selected size, a fresh round drawable and the one-based page number, and
     * the rest become plain bars. With 20 pages and 8 buttons, page 5 gives index 2, labelled "6".
     * Returns without change when there are no buttons or no pages.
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
            if (i == selectedIndex) {
                layoutParams.width = selectedWidth;
                layoutParams.height = selectedHeight;
                (this.getChildAt(i)).setLayoutParams(layoutParams);
                this.getChildAt(i).setBackgroundDrawable(getDrawable());
                ((Button) this.getChildAt(i)).setText((pageNo + 1) + "");
            } else {
                layoutParams.width = normalWidth;
                layoutParams.height = normalHeight;
                (this.getChildAt(i)).setLayoutParams(layoutParams);
                ((Button) this.getChildAt(i)).setText("");
                this.getChildAt(i).setBackgroundColor(normalColor);
            }
        }
    }

    public void setSelectedIndicatorHeightInDp(int selectedIndicatorHeightInDp) {
        this.selectedHeightDp = selectedIndicatorHeightInDp;
    }

    public void setSelectedIndicatorWidthInDp(int selectedIndicatorWidthInDp) {
        this.selectedWidthDp = selectedIndicatorWidthInDp;
    }

    /**
     * Uses integer division with a floor of 1: 20 pages over 8 buttons gives 2, and 5 pages over 8
     * buttons gives 1. Returns 0 when either count is zero.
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
        textView.setTextSize(12);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, 0, 0);
        android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = indicatorMargin;
        layoutParams.rightMargin = indicatorMargin;
        if (pageNo == nowPage) {

            layoutParams.width = selectedWidth;
            layoutParams.height = selectedHeight;
            textView.setText((pageNo + 1) + "");
            textView.setBackgroundDrawable(getDrawable());
            selectedIndex = nowPage;
        } else {
            layoutParams.width = normalWidth;
            layoutParams.height = normalHeight;
            textView.setText("");
            textView.setBackgroundColor(normalColor);
        }
        textView.setClickable(false);
        textView.setFocusable(false);
        addView(textView, layoutParams);
        if (getChildCount() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the page number the new button will represent. Calls with 0 to
     * maxIndicatorNum - 1 each add a button; later calls only reselect nowPage, after nowPage has
     * been pulled back to the last reported page, or to -1 when there are none.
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
        // Slots before the selected one are normal width plus margins. The selected slot is wider,
        // so touches after it are offset by selectedWidth plus its margins.
        int total = 2 * indicatorMargin + normalWidth;
        int index = selectedIndex;
        if (pos < selectedIndex * total) {
            index = (int) (pos / total);
        } else if (pos > selectedIndex * total + selectedWidth + 2 * indicatorMargin) {
            index = selectedIndex + 1 + (int) ((pos - selectedIndex * total - selectedWidth - 2 * indicatorMargin) / total);
        }
        return index * pagesPerIndicator;
    }

    /**
     * Called by both constructors; converts the dp fields to pixels, loads the default colours and
     * creates the recycle stack that addIndicator and recycleIndicators need. Calling it again
     * also resets colours set through the setters.
     */
    public final void initValues() {
        selectedWidth = (int) DimensionUtils.dpToPx(getContext(), selectedWidthDp);
        selectedHeight = (int) DimensionUtils.dpToPx(getContext(), selectedHeightDp);
        normalWidth = (int) DimensionUtils.dpToPx(getContext(), normalWidthDp);
        normalHeight = (int) DimensionUtils.dpToPx(getContext(), normalHeightDp);
        indicatorMargin = (int) DimensionUtils.dpToPx(getContext(), marginDp);
        selectedColor = getResources().getColor(R.color.light_blue);
        normalColor = getResources().getColor(R.color.light_gray);
        recycledViews = new Stack<View>();
    }

    /**
     * A drag only starts when the finger goes down on the selected button. Each move to a new
     * in-range page reports onPageSelected, and lifting reports onPageReleased with the last page
     * reached. Returning true claims the whole gesture.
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
