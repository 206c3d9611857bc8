package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The list header of a notice's readers that counts the readers outside the unit; a tap opens
 * their list. Hidden, it takes no room in the list.
 */
public class NoticeOutsidersReadHeader extends LinearLayout {
    public View contentView;
    public TextView countView;

    public NoticeOutsidersReadHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_notice_outsiders_read_header, this, true);
        contentView = findViewById(R.id.ll_outsiders_read);
        countView = findViewById(R.id.tv_outsiders_read_count);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void hide() {
        contentView.setVisibility(GONE);
    }

    public void setReaderCount(String count) {
        countView.setText(count);
    }
}
