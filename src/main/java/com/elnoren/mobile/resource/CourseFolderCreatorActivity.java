/*
 * Screen that asks for a folder name and then creates a new course folder or renames an existing
 * one. The "operation" extra chooses the mode, 0 for create and 1 for rename. It is read in
 * onCreate before initView uses it. Submitting trims the text and posts it to the matching
 * endpoint, keeping a loading view up until the reply. A successful create returns the new
 * Resource and a successful rename returns the key and new name, both with RESULT_OK, and the
 * screen finishes. Otherwise the server message is shown in a toast. The confirm button is enabled
 * only for a non-empty name, and in rename mode only when it differs from the current name.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.error.ErrorMessages;
import app.net2.RetrofitProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class CourseFolderCreatorActivity extends BaseActivity {
    /**
     * Each touch goes to the gesture instrumentation hook before normal dispatch, whose result is
     * returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public Button              leftButton;
    public TextView            titleView;
    public Button              rightButton;
    public EditText            nameEditText;
    public ImageButton         clearButton;
    public View                loadingView;

    /**
     * 0 selects create and 1 rename; it stays 0 (create) when no extras arrive, and any other
     * value leaves the title unset and makes submit do nothing.
     */
    public int                 operation;
    /**
     * Not sent to the server; only handed back in the rename result.
     */
    public String              folderKey;
    /**
     * Sent as the "cfid" parameter when renaming.
     */
    public long                folderId;
    /**
     * Prefills the field in rename mode and is the baseline for the unchanged-name check.
     */
    public String              folderName;

    public NBSTraceUnit _nbs_trace;

    /**
     * Shared by the back, confirm and clear buttons and dispatched on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitName();
            } else if (id == R.id.ibtn_clear) {
                // Clearing fires the text watcher, which disables the confirm button.
                nameEditText.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The loading view is shown before the asynchronous request and hidden in both callbacks.
     */
    public final void createFolder(String name) {
        loadingView.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("name", name);

        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .createCataLog(params).enqueue(new retrofit2.Callback<String>() {
            // A network failure hides the loading view and shows the error message.
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(CourseFolderCreatorActivity.this, ErrorMessages.getMessage(t)).show();
            }

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingView.setVisibility(View.GONE);
                // A non-2xx response only hides the loading view and shows no message.
                if (response.isSuccessful()) {
                    String rawData = response.body();
                    Result    result  = new Result();
                    result.setRawData(rawData);
                    handleCreateResult(result);
                }
            }
        });
    }

    /**
     * Same flow as createFolder, plus the folder id as a decimal string; for example folderId 42
     * is sent as cfid "42".
     */
    public final void renameFolder(String name) {
        loadingView.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("cfid", folderId + "");

        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .renameCataLog(params).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(CourseFolderCreatorActivity.this, ErrorMessages.getMessage(t)).show();
            }

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    String rawData = response.body();
                    Result    result  = new Result();
                    result.setRawData(rawData);
                    handleRenameResult(result);
                }
            }
        });
    }

    /**
     * Status 1 is set only when "result" is 1 and "infor" parses into a Resource; otherwise the
     * "msg" text is toasted. Example: {"result":0,"msg":"exists"} toasts "exists". An empty body
     * does nothing, and JSON or Gson errors are caught and only printed, so no toast appears.
     */
    public final void handleCreateResult(Result result) {
        try {
            String rawData = result.getRawData();
            if (!StringUtils3.isEmpty(rawData)) {
                JSONObject json = new JSONObject(rawData);
                // optInt yields 0 when "result" is missing or not a number, which counts as
                // failure here.
                int  res = json.optInt("result");
                // The message is set for every result, so the failure toast below shows it.
                result.setMessage(json.optString("msg"));
                if (res == 1) {
                    JSONObject resource_obj = json.optJSONObject("infor");
                    if (resource_obj != null) {
                        Resource resource = GsonHolder.gson().fromJson(resource_obj.toString(), Resource.class);
                        if (resource != null) {
                            result.setData(resource);
                            result.setStatus(1);
                        }
                    }
                }
                if (result.getStatus() == 1) {
                    //创建成功后返回
                    Intent data = new Intent();
                    data.putExtra("newFolder", (Resource) result.getData());
                    setResult(RESULT_OK, data);
                    finish();
                }else{
                    CxToast.makeText(this, result.getMessage()).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on DataParser to fill status and message from the raw data. On success it returns
     * folderKey and the trimmed text of the field as folderName.
     */
    public final void handleRenameResult(Result result) {

        DataParser.parseResultStatus(this, result);

        if (result.getStatus() == 1) {
            Intent data = new Intent();
            data.putExtra("folderKey", folderKey);
            data.putExtra("folderName", nameEditText.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Needs setContentView and the extras to be in place first, because it reads operation and
     * folderName.
     */
    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (isCreateMode()) {
            titleView.setText(R.string.create_folder);
        } else if (isRenameMode()) {
            titleView.setText(R.string.common_rename);
        }
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);

        nameEditText = (EditText) findViewById(R.id.et_name);
        nameEditText.requestFocus();
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        // setText fires the watcher, and the cursor is moved to the end of the prefilled name.
        if (isRenameMode()) {
            nameEditText.setText(folderName);
            nameEditText.setSelection(nameEditText.length());
        }

        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // Sets the initial button state; for example, create mode with an empty field starts
        // disabled and gray.
        updateConfirmButton();
    }

    public final boolean isRenameMode() {
        return operation == 1;
    }

    public final boolean isCreateMode() {
        return operation == 0;
    }

    /**
     * Example: in rename mode with folderName "Math", typing "Math " trims to an equal string, so
     * the button stays disabled. In create mode only the non-empty check applies.
     */
    public final void updateConfirmButton() {
        boolean nameChanged = true;
        if (isRenameMode()) {
            nameChanged = !StringUtils3.isEqual(nameEditText.getText().toString().trim(), folderName);
        }
        if (nameEditText.getText().toString().trim().length() > 0 && nameChanged) {
            rightButton.setText(R.string.comment_finish);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setEnabled(true);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText(R.string.comment_finish);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only an empty trimmed name is rejected here; the unchanged-name rule is enforced solely by
     * the disabled button.
     */
    public final void submitName() {
        String name = nameEditText.getText().toString().trim();
        if (StringUtils3.isEmpty(name)) {
            return;
        }
        try {
            if (isCreateMode()) {
                createFolder(name);
            } else if (isRenameMode()) {
                renameFolder(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracing and an analytics event start before super.onCreate. Extras are read before initView
     * because it depends on operation and folderName.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName()); 
        MobclickAgent.onEvent(this,"createFolder");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_folder_creator);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            operation = extras.getInt("operation");
            folderKey = extras.getString("folderKey");
            folderId = extras.getLong("folderId");
            folderName = extras.getString("folderName");
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the following lifecycle overrides wrap the super call in instrumentation begin and
     * end hooks without changing its behavior.
     */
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
