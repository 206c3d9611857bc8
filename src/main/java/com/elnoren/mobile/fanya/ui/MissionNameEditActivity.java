/*
 * Lets the user rename a task passed in through the launching intent and sends the new name to the
 * server. onCreate reads the task extra, and initView wires the title bar buttons, the delete icon
 * and a text watcher, then fills the field with the current title. Each edit recolours the save
 * button. Tapping save trims the text and rejects a blank name with a toast; otherwise it posts
 * the task's aid and the new name and shows a progress view. On a result code of 1 the updated
 * task goes back to the caller with RESULT_OK and the screen closes; any other outcome shows a
 * toast and keeps the screen open.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.elnoren.android.cxhttp.ResponseData;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.ClassPPT;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.http.NetworkClient;
import app.http.ApiResponse;
import app.http.ResponseBodyConverter;

import errors.ErrorCodes;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 编辑任务
 */
@NBSInstrumented
public class MissionNameEditActivity extends BaseActivity implements View.OnClickListener {

    public TextView tvTitle;
    public EditText editFileName;
    public View waitView;
    public Button btnRight;
    /**
     * Task being renamed; its title is overwritten only after the server confirms, and then it is
     * returned as the activity result.
     */
    public ClassPPT task;
    public NBSTraceUnit traceUnit;

    /**
     * Assigned after initView runs; hideKeyboard reads it only from clicks and during submission,
     * which both come later.
     */
    public InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_edit_name);
        Intent intent = getIntent();
        if (intent != null) {
            // The rest of the screen expects this extra to be present, since initNameField reads
            // its title without a null check.
            task = intent.getParcelableExtra("task");
        }
        initView();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        //开始activity的RESUME测量
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        //开始activity的启动时间
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();  //结束activity的启动时间
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Only afterTextChanged acts, so the save button colour follows every edit, including the
     * clear done by the delete icon.
     */
    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void hideKeyboard() {
        // Uses the field's window token, so the field must already be attached; flag 0 places no
        // restriction on when the keyboard may be hidden.
        inputMethodManager.hideSoftInputFromWindow(editFileName.getWindowToken(), 0);
    }

    public final void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        editFileName = (EditText) findViewById(R.id.editFileName);
        editFileName.addTextChangedListener(nameWatcher);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        ((Button) findViewById(R.id.btnLeft)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_delete)).setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.topic_rename_folder));
        // The field is filled before the button is coloured, so the initial colour matches the
        // existing title.
        initNameField();
        updateSaveButton();
    }

    public final void initNameField() {
        editFileName.setHint(getResources().getString(R.string.rename_ppt_task));//rename_ppt_task
        editFileName.setText(task.getTitle());
        // Puts the cursor after the last character of the prefilled title.
        editFileName.setSelection(editFileName.getText().length());
    }

    /**
     * The button stays visible in both branches and only its colour changes: blue for a non-empty
     * field, grey for an empty one. Length counts raw characters, so a field of spaces shows blue
     * even though submitName rejects it after trimming.
     */
    public final void updateSaveButton() {
        Button button = btnRight;
        button.setText(R.string.save);
        if (editFileName.getText().length() > 0) {
            button.setTextColor(Color.parseColor("#0099FF"));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setTextColor(Color.parseColor("#999999"));
            button.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btnRight) {
            submitName();
        } else if (v.getId() == R.id.iv_delete) {
            // Clearing the text fires the watcher, which turns the save button grey.
            editFileName.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            hideKeyboard();
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void submitName() {
        // Trimmed so whitespace-only input is refused: "   " becomes empty and only the hint toast
        // appears.
        String name = editFileName.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            // Reuses the field's hint string as the toast text.
            CxToast.makeText(this, getResources().getString(R.string.rename_ppt_task)).show();
        } else {
            renameTask(name);
        }
    }

    public final void renameTask(final String name) {

        // Application context captured for the converter, which uses it to build error messages.
        final Context context = getApplicationContext();
        hideKeyboard();
        // The progress view stays visible until the observer receives a response.
        waitView.setVisibility(View.VISIBLE);
        String url = ApiUrls.changeActiveNameUrl();
        FormBody formBody = new FormBody.Builder()
                .add("activeId", task.getAid() + "")
                .add("newName", name)
                .build();
        NetworkClient.newHttpRequest(url)
                .post(formBody)
                .execute()
                .asParsedLiveData(new ResponseBodyConverter<ResponseData<Void>>() {
                    @Override
                    public ResponseData<Void> convert(@NonNull ResponseBody responseBody) throws IOException {
                        ResponseData<Void> data;
                        int code = 0;
                        String message = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            // A result of 1 means success and selects the "msg" key; any other
                            // code, including 0 when "result" is absent, selects "errorMsg".
                            code = jsonObject.optInt("result");
                            message = jsonObject.optString(code == 1 ? "msg" : "errorMsg");
                            data = new ResponseData<>(code, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that is not readable JSON becomes a ResponseData holding a
                            // localized error message instead of an exception.
                            data = new ResponseData<>(ErrorCodes.getErrorMessage(context, e));
                        }
                        return data;
                    }
                })
                .observe(this, new Observer<ApiResponse<ResponseData<Void>>>() {
                    @Override
                    public void onChanged(ApiResponse<ResponseData<Void>> response) {
                        waitView.setVisibility(View.GONE);
                        // Transport failures take the else branch; a successful response still
                        // needs status 1 in the body.
                        if (response.isSuccessful()) {
                            if (response.getBody().status == 1) {
                                // The title changes locally only after server confirmation, and
                                // the task goes back under the same "task" key it arrived with.
                                task.setTitle(name);
                                Intent intent = new Intent();
                                intent.putExtra("task", task);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                CxToast.makeText(MissionNameEditActivity.this, response.getBody().message).show();
                            }
                        } else {
                            CxToast.makeText(MissionNameEditActivity.this, ErrorCodes.getErrorMessage(MissionNameEditActivity.this, response.getError())).show();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
