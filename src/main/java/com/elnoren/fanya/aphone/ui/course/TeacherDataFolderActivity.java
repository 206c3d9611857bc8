/*
 * Lets a teacher create a course folder or rename an existing item, sending the request through a
 * background loader and handing the outcome back to the calling screen. onCreate reads the
 * caller's extras into fields and wires the views in initFromIntent; afterTextChanged then keeps
 * folderName trimmed and toggles the confirm button. On confirm, onClick picks requestModifyFolder
 * when isRename is set and requestCreateFolder otherwise; both build an API URL from the shared
 * fields and start a loader. FolderLoaderCallbacks parses the JSON reply and calls either
 * finishWithResult or plain finish. The visibility choice lives in isOpen, which the option rows
 * update and both request URLs carry.
 */
package com.elnoren.fanya.aphone.ui.course;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.reminder.R;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;

import org.json.JSONObject;

/**
 * @description 教师端新建或修改文件夹界面
 */

@Deprecated
@NBSInstrumented
public class TeacherDataFolderActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    public static final String TAG = "TeacherDataFolderActivity";

    /**
     * Loader ids; onLoadFinished compares them to decide which parser reads the reply, so the two
     * values must stay distinct.
     */
    public static final int LOADER_CREATE = 1; //创建文件夹
    public static final int LOADER_MODIFY = 2; //修改文件夹名称

    public Button btnLeft;
    public Button btnConfirm;
    public TextView titleView;
    public EditText nameEdit;
    public ImageView clearIcon;
    public RadioGroup folderTypeGroup;
    public RelativeLayout privateOption, publicOption, personalOption;
    public View progressView;

    /**
     * Trimmed text of the name field, kept current by afterTextChanged; this is the value sent in
     * the request and returned to the caller.
     */
    public String folderName;
    public Resource currentResource;
    public String courseId;
    public String dataId;
    public boolean isRename;
    public String rootId;
    public String courseName;
    public boolean isFolder;
    /**
     * Visibility code sent with requests: "-1" goes with the private option, "0" with public and
     * "-2" with personal. It is read from the intent only when isFolder is true, so for other
     * items it stays null unless an option row is tapped.
     */
    public String isOpen;
    public NBSTraceUnit _nbs_trace;


    /**
     * Attached to every DataLoader made in onCreateLoader; its background hook does nothing, so
     * replies are handled only in onLoadFinished.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(int id, Result result) {

        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(com.elnoren.mobile.R.layout.activity_teacher_data_folder);
        //提取传入参数
        initFromIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化界面数据
     */
    public final void initFromIntent() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        rootId = intent.getStringExtra("rootId");
        dataId = intent.getStringExtra("dataId");
        currentResource = intent.getParcelableExtra("currentResource");
        // The default is the field's current value, false on a new instance, so a missing extra
        // means create mode; isFolder below works the same way.
        isRename = intent.getBooleanExtra("isRename", isRename);
        folderName = intent.getStringExtra("name");
        isFolder = intent.getBooleanExtra("isFolder", isFolder);
        // For a folder, a missing or blank visibility falls back to "0", which
        // updateFolderTypeSelection shows as the public option.
        if (isFolder) {
            isOpen = intent.getStringExtra("isOpen");
            if (StringUtils3.isBlank(isOpen)) {
                isOpen = "0";
            }
        }

        btnLeft = findViewById(com.elnoren.mobile.R.id.btnLeft);
        btnConfirm = findViewById(com.elnoren.mobile.R.id.btnRight);
        titleView = findViewById(com.elnoren.mobile.R.id.tvTitle);
        nameEdit = findViewById(com.elnoren.mobile.R.id.editName);
        clearIcon = findViewById(com.elnoren.mobile.R.id.iv_delete);
        folderTypeGroup = findViewById(com.elnoren.mobile.R.id.rgFolderType);
        privateOption = findViewById(com.elnoren.mobile.R.id.rl_private);
        publicOption = findViewById(com.elnoren.mobile.R.id.rl_public);
        personalOption = findViewById(com.elnoren.mobile.R.id.rl_personal);
        progressView = findViewById(com.elnoren.mobile.R.id.pbWait);
        // The progress view stays hidden until a request starts and is hidden again in
        // onLoadFinished.
        progressView.setVisibility(View.GONE);

        // The watcher is registered before the name is prefilled, so setText below also runs
        // afterTextChanged, which sets folderName, the button colour and the clear icon.
        nameEdit.addTextChangedListener(this);
        btnLeft.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        publicOption.setOnClickListener(this);
        personalOption.setOnClickListener(this);
        privateOption.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        if (isRename) {
            titleView.setText(getResources().getString(com.elnoren.mobile.R.string.common_modify));
        } else {
            titleView.setText(getResources().getString(com.elnoren.mobile.R.string.public_new_folder));
        }
        btnConfirm.setVisibility(View.VISIBLE);
        // Confirm starts unclickable and only a prefilled name enables it; onClick still checks
        // hasName, so both guards apply.
        btnConfirm.setClickable(false);
        if (!StringUtils3.isEmpty(folderName)) {
            nameEdit.setText(folderName);
            nameEdit.setSelection(folderName.length());
            btnConfirm.setClickable(true);
        } else {
            btnConfirm.setClickable(false);
            clearIcon.setVisibility(View.GONE);
        }
        btnConfirm.setText(getResources().getString(com.elnoren.mobile.R.string.bookCollections_OK));

        // Must run after the views are found and isOpen has its fallback, since it reads both.
        updateFolderTypeSelection();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Because folderName is trimmed, a name made only of spaces counts as no name, and confirm
     * does nothing.
     */
    public final boolean hasName() {
        return !StringUtils3.isEmpty(folderName);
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

    public void requestCreateFolder() {
        progressView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader build a new loader with the new args. Otherwise
        // initLoader would reuse a live loader with the same id and its old URL, so a repeated tap
        // would not send the current name.
        LoaderManager.getInstance(this).destroyLoader(LOADER_CREATE);
        String apiUrl = ApiUrls.createFolderUrl(courseId, folderName, courseName, rootId, isOpen);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        LoaderManager.getInstance(this).initLoader(LOADER_CREATE, args, new FolderLoaderCallbacks());
    }

    public Context getContext() {
        return this;
    }

    /**
     * Returns true only when the reply's "result" equals 1. Any other value, a missing key or
     * malformed JSON gives false, and parse errors are logged. For example, {"result":0} gives
     * false, so the caller closes the screen without setting RESULT_OK.
     */
    public final boolean parseCreateResult(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.getInt("result") == 1) //创建成功
            {
                CxToast.makeText(getContext(), "").show();
                return true;
            } else {
                CxToast.makeText(getContext(), "").show();
            }
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
        return false;
    }

    /**
     * Same rule as parseCreateResult, applied to the rename reply.
     */
    public final boolean parseModifyResult(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.getInt("result") == 1) //修改成功
            {
                CxToast.makeText(getContext(), "").show();
                return true;
            } else {
                CxToast.makeText(getContext(), "").show();
            }
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
        return false;
    }

    /**
     * [修改文件夹名称，如果是文件直接改文件名称]
     */
    public void requestModifyFolder() {

        progressView.setVisibility(View.VISIBLE);
        LoaderManager.getInstance(this).destroyLoader(LOADER_MODIFY);
        // isFolder is passed along so the same request serves both folder and file renames, as the
        // method's comment says.
        String apiUrl = ApiUrls.renameDataUrl(courseId, dataId, folderName, isOpen, isFolder);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        LoaderManager.getInstance(this).initLoader(LOADER_MODIFY, args, new FolderLoaderCallbacks());

    }

    /**
     * 加载器回调
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" built by the request method that started this
            // loader.
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed right away so this finished result is not delivered again and the id is
            // free for the next request.
            LoaderManager.getInstance(TeacherDataFolderActivity.this).destroyLoader(loader.getId());

            progressView.setVisibility(View.GONE);

            // An empty reply leaves the screen open with the progress view hidden, so the user can
            // tap confirm again.
            if (!StringUtils3.isEmpty(data.getRawData())) {
                boolean success = false;
                try {
                    if (loader.getId() == LOADER_CREATE) {
                        success = parseCreateResult(data.getRawData());
                    } else if (loader.getId() == LOADER_MODIFY) {
                        success = parseModifyResult(data.getRawData());
                    }

                } catch (Exception e) {
                    LogFacade.createWriter().e(TAG, null, e);
                }
                // Both branches close the screen; only success sets RESULT_OK, and on failure the
                // caller gets the default cancelled result.
                if (success) {
                    finishWithResult();
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * A rename also sends a local change broadcast and returns only the new name; a create returns
     * the name plus the currentResource received at start.
     */
    public final void finishWithResult() {
        if (isRename) {
            sendResourceChangedBroadcast();
            Intent intent = new Intent();
            intent.putExtra("name", folderName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", folderName);
            intent.putExtra("currentResource", currentResource);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public final void sendResourceChangedBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers in this app that registered for
        // this action get it.
        Intent intent = new Intent("com.elnoren.teachercourse.resource.change");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void updateFolderTypeSelection() {
        // The type group is hidden for non-folder items, but a radio button is still checked.
        folderTypeGroup.setVisibility(isFolder ? View.VISIBLE : View.GONE);
        // Any isOpen other than "-2" or "-1", including null, selects the public option.
        if (StringUtils3.isEqual("-2", isOpen)) {
            folderTypeGroup.check(com.elnoren.mobile.R.id.rbPersonal);
        } else if (StringUtils3.isEqual("-1", isOpen)) {
            folderTypeGroup.check(com.elnoren.mobile.R.id.rbPrivate);
        } else {
            folderTypeGroup.check(com.elnoren.mobile.R.id.rbPublic);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == btnLeft) {
            onBackPressed();
        } else if (v == btnConfirm) {
            if (hasName()) {
                if (isRename) {
                    requestModifyFolder();
                } else {
                    requestCreateFolder();
                }
            }
        } else if (v == clearIcon) {
            // Clearing the text triggers afterTextChanged, which empties folderName, disables
            // confirm and hides this icon.
            nameEdit.setText("");
        } else if (v == privateOption) {
            // Each option row sets isOpen and the radio button together, so the next request sends
            // the choice that is shown.
            isOpen = "-1";
            folderTypeGroup.check(com.elnoren.mobile.R.id.rbPrivate);
        } else if (v == publicOption) {
            isOpen = "0";
            folderTypeGroup.check(com.elnoren.mobile.R.id.rbPublic);
        } else if (v == personalOption) {
            isOpen = "-2";
            folderTypeGroup.check(com.elnoren.mobile.R.id.rbPersonal);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming turns "  Notes  " into "Notes" and turns a name of only spaces into "", which
        // takes the disabled branch.
        folderName = s.toString().trim();
        if (!StringUtils3.isEmpty(folderName)) {
            btnConfirm.setClickable(true);
            // The text colour changes along with clickability, so the button looks enabled only
            // when a name is present.
            btnConfirm.setTextColor(getResources().getColor(R.color.elnorenBlue));
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setClickable(false);
            btnConfirm.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
            clearIcon.setVisibility(View.GONE);
        }
    }
}
