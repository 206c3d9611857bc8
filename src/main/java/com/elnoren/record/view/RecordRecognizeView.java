/*
 * A press-and-hold control for speech recognition built around one image. A tap reports
 * onRecognizeClick. A long press sets recognizing, reports onRecognizeStart and shows the
 * in-progress icon, and releasing or cancelling that press reports onRecognizeEnd. The recognizing
 * flag is shared between the long-click handler that sets it and handleTouch that clears it, so
 * each started recognition reports its end once. setState swaps the icon among three drawables by
 * number.
 */
package com.elnoren.record.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RecordRecognizeView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface RecordRecognizeListener {
        void onRecognizeClick();
        void onRecognizeStart();
        void onRecognizeEnd();
    }

    /**
     * True from a long press until the next up or cancel on the image.
     */
    public boolean recognizing = false;
    public ImageView signImage;
    public RecordRecognizeListener listener;

    public RecordRecognizeView(Context context) {
        this(context, null);
    }

    public RecordRecognizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_recognize, this);

        findViews();
        // The touch listener runs before the image's own touch handling. When handleTouch returns
        // true the image never sees that event; when it returns false, normal click and long-click
        // detection go on.
        signImage.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        signImage.setOnClickListener(this);
        signImage.setOnLongClickListener(this);

    }

    public final void findViews() {
        signImage = findViewById(R.id.iv_sign);
    }

    public boolean isRecognizing() {
        return this.recognizing;
    }

    /**
     * 对触摸时间相应
     * @return true表示消费了touch事件，false表示不消费
     */
    public final boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Up and cancel are handled the same way, so a gesture stolen by a parent still
                // ends recognition.
                if (recognizing) {
                    recognizing = false;
                    if (listener != null) {
                        listener.onRecognizeEnd();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recognizing) {
                    recognizing = false;
                    if (listener != null) {
                        listener.onRecognizeEnd();
                    }
                    return true;
                }
                break;
            default:
        }

        // Other actions, and an up or cancel with no active recognition, are left to the image's
        // own handling.
        return false;
    }

    public void setState(int state) {
        // Recognized values are 0, 1 and 2; any other value leaves the icon unchanged.
        if (state == 0) {
            signImage.setImageResource(R.drawable.icon_voice_longclick_recorgnize);
        } else if (state == 1) {
            signImage.setImageResource(R.drawable.icon_voice_sign_recorgnize);
        } else if (state == 2) {
            //识别中
            signImage.setImageResource(R.drawable.icon_voice_recorgnizing);
        }

    }

    public void setOnRecognizerListener(RecordRecognizeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit calls wrap the handler body.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == signImage) {
            if (listener != null) {
                listener.onRecognizeClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onLongClick(View v) {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        // Set before the listener runs, so isRecognizing already returns true inside
        // onRecognizeStart.
        recognizing = true;
        if (listener != null) {
            listener.onRecognizeStart();
        }
        signImage.setImageResource(R.drawable.icon_voice_recorgnizing);
        NBSActionInstrumentation.onLongClickEventExit();
        // Returning false leaves the long press unmarked as handled; the release that follows is
        // consumed by handleTouch because recognizing is now true, so the image's click handling
        // does not also fire for that press.
        return false;
    }
}
