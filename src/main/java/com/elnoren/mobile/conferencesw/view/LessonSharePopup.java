/*
 * Shows a popup with two codes, a lesson code and a live code, each with its own tap listener on
 * the text and a copy icon beside it. initViews looks up the four views once in the constructor.
 * The four setters only route text and listeners through ViewHelper to those views, so they work
 * any time after construction. showCenteredBelow anchors the popup below a view but shifts it so
 * it sits centred on the screen horizontally.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;

public class LessonSharePopup extends PopupWindow {
    public Context context;
    public View contentView;
    public TextView liveCodeView, lessonCodeView;

    public ImageView copyLiveIcon, copyLessonIcon;

    public LessonSharePopup(Context context) {
        super(context);
        this.context = context;
        initViews();
        initWindow();
    }

    public final void initViews() {
        contentView = View.inflate(context, R.layout.popup_lesson_title_share, null);
        setContentView(contentView);
        //lesson code
        lessonCodeView = (TextView) contentView.findViewById(R.id.tv_lesson_code);
        liveCodeView = (TextView) contentView.findViewById(R.id.tv_live_code);

        //icon
        copyLessonIcon = (ImageView) contentView.findViewById(R.id.iv_copy_lesson);
        copyLiveIcon = (ImageView) contentView.findViewById(R.id.iv_copy_live);
    }

    /**
     * 设置lesson code 和点击事件
     */
    public void setLessonCode(String qrCodeContent,View.OnClickListener listener){
        ViewHelper.setClickListener(lessonCodeView,listener);
        ViewHelper.setTextString(lessonCodeView,qrCodeContent);
    }

    /**
     * icon 的点击事件
     */
    public void setCopyLessonListener(View.OnClickListener listener){
        ViewHelper.setClickListener(copyLessonIcon,listener);
    }


    /**
     * 设置直播 code 和篇点击事件
     */
    public void setLiveCode(String qrCodeContent,View.OnClickListener listener){
        ViewHelper.setClickListener(liveCodeView,listener);
        ViewHelper.setTextString(liveCodeView,qrCodeContent);
    }

    /**
     * 点击事件
     */
    public void setCopyLiveListener(View.OnClickListener listener){
        ViewHelper.setClickListener(copyLiveIcon,listener);
    }

    /**
     * Wrap-content sizing keeps the displayed width equal to the natural width that
     * showCenteredBelow measures for centring.
     */
    public final void initWindow() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
    }

    /**
     * 底部居中。水平居中
     */
    public void showCenteredBelow(View parent) {
        int[] parentLeftAndTop = new int[2];
        parent.getLocationOnScreen(parentLeftAndTop);
        // 获取要显示View内容的宽高
        contentView.measure(0, 0);
        int contentWidth = contentView.getMeasuredWidth();
        //计算显示到中间位置
        int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
        // showAsDropDown takes x relative to the anchor's left edge, so subtracting the anchor's
        // screen x converts a centred screen position into that offset; an anchor at x 200, a 1080
        // px screen and 600 px content give -200 + 240 = 40, placing the popup at screen x 240.
        int popupStartLeft = -parentLeftAndTop[0] + (screenWidth - contentWidth) / 2;
        // The 35 dp offset is added below the anchor's bottom edge.
        showAsDropDown(parent, popupStartLeft, (int) DimensionUtils.dpToPx(context, 35.0F));
    }
}
