/*
 * Shows share options in a bottom popup whose grid is split into pages of eight, four per row,
 * inside a ViewPager with a page indicator. show copies the options and slices their labels into
 * pages. Each page gets a ShareOptionAdapter and a click handler that passes the tapped label to
 * itemListener. show then picks a full-screen or wrap-content popup from showBackground and
 * registers it with PopupManager. Tapping the panel root or its cancel button dismisses the popup,
 * and each dismissal is forwarded to dismissListener.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class SharePanel implements View.OnClickListener, PopupWindow.OnDismissListener {
    public interface OnItemOperateListener {
        void onItemSelected(String item);
    }

    public interface ItemClickListener {
        void onItemPicked(View view, int position);
    }

    public interface OnPanelDismissListener {
        void onDismissed();
    }

    /**
     * Replaced on each successful show; it stays null until the first one.
     */
    public PopupWindow popupWindow;

    // item点击的监听
    public OnItemOperateListener itemListener;
    // 宿主Window消失的监听
    public OnPanelDismissListener dismissListener;

    public boolean showCloseButton = true;
    /**
     * Read by show to choose a full-screen popup with its own animation or a wrap-content bottom
     * popup with a transparent background.
     */
    public boolean showBackground = false;

    public SharePanel() {

    }

    public SharePanel(boolean showCloseButton, boolean showBackground) {
        this.showCloseButton = showCloseButton;
        this.showBackground = showBackground;
    }

    public void dismiss() {
        // The null check makes this a no-op before show has run or when show returned early.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setItemListener(OnItemOperateListener listener) {
        this.itemListener = listener;
    }

    public void setDismissListener(OnPanelDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 显示分享的item,并设置Listener
     *
     * @param context the parent Context
     * @param parent  parent View, of which window token the panel should attach
     * @param items   item list to show
     */
    public void show(Context context, View parent, LinkedHashMap<String, Integer> items) {
        // Null or empty items show nothing and leave any earlier popupWindow in place.
        if (items == null || items.isEmpty()) {
            return;
        }
        Map<String, Integer> data = new LinkedHashMap<>();
        List<String> selectKeys = new ArrayList<>();
        data.putAll(items);
        // Keys are taken in the map's iteration order, so the copy into a LinkedHashMap keeps the
        // caller's option order on the pages.
        String[] keys = data.keySet().toArray(new String[data.keySet().size()]);
        Collections.addAll(selectKeys, keys);

        View view = LayoutInflater.from(context).inflate(R.layout.pw_share_options_panel, null);
        // A click on the inflated root dismisses the popup. This uses popupWindow, which is
        // assigned further down before the popup is shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        final ViewPager vpOperation = (ViewPager) view.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        List<GridView> gvs = new ArrayList<>();

        // Labels are cut into slices of eight. With 10 options, page 1 gets subList(0, 8) and page
        // 2 gets subList(8, 10). The loop then stops because 10 > 16 is false. With exactly 8
        // options, one page is built and 8 > 8 ends the loop.
        int page = 1;
        do {
            List<String> pageData;
            int pageSize = 8;
            if (selectKeys.size() >= page * pageSize) {
                pageData = selectKeys.subList((page - 1) * pageSize, page * pageSize);
            } else {
                pageData = selectKeys.subList((page - 1) * pageSize, selectKeys.size());
            }
            GridView gv = new GridView(context);
            gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gv.setNumColumns(4);
            // Each page's adapter receives only its slice of labels but the full label-to-icon
            // map.
            gv.setAdapter(new ShareOptionAdapter(context, pageData, data));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The label is read from this page's adapter, so position is relative to the
                    // page's slice, not to the whole option list.
                    String option = (String) parent.getItemAtPosition(position);
                    if (itemListener != null) {
                        itemListener.onItemSelected(option);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            gvs.add(gv);
            page++;
        } while (selectKeys.size() > (page - 1) * 8);

        GridPagerAdapter2 adapter = new GridPagerAdapter2(gvs);
        vpOperation.setAdapter(adapter);
        indicator.setViewPager(vpOperation);
        if (gvs.size() == 1) {
            // 如果只一页则不显示指示器
            indicator.setVisibility(View.GONE);
        }
        // Both variants are focusable, so the popup takes key input such as back while it is
        // shown.
        if (showBackground) {
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("")));
            popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(com.gartetor.R.style.popupwindow_bottom_anmation);
        }
        // Touches outside the popup's bounds dismiss it; in the full-screen variant the popup
        // covers the whole window.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(this);
        // Shown at the bottom of parent's window with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btnCancel) {
            popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }
}
