/*
 * Shows a bottom-anchored popup panel of tool entries, split into pages of up to eight with four
 * per row, plus an optional toolbar that has a dismiss button and a configurable right-hand icon.
 * showPanel inflates the layout and builds one SwipeRecyclerView per page inside a ViewPager with
 * a dot indicator. It then creates the PopupWindow, keeps it in popupWindow, shows it and
 * registers it with PopupManager. Tool taps go to operateListener.onToolClick, the right icon goes
 * to onRightClick, and closing the window goes to dismissListener. The listeners are read at click
 * time, so they can be set before or after showPanel.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.viewpagerindicator.CirclePageIndicator;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部工具弹窗
 */
public class BottomToolPopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Window made by the latest successful showPanel call, which replaces any earlier one; it
     * stays null until then, so dismiss and isShowing check it first.
     */
    public PopupWindow popupWindow;
    public OnItemOperateListener operateListener;
    /**
     * When false, the toolbar is GONE and the right icon is never wired.
     */
    public boolean showToolBar;
    /**
     * The right icon is loaded and clickable only when this is non-null and getShow() returns 1;
     * otherwise the icon is GONE.
     */
    public RightConfig config;
    public OnWindowDismissListener dismissListener;
    /**
     * Chooses between a full-screen window with a dim background and a wrap-content window with a
     * transparent background.
     */
    public boolean showBackground;

    public BottomToolPopup(boolean showToolBar, RightConfig config, boolean showBackground) {
        this.showToolBar = showToolBar;
        this.showBackground = showBackground;
        this.config = config;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void setOperateListener(OnItemOperateListener listener) {
        operateListener = listener;
    }

    public void setDismissListener(OnWindowDismissListener listener) {
        this.dismissListener = listener;
    }


    /**
     * A null or empty list returns before anything is built, so popupWindow keeps whatever an
     * earlier call left in it.
     */
    public void showPanel(Context context, View parent, List<BottomTool> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_options_panel, null);
        // A tap on the panel's root view, outside any child that takes the click, closes the
        // window. The field is assigned further down in this method before the view is shown, so
        // it is non-null when this runs.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View toolBar = popView.findViewById(R.id.toolBar);
        if (showToolBar) {
            ImageButton btnDismiss = (ImageButton) popView.findViewById(R.id.btn_dismiss);
            btnDismiss.setOnClickListener(this);
            toolBar.setVisibility(View.VISIBLE);

            ImageView btnRight = popView.findViewById(R.id.btn_right);
            if (config != null && config.getShow() == 1) {
                ImageLoader2.loadImage(context, config.getIcon(), btnRight, 0);
                btnRight.setOnClickListener(this);
            } else {
                btnRight.setVisibility(View.GONE);
            }
            toolBar.setVisibility(View.VISIBLE);
        } else {
            toolBar.setVisibility(View.GONE);
        }
        // The dismiss button is wired whether or not the toolbar is visible.
        ImageButton btnDismiss = (ImageButton) popView.findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(this);

        ViewPager vpOption = popView.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = popView.findViewById(R.id.indicator);
        List<SwipeRecyclerView> viewList = new ArrayList<>();
        // index is the 1-based page number; page i holds items from (i-1)*8 up to min(8*i, size).
        int index = 1;
        // 每页最多 8 个工具
        do {
            // With 10 tools, page 1 takes subList(0, 8), then page 2 takes subList(8, 10), because
            // 10 is less than 16.
            List<BottomTool> tabs = list.size() >= 8 * index ? list.subList((index - 1) * 8, 8 * index) :
                    list.subList((index - 1) * 8, list.size());
            SwipeRecyclerView recyclerView = new SwipeRecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(layoutManager);
            BottomToolAdapter adapter = new BottomToolAdapter(context, tabs);
            // position counts within this page's tabs, so the lookup uses the page sublist and not
            // the full list.
            recyclerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    BottomTool tab = tabs.get(position);
                    if (operateListener != null) {
                        operateListener.onToolClick(tab);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            index++;
            viewList.add(recyclerView);
        } while (list.size() > (index - 1) * 8);
        SubjectPagerAdapter adapter = new SubjectPagerAdapter(viewList);
        vpOption.setAdapter(adapter);
        indicator.setViewPager(vpOption);
        // With a single page the dots carry no information, so the indicator is hidden.
        if (viewList.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        if (showBackground) {
            // The last argument makes the window focusable, so it takes key events such as back.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(com.gartetor.R.style.popupwindow_bottom_anmation);
        }
        // Touches outside the window's content also dismiss it; every dismissal path ends in
        // onDismiss below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Registered so PopupManager can also track this window.
        PopupManager.getInstance().addWindow(popupWindow);
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the dismiss and right buttons, told apart by view id. The right
        // button is only clickable when config is non-null, so config is non-null on that branch.
        int id = v.getId();
        if (id == R.id.btn_dismiss) {
            popupWindow.dismiss();
        } else if (id == R.id.btn_right) {
            if (operateListener != null) {
                operateListener.onRightClick(config);
            }
        }
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onWindowDismiss();
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnWindowDismissListener {
        void onWindowDismiss();
    }

    /**
     * Receives the tapped BottomTool from the current page, or the config the right icon was built
     * from.
     */
    public interface OnItemOperateListener {
        void onToolClick(BottomTool bottomTool);

        void onRightClick(RightConfig rightConfig);
    }
}
