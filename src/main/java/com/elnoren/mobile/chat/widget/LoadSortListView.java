/*
 * Same empty-tip and loading wrapper as LoadListView, but it inflates view_load_sort_list and
 * holds a DragSortListView. Construction calls init, which inflates the layout and then binds the
 * children in findViews, so fields are ready once the constructor returns. showNoData sets the
 * arrow and tip text, refreshEmptyState shows or hides the tip by the adapter's count, and the
 * loading methods only make the loading view visible.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.mobeta.android.dslv.DragSortListView;

public class LoadSortListView extends LinearLayout {
    /**
     * 这个列表元素显示会在数据为空时出现的提示
     */
    public RelativeLayout noListTipLayout;
    public TextView noDataArrow;
    public TextView noDataTip;
    /**
     * 这个列表元素显示标志位
     */
    public View loadingView;
    public View reloadView;
    public TextView loadingText;
    /**
     * The cast in findViews needs the layout's listView id to be a DragSortListView, or
     * construction throws ClassCastException.
     */
    public DragSortListView listView;

    /**
     * Taken from the layout's loading label at findViews time and used as the fallback for null or
     * empty loading text.
     */
    public String defaultLoadingText;

    /**
     * Not attached anywhere until addHeader puts it above the list rows.
     */
    public View searchBarHeader;

    public LoadSortListView(Context context) {
        super(context);
        init();
    }

    public LoadSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addHeader() {
        listView.addHeaderView(searchBarHeader);
    }

    public final void findViews() {
        listView = (DragSortListView) findViewById(R.id.listView);

        noListTipLayout = (RelativeLayout) findViewById(R.id.vg_no_list_tip);
        noDataArrow = (TextView) findViewById(R.id.v_no_data_arrow);
        noDataTip = (TextView) findViewById(R.id.tv_no_data_tip);

        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        defaultLoadingText = loadingText.getText().toString();
        // A null root means the header's own root layout parameters from XML are not applied.
        searchBarHeader = LayoutInflater.from(getContext()).inflate(com.gartetor.R.layout.search_bar_normal, null);
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_load_sort_list, this);
        findViews();
    }

    /**
     * 显示空列表提示
     *
     * @param hasArrow 提示文字上方有箭头
     * @param tip      提示语
     */
    public void showNoData(boolean hasArrow, String tip) {
        if (hasArrow) {
            noDataArrow.setVisibility(View.VISIBLE);
        } else {
            noDataArrow.setVisibility(View.GONE);
        }

        // An empty or null tip shows the has_no_data string instead.
        if (TextUtils.isEmpty(tip)) {
            noDataTip.setText(R.string.has_no_data);
        } else {
            noDataTip.setText(tip);
        }
    }

    public void showLoading() {
        showLoadingText(null);
    }

    /**
     * The loading view is made visible but never hidden by this class.
     */
    public void showLoadingText(String loadingText) {
        loadingView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(loadingText)) {
            this.loadingText.setText(loadingText);
        } else {
            this.loadingText.setText(defaultLoadingText);
        }
    }

    /**
     * Calls notifyDataSetChanged before reading getCount, so the count is the current one; with a
     * null adapter the count stays 0 and the tip is shown.
     */
    public void refreshEmptyState(BaseAdapter adapter) {
        int count = 0;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
            count = adapter.getCount();
        }

        if (count == 0) {
            noListTipLayout.setVisibility(View.VISIBLE);
        } else {
            noListTipLayout.setVisibility(View.GONE);
        }
    }

    public DragSortListView getListView() {
        return listView;
    }
}
