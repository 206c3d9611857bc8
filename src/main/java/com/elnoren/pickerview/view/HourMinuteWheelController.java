/*
 * Drives a pair of hour and minute WheelViews as a single time picker. Each style setter stores
 * its value in a public field and then calls the matching update method, which pushes that field
 * to both wheels, so an update method can be called again later to re-apply the stored value.
 * setCurrentTime installs 0–23 and 0–59 numeric adapters, selects the given items, applies the
 * text size and wires both wheels to the OnTimeChangeListener. The view field is only read when a
 * label is null, so setView must come before setLabels in that case.
 */
package com.elnoren.pickerview.view;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;

import com.elnoren.pickerview.TimePickerView;
import com.contrarywind.view.WheelView;
import com.gartetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class HourMinuteWheelController {
    /**
     * 以下可以根据自己的需求自行配置
     * 年月日 时分秒 的默认起始

     * 年的起始值
     */
    public static final int DEFAULT_START_YEAR = 1900;
    /**
     * 年的最大值
     */
    public static final int DEFAULT_END_YEAR = 2100;

    /**
     * 月份起始值
     */
    public static final int DEFAULT_START_MONTH = 1;
    /**
     * 月份结束值
     */
    public static final int DEFAULT_END_MONTH = 12;

    /**
     * 日的起始值
     */
    public static final int DEFAULT_START_DAY = 1;
    /**
     * 日的结束值
     */
    public static final int DEFAULT_END_DAY = 31;

    /**
     * 构造器
     */
    public HourMinuteWheelController(WheelView hoursWheel, WheelView minutesWheel) {

        // No adapter is installed here, so the wheels stay empty until setCurrentTime is called.
        this.hourWheel = hoursWheel;
        this.minuteWheel = minutesWheel;
        this.type = TimePickerView.Type.HOURS_MINS;
    }

    public int startYear = DEFAULT_START_YEAR;
    public int endYear = DEFAULT_END_YEAR;

    public int startMonth = DEFAULT_START_MONTH;
    public int endMonth = DEFAULT_END_MONTH;

    public int startDay = DEFAULT_START_DAY;
    public int endDay = DEFAULT_END_DAY;

    public WheelView hourWheel;
    public WheelView minuteWheel;
    public TimePickerView.Type type;

    // 文字的颜色和分割线的颜色
    public int textColorOut;
    public int textColorCenter;
    public int dividerColor;

    // 条目间距倍数
    public float lineSpacingMultiplier = 1.6F;

    public WheelView.DividerType dividerType;// 分隔线类型

    // 选中项监听
    public OnTimeChangeListener listener;

    public static DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 设置分割线的颜色
     */
    public final void updateDividerColor() {
        hourWheel.setDividerColor(dividerColor);
        minuteWheel.setDividerColor(dividerColor);
    }

    /**
     * 设置分割线的颜色
     */
    public void setDividerColor(@ColorInt int dividerColor) {
        // The field is written before the update call because updateDividerColor reads the field,
        // not the argument; the other setters below follow the same order.
        this.dividerColor = dividerColor;
        updateDividerColor();
    }

    public final void updateDividerType() {

        hourWheel.setDividerType(dividerType);
        minuteWheel.setDividerType(dividerType);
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
        hourWheel.setLineSpacingMultiplier(lineSpacingMultiplier);
        minuteWheel.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        updateLineSpacing();
    }

    public final void updateTextColorOut() {

        hourWheel.setTextColorOut(textColorOut);
        minuteWheel.setTextColorOut(textColorOut);
    }

    /**
     * 设置分割线以外文字的颜色
     */
    public void setTextColorOut(@ColorInt int textColorOut) {
        this.textColorOut = textColorOut;
        updateTextColorOut();
    }

    public final void updateTextColorCenter() {
        hourWheel.setTextColorCenter(textColorCenter);
        minuteWheel.setTextColorCenter(textColorCenter);
    }

    /**
     * 设置分割线之间文字的颜色
     */
    public void setTextColorCenter(@ColorInt int textColorCenter) {
        this.textColorCenter = textColorCenter;
        updateTextColorCenter();
    }

    /**
     * No setter exists for textSize: assign the public field and then call this, or rely on
     * setCurrentTime, which calls it after installing the adapters.
     */
    public final void updateTextSize() {
        hourWheel.setTextSize(textSize);
        minuteWheel.setTextSize(textSize);
    }

    /**
     * 设置文字的显示对齐方式
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        hourWheel.setGravity(gravity);
        minuteWheel.setGravity(gravity);

    }

    // 小时始终右对齐，只记录传入的对齐方式
    public void setHourGravity(int gravity) {
        // The hour, minute and shared setGravity all write the same gravity field, so whichever of
        // the three runs last decides the stored value.
        this.gravity = gravity;
        hourWheel.setGravity(Gravity.RIGHT);

    }

    // 分钟始终左对齐，只记录传入的对齐方式
    public void setMinuteGravity(int gravity) {
        this.gravity = gravity;
        minuteWheel.setGravity(Gravity.LEFT);
    }

    public void setCyclic(boolean cyclic) {
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);

    }

    /**
     * 设置单位的标签文字
     */
    public void setLabels(String label_hours, String label_mins) {
        // A null label falls back to a string resource read through view's context, so setView
        // must have been called first or this throws a NullPointerException.
        if (label_hours != null) {
            hourWheel.setLabel(label_hours);
        } else {
            hourWheel.setLabel((view.getContext().getString(R.string.pickerview_hours)));
        }
        if (label_mins != null) {
            minuteWheel.setLabel(label_mins);
        } else {
            minuteWheel.setLabel((view.getContext().getString(R.string.pickerview_minutes)));
        }
    }

    /**
     * Both callbacks receive the wheel index. Because setCurrentTime builds adapters starting at
     * 0, the index equals the value: index 7 on the hour wheel means hour 7, and index 45 on the
     * minute wheel means minute 45.
     */
    public interface OnTimeChangeListener {
        void onHourSelected(int position);
        void onMinuteSelected(int position);
    }

    /**
     * 字体大小
     */
    public int textSize = 18;

    /**
     * 对齐方式
     */
    public int gravity;

    public int itemsVisible;

    public View getView() {
        return view;
    }

    public View view;

    /**
     * hour and minute are item indexes and double as values, so they are expected in 0–23 and
     * 0–59. Calling this again replaces both adapters and both selection listeners.
     */
    public void setCurrentTime(int hour, final int minute) {
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCurrentItem(hour);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setCurrentItem(minute);
        updateTextSize();
        hourWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The listener field is read when a selection happens, not when this is wired, so
                // setOnTimeChangeListener works before or after setCurrentTime. With no listener,
                // selections are ignored.
                if (listener != null) {
                    listener.onHourSelected(index );
                }
            }
        });
        minuteWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null) {
                    listener.onMinuteSelected(index );
                }
            }
        });
    }
    public String getTimeString() {
        final StringBuffer sb = new StringBuffer();

        return sb.toString();
    }

    public void setCenterLabel(Boolean isCenterLabel) {
        hourWheel.setCenterLabel(isCenterLabel);
        minuteWheel.setCenterLabel(isCenterLabel);
    }
    public void setOnTimeChangeListener(OnTimeChangeListener onScrollIdleSelectDateListener) {
        listener = onScrollIdleSelectDateListener;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setMinutePaddingLeft(int value) {
        // Only the left padding changes; the top, right and bottom values are read back from the
        // wheel and kept.
        minuteWheel.setPadding(value, minuteWheel.getPaddingTop(), minuteWheel.getPaddingRight(), minuteWheel.getPaddingBottom());
    }
    public void setHourPaddingRight(int value) {
        // Only the right padding changes; the left, top and bottom values are read back and kept.
        hourWheel.setPadding(hourWheel.getPaddingLeft(), hourWheel.getPaddingTop(), value, hourWheel.getPaddingBottom());
    }


}
