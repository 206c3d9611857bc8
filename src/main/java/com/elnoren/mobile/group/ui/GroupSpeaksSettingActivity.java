/*
 * Lets a user edit a group's posting limits and returns the updated group to the caller. start()
 * opens it for a result, and onCreate() reads the Parcelable under "groupInfo" and puts its four
 * values into the edits. The right button calls save(), which parses all four values, posts them
 * through GroupViewModel.updateGroupData and watches the LiveData that call returns. Only on a
 * confirmed success are the values copied into the group, which is then sent back with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import java.util.HashMap;
import java.util.Map;

import app.net2.Resource2;

/**
 * A group's posting rules: the fewest words of a topic and of a reply, and how many topics and
 * replies a member may post (0 is no rule). Saved with the group's extended settings; the result
 * carries the updated group under "groupInfo".
 */
public class GroupSpeaksSettingActivity extends BaseActivity implements View.OnClickListener {

    public Group group;
    public EditText leastTopicWordEdit;
    public EditText addTopicNumberEdit;
    public EditText replyInvitationWordEdit;
    public EditText replyTopicNumberEdit;
    public View loadingView;
    public GroupViewModel viewModel;

    /**
     * args must carry the group under "groupInfo". The result reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, GroupSpeaksSettingActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_speaks_setting);
        group = getIntent().getParcelableExtra("groupInfo");
        // Returning before any view is bound means onClick and save never run without a group.
        if (group == null) {
            finish();
            return;
        }
        viewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        leastTopicWordEdit = findViewById(R.id.et_least_topic_word);
        addTopicNumberEdit = findViewById(R.id.et_add_topic_number);
        replyInvitationWordEdit = findViewById(R.id.et_reply_invitation_word);
        replyTopicNumberEdit = findViewById(R.id.et_reply_topic_number);
        loadingView = findViewById(R.id.pbWait);
        // The spinner stays hidden until a save reports that it is loading.
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        // The edits start with the stored values, so an unset rule shows as 0 rather than blank.
        leastTopicWordEdit.setText(String.valueOf(group.getLeastTopicWord()));
        addTopicNumberEdit.setText(String.valueOf(group.getAddTopicNumber()));
        replyInvitationWordEdit.setText(String.valueOf(group.getReplyInvitationWord()));
        replyTopicNumberEdit.setText(String.valueOf(group.getReplyTopicNumber()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnRight) {
            save();
        }
    }

    /** An empty field is 0; anything else must be a whole number. */
    public final int readNumber(EditText edit) {
        String text = edit.getText().toString().trim();
        // Example: "  12 " is trimmed to "12" and gives 12, and "" gives 0. "-3" gives -3. "abc",
        // "1.5" or a value beyond the int range throws NumberFormatException, which save()
        // catches.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    public final void save() {
        final int leastTopicWord;
        final int addTopicNumber;
        final int replyInvitationWord;
        final int replyTopicNumber;
        // All four fields are parsed before anything is sent, so one bad field stops the whole
        // save with a toast.
        try {
            leastTopicWord = readNumber(leastTopicWordEdit);
            addTopicNumber = readNumber(addTopicNumberEdit);
            replyInvitationWord = readNumber(replyInvitationWordEdit);
            replyTopicNumber = readNumber(replyTopicNumberEdit);
        } catch (NumberFormatException e) {
            CxToast.makeText(this, getString(R.string.group_speaks_setting_number)).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // A group is named by its bbsid when it has one, and by its circle id otherwise, never by
        // both.
        if (!StringUtils3.isEmpty(group.getBbsid())) {
            params.put("bbsid", group.getBbsid());
        } else {
            params.put("circleId", group.getId());
        }
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("leastTopicWord", String.valueOf(leastTopicWord));
        params.put("addTopicNumber", String.valueOf(addTopicNumber));
        params.put("replyInvitationWord", String.valueOf(replyInvitationWord));
        params.put("replyTopicNumber", String.valueOf(replyTopicNumber));
        viewModel.updateGroupData(params).observe(this, (Resource2<TData> res) -> {
            // The loading state only shows the spinner; the code after this handles the final
            // state.
            if (res.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                return;
            }
            loadingView.setVisibility(View.GONE);
            // Success needs both a successful Resource2 and result 1 in its data. The group is
            // only changed then, so on failure the caller's copy keeps its old values.
            if (res.isSuccess() && res.data != null && res.data.getResult() == 1) {
                group.setLeastTopicWord(leastTopicWord);
                group.setAddTopicNumber(addTopicNumber);
                group.setReplyInvitationWord(replyInvitationWord);
                group.setReplyTopicNumber(replyTopicNumber);
                Intent data = new Intent();
                data.putExtra("groupInfo", group);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // With no data or an empty error message, the generic failure text is shown.
                String msg = res.data == null ? null : res.data.getErrorMsg();
                CxToast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.group_speaks_setting_failed) : msg).show();
            }
        });
    }
}
