/*
 * Lets the user create a new person group or rename an existing one. onCreate resolves the group
 * to rename, from a PersonGroup extra or a FriendGroup with a numeric id; if none is found, the
 * screen is in create mode. initView uses that mode to pick the title and prefill the name. A text
 * watcher keeps the clear and done buttons in step with the trimmed input and caps it at 16
 * characters. Done leads through saveGroupName to createGroup or renameGroup on
 * PersonGroupDataManager, whose TaskListener shows progress and closes the screen when the server
 * result is 1.
 */
package com.elnoren.study.contacts.ui;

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

import androidx.loader.app.LoaderManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 创建新的群组或者重命名群组
 */
@NBSInstrumented
public class ModifyPersonGroupActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_CREATE = 21;
    public static final int REQUEST_CODE_RENAME = 22;

    /**
     * 标题
     */
    public TextView titleView;
    /**
     * 分组名输入框
     */
    public EditText nameEdit;
    /**
     * 输入框删除按钮
     */
    public ImageView clearButton;
    /*取消键*/
    public Button leftButton;
    /**
     * 保存分组键
     */
    public Button rightButton;
    /**
     * 进度条
     */
    public View progressView;

    public InputMethodManager inputMethodManager;
    public LoaderManager loaderManager;
    public PersonGroupDataManager contactsManager;

    /**
     * Null means create mode; it must be settled before initView, which branches on it for title
     * and prefill.
     */
    public PersonGroup personGroup = null;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(this);
        setContentView(R.layout.fragment_self_dept_edit);

        personGroup = getIntent().getParcelableExtra("personGroup");
        // The contact lists hand a friend group as "friendGroup": it is the same group, renamed here.
        FriendGroup friendGroup = getIntent().getParcelableExtra("friendGroup");
        // Conversion needs a non-empty, digits-only id because Integer.parseInt takes it: "12"
        // becomes group 12, while "a1" leaves personGroup null and the screen creates a new group
        // instead.
        if (personGroup == null && friendGroup != null && !TextUtils.isEmpty(friendGroup.getId()) && TextUtils.isDigitsOnly(friendGroup.getId())) {
            personGroup = new PersonGroup();
            personGroup.setId(Integer.parseInt(friendGroup.getId()));
            personGroup.setName(friendGroup.getName());
            personGroup.setCnt(friendGroup.getCnt());
        }
        // initView runs before the managers below are assigned, so nothing it triggers directly
        // may call hideKeyboard or the data manager.
        initView();

        loaderManager = getSupportLoaderManager();
        contactsManager = PersonGroupDataManager.getInstance(this);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(com.gartetor.R.string.message_new_group));
        if (personGroup != null) {
            titleView.setText(getString(com.gartetor.R.string.note_Rename));
        }

        nameEdit = (EditText) findViewById(R.id.editName);
        nameEdit.setHint(com.gartetor.R.string.persongroup_create_hint);
        if (personGroup != null && !TextUtils.isEmpty(personGroup.getName())) {
            String name = personGroup.getName();
            nameEdit.setText(name);
            // Places the cursor after the prefilled name so typing appends to it.
            nameEdit.setSelection(name.length());
        }

        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(com.gartetor.R.string.comment_done));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a name of only spaces counts as empty for both the button state
                // and the length limit.
                String text = s.toString().trim();
                if (StringUtils3.isEmpty(text)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
                // Disables and greys the done button whenever the trimmed text is empty, so
                // saveGroupName's empty check is a second guard.
                updateButtonState(text);
                // 对字符进行限制
                if (text.length() > 16) {
                    // 提示
                    CxToast.makeText(ModifyPersonGroupActivity.this, R.string.persongroup_create).show();
                    // start is the count of leading spaces, so the cut keeps them and the first 16
                    // trimmed characters; e.g. two spaces plus 18 letters gives start 2 and
                    // deletes positions 18 to 20. The delete fires this watcher again with 16
                    // characters, which passes the check.
                    int start = s.toString().indexOf(text);
                    s.delete(start + 16, start + text.length());
                }
            }
        });
        // Must follow setOnClickListener above, which makes the done button clickable, so that an
        // empty starting name ends up not clickable.
        updateButtonState(nameEdit.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(leftButton)) {
            hideKeyboard();
            // Cancel reports RESULT_CANCELED and hides the keyboard first so it does not stay up
            // after the activity closes.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(rightButton)) {
            saveGroupName();
        } else if (v.equals(clearButton)) {
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void saveGroupName() {
        String groupName = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(groupName)) {
            CxToast.makeText(this, "分组名不能为空").show();
            return;
        }
        // personGroup decides the request: null creates, otherwise renames the group with the same
        // id.
        if (personGroup == null) {
            // 创建分组
            createGroup(groupName);
        } else {
            // 重命名分组
            if (groupName.equals(personGroup.getName())) {
                CxToast.makeText(this, "分组名没有变化").show();
                return;
            }
            renameGroup(groupName);
        }
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Uses the input's window token, so it depends on nameEdit being attached and on onCreate
        // having set inputMethodManager.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * 根据是否输入了内容更新右上角编辑按钮的显示状态
     *
     * @param text 输入框的文字内容
     */
    public final void updateButtonState(String text) {
        // Called both from the watcher and once from initView, so the button state is right for a
        // prefilled name before any typing.
        if (!TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        } else {
            clearButton.setVisibility(View.GONE);
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        }
    }

    public final void renameGroup(String groupName) {
        // The numeric id is turned into a string by concatenation, e.g. 12 becomes "12".
        contactsManager.renameGroup(personGroup.getId() + "", groupName, new TaskListener() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressView.setVisibility(View.GONE);
                // A null result hides the progress and returns, leaving the screen open and
                // showing no message.
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                // A server result of 1 closes the screen without setting a result code, unlike
                // createGroup, which sets RESULT_OK; any other value shows the server's error text
                // or the fixed fallback.
                if (data.getResult() == 1) { // 修改分组成功
                    finish();
                } else {
                    String errorMessage = data.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMessage)) {
                        errorMessage = "抱歉，修改分组失败~~(>_<)~~，请稍后再试";
                    }
                    CxToast.makeText(ModifyPersonGroupActivity.this, errorMessage).show();
                }
            }

            @Override
            public void onUpdateProgress(Object params) {
            }
        });
    }

    /**
     * 创建分组
     */
    public final void createGroup(String groupName) {
        contactsManager.createGroup(groupName, new TaskListener() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressView.setVisibility(View.GONE);
                // As in rename, a null result leaves the user on the screen with the progress
                // hidden and no toast.
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) { // 创建分组成功
                    // RESULT_OK is set before finish so the caller receives it when this activity
                    // returns.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String errorMessage = data.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMessage)) {
                        errorMessage = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
                    }
                    CxToast.makeText(ModifyPersonGroupActivity.this, errorMessage).show();
                }
            }

            @Override
            public void onUpdateProgress(Object params) {
            }
        });
    }

    @Override
    public void onRestart() {
        // The begin and end hooks wrap the superclass call, so the recorded span covers only the
        // framework's own restart work; onResume and onStart follow the same pattern.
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
