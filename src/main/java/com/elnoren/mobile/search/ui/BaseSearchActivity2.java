/*
 * Search screen variant that swaps in the activity_search2 layout, wires an extra submit button to
 * the empty onSubmit hook, and sends back navigation through onBackPressed so the caller receives
 * RESULT_CANCELED with the incoming intent.
 */
package com.elnoren.mobile.search.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BaseSearchActivity2 extends BaseSearchActivity implements View.OnClickListener,
        SearchHistoryFragment.HistoryKeywordListener,
        TextView.OnEditorActionListener {

    public Button submitButton;

    /**
     * Calls super first so the shared views are found before the submit button in the same layout.
     */
    @Override
    public void initViews() {
        super.initViews();
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_search2);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this);
    }

    public Button getSubmitButton() {
        return submitButton;
    }

    public void onSubmit() {
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    /**
     * Back goes through onBackPressed here rather than finishing directly, so the cancel result
     * gets set; other ids fall through to the base handler.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnSubmit) {  // “提交” 按钮
            onSubmit();
        } else if (id == R.id.btnBack) { // 返回按钮
            hideKeyboard(searchEdit);
            onBackPressed();
        } else {
            super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
