/*
 * Shows a full-screen popup of IssuingArray entries as rows in a height-capped scroll view and
 * lets the user pick one before confirming. populateItems builds one row per entry, pre-marks any
 * entry whose check flag is 1, and keeps the row views and their check icons in lists parallel to
 * items. Row taps move the mark and set selectedItem. Send dismisses and passes selectedItem to
 * the listener, while cancel only dismisses.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.IssuingArray;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DeptSelectPopup extends PopupWindow implements View.OnClickListener {
    public DeptSelectListener itemClickListener;

    public TextView cancelView;
    public TextView sendView;
    public ViewGroup itemContainer;
    public ScrollView scrollView;
    public List<IssuingArray> items;
    /**
     * Index i holds the icon of row i, parallel to items and itemViews.
     */
    public List<View> checkIcons = new ArrayList<>();
    public List<View> itemViews = new ArrayList<>();
    /**
     * Holds the last entry whose check flag is 1, or null if there is none; it stays null on send
     * unless a row is tapped.
     */
    public IssuingArray selectedItem;
    public Context context;
    public final LayoutInflater inflater;


    public DeptSelectPopup(Context context, List<IssuingArray> items) {
        super();
        // These fields must be set before initViews, which calls populateItems and reads them.
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        View popupView =
                LayoutInflater.from(context).inflate(R.layout.layout_select_func_dept_popup, null);
        initViews(popupView);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
    }

    public final void initViews(View popupView) {
        cancelView = (TextView) popupView.findViewById(R.id.tv_cancel);
        sendView = (TextView) popupView.findViewById(R.id.tv_send);
        scrollView = (ScrollView) popupView.findViewById(R.id.scrollView);
        itemContainer = (ViewGroup) popupView.findViewById(R.id.ll_container);
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        populateItems();
    }

    public final void populateItems() {
        // A null list adds no rows and keeps the scroll view's layout height; an empty list sets
        // that height to 0.
        if (items != null) {
            // The height is the smaller of the content height and half the screen minus the status
            // bar and 136dp. For example, if dpToPx gives 168 for 56dp and 408 for 136dp, a 1920px
            // screen with a 72px status bar caps it at 960 - 72 - 408 = 480. Each row counts 169,
            // so 2 rows give 338, and 5 rows (845) are capped at 480 and scroll.
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            int height = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight();  // 获取屏幕高度
            int statusHeight = ScreenUtil.getStatusBarHeight(context); // 获取状态栏高度
            // 获取popup可用高度
            int availableHeight = (int) (height / 2 - statusHeight - DimensionUtils.dpToPx(context, 136));
            // 获取内容高度
            int contentHeight = (int) ((DimensionUtils.dpToPx(context, 56) + 1) * items.size());
            // 如果内容高度小于可用高度则取内容高度
            if (contentHeight < availableHeight) {
                params.height = contentHeight;
            } else {
                params.height = availableHeight;
            }
            scrollView.setLayoutParams(params);

            for (IssuingArray item : items) {
                View itemView = inflater.inflate(R.layout.item_select_func_dept, null);
                TextView itemNameTV = itemView.findViewById(R.id.tv_name);
                itemNameTV.setText(item.getName());
                ImageView checkIcon = itemView.findViewById(R.id.iv_select);
                if (item.getCheck() == 1) {
                    itemView.setBackgroundColor(Color.parseColor("#FFF9FAFC"));
                    checkIcon.setVisibility(View.VISIBLE);
                    // When several entries are flagged, each is marked but the last one becomes
                    // selectedItem.
                    selectedItem = item;
                }
                itemViews.add(itemView);
                checkIcons.add(checkIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The row's position among the container's children is used as its index
                        // into items, which holds only while the container has just these rows,
                        // added in items order.
                        int index = itemContainer.indexOfChild(v);
                        selectedItem = items.get(index);
                        // Each tap repaints every row so that only the tapped one stays
                        // highlighted with its icon shown, which also clears a preselected row.
                        for (int i = 0; i < itemViews.size(); i++) {
                            itemViews.get(i).setBackgroundColor(Color.parseColor(i == index ? "#FFF9FAFC" : "#FFFFFFFF"));
                            checkIcons.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                itemContainer.addView(itemView);
            }
        }
    }

    public void setItemClickListener(DeptSelectListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(cancelView)) {
            this.dismiss();
        } else if (v.equals(sendView)) {
            // The callback runs after dismissal and receives selectedItem even when it is null.
            this.dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(selectedItem);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface DeptSelectListener {
        void onItemSelected(IssuingArray item);
    }

}
