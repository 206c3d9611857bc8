package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.chat.ConversationInfo;

public class FloatingCountTouchListener implements View.OnTouchListener, MsgCountView.OnCountViewChangeListener {


    public WindowManager windowManager;
    public WindowManager.LayoutParams lp;
    public MsgCountView countView;
    public View anchorView;

    public FloatingCountTouchListener(Context context) {
        countView = new MsgCountView(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.TRANSLUCENT;
        countView.setOnCountViewChangeListener(this);
    }

    /** The badge was pulled off its row: it stays hidden, its conversation counts as read. */
    @Override
    public void onItemSelected(ConversationInfo conversationInfo) {
        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExplosionEnd(ConversationInfo conversationInfo) {
        if(countView.getParent() != null) {
            windowManager.removeView(countView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.anchorView = v;
            v.setVisibility(View.INVISIBLE);
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            float cx = pos[0] + v.getWidth() / 2;
            float cy = pos[1] + v.getHeight() / 2;
            String text = ((TextView)v).getText().toString();
            ConversationInfo conversationInfo = (ConversationInfo) v.getTag();
            countView.setCountInfo(cx, cy, text, conversationInfo, v.getWidth(), v.getHeight());
            if(countView.getParent() != null) {
                windowManager.removeView(countView);
            }
            windowManager.addView(countView, lp);
        }
        v.getParent().requestDisallowInterceptTouchEvent(true);
        countView.onTouchEvent(event);
        return true;
    }

    @Override
    public void reset() {
        if(countView.getParent() != null) {
            windowManager.removeView(countView);
        }
        anchorView.setVisibility(View.VISIBLE);
    }
}
