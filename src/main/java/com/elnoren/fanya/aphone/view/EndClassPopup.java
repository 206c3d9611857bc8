/*
 * Shows a full-screen popup with two options and a cancel button, building a new window on every
 * showPopup call. The window is focusable, centered over the parent's window and registered with
 * PopupManager. Tapping the background container or cancel only closes it. Each option button
 * calls the matching PopupOptionListener method and then closes the window.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;

/**
 * 结束课堂弹出窗口
 */
public class EndClassPopup {
    private Context context;

    /**
     * Not null-checked when used, so it must be set before either option button is tapped.
     */
    private PopupOptionListener optionListener;

    public EndClassPopup(Context context) {
        this.context = context;
    }

    public void setOptionListener(PopupOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void showPopup(View parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.end_class_popwindow_view, null);
        // Focusable true lets the popup take touches and the back key; MATCH_PARENT in both
        // directions makes it cover the whole window.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A color value of 0 is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });    //监听触屏事件
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);
        //按钮监听
        Button btnOption2 = (Button) view.findViewById(R.id.btn_option2);
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the window closes.
                optionListener.onOption2Selected();
                popupWindow.dismiss();
            }
        });
        Button btnOption3 = (Button) view.findViewById(R.id.btn_option3);
        btnOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onOption3Selected();
                popupWindow.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }


    /**
     * 弹出窗口处理
     */
    public interface PopupOptionListener {
        //选项2
        void onOption2Selected();

        //选项3
        void onOption3Selected();
    }
}
