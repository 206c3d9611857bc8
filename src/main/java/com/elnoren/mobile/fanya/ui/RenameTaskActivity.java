/*
 * Lets the user rename one ClassTask that arrives in the "task" extra. The name field is prefilled
 * from the task, and each edit re-runs updateOkButton. That method greys out and disables the
 * toolbar's right action while the trimmed text equals the task title or is blank. Tapping the
 * action sends the task's aid and the trimmed name to EditTaskViewModel and shows a loading view.
 * handleRenameResult, observed through the view model's LiveData, hides that view, shows the
 * server message and, on success, posts a LiveEvent and closes.
 */
package com.elnoren.mobile.fanya.ui;

import app.chat.event.LiveEvent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.EditTaskViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import app.util4.CommonUtils2;

/**
 * 编辑活动
 */
@NBSInstrumented
public class RenameTaskActivity extends BaseActivity {

    public CToolbar toolbar;
    public EditText nameEditText;
    public ImageView clearButton;
    /**
     * Set once in onCreate. Later methods read it without a null check, because onCreate finishes
     * before initView when it is missing.
     */
    public ClassTask task;
    public EditTaskViewModel viewModel;
    public View loadingView;
    public NBSTraceUnit traceUnit;

    /**
     * Only afterTextChanged acts: after every edit it brings the confirm action in line with the
     * field.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateOkButton();
        }
    };

    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            if (view.getId() == R.id.iv_delete) {
                // Clearing goes through setText, so the text watcher fires and updateOkButton
                // re-evaluates the confirm action for the emptied field.
                nameEditText.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getRightAction()) {
                // The name is trimmed before sending, matching the trim updateOkButton compares
                // with. The loading view stays visible until handleRenameResult hides it.
                viewModel.renameTask(task.getAid(), nameEditText.getText().toString().trim());
                loadingView.setVisibility(View.VISIBLE);
            } else if (action == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_task);
        // A ViewModelProvider scoped to this activity returns the same EditTaskViewModel across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(EditTaskViewModel.class);
        task = getIntent().getParcelableExtra("task");
        // Without a task nothing can be shown or renamed, so the activity shows a toast, ends here
        // and skips initView and the observer.
        if (task == null) {
            CxToast.makeText(this, "").show();
            finish();
            return;
        }
        initView();
        observeRenameResult();
            NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.common_rename));
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        nameEditText = findViewById(R.id.et_task);
        nameEditText.requestFocus();
        clearButton = findViewById(R.id.iv_delete);

        toolbar.setOnActionClickListener(toolbarActionListener);
        clearButton.setOnClickListener(clearClickListener);
        nameEditText.setHint("请输入活动名");
        nameEditText.setText(task.getTypeTitle());
        // Puts the cursor after the prefilled text.
        nameEditText.setSelection(nameEditText.getText().length());
        // The watcher is attached after the prefill, so setText above does not call
        // updateOkButton. Until the first edit, the right action keeps the "positive" label and
        // blue colour set earlier.
        nameEditText.addTextChangedListener(textWatcher);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
    }

    public final void observeRenameResult() {
        // The activity is the lifecycle owner, so results are delivered only while it is started,
        // and the observer is removed when it is destroyed.
        viewModel.getResultData().observe(this, this::handleRenameResult);
    }

    private void handleRenameResult(CourseBaseResponse result) {
        loadingView.setVisibility(View.GONE);
        // 1 is the success code: the server message is shown, a LiveEvent(0) is posted on the
        // default EventBus for its subscribers, and the activity closes. Any other value shows the
        // message and keeps the screen open, with the loading view already hidden, so the user can
        // try again.
        if (result.getResult() == 1) {
            CxToast.makeText(this, result.getMsg()).show();
            EventBus.getDefault().post(new LiveEvent(0));
            finish();
        } else {
            CxToast.makeText(this, result.getMsg()).show();
        }
    }

    public final void updateOkButton() {
        // The first edit switches the label from "positive" to oprate_ok.
        toolbar.getRightAction().setText(R.string.oprate_ok);
        // Example: with title "Quiz", typing " Quiz " trims to "Quiz", which equals the title and
        // disables the action; "Quiz 2" enables it. The blank check runs on the untrimmed text.
        if (Objects.equals(nameEditText.getText().toString().trim(), task.getTitle())
                || CommonUtils2.isBlank(nameEditText.getText().toString())) {
            toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, com.gartetor.R.color.color_999999));
            toolbar.getRightAction().setClickable(false);
        } else {
            toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
            toolbar.getRightAction().setClickable(true);
        }
        // The action stays visible in both branches; only its colour and clickability change.
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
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
}
