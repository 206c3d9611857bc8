/*
 * A horizontal scroll view whose only child is a LinearLayout of Space spacers and fixed-width
 * TextView tabs, and which after every scroll snaps the tab nearest its midpoint to the centre.
 * onSizeChanged rebuilds the list of tab centre x values and wires a click listener on each tab.
 * When a touch ends, scrollRunnable polls the scroll offset until it stops, then snaps. Both
 * scroll helpers share currentSelected and mLastSelectPosition, recolour the tabs and notify the
 * listener. selectPoint is filled only in onSizeChanged, so no snap can happen before the first
 * size change.
 */
package com.elnoren.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnoren.camera.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滑动并在停止后自动吸附到最近选项中心的选择指示器
 */
@NBSInstrumented
public class ScrollerSelectIndication extends HorizontalScrollView {

    /**
     * Counts only visible TextView tabs, so a tab's index in selectPoint and selectTextView skips
     * hidden tabs.
     */
    private int count = 0;// 选择点的个数
    /**
     * Taken from the last visible tab's layout width, and every centre is computed as if all tabs
     * share this width.
     */
    private int tabWidth = 0;// tab的宽度
    /**
     * Scroll offset that puts tab i under the midpoint is selectPoint[i] - tabSelectPoint; for
     * example, with a width of 1080 and a centre of 600, the offset is 600 - 540 = 60.
     */
    private int tabSelectPoint = 0;// 控件宽度的一半，即选中点相对滚动位置的偏移
    private List<Integer> selectPoint = new ArrayList<>();// 每个tab中心点的横坐标
    private List<TextView> selectTextView = new ArrayList<>();// 选择点对应的TextView
    private int leftSpace = 0;// 左边间距（当tab居中时，左边的距离应该等于左边间距，也就是第一个textview的x轴坐标也启始点应该为leftSpace）
    private int rightSpace = 0;// 右边间距
    /**
     * HorizontalScrollView offsets are never negative, so the first poll cannot match this value;
     * it records the offset and waits another 50 ms instead of snapping at once.
     */
    private int currentX = -9999;// 对象当前位置的坐标
    private int scrollType = ScrollType.IDLE.ordinal();// 记录滑动状态
    /**
     * Index last passed to the listener; the listener is called only when a new selection differs
     * from it.
     */
    private int mLastSelectPosition;
    /**
     * Index scrolled to by the delayed jump in onSizeChanged; it must be below the number of
     * visible tabs.
     */
    private int currentSelected = 1;

    public interface OnScrollerListener {

        void onPageSelect(String pageTag);
    }

    private OnScrollerListener onPageSelectListener;

    public ScrollerSelectIndication(Context context) {
        this(context, null);
    }

    public ScrollerSelectIndication(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerSelectIndication(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 瞬间移动对象
     */
    private void scrollToPosition(int position, int selected) {
        // The tabs are recoloured and the listener is notified straight away, not after the
        // scroll.
        currentSelected = selected;
        scrollTo(position, 0);
        updateTextView(selected);
        if (onPageSelectListener != null && mLastSelectPosition != selected) {
            mLastSelectPosition = selected;
            onPageSelectListener.onPageSelect(selectTextView.get(selected).getText().toString());
        }
    }

    /**
     * 平滑移动对象
     */
    private void smoothScrollToPosition(int position, int selected) {
        currentSelected = selected;
        smoothScrollTo(position, 0);
        updateTextView(selected);
        if (onPageSelectListener != null && mLastSelectPosition != selected) {
            mLastSelectPosition = selected;
            onPageSelectListener.onPageSelect(selectTextView.get(selected).getText().toString());
        }
    }

    /**
     * Only the selected tab gets alpha 1 and the white colour; every other tab gets the
     * alpha-white colour resource.
     */
    private void updateTextView(int textPosition) {
        for (int i = 0; i < selectTextView.size(); i++) {
            TextView textView = selectTextView.get(i);
            if (textPosition == i) {
                textView.setAlpha(1f);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.study_jcamera_white));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.study_jcamera_alpha_white_80));
            }
        }
    }

    /**
     * 滑动的惯性
     */
    @Override
    public void fling(int velocityX) {
        // Passes a fifth of the velocity, for example 5000 px/s becomes 1000, so a fling carries
        // past fewer tabs before the snap.
        super.fling(velocityX / 5);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        LinearLayout mLinearLayout = ((LinearLayout) getChildAt(0));
        selectPoint.clear();
        count = 0;
        selectTextView.clear();
        tabSelectPoint = this.getMeasuredWidth() / 2;
        // Example: a 300 px left Space, then four 200 px tabs, then a Space give centres 400, 600,
        // 800 and 1000 and rightSpace = 300 + 4 × 200 = 1100, where the tabs end.
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            if (mLinearLayout.getChildAt(i) instanceof TextView) {
                TextView view = (TextView) mLinearLayout.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    tabWidth = view.getLayoutParams().width;
                    selectPoint.add(leftSpace + tabWidth / 2 + (count++) * tabWidth);
                    selectTextView.add(view);
                }
            } else if (mLinearLayout.getChildAt(i) instanceof Space) {
                Space space = (Space) mLinearLayout.getChildAt(i);
                // Only the first Space sets leftSpace, and only the next one sets rightSpace, from
                // the tabs counted so far; both are kept while they are nonzero.
                if (leftSpace == 0) {
                    leftSpace = space.getLayoutParams().width;
                } else if (rightSpace == 0) {
                    rightSpace = leftSpace + count * tabWidth;
                }
            }
        }

        // 选择点的监听
        for (int index = 0; index < selectTextView.size(); index++) {
            final int position = index;
            selectTextView.get(index).setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                smoothScrollToPosition(selectPoint.get(position) - tabSelectPoint, position);
                NBSActionInstrumentation.onClickEventExit();
            });
        }
        // Deferred by 20 ms instead of scrolling inside onSizeChanged, so the jump to
        // currentSelected runs after this size change has finished.
        postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                scrollToPosition(selectPoint.get(currentSelected) - tabSelectPoint, currentSelected);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);
    }

    private Runnable scrollRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // An unchanged offset since the last 50 ms poll means the scroll has stopped.
            if (getScrollX() == currentX) {
                scrollType = ScrollType.IDLE.ordinal();
                // The edge branches are checked on the first tab that misses. With offset 150 the
                // midpoint is 690: tab 0 (400) is 290 away and the midpoint lies inside 300..1100,
                // so the loop goes on; tab 1 (600) is 90 ≤ 100 away, so it snaps to offset 60.
                for (int i = 0; i < selectPoint.size(); i++) {
                    int point = selectPoint.get(i);
                    if (Math.abs(getScrollX() + tabSelectPoint - point) <= tabWidth / 2) {
                        smoothScrollToPosition(selectPoint.get(i) - tabSelectPoint, i);
                        break;
                    } else if (getScrollX() + tabSelectPoint <= leftSpace) {
                        smoothScrollToPosition(selectPoint.get(0) - tabSelectPoint, 0);
                        break;
                    } else if (getScrollX() + tabSelectPoint >= rightSpace) {
                        smoothScrollToPosition(selectPoint.get(count - 1) - tabSelectPoint, count - 1);
                        break;
                    }
                }
                // Drops any further queued run so polling ends once a snap is issued.
                getHandler().removeCallbacks(this);// 销毁
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            scrollType = ScrollType.FLING.ordinal();
            currentX = getScrollX();
            // Still moving: keep the latest offset and poll again in 50 ms.
            getHandler().postDelayed(this, 50);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * 使用CurrentX来与原位置坐标进行对比，当使用CurrentX与原位置坐标一致时，视为对象静止
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Cancels a pending poll so the view does not snap while the finger is still
                // dragging.
                scrollType = ScrollType.TOUCH_SCROLL.ordinal();
                getHandler().removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Polling starts on finger lift or cancel; a fling after the lift keeps the offset
                // changing, so the snap waits for it to finish.
                getHandler().post(scrollRunnable);
                break;
        }
        // Always passes the event to the superclass, so normal scrolling and flinging still
        // happen.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Only stores the index; it takes effect on the next onSizeChanged jump and does not scroll
     * now.
     */
    public void setCurrentPosition(int position) {
        currentSelected = position;
    }

    public void setOnPageSelectListener(OnScrollerListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    /**
     * Stored in scrollType by ordinal.
     */
    public enum ScrollType {
        IDLE, // CurrentX与原坐标一致，处于静止状态
        TOUCH_SCROLL, // 滑动状态
        FLING // 惯性滚动
    }

}
