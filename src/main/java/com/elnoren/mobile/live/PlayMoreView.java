/*
 * Options panel shown during live playback. It inflates one of three layouts by orientation and
 * window style, then forwards danmaku switch changes, report taps and close taps to a
 * LiveChatListener. initView must run before setSize, because setSize uses contentContainer, which
 * initView looks up. Every notification is skipped while no listener is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PlayMoreView extends RelativeLayout implements View.OnClickListener {
    public View view;
    public RelativeLayout contentContainer;
    public LiveChatListener listener;

    public PlayMoreView(Context context) {
        super(context);
    }

    public PlayMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(boolean isLandscape, boolean isDanmakuing, WindowStyle windowStyle) {
        // Landscape uses the landscape layout whatever the style; in portrait, NORMAL picks the
        // normal layout and any other style picks the large one.
        inflate(getContext(),
                isLandscape ? R.layout.view_liveplay_more_landscape :
                        windowStyle == WindowStyle.NORMAL ? R.layout.view_liveplay_more_protrait_normal : R.layout.view_liveplay_more_protrait_large,
                this);
        this.view = findViewById(R.id.close_view);
        contentContainer = findViewById(R.id.content_container);
        TextView tvReport = findViewById(R.id.report);
        tvReport.setOnClickListener(this);

        // The danmaku switch is looked up only in the landscape and large layouts; the portrait
        // normal layout is never searched for it.
        if (isLandscape || windowStyle == WindowStyle.LARGE) {
            SwitchButton switchButton = findViewById(R.id.danmaku_switch);
            switchButton.setChecked(isDanmakuing);
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notifyDanmaku(isChecked);
                }
            });
        }

        // Portrait large wires "close" and portrait normal wires "cancel"; landscape wires
        // neither.
        if (!isLandscape && windowStyle == WindowStyle.LARGE) {
            //横屏没有取消弹框
            TextView closeTxt = findViewById(R.id.close);
            closeTxt.setOnClickListener(this);
        }
        if (!isLandscape && windowStyle == WindowStyle.NORMAL) {
            TextView cancelTxt = findViewById(R.id.cancel);
            cancelTxt.setOnClickListener(this);
        }
        // close_view is wired in every layout, so each variant has at least one way to close.
        this.view.setOnClickListener(this);
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        contentContainer.setLayoutParams(layoutParams);
    }

    public void setListener(LiveChatListener listener) {
        this.listener = listener;
    }

    public final void notifyDanmaku(boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChanged(isChecked);
        }
    }

    public final void notifyReport() {
        if (listener != null) {
            // A report tap is passed on as onStart.
            listener.onStart();
        }
    }

    public final void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the handling and must stay paired.
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.report) {
            notifyReport();
        } else if (id == R.id.cancel || id == R.id.close_view || id == R.id.close) {
            notifyClose();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
