/*
 * Lets the user rename a class. hasValidExtras first reads a Clazz and a Course from the launching
 * intent and must succeed before initViews and updateConfirmButton, which read clazz.name. The
 * text watcher and click listener keep the confirm button in step with the input. Confirm starts a
 * DataLoader under LOADER_ID, and on status 1 the new name is sent back to the caller before the
 * screen closes. Every lifecycle override wraps its super call in NBS instrumentation calls.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.api2.ApiUrls;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.gartetor.loader.DataParser;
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

/**
 * 修改班级名称的界面。
 */
@NBSInstrumented
public class ClassEditNameActivity extends BaseActivity {

    /**
     * submitName destroys any loader with this id before initLoader, so each submit builds a new
     * loader instead of getting the previous loader's cached result.
     */
    final public static int LOADER_ID = 0xFF00; //loader的id

    /**
     * Set only by hasValidExtras; once onCreate gets past that check, both are non-null for the
     * rest of the screen's life.
     */
    public Clazz clazz;
    public Course course;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public EditText nameInput;
    public View deleteButton;

    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle must carry parcelables under "class" and "course", or onCreate finishes at once;
     * the outcome returns to the caller's onActivityResult with requestCode.
     */
    public static void launch(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ClassEditNameActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);

    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
		NBSGestureInstrument.dispatchTouchEvent( ev );
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState) {
		String className=this.getClass().getName();
		NBSTraceEngine.startTracing(className);

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_edit_name);

		// On bad extras the layout is already set but no views are bound and the screen closes
		// straight away.
		if (hasValidExtras()) {
			initViews();
			bindListeners();
		} else {
			finish();
		}
NBSAppInstrumentation.activityCreateEndIns();

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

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

    /**
     * Assigns both fields even when it returns false; it is false when there are no extras or
     * either parcelable is missing.
     */
    public final boolean hasValidExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        clazz = bundle.getParcelable("class");
        course = bundle.getParcelable("course");
        return clazz != null && course != null;
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView.setText(R.string.course_edit_class_name);
        nameInput = (EditText) findViewById(R.id.tvClassName);
        nameInput.requestFocus();
        nameInput.setText(clazz.name);
        if (!StringUtils3.isEmpty(clazz.name)) {
            // Puts the cursor after the existing text, for example after the seventh character for
            // "Class A"; skipped when the name is empty.
            nameInput.setSelection(clazz.name.length());
        }
        deleteButton = findViewById(R.id.iv_delete);
        ImageLoader2.showSoftInput(this, nameInput);
        // Runs once before the text watcher is attached; bindListeners runs it again after the
        // click listeners are set, so the button starts disabled while the text equals the current name.
        updateConfirmButton();
    }

    public final void bindListeners() {
        leftButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());
        deleteButton.setOnClickListener(new ButtonClickListener());
        nameInput.addTextChangedListener(new NameTextWatcher());
        updateConfirmButton();
    }

    /**
     * Only afterTextChanged does work, so the button is re-checked after every edit, including the
     * one made by the delete icon.
     */
    public class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    }

    /**
     * One instance per view; it dispatches on the view id to back, submit or clear, and ids it
     * doesn't list are ignored.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitName();
            } else if (id == R.id.iv_delete) {
                // Clearing fires the text watcher, and the empty text then disables the confirm
                // button.
                nameInput.setText("");
            }
NBSActionInstrumentation.onClickEventExit();
        }
    }

    // The confirm button is only enabled when the name is non-empty and differs from the current one
    public final void updateConfirmButton() {
        // Also resets the label and makes the button visible on every call, so its look comes only
        // from this method.
        rightButton.setText(R.string.oprate_ok);
        String name = nameInput.getText().toString().trim();
        // Trimmed input equal to the current name or empty after trimming disables the button.
        if (StringUtils3.isEqual(name, clazz.name) || TextUtils.isEmpty(name)) {
            // Example: current name "Math" and input " Math " trims to "Math", so the button turns
            // grey and won't take clicks.
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setClickable(false);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setClickable(true);
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    public final void submitName() {
        LoaderManager loaderManager = getSupportLoaderManager();
        loaderManager.destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        // Placeholders are filled in order: course id, class id, the input text untrimmed, and the
        // constant 1.
        String url = String.format(ApiUrls.editClazzNameUrl(), course.id, clazz.id, nameInput.getText().toString(), 1);
        bundle.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_ID, bundle, new NameSaveLoaderCallbacks());
    }

    /**
     * Runs inside the loader's background completion hook, parsing the status into the same Result
     * that onLoadFinished later reads.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            DataParser.parseResultStatus(context, result);
        }
    };

    public class NameSaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ClassEditNameActivity.this, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            // Destroys the finished loader so its result is not delivered again to this callback.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // Only status 1 returns the name and closes the screen; on any other status the screen
            // stays open for another try, and the toast with the server message shows in both
            // cases.
            if (result.getStatus() == 1) {
                Intent intent = new Intent();
                // Returns the text exactly as typed, without trimming, under the key "className".
                intent.putExtra("className", nameInput.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                ImageLoader2.hideSoftInput(ClassEditNameActivity.this, nameInput);
                finish();
            }
            CxToast.makeText(ClassEditNameActivity.this, result.getMessage()).show();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }

    }

}
