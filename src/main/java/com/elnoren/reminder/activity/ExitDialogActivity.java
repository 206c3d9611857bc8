package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.attachment.bean.RemindBean;

import reminder.RemindDialog;

/**
 * Opened when a reminder goes off (by the alarm receiver or its notification): shows the reminder
 * dialog for the "remind" extra, which closes this screen once the reminder is done or put off.
 */
public class ExitDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemindBean remind = getIntent().getParcelableExtra("remind");
        if (remind == null) {
            finish();
            return;
        }
        new RemindDialog(this, remind);
    }
}
