/*
 * Shows a tile with the number of members not fitting the main grid; tapping it opens
 * LessonMemberSwActivity with a currentPage extra of 1. setMember(0) hides the tile; any other
 * count shows it, sets the text and installs the click handler, and the click does nothing once
 * the context activity is destroyed.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonMemberSwActivity;
import com.gartetor.util.ImageLoader2;

/**
 * 类描述： 主界面成员显示
 *
 */
public class MainMemberMoreItemView extends RelativeLayout {
    public ViewGroup rlMember;
    public TextView tvMember;

    public MainMemberMoreItemView(Context context) {
        super(context);
        initView();
    }

    public MainMemberMoreItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainMemberMoreItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.course_online_mian_more_item, null);

        rlMember = contentView.findViewById(R.id.rl_member);
        tvMember = contentView.findViewById(R.id.tvMember);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF);
        addView(contentView, layoutParams);
    }

    /**
     * The count is inserted as text into the course_online_many_people format, e.g. 7 becomes "7";
     * each non-zero call replaces the click listener, while a zero count hides the tile and keeps
     * any earlier listener.
     */
    public void setMember(int count) {
        if (count == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        tvMember.setText(String.format(getContext().getString(R.string.course_online_many_people), count + ""));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a tap that arrives after the hosting activity has been destroyed from
                // starting a new activity.
                if(ImageLoader2.isActivityDestroyed(getContext())){
                    return;
                }
                Intent intent = new Intent(getContext(), LessonMemberSwActivity.class);
                intent.putExtra("currentPage", 1);
                getContext().startActivity(intent);
            }
        });
    }
}
