/*
 * Edits a Params object of discussion settings: whether replies are allowed, word and reply-count
 * thresholds, an urge reminder with its lead time, and a duration. onCreate takes the Params sent
 * through start, stores it in CourseDiscussSettingViewModel, then runs bindViews, bindListeners
 * and init in that order, since init reads both the views and the view model. Switches and text
 * watchers write straight into that shared settings object as the user edits, and the time picker
 * writes a millisecond duration. Leaving through back or the toolbar's left action hands the
 * settings to the caller with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.DiscussionTimeDialog;
import com.elnoren.mobile.fanya.viewmodel.CourseDiscussSettingViewModel;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 话题讨论 设置
 */
@NBSInstrumented
public class TopicDiscussionSettingActivity extends BaseActivity {
    /**
     * The same key carries the Params both ways: into this screen from start and back to the
     * caller in onBackPressed.
     */
    public static final String EXTRA_PARAMS = "params";

    public EditText repliesEdit;
    public EditText wordsEdit;
    public EditText urgeEdit;
    public CToolbar toolbar;
    public SwitchButton replySwitch;
    public SwitchButton replySettingSwitch;
    public SwitchButton urgeSettingSwitch;
    public View settingView;
    public View urgeSettingView;
    public View textLimitView;
    public View timesLimitView;
    public TextView timeSignView;
    public CourseDiscussSettingViewModel viewModel;

    /**
     * The edited settings come back to the caller's onActivityResult under requestCode; passing
     * null params leaves the extra absent.
     */
    public static void start(Activity activity, Params params, int requestCode) {
        Intent intent = new Intent(activity, TopicDiscussionSettingActivity.class);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the gesture instrumentation before normal dispatch; the result
        // returned is the framework's.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Checked stores 1 (replies not allowed), unchecked stores 0.
     */
    public final void updateNoAllowReply(boolean isChecked) {
        if (isChecked) {
            viewModel.getSettings().setNoAllowReply(1);
        } else {
            viewModel.getSettings().setNoAllowReply(0);
        }
    }

    public final void bindListeners() {
        // Only the left action is handled, and it takes the same path as the back key, so the
        // settings are returned either way.
        toolbar.setOnActionClickListener(toolbarListener);
        timeSignView.setOnClickListener(new TimeClickListener());
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * 设置控件
     */
    public final void bindViews() {
        //初始化
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        timeSignView = (TextView) findViewById(R.id.tvSetTimeSign);
        replySwitch = (SwitchButton) findViewById(R.id.reply_switch_button);
        replySettingSwitch = (SwitchButton) findViewById(R.id.reply_setting_switch);
        urgeSettingSwitch = (SwitchButton) findViewById(R.id.urge_setting_switch);
        settingView = findViewById(R.id.setting_view);
        // Both optional panels start hidden; init reveals them from the loaded settings.
        settingView.setVisibility(View.GONE);
        urgeSettingView = findViewById(R.id.urge_setting_view);
        urgeSettingView.setVisibility(View.GONE);
        wordsEdit = (EditText) findViewById(R.id.et_txt_limit);
        repliesEdit = (EditText) findViewById(R.id.et_limit_reply);
        textLimitView = findViewById(R.id.view_text_limit);
        timesLimitView = findViewById(R.id.view_times_limit);
        urgeEdit = (EditText) findViewById(R.id.et_limit_urge);
    }

    /**
     * 初始化
     */
    public final void init() {
        // Must run after bindViews and after the view model holds the settings, because every step
        // below reads both.
        updateTimeText();
        toolbar.getTitleView().setText(R.string.setting);
        // All initial states are applied before any listener is attached further down, so these
        // setChecked and setText calls do not fire handlers that would rewrite the settings, such
        // as the urge handler resetting the lead time to 10.
        if (viewModel.getSettings().getNoAllowReply() == 1) {
            replySwitch.setChecked(true);
        }

        // The threshold panel counts as on if either threshold is positive. Each row is then shown
        // only for its own positive value, so words 5 with times -1 opens the panel with just the
        // words row.
        if (viewModel.getSettings().getEnableReplyWords() > 0 || viewModel.getSettings().getEnableReplyTimes() > 0) {
            replySettingSwitch.setChecked(true);
            settingView.setVisibility(View.VISIBLE);
            wordsEdit.requestFocus();
        } else {
            settingView.setVisibility(View.GONE);
        }

        if (viewModel.getSettings().getEnableReplyTimes() > 0) {
            timesLimitView.setVisibility(View.VISIBLE);
            repliesEdit.setText(viewModel.getSettings().getEnableReplyTimes() + "");
            // The caret goes to the end so further typing appends to the loaded number.
            repliesEdit.setSelection(repliesEdit.getText().length());
        } else {
            timesLimitView.setVisibility(View.GONE);
        }

        if (viewModel.getSettings().getEnableReplyWords() > 0) {
            wordsEdit.setText(viewModel.getSettings().getEnableReplyWords() + "");
            wordsEdit.setSelection(wordsEdit.getText().length());
            textLimitView.setVisibility(View.VISIBLE);
        } else {
            textLimitView.setVisibility(View.GONE);
        }

        if (viewModel.getSettings().getUrgePrompt() == 1) {
            urgeSettingSwitch.setChecked(true);
            urgeSettingView.setVisibility(View.VISIBLE);
            urgeEdit.setText(viewModel.getSettings().getPromptBeforeTime() + "");
            urgeEdit.setSelection(urgeEdit.getText().length());
        } else {
            urgeSettingSwitch.setChecked(false);
            urgeSettingView.setVisibility(View.GONE);
        }

        replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateNoAllowReply(isChecked);
            }
        });
        replySettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Turning the panel on shows both threshold rows and opens the keyboard on the
                    // words field.
                    settingView.setVisibility(View.VISIBLE);
                    timesLimitView.setVisibility(View.VISIBLE);
                    textLimitView.setVisibility(View.VISIBLE);
                    wordsEdit.requestFocus();
                    KeyboardUtils.showSoftInput2(wordsEdit);
                } else {
                    settingView.setVisibility(View.GONE);
                    timesLimitView.setVisibility(View.GONE);
                    textLimitView.setVisibility(View.GONE);
                    wordsEdit.clearFocus();
                    KeyboardUtils.hideSoftInput(wordsEdit);
                    // Clearing the fields re-enters their watchers with empty text, which store
                    // -1; the two setters after that set the same value directly.
                    repliesEdit.setText("");
                    wordsEdit.setText("");
                    viewModel.getSettings().setEnableReplyTimes(-1);
                    viewModel.getSettings().setEnableReplyWords(-1);
                }
            }
        });
        urgeSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                if (isOpen) {
                    viewModel.getSettings().setUrgePrompt(1);
                    urgeSettingView.setVisibility(View.VISIBLE);
                    // Clearing the field runs its watcher's empty branch, which stores 10, and the
                    // line after stores 10 again, so the reminder starts at the default lead time
                    // with an empty field.
                    urgeEdit.setText("");
                    urgeEdit.setSelection(urgeEdit.getText().length());
                    viewModel.getSettings().setPromptBeforeTime(10);
                    urgeEdit.requestFocus();
                    KeyboardUtils.showSoftInput2(urgeEdit);
                } else {
                    // Switching off zeroes both the flag and the lead time.
                    viewModel.getSettings().setUrgePrompt(0);
                    viewModel.getSettings().setPromptBeforeTime(0);
                    urgeSettingView.setVisibility(View.GONE);
                    urgeEdit.clearFocus();
                    KeyboardUtils.hideSoftInput(urgeEdit);
                }
            }
        });
        repliesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text stores -1, meaning no reply-count threshold. Text that is not a valid
                // int, such as a number above 2147483647, makes parsing throw; the catch clears
                // the field, which re-enters this watcher through the empty branch and stores -1.
                if (editable != null && editable.length() > 0) {
                    try {
                        viewModel.getSettings().setEnableReplyTimes(Integer.parseInt(editable.toString()));
                        if (viewModel.getSettings().getEnableReplyTimes() > Integer.MAX_VALUE) {
                            CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                            repliesEdit.setText("");
                        }
                    } catch (Exception e) {
                        CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                        repliesEdit.setText("");
                        e.printStackTrace();
                    }
                } else {
                    viewModel.getSettings().setEnableReplyTimes(-1);
                }
            }
        });
        wordsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same pattern as the reply-count watcher: a parsed value is stored, and a parse
                // failure clears the field so the empty branch stores -1.
                if (editable != null && editable.length() > 0) {
                    try {
                        viewModel.getSettings().setEnableReplyWords(Integer.valueOf(editable.toString()));
                        if (viewModel.getSettings().getEnableReplyTimes() > Integer.MAX_VALUE) {
                            wordsEdit.setText("");
                            CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                        }
                    } catch (Exception e) {
                        wordsEdit.setText("");
                        CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                        e.printStackTrace();
                    }
                } else {
                    viewModel.getSettings().setEnableReplyWords(-1);
                }
            }
        });
        urgeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only positive lead times are kept. Typing 0 stores 0, then the else-if clears
                // the field and the re-entered empty branch replaces it with the default 10. Empty
                // text, whether typed or produced by clearing, stores 10.
                if (editable != null && editable.length() > 0) {
                    try {
                        viewModel.getSettings().setPromptBeforeTime(Integer.valueOf(editable.toString()));
                        if (viewModel.getSettings().getEnableReplyTimes() > Integer.MAX_VALUE) {
                            CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                            urgeEdit.setText("");
                        } else if (viewModel.getSettings().getPromptBeforeTime() <= 0) {
                            urgeEdit.setText("");
                            CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                        }
                    } catch (Exception e) {
                        urgeEdit.setText("");
                        CxToast.makeText(TopicDiscussionSettingActivity.this, "").show();
                        e.printStackTrace();
                    }
                } else {
                    viewModel.getSettings().setPromptBeforeTime(10);
                }
            }
        });
    }

    // 设置时间点击事件
    @NBSInstrumented
    public class TimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Only the time label is registered with this listener, so this case is the one that
            // runs.
            switch (v.getId()) {
                case R.id.tvSetTimeSign:
                    //弹出时间选择器
                    openTimePicker();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Shows the stored millisecond duration as days, hours and minutes, leaving out zero parts;
     * zero or negative shows the stop_by_self text. For 98,100,000 ms: 86,400,000 gives 1 day, the
     * remaining 11,700,000 gives 3 hours, and the remaining 900,000 gives 15 minutes. Seconds are
     * dropped, so a positive value under 60,000 ms leaves the label empty.
     */
    public void updateTimeText() {
        if (viewModel.getSettings().getTime() <= 0) {
            timeSignView.setText(R.string.stop_by_self);
        } else {
            long day = 0;
            long time = viewModel.getSettings().getTime();
            if (time >= 24 * 60 * 60 * 1000) {
                day = time / (24 * 60 * 60 * 1000);
            }
            time = time % (24 * 60 * 60 * 1000);
            long hour = 0;
            if (time >= 60 * 60 * 1000) {
                hour = time / (60 * 60 * 1000);
            }
            time = time % (60 * 60 * 1000);
            long mins = 0;
            if (time >= 60 * 1000) {
                mins = time / (60 * 1000);
            }
            String text = "";
            if (day > 0) {
                text += day + getString(R.string.persioninfo_userflower_day);
            }
            if (hour > 0) {
                text += hour + getString(R.string.persioninfo_userflower_hour);
            }
            if (mins > 0) {
                text += mins + getString(R.string.persioninfo_userflower_min);
            }
            timeSignView.setText(text);
        }
    }

    /**
     * 时间选择器
     */
    public final void openTimePicker() {

        DiscussionTimeDialog dialog = new DiscussionTimeDialog(this);
        dialog.setListener(new DiscussionTimeDialog.TimeChangeListener() {
            @Override
            public void onTimeChanged(int day, int hour, int min) {
                long time;
                // Picker day 0 stores -1, which updateTimeText shows as the stop_by_self text.
                // Otherwise the picker's day is one more than the days stored: day 2, hour 3, min
                // 15 gives 86,400,000 + 10,800,000 + 900,000 = 98,100,000 ms. The 1000L factors
                // make each final product long, since durations past about 24.8 days exceed int
                // range in milliseconds.
                if (day == 0) {
                    time = -1;
                } else {
                    time = (day - 1) * 24 * 60 * 60 * 1000L + hour * 60 * 60 * 1000L + min * 60 * 1000L;
                }
                viewModel.getSettings().setTime(time);
                updateTimeText();
            }

            @Override
            public void onDismiss() {

            }
        });
        // The dialog is given the current duration, which may be -1, before it shows.
        dialog.setTime(viewModel.getSettings().getTime());
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The settings are returned as RESULT_OK on every exit through here, changed or not; this
        // screen offers no cancel path.
        intent.putExtra(EXTRA_PARAMS, viewModel.getSettings());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_discussion_setting);
        // Null when start was called without params.
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);

        // The settings go into the view model before init reads them, and bindViews must come
        // before bindListeners and init, which use the fields it fills.
        viewModel = new ViewModelProvider(this).get(CourseDiscussSettingViewModel.class);
        viewModel.setSettings(params);
        bindViews();
        bindListeners();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only bracket the framework calls with instrumentation hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


    /**
     * Parcelable carrier of the settings, passed in and out of the activity under EXTRA_PARAMS;
     * each setter returns this so calls can be chained. In the activity's handling, -1 or 0 in a
     * threshold field means no threshold, and a time of 0 or less means no set duration.
     */
    public static class Params implements Parcelable {
        private long time;
        private int noAllowReply;//是否允许回复 0：允许  1:不允许,默认允许
        private int enableReplyWords;//无效回复设置-字数
        private int enableReplyTimes;//无效回复设置-回复次数
        private int urgePrompt;//催促提醒 0：不提醒 1：提醒
        /**
         * The activity stores 10 when the reminder is switched on or its field is empty, and 0
         * when it is switched off.
         */
        private long promptBeforeTime;//结束前提醒时间，开启时默认10

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        /**
         * Leaves every field 0: replies allowed, no thresholds, no reminder and no set duration.
         */
        public Params() {

        }

        /**
         * Fields must be read in exactly the order and widths that writeToParcel writes them,
         * longs for time and promptBeforeTime and ints for the rest; any mismatch shifts every
         * later field.
         */
        public Params(Parcel in) {
            time = in.readLong();
            noAllowReply = in.readInt();
            enableReplyWords = in.readInt();
            enableReplyTimes = in.readInt();
            urgePrompt = in.readInt();
            promptBeforeTime = in.readLong();
        }

        public Params setTime(long time) {
            this.time = time;
            return this;
        }

        public Params setNoAllowReply(int noAllowReply) {
            this.noAllowReply = noAllowReply;
            return this;
        }

        public Params setEnableReplyWords(int enableReplyWords) {
            this.enableReplyWords = enableReplyWords;
            return this;
        }

        public Params setEnableReplyTimes(int enableReplyTimes) {
            this.enableReplyTimes = enableReplyTimes;
            return this;
        }

        public Params setUrgePrompt(int urgePrompt) {
            this.urgePrompt = urgePrompt;
            return this;
        }

        public Params setPromptBeforeTime(long promptBeforeTime) {
            this.promptBeforeTime = promptBeforeTime;
            return this;
        }

        public long getTime() {
            return time;
        }

        public int getNoAllowReply() {
            return noAllowReply;
        }

        public int getEnableReplyWords() {
            return enableReplyWords;
        }

        public int getEnableReplyTimes() {
            return enableReplyTimes;
        }

        public int getUrgePrompt() {
            return urgePrompt;
        }

        public long getPromptBeforeTime() {
            return promptBeforeTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(time);
            dest.writeInt(noAllowReply);
            dest.writeInt(enableReplyWords);
            dest.writeInt(enableReplyTimes);
            dest.writeInt(urgePrompt);
            dest.writeLong(promptBeforeTime);
        }
    }
}
