/*
 * Shows a mark entry's user name and login name in two text views, with text sized by screen
 * orientation.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.MarkData;

import app.util7.HexUtils;

public class VideoMarkView extends RelativeLayout {
    public AppCompatTextView nameView;
    public AppCompatTextView numberView;

    public VideoMarkView(Context context) {
        this(context, null);
    }

    public VideoMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from the three-argument constructor, so both text views exist before bind is called.
     */
    public final void initView(Context context) {
        View.inflate(context, R.layout.view_course_mark, this);
        nameView = (AppCompatTextView) findViewById(R.id.name);
        numberView = (AppCompatTextView) findViewById(R.id.number);
    }

    /**
     * A null mark returns and leaves the views unchanged, and a blank name or login name shows as
     * empty text. Portrait gets 11sp; any other orientation value, landscape included, gets 16sp,
     * because setTextSize(float) works in scaled pixels.
     */
    public void bind(MarkData markData,int orientation) {
        if (markData == null)
            return;
        nameView.setText(HexUtils.isBlank(markData.getUname()) ? "" : markData.getUname());
        numberView.setText(!HexUtils.isBlank(markData.getLoginName()) ? markData.getLoginName() : "");
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            nameView.setTextSize(16);
            numberView.setTextSize(16);
        }else {
            nameView.setTextSize(11);
            numberView.setTextSize(11);
        }
    }
}
