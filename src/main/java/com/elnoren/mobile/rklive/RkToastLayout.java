/*
 * Draws a bar with a back button, a message and an action button, and handles every touch itself.
 * It decides which button was tapped by comparing the release point with each child's bounds. The
 * action button's current text is looked up in a fixed table to get an action code for the
 * listener.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 带返回按钮和操作按钮的提示栏
 */

public class RkToastLayout extends RelativeLayout {
    /**
     * backView and operateView are only used for hit-testing, because this layout intercepts every
     * touch before the children receive it.
     */
    public TextView backView, contentView, operateView;

    public ToastActionListener listener;

    public RkToastLayout(Context context) {
        super(context);
        initViews();
    }

    public RkToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RkToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Maps the action button's label text to an action code. A label not in the table makes a tap
     * on that button do nothing.
     */
    public static final Map<String, Integer> actionCodes = new HashMap<>(3);

    static {
        actionCodes.put("继续观看", ToastAction.ACTION_CONTINUE);
        actionCodes.put("重新加载", ToastAction.ACTION_RELOAD);
        actionCodes.put("关闭", ToastAction.ACTION_CLOSE);
    }

    public final void initViews() {
        setBackgroundColor(getContext().getResources().getColor(R.color.color_cc_bg_toolbar));
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_toast_layout, this);
        backView = findViewById(R.id.back);
        contentView = findViewById(R.id.content);
        operateView = findViewById(R.id.operate);
    }

    public RkToastLayout setContent(int resId) {
        contentView.setText(resId);
        return this;
    }

    public RkToastLayout setContent(CharSequence contentText) {
        contentView.setText(contentText);
        return this;
    }

    public RkToastLayout setOperateText(int resId) {
        operateView.setText(resId);
        return this;
    }

    public RkToastLayout setOperateText(CharSequence operateText) {
        operateView.setText(operateText);
        return this;
    }

    /**
     * Returning true for every event keeps touches away from the children, so onTouchEvent handles
     * all taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Reacts only on release. The touch point and the child bounds share the parent's coordinates,
     * so a plain range check finds the tapped button. The two checks are independent, and an
     * overlap would fire both callbacks. Consuming every event keeps touches from passing to views
     * behind the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            //点击返回按钮
            if (x >= backView.getLeft() && x <= backView.getRight()
                    && y >= backView.getTop() && y <= backView.getBottom()) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }

            //点击操作按钮
            if (x >= operateView.getLeft() && x <= operateView.getRight()
                    && y >= operateView.getTop() && y <= operateView.getBottom()) {
                if (listener != null) {
                    CharSequence actionText = operateView.getText();
                    String actionName = actionText.toString();
                    if (actionCodes.containsKey(actionName)) {
                        listener.onActionSelected(actionCodes.get(actionName));
                    }
                }
            }
        }
        return true;
    }

    public void setOnRkToastListener(ToastActionListener listener) {
        this.listener = listener;
    }

    public final static class ToastAction {
        public static final int ACTION_RELOAD = 1;
        public static final int ACTION_CONTINUE = 2;
        public static final int ACTION_CLOSE = 3;
    }

    /**
     * Must be set with setOnRkToastListener before taps are reported; while it is null, taps are
     * ignored.
     */
    public interface ToastActionListener {
        void onBackClicked();

        void onActionSelected(int action);
    }
}
