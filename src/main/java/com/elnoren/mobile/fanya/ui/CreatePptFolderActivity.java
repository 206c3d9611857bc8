/*
 * Creates a PPT folder in a course, or edits the title and share type of an existing one, inside
 * an optional parent folder. onCreate reads the mode, parent folder, item being edited and course
 * from the intent, and initView then sets the title, the prefilled name and the share radio
 * buttons. The name watcher caps input at 50 characters and enables the toolbar's finish action,
 * which calls submitFolder. submitFolder picks createFolderFromInput for mode 0 and renameFolder
 * for any other mode. Each request builds a Retrofit service and observes its LiveData for the
 * activity's lifecycle, toggling the loading view and passing a successful response to
 * onCreateFolderResult or onRenameResult. The shareType field is shared by initView, the share-row
 * clicks and both requests.
 */
package com.elnoren.mobile.fanya.ui;

import event.HideMenuAnimationListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import api.service.CourseApi;
import app.cloudlog.CourseNavTracker;
import app.content.GsonHolder;
import network.ResponseConverter;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CreatePptFolderActivity extends BaseActivity {

    /**
     * Share type codes. They are held in shareType, sent with each create or update request, and
     * compared with ClassPPT.getShareType().
     */
    public static final int SHARE_TYPE_SHARE = 0;
    public static final int SHARE_TYPE_PUBLIC = 1;
    public static final int SHARE_TYPE_PRIVATE = 2;


    public static final int SHARE_TYPE_DEFAULT = SHARE_TYPE_SHARE;
    public ImageView clearIcon;
    public EditText nameEditText;
    public CToolbar toolbar;
    public RadioGroup shareStateGroup;
    public View privateStateView;
    public View shareStateView;
    public View loadingView;
    /**
     * 0 creates a folder. Any other value edits editItem, so editItem must be in the intent
     * whenever mode is not 0.
     */
    public int mode;
    /**
     * Parent folder. When it is null, the requests send "0" as the parent id; otherwise they send
     * its aid as a string.
     */
    public ClassPPT folder;
    /**
     * Item being edited. onRenameResult updates it and returns it to the caller.
     */
    public ClassPPT editItem;
    public int openMode;
    public Course course;
    public NBSTraceUnit traceUnit;

    /**
     * Starts as SHARE_TYPE_SHARE. initView overwrites it from editItem in edit mode and forces it
     * to SHARE_TYPE_PRIVATE under a private parent. After that, only the share-row clicks change
     * it.
     */
    public int shareType = SHARE_TYPE_DEFAULT;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called once from onCreate after the extras are read. The order matters: shareType is first
     * taken from editItem, then overridden by a private parent, and only then reflected in the
     * radio group. The watcher is attached at the end, so the prefilled title does not trigger the
     * 50-character check.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        nameEditText = (EditText) findViewById(R.id.et_name);
        // Focus goes to the name field so the user can type at once.
        nameEditText.requestFocus();
        nameEditText.setHint(getResources().getString(R.string.rename_cloud_folder));
        if (mode == 0) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
        } else {
            toolbar.getTitleView().setText(getResources().getString(R.string.common_modify));
            nameEditText.setText(editItem.getTitle());
            // Puts the cursor after the prefilled title.
            nameEditText.setSelection(nameEditText.getText().length());
            shareType = editItem.getShareType();
        }


        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(shareClickListener);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        shareStateGroup = (RadioGroup) findViewById(R.id.rg_public_state);
        privateStateView = findViewById(R.id.private_state);
        shareStateView = findViewById(R.id.share_state);
        shareStateView.setOnClickListener(shareClickListener);
        privateStateView.setOnClickListener(shareClickListener);
        // Under a private parent, the radio group is hidden and shareType is forced to private, so
        // the new or edited folder cannot be made shared.
        if (folder != null) {
            if (folder.getShareType() == SHARE_TYPE_PRIVATE) {
                shareStateGroup.setVisibility(View.GONE);
                shareType = SHARE_TYPE_PRIVATE;
            } else {
                shareStateGroup.setVisibility(View.VISIBLE);
            }
        } else {
            shareStateGroup.setVisibility(View.VISIBLE);
        }
        // Code 0 checks the share button, and any other code, 1 or 2, checks the private one.
        // Example: editing an item with share type 1 under a non-private parent checks rb_private
        // while shareType stays 1 until the user taps a row.
        switch (shareType) {
            case 0:
                shareStateGroup.check(R.id.rb_share);
                break;
            default:
                shareStateGroup.check(R.id.rb_private);
                break;
        }

        nameEditText.addTextChangedListener(nameWatcher);
        refreshFinishButton();
    }


    /**
     * Enables and colours the finish action, and shows the clear icon, based on the raw untrimmed
     * length. Disabling the action keeps submitFolder from running on an empty field.
     */
    public final void refreshFinishButton() {

        toolbar.getRightAction().setText(R.string.finish);

        if (nameEditText.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearIcon.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearIcon.setVisibility(View.GONE);
            toolbar.getRightAction().setEnabled(false);
        }
    }

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The length check uses trimmed text, but the cut uses the raw text. Example: 51 letters
        // give len 51, so the first 50 are kept; setText runs this watcher again with len 50,
        // which makes no further cut. 48 letters plus 5 trailing spaces give len 48, so nothing is
        // cut.
        @Override
        public void afterTextChanged(Editable s) {
            int len = s.toString().trim().length();
            if (len > 50) {
                String fileName = s.toString().substring(0, 50);
                nameEditText.setText(fileName);
                nameEditText.setSelection(50);
                CxToast.makeText(CreatePptFolderActivity.this, "最多输入50个字哦").show();
            }

            refreshFinishButton();
            // This runs after refreshFinishButton and uses the trimmed length, so for a name of
            // only spaces the finish action stays enabled while the clear icon is hidden.
            if (len > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Handles the clear icon and the two share rows. Tapping a row checks its radio button, stores
     * the matching code in shareType and reports a tracker event.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == clearIcon) {
                nameEditText.setText("");
            } else if (v.getId() == R.id.private_state) {
                shareStateGroup.check(R.id.rb_private);
                shareType = SHARE_TYPE_PRIVATE;
                CourseNavTracker.reportEvent5071();
            } else if (v.getId() == R.id.share_state) {
                shareStateGroup.check(R.id.rb_share);
                shareType = SHARE_TYPE_SHARE;
                CourseNavTracker.reportEvent5072();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * The left action behaves like the back key. The right action submits, and refreshFinishButton
     * enables it only when the field has text.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == CreatePptFolderActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (actionView == CreatePptFolderActivity.this.toolbar.getRightAction()) {
                submitFolder();
            }
        }
    };

    /**
     * 提交新建文件夹
     */
    public final void createFolderFromInput() {
        // The name is trimmed, and a blank name shows a toast without sending any request.
        final String folderName = nameEditText.getText().toString().trim();
        if (StringUtils3.isBlank(folderName)) {
            CxToast.makeText(this, "请输入文件夹名称").show();
            return;
        }

        // Each call builds a new Retrofit instance whose converter reads the body as text and
        // parses it with Gson into CreatePptFolderResponse. The observer is tied to this
        // activity's lifecycle.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CreatePptFolderResponse>() {
                    @Override
                    public CreatePptFolderResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, CreatePptFolderResponse.class);
                    }
                })
                .build("https://courseapi.example/")
                .create(CourseApi.class)
                .createPptFolder(course.id, folderName, shareType, folder == null ? "0" : folder
                        .getAid() + "")
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> createPptFolderResponseResource) {
                        if (createPptFolderResponseResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (createPptFolderResponseResource.isSuccess()) {
                            onCreateFolderResult(createPptFolderResponseResource);
                            loadingView.setVisibility(View.GONE);
                        } else if (createPptFolderResponseResource.isError()) {
                            // An error only hides the loading view; no message is shown.
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends the same create request as createFolderFromInput, but uses the given name as is,
     * without the trim and blank check.
     */
    public final void createFolderByName(String name) {

        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CreatePptFolderResponse>() {
                    @Override
                    public CreatePptFolderResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, CreatePptFolderResponse.class);
                    }
                })
                .build("https://courseapi.example/")
                .create(CourseApi.class)
                .createPptFolder(course.id, name, shareType, folder == null ? "0" : folder
                        .getAid() + "")
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> createPptFolderResponseResource) {
                        if (createPptFolderResponseResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (createPptFolderResponseResource.isSuccess()) {
                            onCreateFolderResult(createPptFolderResponseResource);
                            loadingView.setVisibility(View.GONE);
                        } else if (createPptFolderResponseResource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void renameFolder() {
        // The trimmed name is captured as final so that onRenameResult stores exactly the title
        // that was sent.
        final String name = nameEditText.getText().toString().trim();
        if (StringUtils3.isBlank(name)) {
            CxToast.makeText(this, "请输入文件夹名称").show();
            return;
        }

        // The update request sends the edited item's aid, the current shareType, the parent id
        // ("0" when folder is null) and the new name.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CreatePptFolderResponse>() {
                    @Override
                    public CreatePptFolderResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, CreatePptFolderResponse.class);
                    }
                })
                .build("https://courseapi.example/")
                .create(CourseApi.class)
                .updatePptFolderStatus(editItem.getAid() + ""
                        , shareType
                        , folder == null ? "0" : folder.getAid() + ""
                        , name)
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> createPptFolderResponseResource) {
                        if (createPptFolderResponseResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (createPptFolderResponseResource.isSuccess()) {
                            onRenameResult(createPptFolderResponseResource, name);
                            loadingView.setVisibility(View.GONE);

                        } else if (createPptFolderResponseResource.isError()) {
                            // An error only hides the loading view; no message is shown.
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * A result code of 1 means success. The activity then posts a HideMenuAnimationListener
     * carrying the parent folder on the default EventBus and closes, and the caller gets the
     * platform's default RESULT_CANCELED because no result is set. Any other code keeps the screen
     * open and shows the error message.
     */
    public final void onCreateFolderResult(Resource2<CreatePptFolderResponse> result) {
        if (result.data.getResult() == 1) {
            EventBus.getDefault().post(new HideMenuAnimationListener(folder));
            finish();
            CxToast.makeText(this, result.data.getMsg()).show();
        } else {
            CxToast.makeText(this, result.data.getErrorMsg()).show();
        }
    }

    /**
     * On success, editItem is updated with the share type and title that were sent and returned
     * under the folder extra with RESULT_OK. Any other code keeps the screen open and shows the
     * error message.
     */
    public final void onRenameResult(Resource2<CreatePptFolderResponse> result, String name) {
        if (result.data.getResult() == 1) {
            editItem.setShareType(shareType);
            editItem.setTitle(name);
            Intent intent = new Intent();
            intent.putExtra("folder", editItem);
            setResult(Activity.RESULT_OK, intent);
            finish();
            CxToast.makeText(this, result.data.getMsg()).show();
        } else {
            CxToast.makeText(this, result.data.getErrorMsg()).show();
        }
    }


    /**
     * 提交文件夹名称
     */
    public final void submitFolder() {
        // mode 0 creates a new folder, and any other mode updates editItem.
        if (mode == 0) {
            createFolderFromInput();
        } else {
            renameFolder();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ppt_folder);
        // Missing extras fall back to mode 0, which means create, and to null for folder, editItem
        // and course. They must be read before initView, which depends on mode, editItem and
        // folder.
        mode = getIntent().getIntExtra("mode", 0);
        openMode = getIntent().getIntExtra("openMode", 0x7770);
        folder = getIntent().getParcelableExtra("folder");
        editItem = getIntent().getParcelableExtra("editItem");
        course = getIntent().getParcelableExtra("course");
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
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
