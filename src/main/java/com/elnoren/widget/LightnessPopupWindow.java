/*
 * A bottom-anchored popup that lets the reader adjust brightness and switch between day and night
 * reading modes. The hosting Context must implement PageModeCallback. It supplies the saved reader
 * settings that set up the controls, and it receives each slider change and mode toggle through
 * onToolButtonClick. setNightMode holds the current mode and reskins the panel background, the
 * toggle icon and the slider to match.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class LightnessPopupWindow extends PopupWindow {
    private boolean isNightMode;
    private Context mContext;
    private SeekBar sbLightness;
    private ImageButton ibtnReadMode;
    private View light_adjust_view;

    /**
     * Activity实现本监听器，以响应工具栏上的按钮动作
     */
    private PageModeCallback actionListener;
    //保存阅读器的一些配置信息
    private BookReaderController mBookReaderInfo;

    /**
     * Forwards each progress change to the host as a LightnessSeekBar action with the raw 0..255
     * value. This includes programmatic changes, not only those made by the user.
     */
    private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            actionListener.onToolButtonClick(EnumReaderButton.LightnessSeekBar, seekBar, progress);
        }
    };

    /**
     * Flips the mode first, so the reported value is the new mode: 1 after switching to night, 0
     * after switching to day.
     */
    private View.OnClickListener mReadModeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            setNightMode(!isNightMode);
            if (isNightMode) {
                actionListener.onToolButtonClick(EnumReaderButton.ReadMode, v, 1);
            } else {
                actionListener.onToolButtonClick(EnumReaderButton.ReadMode, v, 0);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * window_lightness is a layout resource id. The Context is cast to PageModeCallback, so a host
     * that does not implement it fails here with a ClassCastException.
     */
    public LightnessPopupWindow(Context mContext, int window_lightness) {
        super(mContext);
        this.mContext = mContext;
        this.actionListener = (PageModeCallback) mContext;
        mBookReaderInfo = actionListener.getReaderSettings();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(window_lightness, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置点击窗口外边窗口消失
        setFocusable(true);

        setAnimationStyle(R.style.popupwindow_bottom_anmation);

        light_adjust_view = view.findViewById(R.id.light_adjust_view);
        sbLightness = (SeekBar) view.findViewById(R.id.sb_light_adjust);
        ibtnReadMode = (ImageButton) view.findViewById(R.id.ibtn_read_mode);
        // The listener is attached before the saved brightness is applied below. Restoring a saved
        // alpha that differs from the current progress therefore also reaches the host through
        // onProgressChanged.
        sbLightness.setOnSeekBarChangeListener(mLightnessSBListener);
        // The 0..255 range matches the saved alpha value that is loaded into the slider.
        sbLightness.setMax(255);
        ibtnReadMode.setOnClickListener(mReadModeListener);

        // 读取保存的亮度信息并设置
        sbLightness.setProgress(mBookReaderInfo.settings.getAlpha());

        // 读取保存的阅读模式并设置
        setNightMode((mBookReaderInfo.settings.getReadMode() == 1 ? true : false));
    }

    /**
     * Needs light_adjust_view, ibtnReadMode and sbLightness already looked up, which is why the
     * constructor calls it last. The toggle icon shows the mode the button would switch to, so
     * night mode displays the day icon.
     */
    private void setNightMode(boolean isNight) {
        isNightMode = isNight;
        if (isNight) {
            light_adjust_view.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg_night);
            ibtnReadMode.setImageResource(R.drawable.read_mode_day);
            sbLightness.setThumb(mContext.getResources().getDrawable(R.drawable.progress_swipe_point_night));
            // The old track bounds are captured and applied to the replacement drawable, so the
            // new track takes the same position and size at once.
            Rect rect = sbLightness.getProgressDrawable().getBounds();
            sbLightness.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_style_ep_night));
            sbLightness.getProgressDrawable().setBounds(rect);
        } else {
            light_adjust_view.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg);
            ibtnReadMode.setImageResource(R.drawable.read_mode_night);
            sbLightness.setThumb(mContext.getResources().getDrawable(R.drawable.epub_progress_swipe_point));
            Rect rect = sbLightness.getProgressDrawable().getBounds();
            sbLightness.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_style_ep));
            sbLightness.getProgressDrawable().setBounds(rect);
        }
    }

}
