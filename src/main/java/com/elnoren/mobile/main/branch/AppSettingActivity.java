/*
 * Builds the settings page and opens one screen per row. onCreate makes the toolbar's left action
 * go back, fills the invite code line from the optional "args" bundle, and registers this activity
 * as the click listener of the six rows. onClick maps the tapped row's id to its screen. Only the
 * posts-range row is started for a result: it receives noteLimit as "defaultLimit", and
 * onActivityResult writes the returned "setLimitTime" back into noteLimit, so the next opening
 * starts from the range just chosen.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackActivity;
import com.elnoren.mobile.main.ui.PersonalPrivacySetActivity;
import com.elnoren.mobile.settings.AboutSuperlibActivity;
import com.elnoren.study.mine.GeneralSettingsActivity;

/**
 * The app's settings (Me, Settings; MineViewModel.openSettings): one row per settings screen, each
 * started with the extras it reads, and the user's invite code when the "args" bundle holds it.
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches, so it accepts only the posts-range screen's
     * answer.
     */
    public static final int REQUEST_NOTE_LIMIT = 1;

    public CToolbar toolbar;
    /** The posts range in force: what SetNoteLimitActivity saved last ("setLimitTime"), 0 (all) before. */
    public int noteLimit = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mine2_settings);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View actionView) {
                if (actionView == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        // Both the bundle and its key are optional; a missing bundle gives null, which
        // TextUtils.isEmpty treats like an empty code, so the line keeps the visibility the layout
        // gives it.
        Bundle args = getIntent().getBundleExtra("args");
        String inviteCode = args == null ? null : args.getString("myInviteCode");
        if (!TextUtils.isEmpty(inviteCode)) {
            TextView tvInviteCode = findViewById(R.id.tv_invite_code);
            tvInviteCode.setText(getString(R.string.app_setting_invite_code, inviteCode));
            tvInviteCode.setVisibility(View.VISIBLE);
        }
        // Every id here must exist in activity_app_setting, since a null from findViewById would
        // throw on setOnClickListener.
        int[] rows = {R.id.item_general_settings, R.id.item_message_settings, R.id.item_note_limit,
                R.id.item_privacy, R.id.item_feedback, R.id.item_about};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_general_settings) {
            startActivity(new Intent(this, GeneralSettingsActivity.class));
        } else if (id == R.id.item_message_settings) {
            startActivity(new Intent(this, MessageSettingActivity.class));
        } else if (id == R.id.item_note_limit) {
            Intent intent = new Intent(this, SetNoteLimitActivity.class);
            // The screen opens on the range in force; before any result this is 0.
            intent.putExtra("defaultLimit", noteLimit);
            startActivityForResult(intent, REQUEST_NOTE_LIMIT);
        } else if (id == R.id.item_privacy) {
            startActivity(new Intent(this, PersonalPrivacySetActivity.class));
        } else if (id == R.id.item_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.item_about) {
            startActivity(new Intent(this, AboutSuperlibActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no data, leaves noteLimit as it was, and a result
        // without "setLimitTime" keeps it too, because the current value is the default: noteLimit
        // 0 and a result carrying 7 give 7.
        if (requestCode == REQUEST_NOTE_LIMIT && resultCode == Activity.RESULT_OK && data != null) {
            noteLimit = data.getIntExtra("setLimitTime", noteLimit);
        }
    }
}
