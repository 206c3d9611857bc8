/*
 * Bottom-anchored filter dialog for daily attendance statistics. onCreate must set the layout
 * before initViews, because initViews looks up the list and confirm views in that layout.
 * initViews builds the adapter from loadFilters, and each row tap runs toggleSelect. loadFilters
 * ticks the options whose seq matches the filters passed to the constructor, or ticks every option
 * when none were passed. On confirm, the selected options are posted on the default EventBus
 * inside a StatisticsFilterWrapper and the dialog closes.
 */
package com.elnoren.mobile.office.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFiltersAdapter;
import com.elnoren.mobile.office.bean.StatisticsFilterBean;
import com.elnoren.mobile.office.StatisticsFilterWrapper;
import com.elnoren.mobile.office.utils.AttendanceContext;
import com.elnoren.mobile.office.utils.DebouncedClickListener;
import com.elnoren.mobile.util.CollectionUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 描述：日统计考勤筛选
 */
public class DailyFilterDialog extends Dialog {

    public DailyStatisticsFiltersAdapter adapter;
    /**
     * Filters the caller had chosen before; loadFilters compares only their seq against the option
     * list and never changes them.
     */
    public final List<StatisticsFilterBean> filterBeans;
    public AppCompatTextView confirmView;

    public DailyFilterDialog(@NonNull Context context, List<StatisticsFilterBean> filters) {
        super(context, R.style.abnormal_dialog_style);
        filterBeans = filters;
    }

    /**
     * Flips the select flag of the tapped row: 1 becomes 0, and any other value becomes 1. Only
     * that row is redrawn.
     */
    private void toggleSelect(int position) {
        StatisticsFilterBean bean = adapter.getItem(position);
        if (bean.getSelect() == 1) {
            bean.setSelect(0);
        } else {
            bean.setSelect(1);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Every call gets a fresh option list from DailyFilterOptionEnum.valueOf() and clears each
     * flag to 0 before applying the caller's choice. For example, options with seq 1, 2 and 3 and
     * filterBeans holding seq 2 give only option 2 ticked; an empty or null filterBeans gives all
     * three ticked.
     */
    public final List<StatisticsFilterBean> loadFilters() {
        List<StatisticsFilterBean> statisticsFilters = AttendanceContext.DailyFilterOptionEnum.valueOf();
        if (!CollectionUtils.isEmpty(statisticsFilters)) {
            for (StatisticsFilterBean filterBean : statisticsFilters) {
                filterBean.setSelect(0);
            }
        }
        if (CollectionUtils.isEmpty(filterBeans)) {
            for (StatisticsFilterBean filterBean : statisticsFilters) {
                filterBean.setSelect(1);
            }
        }
        if (!CollectionUtils.isEmpty(filterBeans) && !CollectionUtils.isEmpty(statisticsFilters)) {
            for (StatisticsFilterBean selectItem : filterBeans) {
                for (StatisticsFilterBean item : statisticsFilters) {
                    // The break stops at the first option with a matching seq, so if the list held
                    // the same seq twice, only the first would be ticked.
                    if (selectItem.getSeq() == item.getSeq()) {
                        item.setSelect(1);
                        break;
                    }
                }
            }
        }

        return statisticsFilters;
    }

    public final void initViews() {
        Window window = getWindow();
        if (window != null) {
            // Pins the window to the bottom of the screen at full width, so it shows as a bottom
            // sheet.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
        SwipeRecyclerView2 recyclerView = findViewById(R.id.recyclerView);
        confirmView = findViewById(R.id.confirmTv);
        confirmView.setOnClickListener(confirmClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DailyStatisticsFiltersAdapter(loadFilters());
        adapter.setItemClickListener(this::toggleSelect);
        recyclerView.setAdapter(adapter);
    }

    public final DebouncedClickListener confirmClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The listener is only attached to confirmView, but the check keeps any other view
            // from posting filters.
            if (v == confirmView) {
                // With nothing selected, a toast is shown and the dialog stays open, so an empty
                // filter list is never posted.
                if (adapter.getSelectedFilters().size() <= 0) {
                    CxToast.makeText(DailyFilterDialog.this.getContext(), "").show();
                    return;
                }
                EventBus.getDefault().post(new StatisticsFilterWrapper(adapter.getSelectedFilters()));
                DailyFilterDialog.this.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_daily_stcts_filters_dialog);
        initViews();
    }
}
