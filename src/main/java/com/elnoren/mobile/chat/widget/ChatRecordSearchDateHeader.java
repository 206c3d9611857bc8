/*
 * Text view that styles itself on creation as a header label: 13sp text, fixed text and background
 * colors, 10dp left padding and 3dp on the other sides.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class ChatRecordSearchDateHeader extends AppCompatTextView {

    public ChatRecordSearchDateHeader(Context context) {
        // Delegates so the style is applied once, from the two-argument constructor.
        this(context, null);
    }

    public ChatRecordSearchDateHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public final void applyStyle() {
        setTextSize(13f);
        setTextColor(getResources().getColor(R.color.color_chat_attachment));
        setBackgroundColor(getResources().getColor(R.color.color_f5f6f8));
        int padding = (int) DimensionUtils.dpToPx(getContext(), 10);
        int padding2 = (int) DimensionUtils.dpToPx(getContext(), 3);
        setPadding(padding, padding2, padding2, padding2);
    }
}
