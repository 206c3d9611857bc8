/*
 * A clickable horizontal row holding a single-line label and a 14dp icon, bound to a GroupLable.
 * The constructor fixes the row at 34dp tall and builds both children, so setTvMarkName and
 * setIvIcon work right after construction. The icon is pushed right by however much a quarter of
 * the usable screen width exceeds a fixed label allowance. A click hands the bound GroupLable and
 * the stored selected flag to the listener, which decides what to do; the row never toggles the
 * flag itself.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupLable;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MarkView extends LinearLayout implements View.OnClickListener {

    public Context context;
    public boolean selected = false;   //是否选中
    public TextView nameView;
    public ImageView iconView;

    public GroupLable groupLable;
    public OnMarkClickListener onMarkClickListener;

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DimensionUtils.dpToPx(context, 34f));
        this.setLayoutParams(params);
        this.context = context;
        initViews();
    }

    public void initViews() {
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(params);
        nameView.setTextSize(16);
        nameView.setTextColor(context.getResources().getColor(R.color.normal_gray));
        this.addView(nameView);
        int marginRight = computeLeftWidth();
        // This is the width of one of four equal columns: screen width minus 20dp and 30dp,
        // divided by 4 with integer division. At 2px per dp and sp on a 1080px screen: (1080 - 40
        // - 60) / 4 = 245, allowance 64 + 40 + 40 = 144, leftSpace 101, icon margin 101 + 12 =
        // 113px.
        int itemWidth = (int) (ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(context)).getWidth() - DimensionUtils.dpToPx(context, 20) - DimensionUtils.dpToPx(context, 30)) / 4;
        int leftSpace = itemWidth - marginRight;
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params1 = new LayoutParams((int) DimensionUtils.dpToPx(context, 14),
                (int) DimensionUtils.dpToPx(context, 14));
        // When the column is no wider than the allowance, the icon keeps only the base 6dp gap.
        if (leftSpace > 0) {
            params1.leftMargin = (int) (leftSpace + DimensionUtils.dpToPx(context, 6));
        } else {
            params1.leftMargin = (int) DimensionUtils.dpToPx(context, 6);
        }
        iconView.setLayoutParams(params1);
        this.addView(iconView);
        this.setOnClickListener(this);
    }

    /**
     * The fixed allowance for the label side is 32sp plus two 20dp spaces, so it mixes a text-size
     * unit with layout units.
     */
    public int computeLeftWidth() {
        int leftWidth = (int) (DimensionUtils.spToPx(getContext(), 32) + DimensionUtils.dpToPx(getContext(), 20) +
                DimensionUtils.dpToPx(getContext(), 20));
        return leftWidth;
    }


    public GroupLable getGroupLable() {
        return groupLable;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (onMarkClickListener != null) {
            onMarkClickListener.onMarkClick(groupLable, selected);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only stores the label for the click callback; the shown name and icon come from
     * setTvMarkName and setIvIcon.
     */
    public void setGroupLable(GroupLable groupLable) {
        this.groupLable = groupLable;
        int leftSpace = computeLeftWidth();
    }

    public void setIvIcon(int id) {
        if (null != iconView) {
            iconView.setImageResource(id);
        }
    }

    public void setOnMarkOnclickListener(OnMarkClickListener onMarkOnclickListener) {
        this.onMarkClickListener = onMarkOnclickListener;
    }

    /**
     * Records the flag in this class's own field, which isSelected and onClick read back.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTvMarkName(String markName) {
        if (null != nameView) {
            nameView.setText(markName);
        }
    }

    public interface OnMarkClickListener {
        void onMarkClick(GroupLable groupLable, boolean selected);
    }

}
