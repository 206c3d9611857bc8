/*
 * A horizontal, vertically centred strip that inflates its layout into itself and exposes the text
 * and close views as public fields. It attaches no listeners, so callers fill the text and handle
 * closing.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class ConversationNotificationHeaderView extends LinearLayout{

    public ImageView closeButton;
    public TextView notificationItemText;

    public ConversationNotificationHeaderView(Context context) {
        this(context,null);
    }

    public ConversationNotificationHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating with this view as the root attaches the children directly, so findViewById works
     * right after. The one-argument constructor also reaches here.
     */
    public final void initViews(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.header_conversation_notification,this);
        notificationItemText = findViewById(R.id.tvNotificationItem);
        closeButton = findViewById(R.id.vNotificationItemClose);
    }
}
