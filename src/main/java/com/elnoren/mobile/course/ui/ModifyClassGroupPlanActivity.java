/*
 * Lets a teacher enter a name for a class group plan and sends it to the course server to create a
 * new plan, rename an existing one or copy one under a new name. onCreate reads the plan, class,
 * course, title and operation from the Intent. initView fills the name box and keeps the delete
 * icon and Done button in step with the trimmed text. submitName picks the request: with no plan
 * it creates one, and otherwise the operation extra chooses rename or copy. Each request builds
 * its own Retrofit service whose converter turns the JSON into a Result. A LiveData observer shows
 * progress and passes the status to a handler, which finishes with RESULT_OK on status 1 or shows
 * a toast.
 */
package com.elnoren.mobile.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import api.service.CourseApi;
import app.resource.db.CourseResourceDao;
import network.HttpClientBuilder;

import java.io.IOException;

/**
 * 创建或修改分组方案的名称
 */
@NBSInstrumented
public class ModifyClassGroupPlanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the "operation" extra. submitName checks only MODE_RENAME and MODE_UPDATE,
     * because creating is chosen by the absence of a plan, not by this value.
     */
    public static final int MODE_CREATE = 1;  // 创建
    public static final int MODE_UPDATE = 2;  // 复制/更新
    public static final int MODE_RENAME = 3;  // 重命名

    private TextView titleView;
    private Button leftButton, rightButton;
    private EditText nameInput;
    private ImageView deleteIcon;
    private View progressBar;
    /**
     * When null, submitName creates a new plan. When set, its id is sent with both rename and copy
     * requests, and its name is compared with the new one.
     */
    private BrivoTiaPlan groupPlan = null; // 需要修改的分组方案
    private String title = null;
    // 当前的操作 MODE_CREATE、MODE_UPDATE、MODE_RENAME
    private int operation = 0;
    /**
     * Each request reads course.id and clazz.id without a null check, so the Intent must carry
     * both.
     */
    private Course course = null;
    private Clazz clazz = null;

    private InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(this);
        setContentView(R.layout.fragment_clazz_group_plan_modify);

        // Intent extras: a non-null "brivoTiaPlan" means an existing plan is being renamed or
        // copied; without it the screen creates a new plan.
        groupPlan = getIntent().getParcelableExtra("brivoTiaPlan");
        clazz = getIntent().getParcelableExtra("clazz");
        course = getIntent().getParcelableExtra("course");
        title = getIntent().getStringExtra("title");
        // Defaults to 0, which matches none of the mode constants.
        operation = getIntent().getIntExtra("operation", 0);
        initView();
        // Taken from the application context, and in this class only hideKeyboard uses it.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (title != null) {
            titleView.setText(title);
        }
        nameInput = (EditText) findViewById(R.id.editName);
        nameInput.setHint("分组方案名称");
        // Prefills the current name and moves the cursor to its end. This setText runs before the
        // watcher is added, so it does not trigger it.
        if (groupPlan != null && !TextUtils.isEmpty(groupPlan.getGroupPlanName())) {
            String name = groupPlan.getGroupPlanName();
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }

        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(com.gartetor.R.string.comment_done));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        // Runs after every edit, including the clear done by the delete icon and the truncation
        // below.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text drives the icon and button state, so a name made only of spaces
                // counts as empty.
                String ss = s.toString().trim();
                if (StringUtils3.isEmpty(ss)) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    if (deleteIcon.getVisibility() == View.GONE) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                }
                // updateButtonState sets the delete icon again as well, so its visibility is
                // decided twice with the same result.
                updateButtonState(ss);
                // Names are capped at 16 characters. The delete runs on the untrimmed Editable
                // from where the trimmed name starts, so leading spaces stay and only the excess
                // letters go. Deleting fires afterTextChanged again on the shorter text.
                if (ss.length() > 16) {
                    CxToast.makeText(ModifyClassGroupPlanActivity.this, R.string.persongroup_create).show();
                    // ss starts with a non-space character, so indexOf finds it right after the
                    // leading spaces. For example, 2 spaces followed by 20 letters gives start 2
                    // and delete(18, 22), which keeps the spaces and the first 16 letters.
                    int start = s.toString().indexOf(ss);
                    s.delete(start + 16, start + ss.length());
                }
            }
        });
        // The watcher did not see the prefilled text, so the initial icon and button state is set
        // here once.
        String name = nameInput.getText().toString().trim();
        updateButtonState(name);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Cancel hides the keyboard before finishing and returns RESULT_CANCELED, which sends
        // nothing to the server.
        if (v.equals(leftButton)) {
            hideKeyboard();
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(rightButton)) {
            // Done is made unclickable for empty text, but submitName still checks for an empty
            // name itself.
            submitName();

        } else if (v.equals(deleteIcon)) {
            // Clearing the text fires the watcher, which hides this icon and greys out Done.
            nameInput.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Trims the input and rejects an empty name with a toast. For an existing plan it also rejects
     * an unchanged name before sending anything.
     */
    private void submitName() {
        String name = nameInput.getText().toString().trim();
        if (StringUtils3.isEmpty(name)) {
            CxToast.makeText(this, "分组名不能为空").show();
        } else {
            if (groupPlan == null) {
                // 创建
                createGroupPlan(name);
            } else {
                // 修改分组方案名称时不允许名称不变
                if (name.equals(groupPlan.getGroupPlanName())) {
                    CxToast.makeText(this, "分组名没有变化").show();
                } else {
                    // If a plan is present and the operation is neither rename nor update, no
                    // request is sent and the screen stays open.
                    if (operation == MODE_RENAME) {
                        renameGroupPlan(name);
                    } else if (operation == MODE_UPDATE) {
                        updateGroupPlan(name);
                    }
                }
            }
        }
    }

    /**
     * Sends the new name together with the existing plan id. The converter fills only the status
     * fields through ClassManageParser, and the observer toggles the spinner and passes the Result
     * to handleRenameResult.
     */
    private void renameGroupPlan(final String name) {
        if (groupPlan == null) {
            CxToast.makeText(this, "分组方案不存在").show();
            return;
        }
        HttpClientBuilder builder = new HttpClientBuilder();
        // The parser's retry callback calls retryRenamePlan, which sends the rename again.
        builder.setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryRenamePlan(name)) {
            @Override
            public Result convert(String json) throws IOException {
                Result result = new Result();
                result.setRawData(json);
                ClassManageParser.getInstance().parseStatusResult(result);
                return result;
            }
        });
        CourseApi service = builder.build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        // teacherPersonId is looked up in the local course database from the account uid and the
        // course id, and this happens again on every request.
        String teacherPersonId = CourseResourceDao.getInstance(this).findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        LiveData<Resource2<Result>> liveData = service.updateGroupPlanName(course.id, clazz.id, teacherPersonId, name, groupPlan.getGroupPlanId());
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // Loading shows the spinner. Both success and error hide it, but the error branch
                // shows no message and leaves the screen open.
                if (apiResponse.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    handleRenameResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    progressBar.setVisibility(View.GONE);
                    // TODO 这里可以添加错误数据处理

                }
            }
        });
    }

    /**
     * A retry rebuilds the whole request, with a new converter, a new service and a new observer.
     */
    private void retryRenamePlan(final String name) {
        renameGroupPlan(name);
    }

    // 创建分组方案
    private void createGroupPlan(final String name) {
        // Uses the same pipeline as renaming, but sends no plan id, and its retry callback calls
        // createGroupPlan again.
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryCreatePlan(name)) {
            @Override
            public Result convert(String json) throws IOException {
                Result result = new Result();
                result.setRawData(json);
                ClassManageParser.getInstance().parseStatusResult(result);
                return result;
            }
        });
        CourseApi service = builder.build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        String teacherPersonId = CourseResourceDao.getInstance(this).findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);

        LiveData<Resource2<Result>> liveData = service.createGroupPlan(course.id, clazz.id, teacherPersonId, name);
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    handleCreateResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    progressBar.setVisibility(View.GONE);
                    // TODO 这里可以添加错误数据处理

                }
            }
        });
    }

    private void retryCreatePlan(final String name) {
        createGroupPlan(name);
    }

    /**
     * Status 1 means success and closes the screen with RESULT_OK. Any other status shows the
     * server message, or a fixed fallback text when that message is empty.
     */
    private void handleCreateResult(Result result) {
        if (result.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                msg = "抱歉，创建分组方案失败~~(>_<)~~，请稍后再试";
            }
            CxToast.makeText(this, msg).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // 处理重命名的结果
    private void handleRenameResult(Result result) {
        if (result.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                msg = "抱歉，更改分组方案名称失败~~(>_<)~~，请稍后再试";
            }
            CxToast.makeText(this, msg).show();
        }
    }

    /**
     * Calls copyGroupPlan with the source plan id and the new name. The result goes through
     * handleRenameResult, just as a rename does.
     */
    private void updateGroupPlan(final String name) {
        if (groupPlan == null) {
            CxToast.makeText(this, "分组方案不存在").show();
            return;
        }
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryUpdatePlan(name)) {
            @Override
            public Result convert(String json) throws IOException {
                Result result = new Result();
                result.setRawData(json);
                ClassManageParser.getInstance().parseStatusResult(result);
                return result;
            }
        });
        CourseApi service = builder.build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        String teacherPersonId = CourseResourceDao.getInstance(this).findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        LiveData<Resource2<Result>> liveData = service.copyGroupPlan(course.id, clazz.id, teacherPersonId, name, groupPlan.getGroupPlanId());
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    handleRenameResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    progressBar.setVisibility(View.GONE);
                    // TODO 这里可以添加错误数据处理

                }
            }
        });
    }

    private void retryUpdatePlan(final String name) {
        // A retry here sends the copy again.
        updateGroupPlan(name);
    }

    /**
     * In this class it is called only on cancel, before finish.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    /**
     * Non-empty text makes Done clickable and gives it the active colour. Empty text makes it
     * unclickable and grey, and hides the delete icon.
     */
    private void updateButtonState(String text) {
        if (!TextUtils.isEmpty(text)) {
            deleteIcon.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        } else {
            deleteIcon.setVisibility(View.GONE);
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
