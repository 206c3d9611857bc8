package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The lesson's title and theme written on the blackboard of the main view. */
public class MeetBlackBoardTextView extends AppCompatTextView {

    public MeetBlackBoardTextView(Context context) {
        super(context);
    }

    public MeetBlackBoardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
