/*
 * Creates a conversation folder or, when an existing folder is passed in, renames it and changes
 * its do-not-disturb flag. onCreate picks the mode from the "conversationFolder" extra and the
 * parent id from "pid". NameLengthWatcher keeps the name within 16 characters and keeps the save
 * button colour and the clear icon in step with the text. saveFolder checks the name locally,
 * builds an add or update URL, fetches it on backgroundExecutor through a retry job, stores a
 * returned folder via ConversationFolderManager and closes when the result is 1. While the
 * progress overlay is visible, further saves and back presses are ignored, so the overlay also
 * serves as the in-flight flag.
 */
package com.elnoren.mobile.chat.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.common.ThreadPools;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.json.JsonUtils;
import app.sso.HttpHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import task.BackgroundWork;
import task.TaskCallback;
import task.JobFactory;

@NBSInstrumented
public class CreateConversationFolderActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so it is shared by every instance of this activity; the network request in
     * saveFolder runs on it.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();
    public TextView titleView;
    public Button saveButton;
    public EditText nameEdit;
    public ImageView clearIcon;

    public SwitchButton noDisturbSwitch;

    public View progressView;
    public ConversationFolderManager folderManager;
    /**
     * Null in create mode; in edit mode it holds the folder being changed, and saveFolder compares
     * the new values against its name and ignored flag.
     */
    public ConversationFolder folder;
    public String parentId;// 创建文件夹时的父文件夹id
    /**
     * Set to true in onCreate only when a folder extra is present; saveFolder uses it to choose
     * between the update and add URLs.
     */
    public boolean isEdit = false;
    public NBSTraceUnit traceUnit;

    /**
     * onTextChanged records where the latest edit started and how many characters it inserted, and
     * afterTextChanged uses those values to decide which part of an overlong text to drop.
     */
    public class NameLengthWatcher implements TextWatcher {
        public int changeStart;
        public int changeCount;

        public static final int MAX_LENGTH = 16;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including the setText calls from the clear icon and from
            // onCreate's prefilled name.
            updateSaveButton();
            if (StringUtils3.isEmpty(s.toString().trim())) {
                clearIcon.setVisibility(View.GONE);
            } else {
                if (clearIcon.getVisibility() == View.GONE) {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
            // When the text exceeds 16 characters, the inserted run is cut back so that the text
            // after it is kept and the cursor lands after what remains of the insertion. For
            // example, inserting "XYZ" at position 5 into the 15-character "abcdefghijklmno" gives
            // 18 characters with changeStart 5 and changeCount 3. Since 8 < 16, change is
            // "fghijklmno" (10 characters) and cut is the first 6 characters, "abcdeX". The field
            // becomes "abcdeXfghijklmno", with the cursor at 6.
            String content = s.toString();
            if (content.length() > MAX_LENGTH) {
                String change;
                if (changeStart + changeCount < MAX_LENGTH) {
                    change = content.substring(changeStart + changeCount);
                } else {
                    change = "";
                }
                String cut = content.substring(0, MAX_LENGTH - change.length());
                // setText runs this watcher again, but the new text is exactly 16 characters long,
                // so the length branch is not entered a second time.
                nameEdit.setText(cut + change);
                nameEdit.setSelection(cut.length());
                CxToast.makeText(CreateConversationFolderActivity.this, "文件夹名称不能超过"
                        + MAX_LENGTH + "个字").show();
            }
        }
    }

    public final void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameEdit = (EditText) findViewById(R.id.editGroupName);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        saveButton = (Button) findViewById(R.id.btnRight);
        noDisturbSwitch = (SwitchButton) findViewById(R.id.cbNoDisturbing);

        saveButton.setText(R.string.btn_right_save);
        saveButton.setTextSize(15);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        Button leftBtn = (Button) findViewById(R.id.btnLeft);
        leftBtn.setOnClickListener(this);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        clearIcon.setOnClickListener(this);
        noDisturbSwitch.setOnCheckedChangeListener(this);

        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(new NameLengthWatcher());
        // Called once here so the button shows its empty-state colour before any typing.
        updateSaveButton();
        TextView textView = (TextView) findViewById(R.id.tvLoading);
        textView.setText(R.string.on_save);
    }

    /**
     * The button stays visible in both states and only its colour changes, so an empty name is
     * rejected inside saveFolder rather than by disabling the button. Length is not trimmed here,
     * so a name of only spaces gets the #0099FF colour but is still rejected on save.
     */
    public final void updateSaveButton() {
        saveButton.setText(R.string.note_Save);
        if (nameEdit.getText().length() > 0) {
            saveButton.setTextColor(Color.parseColor("#0099FF"));
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setTextColor(Color.parseColor("#b3b3b3"));
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    public final void saveFolder() {
        // A visible overlay means a request is already running, so a second tap returns without
        // sending another.
        if (progressView.getVisibility() == View.VISIBLE) {
            return;
        }
        String folderName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(folderName)) {
            CxToast.makeText(this, R.string.folder_can_not_empty).show();
            return;
        }
        ImageLoader2.hideSoftInput(this, this.getCurrentFocus());
        String url;
        if (isEdit) {// 重命名文件夹
            // When neither the name nor the switch differs from the stored folder, nothing is sent
            // and the screen just closes.
            if (folder.getName().equals(folderName)
                    && folder.getIgnored() == (noDisturbSwitch.isChecked() ? 1 : 0)) {
                finish();
                return;
            } else {
                // The duplicate-name check is skipped when only the switch changed, so keeping the
                // folder's own name is never reported as a clash with itself.
                if (!folder.getName().equals(folderName)) {
                    if (folderManager.isFolderNameTaken(parentId, folderName)) {
                        CxToast.makeText(CreateConversationFolderActivity.this, R.string.folder_exist).show();
                        return;
                    }
                }
                url = ApiUrls.getUpdateFolderUrl(folder.getId(), folderName,
                        noDisturbSwitch.isChecked() ? 1 : 0);
            }
        } else {// 创建文件夹
            // New folder names are checked against the names under parentId before any request is
            // made.
            if (folderManager.isFolderNameTaken(parentId, folderName)) {
                CxToast.makeText(CreateConversationFolderActivity.this, R.string.folder_exist).show();
                return;
            } else {
                url = ApiUrls.addFolderUrl(CreateConversationFolderActivity.this, folderName, parentId,
                        noDisturbSwitch.isChecked() ? 1 : 0);
            }
        }
        // Shown just before submission; onError and onComplete hide it again, except when
        // onComplete finds the activity already destroyed.
        progressView.setVisibility(View.VISIBLE);
        final String requestUrl = url;
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TData<ConversationFolder>>() {
                    @Override
                    public TData<ConversationFolder> doInBackground() {
                        try {
                            // Any exception from the fetch or the parsing is turned into a null
                            // result, which onComplete reports as an unknown error.
                            String json = HttpHelper.getText(requestUrl);
                            Type type = new TypeToken<TData<ConversationFolder>>(){}.getType();
                            TData<ConversationFolder> result = JsonUtils.fromJsonType(json, type);
                            // A returned folder is written to the local manager on the background
                            // thread before the UI sees the result, so it is stored even when the
                            // result code is not 1.
                            if (result != null && result.getData() != null) {
                                folderManager.saveFolder(result.getData());
                            }
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }, backgroundExecutor)
                .enqueue(new TaskCallback<TData<ConversationFolder>>() {
                    @Override
                    public void onError(Throwable t) {
                        progressView.setVisibility(View.GONE);
                        CxToast.makeText(CreateConversationFolderActivity.this, R.string.message_unknown_error)
                                .show();
                    }

                    @Override
                    public void onComplete(TData<ConversationFolder> result) {
                        // If the screen is gone by the time the request finishes, no view is
                        // touched.
                        if (ImageLoader2.isActivityDestroyed(CreateConversationFolderActivity.this)) return;
                        progressView.setVisibility(View.GONE);
                        if (result != null) {
                            if (result.getResult() == 1) {
                                finish();
                            } else {
                                // The server's error message is shown when present; an empty or
                                // missing one falls back to the generic unknown-error text.
                                String msg = result.getErrorMsg();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.message_unknown_error);
                                }
                                CxToast.makeText(CreateConversationFolderActivity.this, msg).show();
                            }
                        } else {
                            CxToast.makeText(
                                    CreateConversationFolderActivity.this,getString(R.string.message_unknown_error)).show();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if(v.getId() == R.id.btnRight){
            saveFolder();
            // The analytics event is logged for every tap on save, whether saveFolder sent a
            // request, stopped on validation or was blocked by a running request.
            MobclickAgent.onEvent(this, "createFolder");
        } else if(v.getId() == R.id.iv_delete) {
            nameEdit.setText("");
        } else if(v.getId() == R.id.btnLeft){
            ImageLoader2.hideSoftInput(this, this.getCurrentFocus());
            // Going through onBackPressed means the same in-flight guard applies to the left
            // button as to the system back key.
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_conversation_folder);
        initView();
        folderManager = ConversationFolderManager.getInstance(CreateConversationFolderActivity.this);
        parentId = getIntent().getStringExtra("pid");
        folder = getIntent().getParcelableExtra("conversationFolder");
        // A missing extra selects create mode; a present one switches to edit mode and fills the
        // name and switch from the folder.
        if (folder == null) {
            titleView.setText(R.string.menu_group_list_new_folder);
        } else {// 重命名文件夹
            isEdit = true;
            titleView.setText(getResources().getString(R.string.common_modify));
            // Setting the name runs NameLengthWatcher, which updates the save button colour and
            // shows the clear icon for a non-empty name.
            nameEdit.setText(folder.getName());
            //输入框光标置于末尾
            nameEdit.setSelection(nameEdit.getText().length());
            // An ignored value of 1 checks the switch; any other value leaves it off.
            noDisturbSwitch.setChecked(folder.getIgnored() == 1);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the overlay shows, so the user cannot leave while a request is
        // running.
        if (progressView.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The switch state is read only when saving, so a change needs no handling here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
