/*
 * Shows a punch-card button with a live clock and a switch between the start and end punch names,
 * and sets its look from flags given through chained setters. A daemon Timer ticks every second
 * off the main thread and posts the formatted time to PunchHandler, which writes it into timerTv
 * on the panel's looper. While the shared PunchUtils.autoPunching flag is set and the spinner is
 * visible, ticks are counted. Once the count reaches MAX_TICKS, the handler clears the flag and
 * redraws the label through updatePunchText. Callers set duty, punched, names and the Wi-Fi and
 * face flags before calling an enable, disable or update method, because those methods read the
 * fields as they stand.
 */
package com.elnoren.mobile.office.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.PunchNameBean;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.PunchCardUtils;
import com.gartetor.util.StringUtils3;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PunchOperationPanel extends RelativeLayout implements View.OnClickListener {
    public LinearLayout punchLayout;
    public TextView punchCardTv;
    public ImageView facePunchIv;
    public TextView mobilePunchFlagTv; // 基站打卡提示文本TextView
    public ImageView autoPunchingProgressBar; // 免密打卡进度条
    public TextView timerTv;
    public TextView switchPunchCardTv;

    public List<PunchNameBean> punchNameList;
    public boolean startSelected;

    public int duty; // 1：上班，2：下班
    public PunchHandler handler;
    public Timer timer;
    public ObjectAnimator rotateAnimator;
    public boolean punched; // 是否已签到
    public String startName;
    public String endName;
    public String punchName; // 打卡名
    public int facePunch; // 是否人脸打卡 1：是人脸打卡
    public boolean wiFiPunch; // 是否wifi打卡
    public static final int MAX_TICKS = 10;
    /**
     * Starts at 1, so the first auto-punch round ends after 9 counted ticks (1 up to 10). The
     * handler then resets it to 0, so a later round needs 10 ticks.
     */
    public int tickCount = 1;

    /**
     * 定时器任务
     */
    public TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread. Ticks are counted only while the spinner is shown, so the
            // timeout covers only a visible auto-punch, and hiding the bar pauses it.
            if (PunchUtils.autoPunching && autoPunchingProgressBar.getVisibility() == View.VISIBLE) {
                tickCount++;
            }
            String currentTime = DateTimeUtils.formatTimeWithSeconds(System.currentTimeMillis());
            // 通知更新时间
            Message msg = handler.obtainMessage();
            msg.obj = currentTime;
            msg.sendToTarget();
        }
    };

    public PunchOperationPanel(Context context) {
        this(context, null);
    }

    public PunchOperationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchOperationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // Inflates the layout into this RelativeLayout itself, so the findViewById calls below
        // search the panel's own children.
        View.inflate(getContext(), R.layout.view_punch_operation_panel, this);

        punchLayout = findViewById(R.id.punchLayout);
        punchCardTv = findViewById(R.id.punchCardTv);
        mobilePunchFlagTv = findViewById(R.id.mobilePunchFlagTv);
        autoPunchingProgressBar = findViewById(R.id.autoPunchingProgressBar);
        facePunchIv = findViewById(R.id.facePunchIv);
        timerTv = findViewById(R.id.timerTv);
        switchPunchCardTv = findViewById(R.id.switchPunchCardTv);

        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // panel, so every tick is handled on that thread.
        handler = new PunchHandler(this);

        switchPunchCardTv.setOnClickListener(this);

        // Leaves the panel grey and not clickable until a caller enables it.
        resetPunchState();
    }

    public int getDuty() {
        return duty;
    }

    public String getEndName() {
        return endName;
    }

    public String getEndPunchName() {
        return String.format(getResources().getString(R.string.punch_name), endName);
    }

    public LinearLayout getPunchLayout() {
        return punchLayout;
    }

    public String getPunchName() {
        return punchName;
    }

    public String getStartName() {
        return startName;
    }

    public String getStartPunchName() {
        return String.format(getResources().getString(R.string.punch_name), startName);
    }

    public void startTimer() {
        // A daemon timer does not keep the process alive. The first tick runs at once, then one
        // runs every 1000 ms.
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels the timer and its task and removes every queued time message, so no tick reaches the
     * views afterwards. It then stops and hides the spinner.
     */
    public void releaseResources() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        handler.removeCallbacksAndMessages(null);
        stopAutoPunchingAnimation();
    }

    /**
     * 设置打卡布局文字是否可点击
     *
     * @param click
     */
    public void setPunchClick(boolean click) {
        punchLayout.setClickable(click);

    }

    public PunchOperationPanel setDuty(int duty) {
        this.duty = duty;
        return this;
    }

    /**
     * Turns on the yellow enabled look unless the panel is already punched. The base-station hint
     * is shown only when the punch is not by Wi-Fi, in light red. The label is then refreshed,
     * which may start the spinner.
     */
    public void enableWifiPunchYellow() {
        if (punched) {
            return;
        }
        updateFacePunchIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon_yellow);
        switchPunchCardTv.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_yellow);
        punchLayout.setClickable(true);
        switchPunchCardTv.setClickable(true);
        punchLayout.setEnabled(true);
        switchPunchCardTv.setEnabled(true);
        mobilePunchFlagTv.setVisibility(GONE);
        if (!wiFiPunch) {
            mobilePunchFlagTv.setVisibility(VISIBLE);
            mobilePunchFlagTv.setTextColor(Color.parseColor("#fe8b83"));
        }
        updatePunchText();
    }

    /**
     * Works like the yellow variant but uses the blue drawables and the blue hint colour.
     */
    public void enableWifiPunchBlue() {
        if (punched) {
            return;
        }
        updateFacePunchIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon);
        switchPunchCardTv.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_blue);
        punchLayout.setClickable(true);
        switchPunchCardTv.setClickable(true);
        punchLayout.setEnabled(true);
        switchPunchCardTv.setEnabled(true);
        mobilePunchFlagTv.setVisibility(GONE);
        if (!wiFiPunch) {
            mobilePunchFlagTv.setVisibility(VISIBLE);
            mobilePunchFlagTv.setTextColor(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue));
        }
        updatePunchText();
    }

    /**
     * Greys out and locks both controls and hides the spinner and the hint. The label shows the
     * punched text, else the punch name, else the start name whatever startSelected holds. Returns
     * this for chaining.
     */
    public PunchOperationPanel disablePunch() {
        updateFacePunchIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_enabled_icon);
        switchPunchCardTv.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_gray);
        punchLayout.setClickable(false);
        switchPunchCardTv.setClickable(false);
        punchLayout.setEnabled(false);
        switchPunchCardTv.setEnabled(false);
        autoPunchingProgressBar.setVisibility(GONE);
        mobilePunchFlagTv.setVisibility(GONE);
        if (punched) {
            punchCardTv.setText(PunchCardUtils.splitPunchCardText(getResources().getString(R.string.today_have_punched)));
        } else {
            if (!StringUtils3.isEmpty(punchName)) {// 如果有打卡名称，则优先显示
                punchCardTv.setText(PunchCardUtils.splitPunchCardText(String.format(getResources().getString(R.string.punch_name), punchName)));
            } else {
                punchCardTv.setText(PunchCardUtils.splitPunchCardText(String.format(getResources().getString(R.string.punch_name), startName)));
            }
        }
        return this;
    }

    public PunchOperationPanel setFacePunch(int facePunch) {
        this.facePunch = facePunch;
        return this;
    }

    public void updateFacePunchIcon() {
        facePunchIv.setVisibility(facePunch == 1 ? VISIBLE : GONE);
    }

    /**
     * Works like disablePunch, except that when no punch name is set the fallback follows
     * startSelected: the start name if true, the end name if false.
     */
    public void resetPunchState() {
        updateFacePunchIcon();
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_enabled_icon);
        switchPunchCardTv.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_gray);
        punchLayout.setClickable(false);
        punchLayout.setEnabled(false);
        switchPunchCardTv.setClickable(false);
        switchPunchCardTv.setEnabled(false);
        autoPunchingProgressBar.setVisibility(GONE);
        mobilePunchFlagTv.setVisibility(GONE);
        if (punched) {
            punchCardTv.setText(PunchCardUtils.splitPunchCardText(getResources().getString(R.string.today_have_punched)));
        } else {
            if (!StringUtils3.isEmpty(punchName)) {
                punchCardTv.setText(PunchCardUtils.splitPunchCardText(String.format(getResources().getString(R.string.punch_name), punchName)));
            } else {
                punchCardTv.setText(PunchCardUtils.splitPunchCardText(startSelected ? String.format(getResources().getString(R.string.punch_name), startName) : String.format(getResources().getString(R.string.punch_name), endName)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == switchPunchCardTv) {
            // Toggling picks the other name. switchPunchName then redraws both texts and sets duty
            // to match.
            startSelected = !startSelected;
            switchPunchName();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    public PunchOperationPanel setPunched(boolean punched) {
        this.punched = punched;
        return this;
    }

    public PunchOperationPanel setStartSelected(boolean startSelected) {
        this.startSelected = startSelected;
        return this;
    }

    public PunchOperationPanel setPunchLayoutVisible(int visible) {
        punchLayout.setVisibility(visible);
        return this;
    }

    public PunchOperationPanel setPunchName(String punchName) {
        this.punchName = punchName;
        return this;
    }

    /**
     * Only the first entry's names are used. When the list is empty, the earlier startName and
     * endName stay.
     */
    public void setPunchNameList(List<PunchNameBean> punchNameList) {
        this.punchNameList = punchNameList;
        if (!CollectionUtils.isEmpty(punchNameList)) {
            startName = punchNameList.get(0).getStartName();
            endName = punchNameList.get(0).getEndName();
        }
    }

    public void setSwitchPunchCardVisible(int visible) {
        switchPunchCardTv.setVisibility(visible);
    }

    public PunchOperationPanel setWiFiPunch(boolean wiFiPunch) {
        this.wiFiPunch = wiFiPunch;
        return this;
    }

    public final void startAutoPunchingAnimation() {
        // Cancelling any running animator first keeps a single rotation driving the view.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        autoPunchingProgressBar.setVisibility(View.VISIBLE);
        // One full turn every 500 ms, repeated without end (-1 is ValueAnimator.INFINITE), with a
        // linear interpolator so the speed stays constant.
        rotateAnimator = ObjectAnimator.ofFloat(autoPunchingProgressBar, "rotation", 0f, 360f).setDuration(500);
        rotateAnimator.setRepeatCount(-1);//动画重复次数:无限
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    public final void stopAutoPunchingAnimation() {
        Animator animator = rotateAnimator;
        if (animator != null && animator.isRunning()) {
            rotateAnimator.cancel();
        }
        rotateAnimator = null;
        // Hiding the bar also stops the timer task from counting ticks.
        autoPunchingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Picks the label from the flags. If punched, it returns to the grey reset state. During auto
     * punching, it shows the auto text, shrinks it on screens that PunchUtils flags, and spins the
     * indicator. Otherwise it uses size 15 with the face icon or 17 without, and shows the punch
     * name or the selected start or end name.
     */
    public void updatePunchText() {
        if (!punched) {
            if (PunchUtils.autoPunching) {
                punchCardTv.setText(getResources().getString(R.string.auto_punching));
                // If neither size check holds, the text size stays as it was.
                if (PunchUtils.needsMediumTextSize(getContext())) {
                    punchCardTv.setTextSize(14);
                } else if (PunchUtils.needsSmallTextSize(getContext())) {
                    punchCardTv.setTextSize(13);
                }
                startAutoPunchingAnimation();
            } else {
                punchCardTv.setTextSize(facePunch == 1 ? 15f : 17f);
                if (!StringUtils3.isEmpty(punchName)) {
                    punchCardTv.setText(PunchCardUtils.splitPunchCardText(String.format(getResources().getString(R.string.punch_name), punchName)));
                } else {
                    punchCardTv.setText(PunchCardUtils.splitPunchCardText(startSelected ? String.format(getResources().getString(R.string.punch_name), startName) : String.format(getResources().getString(R.string.punch_name), endName)));
                }
                stopAutoPunchingAnimation();
            }
        } else {
            resetPunchState();
        }
    }

    public void switchPunchName() {
        punchCardTv.setText(PunchCardUtils.splitPunchCardText(startSelected ? String.format(getResources().getString(R.string.punch_name), startName) : String.format(getResources().getString(R.string.punch_name), endName)));
        updateSwitchText();
        // Keeps duty in step with the shown name: start maps to 1 and end to 2.
        duty = startSelected ? 1 : 2;
    }

    public PunchOperationPanel updateSwitchText() {
        // The switch offers the name that is not selected. For example, with start selected it
        // shows the end name in the switch_punch_name template.
        switchPunchCardTv.setText(startSelected ? String.format(getResources().getString(R.string.switch_punch_name), endName) : String.format(getResources().getString(R.string.switch_punch_name), startName));
        return this;
    }

    public static class PunchHandler extends Handler {
        /**
         * A weak reference lets the panel be collected while messages are still queued. Those
         * messages are then dropped.
         */
        private final WeakReference<PunchOperationPanel> weakReference;

        public PunchHandler(PunchOperationPanel panel) {
            super();
            weakReference = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PunchOperationPanel panel = weakReference.get();
            if (panel == null) {
                return;
            }
            panel.timerTv.setText((String) msg.obj);
            // Trace: tickCount starts at 1 and gains one for each second of visible auto-punching,
            // so it reaches 10 about nine seconds in. The handler then resets the count, clears
            // the shared flag and redraws, and that redraw hides the spinner.
            if (panel.tickCount >= MAX_TICKS && PunchUtils.autoPunching && panel.autoPunchingProgressBar.getVisibility() == View.VISIBLE) {
                panel.tickCount = 0;
                PunchUtils.autoPunching = false;
                panel.updatePunchText();
            }
        }
    }
}
