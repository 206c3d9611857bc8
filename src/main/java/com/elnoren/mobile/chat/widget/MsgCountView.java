package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.chat.ConversationInfo;

/**
 * The unread badge of a conversation row while it is dragged: drawn over the window where the
 * finger is, joined to where it started while it stays near. Let go far enough away, it bursts
 * and the conversation counts as read; let go near, it goes back to its row.
 */
public class MsgCountView extends View {

    public interface OnCountViewChangeListener {
        /** The badge was pulled off: its conversation is to be read. */
        void onItemSelected(ConversationInfo conversationInfo);

        /** The burst is over: the view can go. */
        void onExplosionEnd(ConversationInfo conversationInfo);

        /** Let go near its row: the badge goes back. */
        void reset();
    }

    private static final long BURST_MILLIS = 300;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCountViewChangeListener listener;
    private ConversationInfo conversationInfo;
    private String text;
    private float startX;
    private float startY;
    private float x;
    private float y;
    private float radius;
    private boolean bursting;

    public MsgCountView(Context context) {
        super(context);
        badgePaint.setColor(Color.rgb(0xF5, 0x3F, 0x3F));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCountViewChangeListener(OnCountViewChangeListener listener) {
        this.listener = listener;
    }

    /** The badge to drag: centre on screen, its text, its conversation and its size. */
    public void setCountInfo(float cx, float cy, String text, ConversationInfo info, int width, int height) {
        this.startX = cx;
        this.startY = cy;
        this.x = cx;
        this.y = cy;
        this.text = text;
        this.conversationInfo = info;
        this.radius = Math.max(width, height) / 2f;
        this.bursting = false;
        textPaint.setTextSize(height * 0.7f);
        invalidate();
    }

    /** How far the badge may go before letting it go bursts it: four times its size. */
    private float burstDistance() {
        return radius * 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bursting) {
            return true;
        }
        x = event.getRawX();
        y = event.getRawY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float distance = (float) Math.hypot(x - startX, y - startY);
            if (action == MotionEvent.ACTION_UP && distance > burstDistance()) {
                bursting = true;
                if (listener != null) {
                    listener.onItemSelected(conversationInfo);
                }
                postDelayed(() -> {
                    if (listener != null) {
                        listener.onExplosionEnd(conversationInfo);
                    }
                }, BURST_MILLIS);
            } else if (listener != null) {
                listener.reset();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] location = new int[2];
        getLocationOnScreen(location);
        float drawX = x - location[0];
        float drawY = y - location[1];
        if (bursting) {
            badgePaint.setAlpha(96);
            canvas.drawCircle(drawX, drawY, radius * 1.5f, badgePaint);
            badgePaint.setAlpha(255);
            return;
        }
        float distance = (float) Math.hypot(x - startX, y - startY);
        if (distance <= burstDistance()) {
            float anchorRadius = radius * (1 - distance / burstDistance());
            canvas.drawCircle(startX - location[0], startY - location[1], anchorRadius, badgePaint);
            badgePaint.setStrokeWidth(anchorRadius);
            canvas.drawLine(startX - location[0], startY - location[1], drawX, drawY, badgePaint);
        }
        canvas.drawCircle(drawX, drawY, radius, badgePaint);
        if (text != null) {
            canvas.drawText(text, drawX, drawY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
