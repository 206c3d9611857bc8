/*
 * Collects a task-group name and submits it for the course passed in through the launching intent.
 * Typing runs through a watcher that caps the name at 16 characters, shows or hides the clear icon
 * and recolours the confirm button. Confirming trims the name and observes the course API's
 * response: a loading view is shown while the request runs, and a successful result goes to the
 * handler. When the server reports status 1, the handler adds the new group to the shared task
 * cache, returns RESULT_OK and closes. Any other status shows the server's message.
 */
package com.elnoren.mobile.fanya.ui;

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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;
import java.util.Map;

import app.net2.Resource2;

@NBSInstrumented
public class CreateTaskGroupActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public EditText nameInput;
    public ImageView deleteIcon;
    public View loadingView;
    public Button leftButton;
    public Button rightButton;

    public Course course;
    public NBSTraceUnit _nbs_trace;

    /**
     * Reads the "course" parcelable from the extras before the views are built; submitTaskGroup
     * later uses its id. Tracing starts before super.onCreate and is closed only after initView,
     * so view setup is included in the measured create time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course = (Course) bundle.getParcelable("course");
        }


        initView();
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

    /**
     * The confirm button starts grey because the field is empty, and the clear icon starts hidden
     * for the same reason. Both change only through the watcher added at the end of this method.
     */
    public final void initView() {
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.requestFocus();
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        deleteIcon.setVisibility(View.GONE);
        deleteIcon.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));
        loadingView = findViewById(R.id.viewLoading);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.oprate_ok);
        rightButton.setTextColor(Color.parseColor("#999999"));

        nameInput.addTextChangedListener(new TaskNameWatcher());
    }

    /**
     * Each click is bracketed by the instrumentation enter and exit calls. The keyboard is hidden
     * as soon as the request starts, not after it returns.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.btnRight) {
            submitTaskGroup();
            hideKeyboard();
        } else if (id == R.id.iv_delete) {
            nameInput.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The LiveData observer is tied to this activity's lifecycle, so updates stop once it is
     * destroyed. A response that is neither loading nor successful only hides the loading view and
     * reports nothing.
     */
    public final void submitTaskGroup() {
        String name = nameInput.getText().toString().trim();
        CourseApi.getInstance().updateCourseName(name, course.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        handleCreateResult(response.data);
                    }
                }
            }
        });
    }

    /**
     * Status 1 counts as success, and the payload is cast to TaskGroup. The refresh flag is
     * cleared before the cached map is changed. The result intent carries no extras; the caller
     * gets only RESULT_OK.
     */
    public final void handleCreateResult(Result data) {
        if (data.getStatus() == 1) {
            Intent intent = new Intent();
            TaskGroup taskGroup = (TaskGroup) data.getData();

            ClassTaskManager classTaskManager = ClassTaskManager.getInstance(this);

            Map<Integer, List<ClassTaskItem>> taskMap = classTaskManager.getTaskMap();

            List<ClassTaskItem> groupItems = taskMap.get(ClassTaskManager.TASK_GROUP_KEY);
            List<ClassTaskItem> taskItems = taskMap.get(ClassTaskManager.TASK_KEY);
            classTaskManager.setNeedRefresh(false);

            // The new group is appended to both cached lists
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(taskGroup);

            groupItems.add(item);
            taskItems.add(item);

            // The same list objects are removed and put back under the same keys, and the map is
            // then handed back through setTaskMap.
            taskMap.remove(ClassTaskManager.TASK_GROUP_KEY);
            taskMap.remove(ClassTaskManager.TASK_KEY);

            taskMap.put(ClassTaskManager.TASK_GROUP_KEY, groupItems);
            taskMap.put(ClassTaskManager.TASK_KEY, taskItems);

            classTaskManager.setTaskMap(taskMap);

            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The toast shows whatever message the server returned with the non-1 status.
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of whichever view currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Only the text colour carries the state: blue when the field has text, grey when it is empty.
     * In both cases the button stays visible and keeps its click listener.
     */
    public final void updateConfirmButton() {
        rightButton.setText(R.string.oprate_ok);
        if (nameInput.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    public class TaskNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Pasting 20 characters keeps the first 16 and puts the cursor at index 16. The setText
         * call fires this method again, and that pass sees exactly 16 characters, so it does not
         * truncate again. The rest of the outer pass still checks the original text, which is
         * non-empty, so the clear icon stays visible.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int maxLength = 16;
            String text = s.toString();

            if (text.length() > 16) {
                String preText = text.substring(0, maxLength);
                nameInput.setText(preText);
                nameInput.setSelection(maxLength);
                CxToast.makeText(CreateTaskGroupActivity.this, "最多输入16个字哦").show();
            }

            if (StringUtils3.isEmpty(text)) {
                deleteIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
            }

            updateConfirmButton();
        }
    }

    /**
     * The touch is recorded for gesture instrumentation before normal dispatch, and the super
     * result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
