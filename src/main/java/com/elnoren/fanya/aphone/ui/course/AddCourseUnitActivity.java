/*
 * Screen that collects a name and submits it to the server as a new entry under a chapter of a
 * course. onCreate reads the ids from the intent extras and wires the views. The text watcher
 * keeps the submit button enabled only while the trimmed name is non-empty. A submit disables the
 * button, builds a map of form fields and starts a DataLoader through ResultLoaderCallbacks.
 * onLoadFinished then either finishes with RESULT_OK or shows a toast and enables the button
 * again, so the button's enabled state also blocks a second submit while one is pending.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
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

@NBSInstrumented
public class AddCourseUnitActivity extends BaseActivity {

    /**
     * Loader id shared by submitUnit and the callbacks. Destroying and re-initialising under this
     * one id keeps at most one submit loader alive at a time.
     */
    public static final int LOADER_ID = 61689;

    /**
     * Ids read from the launching intent in onCreate. submitUnit turns them into request fields,
     * and adds unitId and personId only when they are non-empty.
     */
    public String courseId;
    public String chapterId;
    public String unitId;
    public String personId;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText nameEdit;
    public ImageView clearView;
    public View loadingView;

    /**
     * One listener serves the back, submit and clear controls, chosen by view id. Clearing the
     * text also fires the text watcher, which disables submit again.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitUnit();
            } else if (id == R.id.iv_clear) {
                nameEdit.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Only afterTextChanged does any work. It re-evaluates the submit button after every edit,
     * including setText calls made in code.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    /**
     * Whitespace-only input counts as empty, so a name of three spaces leaves the button disabled.
     * The two branches set a disabled or an enabled text color along with the enabled flag.
     */
    public final void updateSubmitState() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            rightButton.setTextColor(0xff999999);
            rightButton.setEnabled(false);
        } else {
            rightButton.setTextColor(0xff0099ff);
            rightButton.setEnabled(true);
        }
    }

    /**
     * Runs from the submit click. The button is disabled first so repeated taps cannot start
     * another request. Only the failure paths in onLoadFinished enable it again. If anything below
     * throws, the exception is printed and the button stays disabled.
     */
    public final void submitUnit() {
        rightButton.setEnabled(false);

        try {
            // Destroying any earlier loader under this id makes initLoader below create a fresh
            // loader with the new fields, instead of reusing an existing loader and its old
            // result.
            getSupportLoaderManager().destroyLoader(LOADER_ID);

            String chapteName = nameEdit.getText().toString().trim();

            String url = ApiUrls.insertNewChapterUrl();

            // The bundle carries only the URL. The form fields travel in the callbacks object,
            // which adds them to the bundle in onCreateLoader.
            Bundle bundle = new Bundle();

            bundle.putString("apiUrl", url);

            HashMap<String, String> map = new HashMap<String, String>();
            // layer, ctype and isJson go with every request unchanged. The chapter name is sent
            // trimmed, so " Unit 1 " is sent as "Unit 1".
            map.put("layer", "1");
            map.put("knowledgeId", chapterId);
            map.put("chapterName", chapteName);
            map.put("courseId", courseId);
            map.put("ctype", "Course");
            map.put("isJson", "1");

            if (!StringUtils3.isEmpty(unitId)) {
                map.put("unitid", unitId);
            }
            if (!StringUtils3.isEmpty(personId)) {
                map.put("", personId);
            }

            getSupportLoaderManager().initLoader(LOADER_ID, bundle,
                    new ResultLoaderCallbacks(map));

            // The loading overlay is shown and the keyboard hidden once the loader is registered.
            // onLoadFinished hides the overlay again.
            loadingView.setVisibility(View.VISIBLE);
            ImageLoader2.hideSoftInput(this, nameEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the field map for one submit and passes the loader's result back to the activity's
     * views.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fields;

        public ResultLoaderCallbacks(HashMap<String, String> map) {
            this.fields = map;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The map is added to the same args bundle that initLoader was given, so DataLoader
            // receives the URL and the fields together.
            args.putSerializable("fieldsMap", fields);
            return new DataLoader(AddCourseUnitActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed as soon as its result arrives, so each result is handled
            // once and the next submit starts with a new loader.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // Blank raw data means there is no usable body. In that case the Result's own message
            // is toasted, or an empty string if it has none.
            String json = data.getRawData();
            if (!StringUtils3.isBlank(json)) {
                boolean status = false;
                String msg = "";
                // A body that does not parse leaves status false and msg empty, so it falls into
                // the failure branch with an empty toast.
                try {
                    JSONObject jobj = new JSONObject(json);
                    status = jobj.optBoolean("status");
                    msg = jobj.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the activity returns RESULT_OK to its caller and closes. On failure
                // it shows the server's msg and enables submit so the user can retry.
                if (status) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CxToast.makeText(
                            AddCourseUnitActivity.this, msg)
                            .show();
                    rightButton.setEnabled(true);
                }
            } else {
                CxToast.makeText(
                        AddCourseUnitActivity.this,
                        data.getMessage() != null ? data.getMessage() : "")
                        .show();
                rightButton.setEnabled(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public AddCourseUnitActivity() {
    }
    public NBSTraceUnit _nbs_trace;
    /**
     * Each touch event goes to the gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent mv) {
        NBSGestureInstrument.dispatchTouchEvent(mv);
        return super.dispatchTouchEvent(mv);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is covered. The matching end
        // hook is the last statement of this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course_unit);

        // getExtras returns null when the intent has no extras, so this screen must be launched
        // with extras or the first getString throws.
        Bundle extras = getIntent().getExtras();
        courseId = extras.getString("courseId");
        chapterId = extras.getString("chapterId");
        unitId = extras.getString("unitId");
        personId = extras.getString("personId");

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.course_chapter_add_unit_title));
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.course_teacher_new_class_ok));
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.requestFocus();
        nameEdit.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameEdit.addTextChangedListener(textWatcher);
        clearView = (ImageView) findViewById(R.id.iv_clear);
        clearView.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading);

        // Sets the button for the initially empty field, because the watcher fires only when the
        // text changes.
        updateSubmitState();
        NBSAppInstrumentation.activityCreateEndIns();//Instrumentation
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the lifecycle overrides that follow only wrap the superclass call in
     * instrumentation hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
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
