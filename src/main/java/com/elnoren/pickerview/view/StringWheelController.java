/*
 * Drives one WheelView that shows a list of strings and reports the selected index. The
 * constructor finds the wheel inside the given view, wraps the list in an ArrayWheelAdapter and
 * selects the starting index. Style setters store a field and re-apply it through the matching
 * update method, as in the hour/minute controller. Selection index maps straight into the data
 * list, which getCurrentItemText relies on.
 */
package com.elnoren.pickerview.view;

import android.view.View;

import androidx.annotation.ColorInt;

import com.contrarywind.view.WheelView;
import com.gartetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class StringWheelController {
    /**
     * 构造器
     */
    public StringWheelController(List<String> data, View view, int currentIndex) {
        // The list is stored, not copied, so later changes to the caller's list show in the wheel;
        // currentIndex is stored here, so the wheel starts at that item.
        this.data = data;
        this.currentIndex = currentIndex;
        // initView must run before setupAdapter, because setupAdapter dereferences wheel, which
        // only initView assigns.
        initView(view);
        setupAdapter();
    }

    public WheelView wheel;
    /**
     * The empty-list initializer is overwritten by the constructor argument, so a null list passed
     * in makes setupAdapter fail on data.size().
     */
    public List<String> data = new ArrayList<>();

    public int currentIndex = 0;
    // 文字的颜色和分割线的颜色
    public int textColorOut;
    public int textColorCenter;
    public int dividerColor;

    // 条目间距倍数
    public float lineSpacingMultiplier = 1.6F;

    public WheelView.DividerType dividerType;// 分隔线类型

    // 选中项监听
    public OnItemSelectListener listener;

    public static DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 设置分割线的颜色
     */
    public final void updateDividerColor() {
        wheel.setDividerColor(dividerColor);
    }

    /**
     * 设置分割线的颜色
     */
    public void setDividerColor(@ColorInt int dividerColor) {
        this.dividerColor = dividerColor;
        updateDividerColor();
    }

    public final void updateDividerType() {

        wheel.setDividerType(dividerType);
    }

    /**
     * 设置分割线的样式
     */
    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        updateDividerType();
    }

    /**
     * 设置选项的间距倍数，值越大，条目间距越大
     */
    public final void updateLineSpacing() {
        wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        updateLineSpacing();
    }

    public final void updateTextColorOut() {

        wheel.setTextColorOut(textColorOut);
    }

    /**
     * 设置分割线以外文字的颜色
     */
    public void setTextColorOut(@ColorInt int textColorOut) {
        this.textColorOut = textColorOut;
        updateTextColorOut();
    }

    public final void updateTextColorCenter() {
        wheel.setTextColorCenter(textColorCenter);
    }

    /**
     * 设置分割线之间文字的颜色
     */
    public void setTextColorCenter(@ColorInt int textColorCenter) {
        this.textColorCenter = textColorCenter;
        updateTextColorCenter();
    }

    public final void updateTextSize() {
        wheel.setTextSize(textSize);
    }

    /**
     * 设置文字的显示对齐方式
     */
    public void setGravity(int gravity) {
        // The gravity field keeps the last value set, so it can be read back later.
        this.gravity = gravity;
        wheel.setGravity(gravity);

    }

    public void setCyclic(boolean cyclic) {
        wheel.setCyclic(cyclic);

    }

    public void setLabel(String label) {
        if (label != null) {
            wheel.setLabel(label);
        } else {
            // A null label falls back to the same hours string resource used by the hour wheel,
            // read through view's context.
            wheel.setLabel((view.getContext().getString(R.string.pickerview_hours)));
        }
    }

    /**
     * The wheel listener wired in setupAdapter only calls onItemSelected, passing the wheel index.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
        void onItemChanged(int position);
    }

    /**
     * 字体大小
     */
    public int textSize = 18;

    /**
     * 对齐方式
     */
    public int gravity;

    public View getView() {
        return view;
    }

    public View view;
    public void initView(View view) {
        this.view = view;
        // The view must contain a child with id text that is a WheelView; a missing id gives a
        // null wheel, and any other widget type throws a ClassCastException on this cast.
        wheel = (WheelView) view.findViewById(R.id.text);
    }

    public void setupAdapter() {
        // The adapter wraps the same list object, so getCurrentItemText and the wheel read the
        // same entries.
        wheel.setAdapter(new ArrayWheelAdapter<String>(data, data.size()));
        // currentIndex is expected within 0 to data.size() - 1.
        wheel.setCurrentItem(currentIndex);
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null) {
                    listener.onItemSelected(index );
                }
            }
        });

    }

    public int getCurrentItem() {
        return wheel.getCurrentItem();
    }

    public String getCurrentItemText() {
        int position = wheel.getCurrentItem();
        // The wheel index is used directly as a list index: with the list ["A","B","C"] and the
        // wheel on item 1, this returns "B". An empty list gives an IndexOutOfBoundsException.
        return data.get(position);
    }

    public void setCenterLabel(Boolean isCenterLabel) {
        wheel.setCenterLabel(isCenterLabel);
    }
    public void setOnItemSelectListener(OnItemSelectListener onScrollIdleSelectDateListener) {
        listener = onScrollIdleSelectDateListener;
    }
    public void setCurrentItem(int currentIndex) {
        // The stored index is kept in step with the wheel so that a later setupAdapter call
        // restores this item.
        this.currentIndex = currentIndex;
        wheel.setCurrentItem(currentIndex);
    }

}
