/*
 * Full-width drop-down that lets the user pick one of four schedule sort orders. The constructor
 * inflates the layout, checks the radio button matching the stored "ScheduleSortFlag" preference,
 * and only then attaches itself as the change listener. Each later selection is reported to the
 * SortTypeListener as a code from 0 to 3; the popup does not save the choice. Tapping the close
 * zone dismisses it, and showBelow places it under an anchor view differently by API level.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import popup.PopupPositioner;

@NBSInstrumented
public class ScheduleSortPopup extends PopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public Context context;
    public Activity activity;
    public RadioGroup sortRadioGroup;
    public SortTypeListener sortTypeListener;

    /**
     * The Activity is stored as both context and activity; showBelow uses activity to reach the
     * window manager.
     */
    public ScheduleSortPopup(final Activity context) {
        this.context = context;
        this.activity = context;
        View lt = LayoutInflater.from(context).inflate(R.layout.layout_schedule_sort_data_pop, null);
        LinearLayout closeZone = lt.findViewById(R.id.sort_close_zone);
        sortRadioGroup = lt.findViewById(R.id.schedule_sort_rg);
        // A missing preference reads as 0, the default order; any value outside 0 to 3 leaves no
        // button checked.
        int sortType = SharedPrefsUtils.getInt2(this.context, "ScheduleSortFlag", 0);
        if (sortType == 0) {
            sortRadioGroup.check(R.id.rb_default_sort);
        } else if (sortType == 1) {
            sortRadioGroup.check(R.id.rb_happentiem_sort);
        } else if (sortType == 2) {
            sortRadioGroup.check(R.id.rb_label_sort);
        } else if (sortType == 3) {
            sortRadioGroup.check(R.id.rb_priority_sort);
        }

        // Attached after the initial check, so restoring the stored order does not fire
        // onSortTypeChanged.
        sortRadioGroup.setOnCheckedChangeListener(this);
        closeZone.setOnClickListener(this);
        setOutsideTouchable(true);
        setContentView(lt);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Partly transparent black fill behind the content.
        setBackgroundDrawable(new ColorDrawable(0x73000000));
    }


    /**
     * Only one listener is kept: a new one replaces the old, and null silences the callbacks.
     */
    public void setSortTypeListener(SortTypeListener sortTypeListener) {
        this.sortTypeListener = sortTypeListener;
    }


    public void showBelow(View anchor) {
        // Below API 24 the standard drop-down placement under the anchor is used.
        if (Build.VERSION.SDK_INT < 24) {
            showAsDropDown(anchor, 0, 0);
        } else {
            // Otherwise the popup is placed at an absolute screen Y: an anchor at Y 200 with
            // height 100 gives offsetY 300, just below it.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int offsetY = location[1] + anchor.getHeight();
            if (Build.VERSION.SDK_INT >= 25) {
                // From API 25 the height is the display height minus offsetY. With a
                // display of 1920 and offsetY of 300, the height is 1620.
                setHeight(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - offsetY);
            }

            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offsetY);
        }


    }


    /**
     * 以指定 view 为锚点显示弹窗
     */
    public void showSafely(View anchor) {
        PopupPositioner.show(this, anchor);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The close zone is the only view wired to this handler.
        if (v.getId() == R.id.sort_close_zone) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 当选中项发生改变时
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //默认排序
        if (checkedId == R.id.rb_default_sort) {
            // Each branch maps one button to its code and skips the call when no listener is set.
            if (this.sortTypeListener != null) {
                this.sortTypeListener.onSortTypeChanged(0);
            }
        } else if (checkedId == R.id.rb_happentiem_sort) {
            //发生时间优先
            if (this.sortTypeListener != null) {
                this.sortTypeListener.onSortTypeChanged(1);
            }
        } else if (checkedId == R.id.rb_label_sort) {
            //标签优先
            if (this.sortTypeListener != null) {
                this.sortTypeListener.onSortTypeChanged(2);
            }
        } else if (checkedId == R.id.rb_priority_sort) {
            //优先级优先
            if (this.sortTypeListener != null) {
                this.sortTypeListener.onSortTypeChanged(3);
            }
        }
    }


    /***
     * 排序类型监听
     */
    public interface SortTypeListener {
        /**
         * Receives 0 for default, 1 for occurrence time first, 2 for label first and 3 for
         * priority first.
         */
        void onSortTypeChanged(int sortType);
    }
}
