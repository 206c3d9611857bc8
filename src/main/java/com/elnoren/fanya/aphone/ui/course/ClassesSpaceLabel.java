package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * Header row of the class task list that leads to the class space (the class chat); the task list
 * sets a plain click listener on it.
 */
public class ClassesSpaceLabel extends LinearLayout {

    public ClassesSpaceLabel(Context context) {
        this(context, null);
    }

    public ClassesSpaceLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.classes_space_label, this);
    }
}
