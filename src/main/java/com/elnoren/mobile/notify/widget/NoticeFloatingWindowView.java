package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;

/**
 * The strip a pushed notice shows at the top of the screen (FloatingNoticeManager): the sender's
 * icon, the title and the start of the text, and a close mark; hidden while the app is in the
 * background.
 */
public class NoticeFloatingWindowView extends FrameLayout {
    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;

    public NoticeFloatingWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_notice_floating_window, this, true);
        iconView = findViewById(R.id.header_toast_smallimg);
        titleView = findViewById(R.id.header_toast_name);
        contentView = findViewById(R.id.header_toast_content);
    }

    public void setTitleAndContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }

    public void setIcon(String url) {
        ImageLoader2.loadImage(getContext(), url, iconView);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
