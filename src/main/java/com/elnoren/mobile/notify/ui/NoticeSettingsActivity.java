package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.android.common.utils.DateUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

import java.util.Date;

/**
 * The notice editor's settings: reply mode ("replyMode", "1" on), comments and showing who has read
 * (1 on, 0 off), the timed send (which can be dropped here, so the notice goes at once) and the
 * unread reminders (NoticeUnreadRemindActivity). OK gives all of them back under the keys they came
 * in with; back leaves them as they were.
 */
public class NoticeSettingsActivity extends BaseActivity {
    public static final int REQUEST_UNREAD_REMIND = 0xFF21;
    public NoticeRemindInfo remindInfo;
    public long sendTime;
    public CheckBox replyModeBox;
    public CheckBox allowCommentsBox;
    public CheckBox showReadBox;
    public CheckBox sendTimeBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_settings);
        Intent intent = getIntent();
        remindInfo = intent.getParcelableExtra("noticeRemindInfo");
        sendTime = intent.getLongExtra("sendTime", 0L);
        replyModeBox = findViewById(R.id.cb_notice_reply_mode);
        allowCommentsBox = findViewById(R.id.cb_notice_allow_comments);
        showReadBox = findViewById(R.id.cb_notice_show_read);
        sendTimeBox = findViewById(R.id.cb_notice_send_time);
        replyModeBox.setChecked("1".equals(intent.getStringExtra("replyMode")));
        allowCommentsBox.setChecked(intent.getIntExtra("allowComments", 0) == 1);
        showReadBox.setChecked(intent.getIntExtra("showRead", 0) == 1);
        // Only a time set in the editor can be kept; unticked, the notice is sent at once.
        if (sendTime > 0) {
            sendTimeBox.setText(getString(R.string.notice_settings_send_time, DateUtils.getTimedSendTime(new Date(sendTime))));
            sendTimeBox.setChecked(true);
        } else {
            sendTimeBox.setText(R.string.notice_settings_send_now);
            sendTimeBox.setEnabled(false);
        }
        findViewById(R.id.tv_notice_unread_remind).setOnClickListener(v -> {
            Intent remindIntent = new Intent(this, NoticeUnreadRemindActivity.class);
            remindIntent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(remindIntent, REQUEST_UNREAD_REMIND);
        });
        findViewById(R.id.btn_notice_settings_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_notice_settings_ok).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("replyMode", replyModeBox.isChecked() ? "1" : "0");
            data.putExtra("allowComments", allowCommentsBox.isChecked() ? 1 : 0);
            data.putExtra("showRead", showReadBox.isChecked() ? 1 : 0);
            data.putExtra("sendTime", sendTimeBox.isChecked() ? sendTime : 0L);
            data.putExtra("noticeRemindInfo", remindInfo);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNREAD_REMIND && resultCode == RESULT_OK && data != null) {
            remindInfo = data.getParcelableExtra("noticeRemindInfo");
        }
    }
}
