/*
 * Shows a full-screen, transparent, focusable popup that offers two feedback choices and passes
 * the chosen one to a listener. The constructor inflates the layout and makes this popup the click
 * handler of both choice views and of the root view. A tap on a choice dismisses the popup and
 * then calls the matching listener method, while a tap on the root only dismisses it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 反馈方式选择弹窗
 */

@NBSInstrumented //性能监测埋点
public class FeedbackMenuPopup extends PopupWindow implements View.OnClickListener {

    public View             contentView;
    public TextView         otherView, audioView;

    public MenuItemClickListener menuItemClickListener;

    public FeedbackMenuPopup(Context context) {

        super(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_feedback, null);
        audioView = (TextView) contentView.findViewById(R.id.tv_audio);
        otherView = (TextView) contentView.findViewById(R.id.tv_other);// 除语音以外的反馈

        audioView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        // Taps on the root view, which fills the whole screen around the choices, close the popup
        // without making a choice.
        contentView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);// 返回键处理
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setOutsideTouchable(true);// 允许手势触摸

    }


    public void setMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit instrumentation hooks wrap the whole handler, so every branch below is
        // recorded.
        NBSActionInstrumentation.onClickEventEnter(v);

        // Each choice dismisses the popup before calling the listener; with no listener set, the
        // popup simply closes.
        if (v.equals(audioView)) {
            dismiss();
            if (menuItemClickListener != null)
                menuItemClickListener.onAudioItemClick();
        } else if (v.equals(otherView)) {
            dismiss();
            if (menuItemClickListener != null)
                menuItemClickListener.onOtherItemClick();
        } else if (v.equals(contentView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override

    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }


    /**
     * Callbacks for the two choices; neither one is called for a tap on the background.
     */
    public interface MenuItemClickListener {
        void onAudioItemClick();

        void onOtherItemClick();
    }

}
