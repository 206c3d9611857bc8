package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of the message settings under "show notices as pop-ups"; MessageSettingActivity shows
 * it only while that switch is on.
 */
public class NoticePopupRemindType extends LinearLayout {

    public NoticePopupRemindType(Context context) {
        super(context);
    }

    public NoticePopupRemindType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
