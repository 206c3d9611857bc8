/*
 * Screen for typing a name and posting it as a new unit under the chapter and course given by the
 * launching intent. onCreate wires the toolbar, the name field and the clear button, and every
 * edit of the field re-checks whether the toolbar's right action may be used. That action builds a
 * multipart form, and the view model's LiveData result is observed, with a loading view shown
 * while it is pending. A JSON reply whose status is true closes the screen with RESULT_OK; any
 * other outcome shows a toast and re-enables the action so the user can try again.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.viewmodel.AddSubjectUnitViewModel;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.util4.CommonUtils2;

import okhttp3.MultipartBody;

import org.json.JSONObject;

@NBSInstrumented
public class AddSubjectUnitActivity extends BaseActivity {

    /**
     * 课程id
     */
    public String courseId;
    /**
     * Sent as the knowledgeId form field by submitChapter.
     */
    public String chapterId;

    public CToolbar toolbar;
    public EditText nameEditText;
    public ImageView clearButton;
    /**
     * Shown while the request is loading, and hidden again by the error branch and by
     * parseSubmitResult.
     */
    public View loadingView;

    public AddSubjectUnitViewModel viewModel;
    public NBSTraceUnit _nbs_trace;

    /**
     * The left action behaves like the back key; the right action submits the name.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                submitChapter();
            }
        }
    };

    public View.OnClickListener clearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.iv_clear) {
                // Setting the text fires afterTextChanged, which hides this button and disables
                // submit again.
                nameEditText.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including setText calls from code, so the submit state always
            // follows the field.
            updateSubmitButton();
            if (StringUtils3.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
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
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it at the end of
        // the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject_unit);
        // The provider is scoped to this activity, so the same view model is returned after a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(AddSubjectUnitViewModel.class);
        // The launching intent must carry extras, because getExtras() returns null when it has
        // none.
        Bundle extras = getIntent().getExtras();
        courseId = extras.getString("courseId");
        chapterId = extras.getString("chapterId");
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_chapter_add_unit_title));
        toolbar.getRightAction().setActionText(getString(R.string.course_teacher_new_class_ok));
        toolbar.setOnActionClickListener(toolbarActionListener);

        nameEditText = (EditText) findViewById(R.id.et_name);
        nameEditText.requestFocus();
        nameEditText.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameEditText.addTextChangedListener(nameTextWatcher);

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Starts hidden because the field starts empty; the text watcher shows it once text is
        // typed.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clearClickListener);

        loadingView = findViewById(R.id.loading);
        // Called once here so the submit action starts out disabled for the empty field.
        updateSubmitButton();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void updateSubmitButton() {
        // The text is trimmed, so a name of only spaces counts as empty: "   " trims to length 0
        // and disables submit.
        String name = nameEditText.getText().toString().trim();
        if (name.length() == 0) {
            // ARGB colours: opaque grey while disabled, opaque blue while enabled.
            toolbar.getRightAction().setTextColor(0xFF999999);
            toolbar.getRightAction().setEnabled(false);
        } else {
            toolbar.getRightAction().setTextColor(0xFF0099FF);
            toolbar.getRightAction().setEnabled(true);
        }
    }

    public final void submitChapter() {
        // Disabled before sending so repeated taps can't post twice; the failure paths in the
        // observer and in parseSubmitResult enable it again.
        toolbar.getRightAction().setEnabled(false);
        try {
            // Trimmed the same way as in updateSubmitButton, so the value sent matches the one
            // that enabled the button.
            String name = nameEditText.getText().toString().trim();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("layer", "1");
            builder.addFormDataPart("knowledgeId", chapterId);
            builder.addFormDataPart("chapterName", name);
            builder.addFormDataPart("courseId", courseId);
            builder.addFormDataPart("ctype", "Course");
            builder.addFormDataPart("isJson", "1");
            // Each submit creates a new LiveData observed with this activity as owner, so updates
            // stop once the activity is destroyed.
            viewModel.addSubjectUnit(builder.build()).observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> stringResource2) {
                    if (stringResource2.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (stringResource2.isSuccess()) {
                        // parseSubmitResult hides the loading view itself and decides between
                        // closing and retrying.
                        parseSubmitResult(stringResource2.data);
                    } else if (stringResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(AddSubjectUnitActivity.this, "").show();
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
            // The keyboard is hidden as soon as the request is started, before any result arrives.
            ImageLoader2.hideSoftInput(this, nameEditText);
        } catch (Exception e) {
            // Exceptions raised while building or sending the form are only logged.
            e.printStackTrace();
        }
    }

    public final void parseSubmitResult(String result) {
        loadingView.setVisibility(View.GONE);
        // A null or blank reply goes to the else branch: an empty toast is shown and submit is
        // enabled again.
        if (!CommonUtils2.isBlank(result)) {
            boolean status = false;
            String msg = "";
            try {
                // Malformed JSON leaves status false and msg empty, so that case also ends in the
                // failure branch.
                JSONObject jsonObject = new JSONObject(result);
                // optBoolean gives false when status is missing. For example, {"status":true}
                // closes the screen, while {"status":false,"msg":"x"} shows the toast "x".
                status = jsonObject.optBoolean("status");
                msg = jsonObject.optString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status) {
                // RESULT_OK tells the calling screen that a unit was added.
                setResult(RESULT_OK);
                finish();
            } else {
                CxToast.makeText(AddSubjectUnitActivity.this, msg).show();
                toolbar.getRightAction().setEnabled(true);
            }
        } else {
            CxToast.makeText(AddSubjectUnitActivity.this, "").show();
            toolbar.getRightAction().setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call in instrumentation begin and end calls.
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
