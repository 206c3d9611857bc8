/*
 * Binds a header row of the home record list whose look depends on which divider category a
 * ResourceLog stands for. bindRecord first returns every view to a neutral state with resetViews.
 * updateCategory then turns on the label, divider and right-hand controls for the matched
 * category. Clicks on the two right-hand layouts go to CategoryClickListener.onCategoryClick,
 * while a click on the refresh layout spins the refresh icon and reports onRefreshEnd when the
 * spin finishes.
 */
package com.elnoren.mobile.study.home.mainpage2.adapter.viewholder;

import records.RecordResourceLogs;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MainRecordCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View divider, container, rightLayout, rightLayout2, refreshLayout;
    public TextView leftText, rightText, rightText2, refreshText;
    public ImageView refreshIcon;
    /**
     * Created on the first refresh click and reused for every later one.
     */
    public Animation refreshAnimation;

    /**
     * May be null; then category clicks do nothing, and the refresh spin still plays without
     * notifying anyone.
     */
    public CategoryClickListener categoryClickListener;

    public interface CategoryClickListener {
        void onCategoryClick(View view);

        void onRefreshEnd();
    }

    public MainRecordCategoryHolder(View itemView) {
        super(itemView);
        divider = itemView.findViewById(R.id.view_divider);
        container = itemView.findViewById(R.id.fl_container);

        leftText = itemView.findViewById(R.id.tv_left);
        rightText = itemView.findViewById(R.id.tv_right);
        rightLayout = itemView.findViewById(R.id.ll_right);

        rightText2 = itemView.findViewById(R.id.tv_right2);
        rightLayout2 = itemView.findViewById(R.id.ll_right2);
        refreshLayout = itemView.findViewById(R.id.ll_right_refresh);
        refreshIcon = itemView.findViewById(R.id.iv_refresh);
        refreshText = itemView.findViewById(R.id.tv_refresh);
        refreshText.setText(R.string.string_home_record_refresh);
        // Stays hidden until updateCategory matches the recommend category.
        refreshLayout.setVisibility(View.GONE);

        rightLayout.setOnClickListener(this);
        rightLayout2.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    public final void startRefreshAnimation() {
        if (refreshAnimation == null) {
            // Pivot type 1 measures relative to the view itself, so 0.5 and 0.5 rotate the icon
            // about its own centre. Each spin is one turn of 359 degrees in 300 ms at constant
            // speed.
            refreshAnimation = new RotateAnimation(0, 359f, 1, .5f, 1, 0.5f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setDuration(300);
            refreshAnimation.setRepeatCount(0);// 设置重复次数，-1是常数，代表重复到无穷大
            // Keeps the final rotation applied after the end instead of jumping back to the start
            // angle.
            refreshAnimation.setFillAfter(true);
            refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (categoryClickListener != null) {
                        categoryClickListener.onRefreshEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // A click during a running spin cancels it, so the shared animation starts over from 0
        // degrees.
        if (!refreshAnimation.hasEnded()) {
            refreshAnimation.cancel();
        }
        refreshIcon.startAnimation(refreshAnimation);
    }

    public final void updateCategory(ResourceLog record) {
        // Only the first matching category is applied. A cataid that matches none leaves the row
        // as resetViews left it, with empty text and every optional view hidden.
        if (RecordResourceLogs.isCommonDividerId(record.getCataid())) {
            // Replaces the 18 dp top padding set by resetViews with 8 dp, which leaves less space
            // above this header.
            container.setPadding(0, dpToPx(8), 0, dpToPx(5));
            leftText.setText(R.string.string_home_common_record);
            rightLayout.setVisibility(View.GONE);
        } else if (RecordResourceLogs.isRecentDividerId(record.getCataid())) {
            leftText.setText(R.string.string_home_recent_record);
            rightLayout.setVisibility(View.GONE);
            boolean needShowCircle = true;
            // params is optional. Anything but a Boolean, null included, keeps the divider shown,
            // and only Boolean false hides it.
            if (record.getParams() instanceof Boolean) {
                needShowCircle = (boolean) record.getParams();
            }
            divider.setVisibility(needShowCircle ? View.VISIBLE : View.GONE);
        } else if (RecordResourceLogs.isRecommendDividerId(record.getCataid())) {
            leftText.setText(R.string.string_home_record_recommend);
            refreshLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else if (RecordResourceLogs.isRecordGroupDividerId(record.getCataid())) {
            leftText.setText("小组");
            rightText2.setText("创建小组");
            rightLayout2.setVisibility(View.VISIBLE);
            boolean needShowCircle = true;
            if (record.getParams() instanceof Boolean) {
                needShowCircle = (boolean) record.getParams();
            }
            divider.setVisibility(needShowCircle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the application context rather than the item's context, and casting truncates the float
     * result toward zero, so 7.5 px becomes 7.
     */
    public int dpToPx(float dp) {
        return (int) DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), dp);
    }

    /**
     * Needed because holders are recycled and each updateCategory branch sets only some of the
     * views. Without this reset, a row could keep the refresh button, the second right layout or
     * the divider from a previously bound category.
     */
    public final void resetViews() {
        leftText.setText("");
        divider.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        rightLayout2.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        container.setPadding(0, dpToPx(18), 0, dpToPx(5));
    }

    public void bindRecord(ResourceLog record) {
        resetViews();
        // A null record gets only the neutral reset.
        if (record != null) {
            updateCategory(record);
        }
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket the whole handler, so every branch
        // reaches the exit call.
        NBSActionInstrumentation.onClickEventEnter(view);
        // Both right-hand layouts share one callback, and the listener tells them apart by the
        // view passed in.
        if (view == rightLayout || view == rightLayout2) {
            if (categoryClickListener != null) {
                categoryClickListener.onCategoryClick(view);
            }
        } else if (view == refreshLayout) {
            // The refresh callback is not made here but from the animation's end listener, once
            // the 300 ms spin is over.
            startRefreshAnimation();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }
}
