/*
 * Shows the top bar of an EPUB reader with back, share and more-menu buttons. Every click goes to
 * the action listener. The bar background and the back and more icons follow the reader's
 * background color. A strip above the bar is colored by one of two methods, and changeReadMode
 * uses only the one for Android 6 and later. The bar's background absorbs touches so they stay in
 * the bar.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class EpubReaderTopBar extends BaseReaderLayout implements View.OnClickListener {

    public RelativeLayout epub_top_bg;
    public ImageView iv_back;
    public ImageView iv_more_menu;
    public View top_status_view;
    public ImageView iv_share;
    public ImageView ivShadow;

    public EpubReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubReaderTopBar(Context context) {
        super(context);
    }


    @Override
    public void changeReadMode() {
        super.changeReadMode();

        changeTheme();
        changeStatusAboveAndroidOS6BarColor();
    }

    /**
     * Unlike the no-argument version, this leaves the status strip's color unchanged, and readMode
     * is ignored.
     */
    public void changeReadMode(int readMode) {
        changeTheme();
    }


    private void changeTheme() {
        // Needs mBookReaderInfo and its settings to be non-null. A background matching none of the
        // four colors leaves the previous bar color and icons in place.
        if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()) {
            epub_top_bg.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            setDarkIcon();
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()) {
            epub_top_bg.setBackgroundColor(getContext().getResources().getColor(R.color.epub_black_title_bar_bg_color));
            setWhiteIcon();
        } else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()) {
            epub_top_bg.setBackgroundColor(getContext().getResources().getColor(R.color.yellow_f8f4ec));
            setDarkIcon();
        } else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()) {
            epub_top_bg.setBackgroundColor(getContext().getResources().getColor(R.color.green_cbe9cf));
            setDarkIcon();
        }
    }

    /**
     * For the three light backgrounds the strip becomes light gray instead of the bar color; the
     * black background gets the title bar color.
     */
    public void changeBelowAndroidOS6StatusBarColor() {
        if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(Color.LTGRAY);
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_title_bar_bg_color));
        } else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(Color.LTGRAY);
        } else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(Color.LTGRAY);
        }
    }

    public void changeStatusAboveAndroidOS6BarColor() {
        // Uses the same color as the bar for each background, so the strip matches the bar beneath
        // it.
        if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_title_bar_bg_color));
        } else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
        } else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()) {
            top_status_view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
        }

    }

    @Override
    public void hidden() {
        super.hidden();
        // Passes -1 where the bottom bar passes 1.
        showView(this, false, -1);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == iv_back) {
            mActionListener.onBack();
        } else if (v == iv_more_menu) {
            // Share and more-menu are told apart only by the EnumReaderButton value; both pass 0
            // as the last argument.
            mActionListener.onToolButtonClick(EnumReaderButton.Epub_Menu_More, v, 0);
        } else if (v == iv_share) {
            mActionListener.onToolButtonClick(EnumReaderButton.Epub_Share, v, 0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_more_menu.setOnClickListener(this);

        // Returning true consumes every touch on the bar background, so taps on empty parts of the
        // bar don't reach views behind it.
        epub_top_bg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showView(this, true, -1);
    }

    /**
     * Used for the white, yellow and green backgrounds; share keeps its icon in every theme.
     */
    private void setDarkIcon() {
        // 设置返回菜单图片
        iv_back.setImageResource(R.drawable.epub_arrow_left);
        // 设置更多菜单图片
        iv_more_menu.setImageResource(R.drawable.epub_more);
    }

    private void setWhiteIcon() {
        // 设置返回菜单图片
        iv_back.setImageResource(R.drawable.epub_arrow_left_white);
        // 设置更多菜单图片
        iv_more_menu.setImageResource(R.drawable.epub_more_white);
    }
}
