package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

/**
 * Picks how the notice's receivers who have not read it are reminded (text message, email, phone
 * call, in the app, WeChat). Opened from the notice editor with "noticeRemindInfo"; OK gives the
 * updated info back under the same key, back leaves it as it was.
 */
public class NoticeUnreadRemindActivity extends BaseActivity {
    public NoticeRemindInfo remindInfo;
    public CheckBox smsBox;
    public CheckBox emailBox;
    public CheckBox voiceBox;
    public CheckBox appBox;
    public CheckBox wxBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_unread_remind);
        remindInfo = getIntent().getParcelableExtra("noticeRemindInfo");
        if (remindInfo == null) {
            remindInfo = new NoticeRemindInfo();
        }
        smsBox = findViewById(R.id.cb_remind_sms);
        emailBox = findViewById(R.id.cb_remind_email);
        voiceBox = findViewById(R.id.cb_remind_voice);
        appBox = findViewById(R.id.cb_remind_app);
        wxBox = findViewById(R.id.cb_remind_wx);
        smsBox.setChecked(remindInfo.getSend_msg_sms() == 1);
        emailBox.setChecked(remindInfo.getSend_msg_email() == 1);
        voiceBox.setChecked(remindInfo.getSend_msg_voice() == 1);
        appBox.setChecked(remindInfo.getSend_msg_app() == 1);
        wxBox.setChecked(remindInfo.getSend_msg_wx() == 1);
        findViewById(R.id.btn_unread_remind_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_unread_remind_ok).setOnClickListener(v -> {
            // 1 sends that kind of reminder, 0 doesn't
            remindInfo.setSend_msg_sms(smsBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_email(emailBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_voice(voiceBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_app(appBox.isChecked() ? 1 : 0);
            remindInfo.setSend_msg_wx(wxBox.isChecked() ? 1 : 0);
            Intent data = new Intent();
            data.putExtra("noticeRemindInfo", remindInfo);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
