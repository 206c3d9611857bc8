/*
 * Lets a teacher edit the reply rules for a discussion topic and hands them back to the caller as
 * an activity result. onCreate copies the incoming extras into the fields. initView then looks up
 * the widgets, and initData fills the three number boxes and three switches, either from the
 * topic's quote info when a topic was passed or from the separate extras otherwise. While the
 * screen is open, the switch listeners keep the int flags and the browse-time row in step. Tapping
 * the right button reads every widget again, writes six values into a result intent under the keys
 * onCreate reads, and finishes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.view.listener.OnDateChangeListener;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import app.book.ThrottleGate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class CourseDiscussTopicReplySettingActivity extends BaseActivity implements View.OnClickListener {

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public Topic topic;
    public Group group;
    /**
     * Shared by display (setup, toggle handler, picker) and by parsing in onClick, so text shown
     * in the time view must follow this pattern or the parse on done fails.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public EditText wordsLimitEdit;
    public EditText timesLimitEdit;
    public EditText wordsMaxEdit;
    public SwitchButton validateSwitch;
    public SwitchButton checkTopicSwitch;
    public SwitchButton allowViewReplySwitch;
    /**
     * Built anew on every tap of the time row and null until the first tap.
     */
    public TimePickerView timePickerView = null;
    public RelativeLayout checkTopicTimeLayout;
    public TextView browseModeTimeView;

    /**
     * Held in epoch milliseconds, where 0 means no browse time. It seeds the switch only when no
     * topic was passed, and onClick overwrites it on done.
     */
    public long deadline; // 浏览截至时间
    public int replyWordsLimit;// 回复字数下限
    public int replyWordsLimitMax;// 回复字数上限
    public int replyTimesLimit;// 回复次数
    public int sendNoticeToStu;// 是否给学生发通知(0-不发，1-发)
    /**
     * Defaults to 1 only when extras exist; with no extras at all it keeps the int default 0, so
     * the switch starts off.
     */
    public int allowStuViewReply;// 是否允许学生查看学生回复内容(0-不允许，1-允许)

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns is called after all
        // setup, so the agent calls bracket the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_discuss_topic_reply_setting);
        // Extras may be absent; then topic and group stay null and the numbers stay 0, so every
        // setup method takes its no-topic branch.
        Bundle bNew = getIntent().getExtras();
        if (bNew != null) {
            topic = bNew.getParcelable("mTopic");
            group = bNew.getParcelable("groupInfo");
            deadline = bNew.getLong("deadline", 0);
            replyWordsLimit = bNew.getInt("replyWordsLimit", 0);
            replyWordsLimitMax = bNew.getInt("replyWordsLimitMax", 0);
            replyTimesLimit = bNew.getInt("replyTimesLimit", 0);
            sendNoticeToStu = bNew.getInt("sendNoticeToStu", 0);
            allowStuViewReply = bNew.getInt("allowStuViewReply", 1);
        }
        // initView must run first, because every bind method in initData uses the widget fields it
        // assigns.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText("完成");
        rightButton.setTextColor(this.getResources().getColor(R.color.user_change_btn));
        rightButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("设置");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wordsLimitEdit = (EditText) findViewById(R.id.et_num);
        timesLimitEdit = (EditText) findViewById(R.id.et_time);
        wordsMaxEdit = (EditText) findViewById(R.id.et_num_max);
        validateSwitch = (SwitchButton) findViewById(R.id.cbValidateSwitch);
        checkTopicSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic);
        allowViewReplySwitch = (SwitchButton) findViewById(R.id.cbAllowViewreply);
        checkTopicTimeLayout = (RelativeLayout) findViewById(R.id.rlCheckTopic_browseModeTime);
        checkTopicTimeLayout.setOnClickListener(this);
        browseModeTimeView = (TextView) findViewById(R.id.tv_text_browseMode_time);
    }

    public final void initData() {
        fillReplyLimits();
        bindSendNoticeSwitch();
        bindCheckTopicSwitch();
        bindAllowViewReplySwitch();
    }

    /**
     * With a topic, copies all three limits from its reply setting, zeros included, and touches no
     * box if the quote info or reply setting is missing. Without a topic, it writes only positive
     * extras, so a value of 0 leaves the box as laid out.
     */
    public final void fillReplyLimits() {
        if (topic != null) {
            if (topic.getQuoteInfo() == null || topic.getQuoteInfo().getReplySetting() == null) {
                return;
            }
            wordsLimitEdit.setText("" + topic.getQuoteInfo().getReplySetting().getWordsLimit());
            wordsMaxEdit.setText("" + topic.getQuoteInfo().getReplySetting().getWordsMax());
            timesLimitEdit.setText("" + topic.getQuoteInfo().getReplySetting().getTimesLimit());
        } else {
            if (replyWordsLimit > 0) {
                wordsLimitEdit.setText("" + replyWordsLimit);
            }
            if (replyWordsLimitMax > 0) {
                wordsMaxEdit.setText("" + replyWordsLimitMax);
            }
            if (replyTimesLimit > 0) {
                timesLimitEdit.setText("" + replyTimesLimit);
            }
        }
    }

    public final void bindSendNoticeSwitch() {
        // 先置空，防止设置初始状态时触发监听
        validateSwitch.setOnCheckedChangeListener(null);
        // With a topic, only a sendNoticeToStu of 1 on the quote info checks the switch. Any other
        // value, or missing quote info, sets the field to 0 without changing the switch.
        if (topic != null) {
            if (topic.getQuoteInfo() != null && topic.getQuoteInfo().getSendNoticeToStu() == 1) {
                validateSwitch.setChecked(true);
                sendNoticeToStu = 1;
            } else {
                sendNoticeToStu = 0;
            }
        } else {
            if (sendNoticeToStu == 1) {
                validateSwitch.setChecked(true);
            } else {
                validateSwitch.setChecked(false);
            }
        }
        // Returns true, consuming the editor action, while ThrottleGate.isThrottled() reports
        // true; otherwise returns false so normal handling continues.
        validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (ThrottleGate.isThrottled()) {
                    return true;
                }
                return false;
            }
        });
        // Keeps sendNoticeToStu in step while the screen is open; onClick reads the switch again
        // on done and rewrites the field there.
        validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                long time = System.currentTimeMillis();

                if (isChecked) {
                    sendNoticeToStu = 1;
                } else {
                    sendNoticeToStu = 0;
                }
            }
        });
    }

    public final void bindAllowViewReplySwitch() {
        // No listener is attached yet when initData calls this, so setting the initial state here
        // runs no handler.
        if (allowStuViewReply == 1) {
            allowViewReplySwitch.setChecked(true);
        } else {
            allowViewReplySwitch.setChecked(false);
        }
        // Uses the same throttle check as the notice switch.
        allowViewReplySwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (ThrottleGate.isThrottled()) {
                    return true;
                }
                return false;
            }
        });
        // Keeps allowStuViewReply in step; the value in the result comes from the switch state
        // read in onClick.
        allowViewReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                long time = System.currentTimeMillis();

                if (isChecked) {
                    allowStuViewReply = 1;
                } else {
                    allowStuViewReply = 0;
                }
            }
        });
    }

    public final void bindCheckTopicSwitch() {
        // Cleared so that the setChecked calls during setup do not run the toggle handler below,
        // which would set the time text and the row's visibility.
        checkTopicSwitch.setOnCheckedChangeListener(null);
        if (topic != null) {
            // 查看从该时间点开始，主题
            if (topic.getQuoteInfo() != null) {
                // A positive topic deadline checks the switch, shows the time row and writes the
                // time. A zero or negative one leaves the switch, row and text as laid out.
                if (topic.getQuoteInfo().getDeadline() > 0) {
                    checkTopicSwitch.setChecked(true);
                    //设置浏览模式时间布局显隐
                    if (checkTopicSwitch.isChecked()) {
                        checkTopicTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        checkTopicTimeLayout.setVisibility(View.GONE);
                    }
                    browseModeTimeView.setText(dateFormat.format(topic.getQuoteInfo().getDeadline()));
                }
            }
        } else {
            // Without a topic, the deadline extra plays the same role, using the same positive
            // test.
            if (deadline > 0) {
                checkTopicSwitch.setChecked(true);
                //设置浏览模式时间布局显隐
                if (checkTopicSwitch.isChecked()) {
                    checkTopicTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    checkTopicTimeLayout.setVisibility(View.GONE);
                }
                browseModeTimeView.setText(dateFormat.format(deadline));
            }
        }
        checkTopicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (ThrottleGate.isThrottled()) {
                    return true;
                }
                return false;
            }
        });
        checkTopicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                long nowTime = System.currentTimeMillis();
                // Every toggle, on or off, resets the shown time to the current minute. "done"
                // reads this text only while the switch is on.
                browseModeTimeView.setText(dateFormat.format(nowTime));
                //设置浏览模式时间布局显隐
                if (isChecked) {
                    checkTopicTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    checkTopicTimeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Finishes without calling setResult, which Android reports to the caller as
        // RESULT_CANCELED with no data.
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            // With the switch off the deadline is cleared; otherwise it is taken from the visible
            // text. Because the pattern has minute precision, seconds are dropped.
            String timeStr = browseModeTimeView.getText().toString();
            if (!checkTopicSwitch.isChecked()) {
                deadline = 0;
            } else if (!StringUtils3.isEmpty(timeStr)) {
                try {
                    Date date = dateFormat.parse(timeStr);
                    deadline = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String wordsLimit = wordsLimitEdit.getText().toString();
            if (!StringUtils3.isEmpty(wordsLimit)) {
                // Non-numeric or out-of-int-range text keeps the earlier value, as does an
                // empty box.
                replyWordsLimit = parseLimit(wordsLimit, replyWordsLimit);
            }
            String wordsLimitMax = wordsMaxEdit.getText().toString();
            if (!StringUtils3.isEmpty(wordsLimitMax)) {
                replyWordsLimitMax = parseLimit(wordsLimitMax, replyWordsLimitMax);
            }

            String timesLimit = timesLimitEdit.getText().toString();
            if (!StringUtils3.isEmpty(timesLimit)) {
                replyTimesLimit = parseLimit(timesLimit, replyTimesLimit);
            }
            // Switch states are read again here, so the result matches what is on screen, whether
            // or not a listener ran.
            if (validateSwitch.isChecked()) {
                sendNoticeToStu = 1;
            } else {
                sendNoticeToStu = 0;
            }
            if (allowViewReplySwitch.isChecked()) {
                allowStuViewReply = 1;
            } else {
                allowStuViewReply = 0;
            }
            // These keys are the same ones onCreate reads, so the caller can pass the returned
            // extras back in to reopen the screen with the same values.
            Intent data = new Intent();
            data.putExtra("deadline", deadline);
            data.putExtra("replyWordsLimit", replyWordsLimit);
            data.putExtra("replyWordsLimitMax", replyWordsLimitMax);
            data.putExtra("replyTimesLimit", replyTimesLimit);
            data.putExtra("sendNoticeToStu", sendNoticeToStu);
            data.putExtra("allowStuViewReply", allowStuViewReply);
            setResult(RESULT_OK, data);
            finish();
        } else if (v == checkTopicTimeLayout) {
            // Opens the picker with epoch zero as its selected date, then hides the keyboard,
            // which may still be up from one of the number boxes.
            showTimePicker(new Date(0));
            hideSoftInput(this);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Worked cases: "12" gives 12, "abc" gives the fallback, and "3000000000" is beyond the int
     * range, so it also gives the fallback.
     */
    private static int parseLimit(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 时间选择器
     */
    public final void showTimePicker(Date date) {

        /*** 初始化起始时间 */
        Calendar selectedDateCalendar = Calendar.getInstance();
        // The selected date is whatever the caller passes; onClick passes epoch zero.
        selectedDateCalendar.setTime(date);

        /*** 初始化最大时间 */
        Calendar maxDateCalendar = Calendar.getInstance();
        // Holds the current time and is passed as the first bound to setRangeDate below, with null
        // as the second bound.
        maxDateCalendar.setTime(new Date());

        timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A pick earlier than the clock at confirm time only shows a toast and keeps the
                // old text. Otherwise the pick is written in dateFormat, which onClick parses back
                // on done.
                if (date.getTime() < System.currentTimeMillis()) {
                    CxToast.makeText(CourseDiscussTopicReplySettingActivity.this, getString(R.string.pcenter_groupsetting_browseModestartTime)).show();
                } else {
                    browseModeTimeView.setText(dateFormat.format(date));
                }
            }
        })
                .setCyclic(true)// 是否循环滚动
                .setRangeDate(maxDateCalendar, null)
                .setDate(selectedDateCalendar//当前选中时间
                )
                .setCenterLabel(false)
                .setOutSideCancelable(false)
                .setGravity(Gravity.CENTER).setTitleText(getString(R.string.pcenter_groupsetting_browseMode_time)).setTitleColor(getResources().getColor(R.color.color_333333)).setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN) //时分
                .setCancelColor(getResources().getColor(R.color.elnoren_blue)).setSubmitColor(getResources().getColor(R.color.elnoren_blue)).setOnDateChangeListener(new OnDateChangeListener() {
            // The listener type requires the date-change callbacks, and all three are left empty.
            @Override
            public void onMonthChanged(int month) {

            }

            @Override
            public void onYearChanged(int year) {
            }

            @Override
            public void onDayChanged(int day) {
            }
        }).build();

        timePickerView.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; all key handling stays with the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override places NBS agent calls around the super call and adds nothing
        // else.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // Uses the decor view's window token, so the keyboard is hidden for whichever field has
        // focus in the window. peekDecorView returns null before the decor exists, and then
        // nothing is done.
        InputMethodManager localInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getWindow().peekDecorView();
        if (null != focusView) {
            localInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is reported to the NBS agent first and then dispatched normally,
        // returning the framework's result.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
