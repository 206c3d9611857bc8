/*
 * Lets the user name a new mission group that belongs to either a course or a group chat, sends it
 * to the server and hands the created group back to the caller. onCreate reads the type and the
 * course or group from the intent extras before initView wires up the views, and a TextWatcher
 * keeps the clear icon and the confirm button's colour in step with the name field. Tapping
 * confirm runs submitMission, which builds the request fields and starts a DataLoader through the
 * LoaderManager under MISSION_LOADER_ID. onCompleteInBackground parses the JSON reply into the
 * shared Result. onLoadFinished then hides the spinner, drops the loader and calls
 * finishWithResult, which either returns the group with RESULT_OK or shows the server message in a
 * toast.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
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

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

import org.json.JSONObject;

import app.api2.ApiUrls;

/**
 * @Description:学习任务组创建页面
 */
@NBSInstrumented
public class CreateMissonGroupActivity extends BaseActivity implements View.OnClickListener
        , DataLoader.OnCompleteListener {
    /**
     * Loader id that submitMission uses to destroy and start the request and that
     * onCompleteInBackground checks. All three places must use the same value, or the reply is
     * never parsed.
     */
    public static final int MISSION_LOADER_ID = 0xFFE9;

    public ImageView clearIcon;
    public EditText nameEditText;
    public TextView titleView;
    public Button leftButton;    // 返回按钮
    public Button rightButton;    // 确定按钮
    public View loadingView;   // 进度条

    /**
     * Read in onCreate. A value of 0 selects the course branch for both the extras and the
     * request, and any other value selects the group branch.
     */
    public int type;    // 0 为课程，1为群聊
    public Course course;   // 课程对象
    public Group group; // 群对象
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the soft keyboard using the window token of whichever view has focus at the moment.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Called once from onCreate after setContentView. The field starts empty, so the clear icon
     * starts hidden and the confirm button grey. From then on, NameTextWatcher updates both.
     */
    public final void initView() {
        nameEditText = (EditText) findViewById(R.id.et_name);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));

        loadingView = findViewById(R.id.viewLoading);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.oprate_ok);
        rightButton.setTextColor(Color.parseColor("#999999"));

        nameEditText.addTextChangedListener(new NameTextWatcher());
    }


    /**
     * Only the colour depends on the field: blue for one or more characters, grey for none. Both
     * branches leave the button visible with its click listener attached, so the grey state is
     * only a visual cue.
     */
    public final void refreshConfirmButton() {
        rightButton.setText(R.string.oprate_ok);
        if (nameEditText.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit, including the setText("") from the clear icon, so clearing the
         * field hides the icon and greys the button in one step.
         */
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearIcon.setVisibility(View.GONE);
            } else {
                clearIcon.setVisibility(View.VISIBLE);
            }
            refreshConfirmButton();
        }
    }


    @Override
    public void onClick(View v) {
        // The Enter and Exit tracing calls bracket the whole dispatch, so any new branch must stay
        // between them.
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            finish();

        } else if (id == R.id.btnRight) {
            // The request starts before the keyboard is hidden, and submitMission itself shows the
            // loading view.
            submitMission();
            hideKeyboard();
        } else if (id == R.id.iv_delete) {
            nameEditText.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called by the DataLoader created in onCreateLoader. It writes the status, the message and,
     * on success, a MissionGroup into the same Result object that onLoadFinished receives, so
     * finishWithResult needs nothing else.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id == MISSION_LOADER_ID) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                // optInt gives 0 for a missing or non-numeric status, so such replies take the
                // failure branch. Example: {"status":1,"name":"Week 1","id":"42","messages":"ok"}
                // yields a MissionGroup named Week 1 with id 42, status 1 and message ok.
                int status = jsonObject.optInt("status");
                if (status == 1) {
                    MissionGroup missionGroup = new MissionGroup();

                    String msg = jsonObject.optString("messages");
                    String name = jsonObject.optString("name");
                    String id2 = jsonObject.optString("id");

                    missionGroup.setName(name);
                    missionGroup.setId(id2);
                    result.setStatus(status);
                    result.setMessage(msg);
                    result.setData(missionGroup);
                } else {
                    String msg = jsonObject.optString("messages");
                    result.setStatus(status);
                    result.setMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the request fields from submitMission into the loader. args is the Bundle passed to
     * initLoader, which already holds apiUrl, so the fields travel beside it under fieldsMap.
     */
    public class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> params;

        public MissionLoaderCallbacks(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            args.putSerializable("fieldsMap", params);
            DataLoader loader = new DataLoader(CreateMissonGroupActivity.this, args);
            loader.setOnCompleteListener(CreateMissonGroupActivity.this);

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {

            loadingView.setVisibility(View.GONE);
            // initLoader reuses an existing loader with the same id. Destroying the loader here,
            // and again at the start of submitMission, makes the next initLoader build a new
            // loader with the new fields instead of handing back the finished one.
            getSupportLoaderManager().destroyLoader(loader.getId());
            finishWithResult(loader, data);

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Status 1 means success: the MissionGroup goes back under the data extra with RESULT_OK and
     * the screen closes. Any other status keeps the screen open and shows the server message, so
     * the user can edit the name and try again.
     */
    public final void finishWithResult(Loader<Result> mLoader, Result result) {
        if (result.getStatus() == 1) {
            Intent intent = new Intent();
            intent.putExtra("data", (MissionGroup) result.getData());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }


    public final void submitMission() {
        getSupportLoaderManager().destroyLoader(MISSION_LOADER_ID);
        Bundle bundle = new Bundle();

        String url;
        HashMap<String, String> params = new HashMap<>();
        // The name is trimmed before sending. uid is added only when the account has a non-empty
        // puid.
        params.put("name", nameEditText.getText().toString().trim());

        if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            params.put("uid", AccountManager.getInstance().getAccount().getPuid());
        }
        // type 0 sends courseId to the task endpoint, and any other type sends groupId to the
        // group endpoint. The matching course or group must have been supplied in the extras.
        if(type == 0 ) {//课程
            params.put("courseId", course.id);
            url = String.format(ApiUrls.saveTaskTpUrl());
        } else { //群聊
            params.put("groupId", group.getId());
            url = String.format(ApiUrls.saveGroupTpUrl());
        }
        bundle.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(MISSION_LOADER_ID, bundle, new MissionLoaderCallbacks(params));
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);

        // Without extras, type keeps its default of 0.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            type = extras.getInt("type");
            if (type == 0) {
                course = extras.getParcelable("course");
            } else {
                group = extras.getParcelable("group");
            }
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This and the following lifecycle overrides only wrap the superclass call with tracing hooks.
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
