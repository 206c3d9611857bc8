/*
 * Options panel shown during replay. It inflates one of three layouts by orientation and window
 * style, forwards danmaku, report and close actions to a LiveChatListener and adds a
 * playback-speed radio group. initView must run before setSize and setSpeed, because they use
 * contentLayout and speedGroup, which initView looks up. Speeds pass through as strings: setSpeed
 * maps a string to a radio button, and onSpeedChanged maps the checked button back to a string.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ReplayMoreView extends RelativeLayout implements View.OnClickListener {
    public ConstraintLayout contentLayout;
    public RadioGroup speedGroup;
    public LiveChatListener listener;

    public ReplayMoreView(Context context) {
        super(context);
    }

    public ReplayMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplayMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(boolean isLandscape, boolean isDanmakuing, boolean isJob, WindowStyle windowStyle) {
        inflate(getContext(),
                isLandscape ? R.layout.view_livereplay_more_landscape :
                        windowStyle == WindowStyle.NORMAL ? R.layout.view_livereplay_more_protrait_normal : R.layout.view_livereplay_more_protrait_large,
                this);

        View closeView = findViewById(R.id.close_view);
        contentLayout = findViewById(R.id.content_container);
        TextView tvSpeed = findViewById(R.id.speed);
        speedGroup = findViewById(R.id.speed_group);


        // The danmaku switch is looked up only in the landscape and large layouts.
        if (isLandscape || windowStyle == WindowStyle.LARGE) {
            SwitchButton danmakuBtn = findViewById(R.id.danmaku_switch);
            danmakuBtn.setChecked(isDanmakuing);
            danmakuBtn.setOnCheckedChangeListener(((buttonView, isChecked) -> onDanmakuToggled(buttonView, isChecked)));
        }

        // Unlike PlayMoreView, "close" is wired in both portrait layouts, normal and large.
        if (!isLandscape) {
            //横屏没有取消弹框
            TextView closeTxt = findViewById(R.id.close);
            closeTxt.setOnClickListener(this);
        }

        // When isJob is true, both the speed label and the speed choices are hidden.
        if (isJob) {
            tvSpeed.setVisibility(View.GONE);
            speedGroup.setVisibility(View.GONE);
        } else {
            tvSpeed.setVisibility(View.VISIBLE);
            speedGroup.setVisibility(View.VISIBLE);
        }
        TextView tvReport = findViewById(R.id.report);
        closeView.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        // LivePopup calls setSpeed before setListener, so the check made by setSpeed reaches
        // onSpeedChanged while listener is still null and the preset speed is not reported back.
        speedGroup.setOnCheckedChangeListener((group, checkedId) -> onSpeedChanged(group, checkedId));
    }

    private void onSpeedChanged(RadioGroup group, int checkedId) {
        // "1" is the fallback for an id that matches no speed button, such as -1 when the group is
        // cleared.
        String speedStr = "1";
        if (checkedId == R.id.speed1) {
            speedStr = "0.75";
        } else if (checkedId == R.id.speed2) {
            speedStr = "1";
        } else if (checkedId == R.id.speed3) {
            speedStr = "1.25";
        } else if (checkedId == R.id.speed4) {
            speedStr = "1.5";
        } else if (checkedId == R.id.speed5) {
            speedStr = "2";
        }
        if (listener != null) {
            listener.onSpeedChanged(speedStr);
        }
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        contentLayout.setLayoutParams(layoutParams);
    }

    public void setListener(LiveChatListener listener) {
        this.listener = listener;
    }

    private void onDanmakuToggled(CompoundButton buttonView, boolean isChecked) {
        notifyDanmaku(isChecked);
    }

    public final void notifyDanmaku(boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChanged(isChecked);
        }
    }

    /**
     * A report tap is passed on as onStart.
     */
    public final void notifyReport() {
        if (listener != null) {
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
        } else if (id == R.id.close_view || id == R.id.close) {
            notifyClose();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Accepts "0.75", "1"/"1.0", "1.25", "1.5" and "2"/"2.0". Any other value, for example "3",
     * leaves the current selection unchanged. Returns this so calls can be chained.
     */
    public ReplayMoreView setSpeed(String speed) {
        if ("0.75".equals(speed)) {
            speedGroup.check(R.id.speed1);
        } else if ("1".equals(speed) || "1.0".equals(speed)) {
            speedGroup.check(R.id.speed2);
        } else if ("1.25".equals(speed)) {
            speedGroup.check(R.id.speed3);
        } else if ("1.5".equals(speed)) {
            speedGroup.check(R.id.speed4);
        } else if ("2".equals(speed) || "2.0".equals(speed)) {
            speedGroup.check(R.id.speed5);
        }
        return this;
    }
}
