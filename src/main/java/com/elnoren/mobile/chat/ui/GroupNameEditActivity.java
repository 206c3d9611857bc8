/*
 * Shows a screen for entering a group chat's name and saves it in one of two ways, chosen by
 * whether the launching intent carried a group id. Without an id, saving creates a new class group
 * or an ordinary group through CreateChatOrAddMemberManager, and the screen closes when that
 * reports 1. With an id, saving runs a background retry job that updates the group on the server.
 * On success that job refreshes the local group cache, and for class chats it also renames the
 * chat on a second service. Back on the callback, the name is pushed to a third endpoint, returned
 * as the activity result, and the screen finishes. A TextWatcher caps the name at 16 characters.
 */
package com.elnoren.mobile.chat.ui;

import analytics.Analytics;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import api.ChatApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;


import task.BackgroundWork;
import task.JobFactory;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

@NBSInstrumented
public class GroupNameEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both to start the face-to-face creation screen and to match its reply in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 0x5;

    public static boolean sNeedsRefresh = false;

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private ImageView clearButton;
    private EditText nameEdit;
    private View progressBar;
    private TextView loadingText;
    private View faceToFaceView;

    private String groupId;
    private String originalName;
    private InputMethodManager inputMethodManager;
    private boolean isClassChat;
    /**
     * Guards trackNameEdited so it fires only once per activity instance; the setText in onCreate
     * already counts as the first change.
     */
    private boolean nameEdited;


    /**
     * Records where the latest edit landed, so afterTextChanged can cut an over-long name back to
     * 16 characters by dropping the inserted text rather than the text after it.
     */
    class NameLengthWatcher implements TextWatcher {
        private int index;
        private int changeCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start and count describe the span just inserted; afterTextChanged reads them to find
            // the end of that insertion.
            this.index = start;
            this.changeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!nameEdited) {
                Analytics.trackNameEdited();
                nameEdited = true;
            }
            updateSaveButtonState();
            // A name made only of whitespace hides the clear button, the same as an empty one.
            if (StringUtils3.isEmpty(s.toString().trim()))
                clearButton.setVisibility(View.GONE);
            else if (clearButton.getVisibility() == View.GONE)
                clearButton.setVisibility(View.VISIBLE);

            String editable = s.toString();
            // Example: 16 chars with "XYZ" pasted at index 5 gives 19 chars, and 5+3=8<16, so tail
            // is the 11 chars from 8 and head is the first 5, which restores the old text and
            // drops the paste. When the insertion reaches 16 or beyond, tail stays empty and head
            // is the first 16 chars. The setText re-enters this watcher, but the second pass sees
            // exactly 16 chars and stops.
            if (editable.length() > 16) {
                String tail = "";
                String head = "";
                if ((this.index + this.changeCount) < 16) tail = editable.substring(this.index + this.changeCount);
                head = editable.substring(0, 16 - tail.length());
                nameEdit.setText(head + tail);
                // Leaves the cursor where the kept text before the insertion ends.
                nameEdit.setSelection(head.length());
                CxToast.makeText(GroupNameEditActivity.this, getString(R.string.pcenter_wechat_chat_name_max)).show();
            }
        }
    }

    /**
     * Any result other than the Integer 1 only hides the progress view and leaves the screen open
     * for another try.
     */
    private void createGroup(String name) {

        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.common_please_wait);

        CreateChatOrAddMemberManager createChatOrAddMemberManager = new CreateChatOrAddMemberManager(this, new SelPersonInfo(), new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object data) {
                progressBar.setVisibility(View.GONE);
                if (data instanceof Integer) {
                    int result = (Integer) data;
                    if (result == 1) {
                        finish();
                    }

                }
            }
        });
        // The keyboard is hidden before the request starts; the analytics event below is sent
        // right after submission, whatever the outcome.
        KeyboardUtils.hideSoftInput(nameEdit);
        createChatOrAddMemberManager.createGroup(name, true, 0);
        Analytics.trackCreateGroup();
    }

    /**
     * Same flow as createGroup, but creates a class group chat and records no analytics event.
     */
    private void createClassGroup(String name) {
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.common_please_wait);

        CreateChatOrAddMemberManager createChatOrAddMemberManager = new CreateChatOrAddMemberManager(this, new SelPersonInfo(), new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object data) {
                progressBar.setVisibility(View.GONE);
                if (data instanceof Integer) {
                    int result = (Integer) data;
                    if (result == 1) {
                        finish();
                    }

                }
            }
        });
        KeyboardUtils.hideSoftInput(nameEdit);
        createChatOrAddMemberManager.createClassGroupChat(name);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hands each touch to the monitoring agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 保存会话名
     */
    private void saveGroupName(final String name) {
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText("正在保存，请稍等...");
        // A one-element array lets the background work hand the server's error text to the
        // completion callback, because the anonymous classes can only capture effectively final
        // locals.
        final String[] errorMsg = new String[1];
        JobFactory
                .createRetryJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            EMGroup emGroup = ChatManager.getGroupAndCache(groupId);
                            ChatApi serviceApi = RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ChatApi.class);
                            // These defaults are sent when the group is not in the cache;
                            // otherwise the cached max member count and description are sent back
                            // unchanged, so only the name changes.
                            String maxUserCountStr = "5000";
                            String groupDesc = "";
                            if (emGroup != null) {
                                int maxUserCount = emGroup.getMaxUserCount();
                                maxUserCountStr = "" + maxUserCount;
                                groupDesc = emGroup.getDescription();
                            }
                            Response<TData<String>> result = serviceApi.updateGroup(
                                    groupId,
                                    name,
                                    groupDesc,
                                    maxUserCountStr).execute();
                            if (result != null && result.body() != null) {
                                if (result.body().getResult() == 1) {

                                    // 修改成功 群接口修改群名称，本地缓存更新
                                    emGroup = ChatManager.getGroupFromServer2(groupId);
                                    ChatManager.cacheGroup(emGroup);

                                    // The second rename is only logged; its outcome does not
                                    // change the true returned below.
                                    if (isClassChat) {
                                        ChatApi csapi2 = RetrofitProvider.createTokenRetrofit("https://cv-p.example/").create(ChatApi.class);
                                        Response<String> result2 = csapi2.updateChatName(groupId, name).execute();
                                        if(result2!=null && result2.body()!=null){
                                            LogFacade.createWriter().log("updChatName --- response: "+result2.body());
                                        }
                                    }

                                    return true;
                                } else {
                                    // A non-1 result keeps the server's message; a null response
                                    // or body yields false with no message.
                                    errorMsg[0] = result.body().getErrorMsg();
                                }
                            }

                        } catch (HyphenateException | IOException e) {
                            // Network and SDK exceptions are swallowed here and become false, so
                            // the callback treats them as an ordinary failure.
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).enqueue(new task.TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (aBoolean) {
                    // The push runs without waiting; result code 1 carries the group id and new
                    // name back to the caller.
                    pushChatName(name);
                    Intent data = new Intent();
                    data.putExtra("", groupId);
                    data.putExtra("imGroupName", name);
                    setResult(1, data);
                    finish();
                } else {
                    progressBar.setVisibility(View.GONE);
                    String msg = "";
                    // Falls back to an empty toast text when the server gave no message.
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        msg = errorMsg[0];
                    }
                    CxToast.makeText(GroupNameEditActivity.this, msg).show();
                }
            }

            @Override
            public void onError(Throwable tr) {
                // Clears the progress view so the user can retry.
                progressBar.setVisibility(View.GONE);
                CxToast.makeText(GroupNameEditActivity.this, "").show();
            }
        });
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void onSaveClicked() {
        // Clicks within 2000 ms of the last one, keyed by the button's hash code, are ignored to
        // stop duplicate submissions.
        if (CommonUtils.isFastClick(rightButton.hashCode() + "", 2000L)) {
            return;
        }
        final String name = nameEdit.getText().toString().trim();
        // In create mode the name is not checked for emptiness; that check runs only when renaming
        // an existing group.
        if (TextUtils.isEmpty(groupId)) {
            if (isClassChat) {
                createClassGroup(name);
            } else {
                createGroup(name);
            }
        } else if (StringUtils3.isEmpty(name)) {
            CxToast.makeText(this, getString(R.string.group_name_cannot_be_empty)).show();
        } else if (name.equals(originalName)) {
            // An unchanged name closes the screen without any network call.
            finish();
        } else {
            saveGroupName(name);
        }
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.note_Rename));
        nameEdit = (EditText) findViewById(R.id.editName);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        faceToFaceView = findViewById(R.id.tvFaceToFace);
        leftButton.setTextSize(16.0F);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.btn_right_save));
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(15.0F);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        // Added last, because the watcher touches clearButton and rightButton, which must already
        // be bound.
        nameEdit.addTextChangedListener(new NameLengthWatcher());
    }

    private void updateSaveButtonState() {
        if (nameEdit.getText().length() > 0 || TextUtils.isEmpty(groupId)) {
            rightButton.setTextColor(Color.parseColor(""));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor(""));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends chat id, new name and the account's puid. observeForever is not bound to a lifecycle,
     * so the observer itself returns early once the activity is finishing.
     */
    private void pushChatName(final String chatName) {

        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", groupId);
        params.put("chatName", chatName);
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        RetrofitProvider.createTokenRetrofit("https://im.example/").create(ChatApi.class)
                .saveChatName(params).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (isFinishing()) {
                    return;
                }
                if (apiResponse.isSuccess()) {

                    TData<String> data = apiResponse.data;
                    if (data != null) {
                        data.getResult();
                    }
                }
            }
        });
    }

    /**
     * Example: gid "123" with name "team_123" counts as default, so onCreate shows a blank field
     * instead of that generated name; a missing gid also counts as default.
     */
    public static boolean isDefaultGroupName(String gid, String name) {
        return TextUtils.isEmpty(gid) ||
                "".equals(name) ||
                name.endsWith("_" + gid);
    }

    //FaceToFaceCreateGroupActivity 跳到此
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Face-to-face creation succeeded, so this screen is no longer needed.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(leftButton)) {
            // The keyboard is hidden before finishing so it does not linger over the previous
            // screen.
            hideKeyboard();
            finish();

        } else if (v.equals(rightButton)) {
            onSaveClicked();
        } else if (v.equals(clearButton)) {
            // Clearing fires the watcher, which then hides the clear button.
            nameEdit.setText("");
        } else if (v == faceToFaceView) {
            FaceToFaceCreateGroupActivity.startForResult(GroupNameEditActivity.this, REQUEST_CODE);
            Analytics.trackFaceToFaceGroup();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // initView must run before the extras are applied, because setText on the name field fires
        // the watcher, which uses views bound there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_im_group_name_edit);
        initView();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        groupId = getIntent().getStringExtra("");
        originalName = getIntent().getStringExtra("imGroupName");
        isClassChat = getIntent().getBooleanExtra("classChat", false);
        // Generated default names are shown as blank so the user types a real one.
        String displayName = isDefaultGroupName(groupId, originalName) ? "" : originalName;
        nameEdit.setText(displayName);
        nameEdit.setSelection(nameEdit.length());
        // No group id means create mode: the title changes and the face-to-face entry appears,
        // unless it is a class chat, which gets its own title and button label and hides that
        // entry.
        if (TextUtils.isEmpty(groupId)) {
            titleView.setText(getString(R.string.pcenter_message_conversation));
            faceToFaceView.setVisibility(View.VISIBLE);
            faceToFaceView.setOnClickListener(this);
            if (isClassChat) {
                titleView.setText(R.string.create_class_title);
                rightButton.setText(R.string.confirm);
                nameEdit.setHint("");
                faceToFaceView.setVisibility(View.GONE);
            }
        }
        updateSaveButtonState();
        // Opens the keyboard on the field so the user can type at once.
        KeyboardUtils.showSoftInput2(nameEdit);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no key handling of its own.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle hook wraps its super call with the monitoring agent's begin and end
        // markers.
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
        // Reports the stop to the monitoring agent before the normal stop handling.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
