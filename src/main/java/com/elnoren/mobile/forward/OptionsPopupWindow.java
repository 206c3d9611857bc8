/*
 * Shows a bottom-anchored popup that lays the given option keys out in pages of at most eight,
 * four per row, inside a ViewPager with a circle indicator, and passes the tapped option to
 * onItemOperateListener. Each call to show builds a new PopupWindow and stores it in popupWindow,
 * which dismiss4, isShowing and the close-button handler then act on. Closing the window in any
 * way runs onDismiss, which forwards to onWindowDismissListener. Set showCloseButton and
 * showBackground before calling show, because they are read only while the window is built.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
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

/**
 * Function: 弹出选项
 *
 */
@NBSInstrumented
public class OptionsPopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public boolean showCloseButton = true;//一些不需要关闭按钮的地方设置为false
    public boolean showBackground = false;
    /**
     * Holds the window from the most recent show call and is null until the first call; an earlier
     * window is not closed when a new one replaces it.
     */
    public PopupWindow popupWindow;
    public OnItemOperateListener onItemOperateListener;
    public OnWindowDismissListener onWindowDismissListener;

    public OptionsPopupWindow() {
    }

    public OptionsPopupWindow(boolean showCloseButton, boolean showBackground) {
        this.showCloseButton = showCloseButton;
        this.showBackground = showBackground;
    }

    /**
     * Does nothing if show was never called or the window is already closed.
     */
    public void dismiss4() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns false before the first show call instead of throwing.
     */
    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void setOnItemOperateListener(OnItemOperateListener listener) {
        this.onItemOperateListener = listener;
    }

    public void setOnWindowDismissListener(OnWindowDismissListener listener) {
        this.onWindowDismissListener = listener;
    }

    /**
     * Does nothing for a null or empty map, so no window is created and popupWindow keeps its
     * previous value.
     */
    public void show(Context context, View anchor, LinkedHashMap<String, Integer> options) {
        if (null == options || options.isEmpty()) {
            return;
        }

        // Works on a copy so the keys and the map passed to each page adapter stay in the caller's
        // insertion order. The order is fixed even if the caller later changes its own map.
        Map<String, Integer> optionsMap = new LinkedHashMap<>();
        List<String> optionKeys = new ArrayList<String>();
        optionsMap.putAll(options);
        // The key list decides which option lands on which page and cell.
        Collections.addAll(optionKeys, optionsMap.keySet().toArray(new String[optionsMap.keySet().size()]));

        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_options_panel, null);
        //点击面板空白处关闭
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The field here refers to the window this call creates below; a click can only
                // arrive once it is shown.
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View toolBar = contentView.findViewById(R.id.toolBar);
        if (showCloseButton) {
            ((ImageButton) contentView.findViewById(R.id.btn_dismiss)).setOnClickListener(this);
            toolBar.setVisibility(View.VISIBLE);
        } else {
            toolBar.setVisibility(View.GONE);
        }
        ((ImageButton) contentView.findViewById(R.id.btn_dismiss)).setOnClickListener(this);
        ViewPager vp_operation = (ViewPager) contentView.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
        List<GridView> pageViews = new ArrayList<>();
        int pageCount = 1;
        // Splits the keys into pages of eight. With 10 keys, page 1 takes keys 0 to 7 and page 2
        // takes 8 and 9, and the loop stops because 10 <= 16. With exactly 8 keys it stops after
        // one page because 8 <= 8.
        do {
            // The last page takes whatever remains, and subList returns a view of optionKeys, not
            // a copy.
            List<String> subOptionKeys = optionKeys.size() >= pageCount * 8 ? optionKeys.subList((pageCount - 1) * 8, pageCount * 8) : optionKeys.subList((pageCount - 1) * 8, optionKeys.size());
            GridView gridView = new GridView(context);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setNumColumns(4);
            ResourceOptionAdapter resourceOptionAdapter = new ResourceOptionAdapter(context, subOptionKeys, optionsMap);
            gridView.setAdapter(resourceOptionAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Sends the adapter's item at the tapped cell, cast to String, to the
                    // listener; taps are ignored when no listener is set.
                    String text = (String) parent.getItemAtPosition(position);
                    if (null != onItemOperateListener) {
                        onItemOperateListener.onItemOperate(text);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(gridView);
            pageCount++;
            if (optionKeys.size() <= 8 * (pageCount - 1)) {
                break;
            }
        } while (true);

        GridPagerAdapter2 gridPagerAdapter = new GridPagerAdapter2(pageViews);
        vp_operation.setAdapter(gridPagerAdapter);
        indicator.setViewPager(vp_operation);
        // With a single page there is nothing to swipe, so the indicator is hidden.
        if (pageViews.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        // With a background, the window fills the screen and is tinted translucent. Without one,
        // it wraps its content and is transparent; both cases use a focusable window.
        if (showBackground) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(com.gartetor.R.style.popupwindow_bottom_anmation);
        }

        // Lets a touch outside the content close the window, which also reaches onDismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Registers the window with the shared PopupManager instance after it is shown.
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the close button is handled; other views that use this listener do nothing.
        switch (v.getId()) {
            case R.id.btn_dismiss:
                popupWindow.dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss() {
        if (null != onWindowDismissListener) {
            onWindowDismissListener.onWindowDismiss();
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(View view, int position);
    }

    public interface OnItemOperateListener {
        void onItemOperate(String text);
    }

    public interface OnWindowDismissListener {
        void onWindowDismiss();
    }
}
