/*
 * Lets the user edit their introduction and save it. The current text is loaded from the account,
 * input is capped at MAX_DESCRIPTION_LENGTH, and a counter updates as the user types. On Save the
 * text is trimmed and posted through PersonViewModel.updateDept. While the request runs, the wait
 * overlay is shown and Save cannot be clicked; both are restored when the result arrives. Success
 * sets RESULT_OK and closes the screen; failure shows a toast and keeps the screen open.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.model.Account;

import app.util4.CommonUtils2;

/**
 * 个人介绍编辑: the signed-in user's introduction ("about me", the account's dept, which the profile pages show),
 * opened from the profile pages with the account in args/"userInfo"; saving posts it and closes the screen.
 */
public class PersonDescriptionEditActivity extends BaseActivity {
    /** Upper limit on the introduction's length, shown as the counter's total. */
    public static final int MAX_DESCRIPTION_LENGTH = 200;
    public CToolbar topBar;
    public EditText descriptionEdit;
    public TextView countView;
    public View waitView;
    public PersonViewModel viewModel;

    /**
     * Tells the two toolbar actions apart by identity: the left one closes the screen and the
     * right one saves.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == topBar.getLeftAction()) {
                finish();
            } else if (actionView == topBar.getRightAction()) {
                // Hides the keyboard before the wait overlay appears.
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                saveDescription();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_description_edit);
        viewModel = new ViewModelProvider(this).get(PersonViewModel.class);
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(getString(R.string.person_description_title));
        topBar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        topBar.getRightAction().setText(R.string.commen_Save);
        topBar.getRightAction().setVisibility(View.VISIBLE);
        topBar.setOnActionClickListener(toolbarListener);
        descriptionEdit = findViewById(R.id.editDescription);
        // The filter also cuts text set in code. A stored introduction of 250 characters loads as
        // its first 200.
        descriptionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DESCRIPTION_LENGTH)});
        Bundle args = getIntent().getBundleExtra("args");
        // If the args or the account are missing, the field starts empty.
        Account account = args == null ? null : args.getParcelable("userInfo");
        if (account != null && account.getDept() != null) descriptionEdit.setText(account.getDept());
        countView = findViewById(R.id.tvCount);
        waitView = findViewById(R.id.pbWait);
        // The wait overlay takes the taps while a save is under way.
        waitView.setClickable(true);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // setText above ran before the watcher was added, so the counter for the loaded text is
        // set here.
        updateCount();
        descriptionEdit.requestFocus();
    }

    public final void updateCount() {
        // Counts the untrimmed text: "hi " shows 3/200, although the save sends "hi".
        countView.setText(descriptionEdit.length() + "/" + MAX_DESCRIPTION_LENGTH);
    }

    public final void saveDescription() {
        // The text is trimmed, so an all-spaces introduction is sent as an empty string.
        final String description = descriptionEdit.getText().toString().trim();
        final Activity activity = this;
        // Save is off while the request runs, so it is not sent twice.
        topBar.getRightAction().setClickable(false);
        TextView tv = waitView.findViewById(R.id.tvLoading);
        if (tv != null) {
            tv.setText(R.string.person_description_saving);
        }
        waitView.setVisibility(View.VISIBLE);
        viewModel.updateDept(description, this).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult result) {
                // Both are restored before the outcome is checked, so a failed save can be tried
                // again.
                waitView.setVisibility(View.GONE);
                topBar.getRightAction().setClickable(true);
                // Only result code 1 counts as success; a null result or any other code is a
                // failure.
                if (result != null && result.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String errMsg = result == null ? null : result.getErrorMsg();
                    // When the response has no message, or only a blank one, a built-in message is
                    // shown instead.
                    if (CommonUtils2.isBlank(errMsg)) {
                        errMsg = "修改失败";
                    }
                    CxToast.makeText(activity, errMsg).show();
                }
            }
        });
    }

    @Override
    public void finish() {
        // The toolbar's back action and a successful save both end here, so the keyboard is hidden
        // on each of those exits.
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        super.finish();
    }
}
