/*
 * A floating recording panel shown in its own window above other content. The constructors inflate
 * the layout and wire the recognize, mark and end icons to RecordRecognizeListener; a click is
 * ignored while no listener is set. addToWindow attaches the view through the WindowManager as a
 * full-width strip at the bottom of the screen, and removeFromWindow detaches it.
 * setRecognizeDrawable swaps the recognize icon to show whether recognition is running.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.R;

/**
 * 录音识别界面
 */

public class RecordFloatView extends RelativeLayout {
    /**
     * Set only by addToWindow, so removeFromWindow must come after a call to addToWindow.
     */
    public WindowManager windowManager;
    /**
     * May be set at any time, because the click handlers read it only when clicked.
     */
    public RecordRecognizeListener recognizeListener;

    public interface RecordRecognizeListener {
        void onRecognize();
        void onRecordMark();
        void onRecordEnd();
    }

    public RecordFloatView(Context context) {
        super(context);
        initViews();
    }

    public RecordFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ImageView recognizeIcon;
    public ImageView markIcon;
    public ImageView endIcon;

    public final void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fra_editor_record_voice, this);
        recognizeIcon = rootView.findViewById(R.id.iv_recognize);
        markIcon = rootView.findViewById(R.id.iv_recording_mark);
        endIcon = rootView.findViewById(R.id.iv_recording_end);

        recognizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizeListener != null) {
                    recognizeListener.onRecognize();
                }
            }
        });
        markIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizeListener != null) {
                    recognizeListener.onRecordMark();
                }
            }
        });
        endIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizeListener != null) {
                    recognizeListener.onRecordEnd();
                }
            }
        });
    }

    public void removeFromWindow() {
        windowManager.removeView(this);
    }

    public void addToWindow() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The panel is 100 dp tall, converted to pixels, and as wide as the screen.
        int height = (int) DimensionUtils.dpToPx(getContext(), 100);
        int layoutFlag;
        // API 26 and later take TYPE_APPLICATION_OVERLAY for app overlay windows, while older
        // releases use TYPE_PHONE; either way the app needs the overlay permission.
        if (Build.VERSION.SDK_INT < 26) {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // FLAG_NOT_TOUCH_MODAL passes touches outside the strip to the windows behind it, and
        // FLAG_NOT_FOCUSABLE leaves key input and the keyboard with the app's own window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height,
                layoutFlag, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(this, lp);
    }

    public void setOnRecordRecognizeListener(RecordRecognizeListener listener) {
        this.recognizeListener = listener;
    }

    public void setRecognizeDrawable(boolean recognizing) {
        // True shows the end-recognition icon, false the start icon.
        if (recognizing) {
            recognizeIcon.setImageResource(R.drawable.icon_recognize_end);
        } else {
            recognizeIcon.setImageResource(R.drawable.icon_recognize_start);
        }
    }
}
