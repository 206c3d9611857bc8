/*
 * Runs a variant of the search screen that loads the activity_search2 layout and adds a submit
 * button whose clicks go to the empty onSubmit hook for subclasses to fill. Its onClick handles
 * submit and back itself and passes every other view to the base handler. Back sets a canceled
 * result, carrying the launching intent, before the screen closes.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.mobile.common.KeywordProvider;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 搜索基类界面
 * 1、历史搜索展示
 * 2、搜索框
 */
@NBSInstrumented
public class TopicSearchBaseActivity2 extends TopicSearchBaseActivity implements View.OnClickListener, SearchHistoryFragment.KeywordSelectListener, TextView.OnEditorActionListener, KeywordProvider {

    /**
     * Found in initViews; activity_search2 must contain btnSubmit, since bindListeners attaches a
     * listener to it.
     */
    public Button submitButton;

    @Override
    public void initViews() {
        // super runs first so the base fields exist; the base onCreate reaches this override
        // through its initLayout, initViews and bindListeners sequence.
        super.initViews();
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    public void initLayout() {
        setContentView(com.gartetor.R.layout.activity_search2);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this);
    }

    public Button getSubmitButton() {
        return submitButton;
    }


    @Override
    public void onBackPressed() {
        // The result is set before super, which hides the keyboard and finishes.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.btnSubmit) {
            onSubmit();
        } else if (viewId == R.id.btnBack) {
            hideKeyboard(searchEditText);
            // The back button goes through onBackPressed here so that the canceled result is set;
            // the base handler would only finish.
            onBackPressed();
        } else {
            // Search, clear and edit-box clicks fall through to the base handling.
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Hook for subclasses; it is empty here, so submit does nothing in this class.
     */
    public void onSubmit() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





}
